/*
 * Checks station rules without the screens: the brand filter, distance order, logo choice, and how
 * favourites are marked, refreshed and kept across a restart. Each test starts with Device.boot,
 * which clears DataProvider's static instance by reflection so that getDataProvider builds a fresh
 * one. Data saved earlier in the same test is still there afterwards, as the favourites test
 * relies on.
 */
package cz.tallaria.pumpnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.data.SortByDistance;
import cz.tallaria.pumpnet.entity.Station;
import cz.tallaria.pumpnet.fragment.PumpListItem;
import cz.tallaria.pumpnet.model.json.JsonGas;
import cz.tallaria.pumpnet.model.json.JsonStation;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationRulesTest {

    /**
     * The Robolectric application, used as the Context for preferences and for the provider.
     */
    Context context = RuntimeEnvironment.getApplication();

    /** A station as the server would send it, with a Natural 95 price. */
    public static Station station(long id, String type, double distance, String priceN) {
        // Name and address are built from type and id: type "X" with id 3 gives "X 3" and "Adresa
        // 3". All stations share one position and have no icon. Each has a single fuel with id 1,
        // priced from the given string, so "36" becomes BigDecimal 36.
        return new Station(new JsonStation(id, type + " " + id, "Adresa " + id, type, 50.0, 15.0, distance,
                Arrays.asList(new JsonGas(1L, new Date(), new BigDecimal(priceN))), null));
    }

    /**
     * The map is keyed by station id; a later station with the same id replaces an earlier one.
     */
    public static Map<Long, Station> map(Station... stations) {
        Map<Long, Station> map = new HashMap<Long, Station>();
        for (Station station : stations) {
            map.put(station.getId(), station);
        }
        return map;
    }

    @Before
    public void freshProvider() throws Exception {
        Device.boot();
    }

    @Test
    public void filterKeepsAllOrOneBrand() {
        Map<Long, Station> pumps = map(station(1, "Shell", 100, "36"), station(2, "OMV", 200, "37"));
        // With no owner preference saved, the filter returns a map equal to its input.
        assertEquals(pumps, PumpFilter.filter(pumps, context));
        // commit writes synchronously, so the filter call right after it reads the new owner.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("owner", "OMV").commit();
        // With an owner set, only the station of that type is left, still keyed by its id.
        assertEquals(map(pumps.get(2L)), PumpFilter.filter(pumps, context));
    }

    @Test
    public void sortByDistanceOrdersNearestFirst() {
        SortByDistance sort = new SortByDistance();
        PumpListItem near = new PumpListItem(station(1, "Shell", 100, "36"));
        PumpListItem far = new PumpListItem(station(2, "Shell", 2000, "36"));
        // The comparator returns exactly -1, 1 and 0, and these checks fix both the signs and the
        // values: 100 m sorts before 2000 m.
        assertEquals(-1, sort.compare(near, far));
        assertEquals(1, sort.compare(far, near));
        assertEquals(0, sort.compare(near, near));
    }

    @Test
    public void unknownBrandGetsTheDefaultLogo() {
        // A misspelled type has no logo entry and gets the default logo.
        assertEquals(R.drawable.logo_default, Station.chooseResource("OMW"));
        assertEquals(R.drawable.logo_omv, Station.chooseResource("OMV"));
    }

    @Test
    public void favouritesAreMarkedAndReadBackFromFavsDat() throws Exception {
        DataProvider provider = DataProvider.getDataProvider(context);
        provider.updatePumps(map(station(1, "Shell", 100, "36"), station(2, "OMV", 200, "37")));
        // The object passed in is the one getPumps holds, so the flag is set on that object.
        provider.addFavouritePump(provider.getPumps().get(2L));
        assertTrue(provider.getPumps().get(2L).isFavourite());

        // A new update for the same id keeps the favourite mark. The read-back after the restart
        // shows that the stored favourite takes the new distance, 300.
        provider.updatePumps(map(station(2, "OMV", 300, "38")));
        assertTrue(provider.getPumps().get(2L).isFavourite());

        // Stands for a process restart: the new provider must read the favourites back from
        // storage.
        Device.boot();
        DataProvider restarted = DataProvider.getDataProvider(context);
        assertEquals(300, restarted.getFavouritePumps().get(2L).getDistance(), 0);
        // Removing a favourite clears the flag, and the next restart finds no favourites, so the
        // removal is saved too.
        restarted.removeFavouritePump(restarted.getPumps().get(2L));
        assertFalse(restarted.getPumps().get(2L).isFavourite());
        Device.boot();
        assertTrue(DataProvider.getDataProvider(context).getFavouritePumps().isEmpty());
    }
}
