/*
 * Keeps one shared instance holding two maps of stations keyed by station id: the current stations
 * and the favourites. Favourites are read from a private app file when the instance is first built
 * and written back after every add, remove or update, while the current map starts as a copy of
 * the favourites. updatePumps swaps in a new current map and points matching favourite entries at
 * the fresh station objects, so both maps share them and flag changes show through either.
 */
package cz.tallaria.pumpnet.data;

import android.content.Context;
import android.util.Log;

import cz.tallaria.pumpnet.Constants;
import cz.tallaria.pumpnet.entity.Station;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class DataProvider {

	private static DataProvider dataProvider = null;
	private Context context;

	private Map<Long, Station> pumps;
	private Map<Long, Station> favouritePumps;

	/**
	 * The first call builds the instance; each later call only swaps in the given context, so
	 * later file writes use the most recent caller's context.
	 */
	public static DataProvider getDataProvider(Context context) {
		if (dataProvider == null) {
			dataProvider = new DataProvider(context);
		} else {
			dataProvider.setContext(context);
		}
		return dataProvider;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private DataProvider(Context context) {
		this.context = context;
		loadFavouritePumps();
		// The new map holds the same Station objects as the favourites, so setFavourite on one is
		// seen through the other.
		pumps = new HashMap<Long, Station>(favouritePumps);
	}

	public Map<Long, Station> getPumps() {
		return pumps;
	}

	public Map<Long, Station> getFavouritePumps() {
		return favouritePumps;
	}

	public void addFavouritePump(Station pump) {
		favouritePumps.put(pump.getId(), pump);
		if (pumps.containsKey(pump.getId())) {
			// Only the entry in the current map is flagged; the stored favourite object is
			// whatever the caller passed in.
			pumps.get(pump.getId()).setFavourite(true);
		}
		saveFavouritePumps();
	}

	public void removeFavouritePump(Station pump) {
		favouritePumps.remove(pump.getId());
		if (pumps.containsKey(pump.getId())) {
			pumps.get(pump.getId()).setFavourite(false);
		}
		saveFavouritePumps();
	}

	/**
	 * A null argument leaves everything untouched and returns the current map; otherwise the given
	 * map itself becomes the current map.
	 */
	public Map<Long, Station> updatePumps(Map<Long, Station> pumps) {
		if (pumps != null) {
			this.pumps = pumps;
			for (Station s : this.pumps.values()) {
				if (favouritePumps.containsKey(s.getId())) {
					s.setFavourite(true);
					// A favourite with id 7 found in the new data is replaced by the new object,
					// so the next save stores its fresh fields.
					favouritePumps.put(s.getId(), s);
				}
			}
			saveFavouritePumps();
		}
		return this.pumps;
	}

	public void clearPumps() {
		pumps = new HashMap<Long, Station>();
	}

	public void clearFavourites() {
		// Only the in-memory map is replaced; the file keeps the old favourites until the next
		// save.
		favouritePumps = new HashMap<Long, Station>();
	}

	private void saveFavouritePumps() {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(Constants.FILE_FAVOURITES, Context.MODE_PRIVATE));
			oos.writeObject(favouritePumps);
			oos.flush();
			oos.close();
		} catch (Exception ex) {
			Log.e("Serialization Save Error : ", "" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadFavouritePumps() {
		try {
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput(Constants.FILE_FAVOURITES));
			favouritePumps = (Map<Long, Station>) ois.readObject();
			ois.close();
		} catch (Exception ex) {
			Log.v("Serialization Read Error : ", "" + ex.getMessage());
			ex.printStackTrace();
			// Any read failure, including a missing file on first run, leaves an empty map, so
			// favouritePumps is never null after construction.
			favouritePumps = new HashMap<Long, Station>();
		}
	}
}
