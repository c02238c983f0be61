/*
 * Adapts a list of pump list items to list rows, inflating a row layout or reusing the recycled
 * one and filling it with logo, favourite mark, name, distance and two prices. The list is held by
 * reference, so changes to it show on the next redraw.
 */
package cz.tallaria.pumpnet.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.entity.Station;

import java.util.List;

public class PumpListAdapter extends BaseAdapter {

	Context context;
	List<PumpListItem> pumps;

	public PumpListAdapter(Context context, List<PumpListItem> pumps) {
		super();
		// A null list is rejected here so getCount never has to check for it.
		if(pumps==null)
			throw new IllegalArgumentException("pumps cannot be null");
		this.context = context;
		this.pumps = pumps;
	}

	@Override
	public int getCount() {
		return pumps.size();
	}

	@Override
	public Object getItem(int position) {
		return pumps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the station id, which the list click handler uses as a key into the
		// current station map.
		return pumps.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A recycled row is reused as is; every field below is set again so no value from a
		// previous station remains.
		if (view == null) {
	        // inflate the layout
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.row_pump, viewGroup, false);
		}

        // look up the row's views
        ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
        TextView tvName = (TextView)view.findViewById(R.id.tvName);
        TextView tvDistance = (TextView)view.findViewById(R.id.tvDistance);
        TextView tvPriceN = (TextView)view.findViewById(R.id.tvPriceN);
        TextView tvPriceD = (TextView)view.findViewById(R.id.tvPriceD);
        ImageView ivFavourite = (ImageView) view.findViewById(R.id.ivFavourite);

		PumpListItem pump = (PumpListItem)getItem(position);
		if(pump.getIco()!=null){
			ivLogo.setImageBitmap(pump.getIco());
		} else {
			ivLogo.setImageResource(Station.chooseResource(pump.getType()));
		}
        // The favourite flag is unboxed here, so an item built with a null flag would throw.
        ivFavourite.setVisibility(pump.getFavourite() ? View.VISIBLE : View.GONE);
        tvName.setText(pump.getName());
        // Distance is in metres; 1234 becomes "1.23 km".
        tvDistance.setText(String.format("%.2f km", pump.getDistance()/1000));
        // A missing price shows the placeholder text with the currency text appended.
        if(pump.getPriceN()!=null){
        	tvPriceN.setText(String.format("%.2f"+context.getString(R.string.currency), pump.getPriceN()));	
        } else {
        	tvPriceN.setText(context.getString(R.string.empty_price)+context.getString(R.string.currency));
        }
        if(pump.getPriceD()!=null){
        	tvPriceD.setText(String.format("%.2f"+context.getString(R.string.currency), pump.getPriceD()));	
        } else {
        	tvPriceD.setText(context.getString(R.string.empty_price)+context.getString(R.string.currency));
        }
        return view;
	}
}
