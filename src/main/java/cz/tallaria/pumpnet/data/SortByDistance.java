/*
 * Orders pump list items by ascending distance, so the nearest comes first.
 */
package cz.tallaria.pumpnet.data;

import cz.tallaria.pumpnet.fragment.PumpListItem;

import java.util.Comparator;

public class SortByDistance implements Comparator<PumpListItem> {

	@Override
	public int compare(PumpListItem p1, PumpListItem p2) {
		Double pu1 = p1.getDistance();
		Double pu2 = p2.getDistance();
		// Equal distances such as 1200.0 and 1200.0 give 0; both Double values are unboxed.
		return (pu1>pu2 ? 1 : (pu1.doubleValue()==pu2.doubleValue() ? 0 : -1));
	}
	

}
