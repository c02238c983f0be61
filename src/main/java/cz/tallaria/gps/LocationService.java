package cz.tallaria.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * {@link Service} sledující polohu a při každé její změně informující
 * listener.
 * 
 */
public class LocationService extends Service implements LocationListener {

	public interface LocationChangedListener {

		/**
		 * Metoda, která se spustí po změne lokace.
		 * 
		 * @param loc
		 *            - nová lokace.
		 */
		void locationChanged(Location loc);
	}

	/** Instance binderu. */
	private final IBinder mBinder = new LocalBinder();
	/** Konstanta pro komunikaci s jinými třídami. */
	public static final int RECEIVE_LOCATION = 1;
	/** Komparátor kvality lokací. */
	private LocationQualityComparator lqc;
	/** Listener. */
	private LocationChangedListener listener;

	public void onCreate() {
		lqc = new LocationQualityComparator();
	}

	public void setListener(LocationChangedListener listener) {
		this.listener = listener;
	}

	/** Inicializuj location update. */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocationService",
				"Received start id " + startId + ": " + intent);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000,
				100.0f, this);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 100.0f,
				this);
		Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (l != null) {
			onLocationChanged(l);
		}
		return START_STICKY;
	}

	/** Zastaví location update. */
	public void onDestroy() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
		Log.i("LocationService", "stopped");
		super.onDestroy();
	}

	/** Vrátí instanci binderu. */
	public IBinder onBind(Intent intent) {
		Log.i("LocationService", "onBind");
		return mBinder;
	}

	/** Binder. */
	public class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	/** Zpracuj novou lokaci. */
	public void onLocationChanged(Location location) {
		Log.i("LocationService", location.getProvider() + " Lat: "
				+ location.getLatitude() + " Lng: " + location.getLongitude());

		lqc.setLocation(location);
		sendMessageToUI();
	}

	/** Poskytovatel lokace se zastavil. */
	public void onProviderDisabled(String provider) {
		Log.i("LocationService", "onProviderDisabled(" + provider + ")");
	}

	/** Poskytovatel lokace se spustil/zapnul. */
	public void onProviderEnabled(String provider) {
		Log.i("LocationService", "onProviderEnabled(" + provider + ")");
	}

	/** Změna statusu. */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("LocationService", "onStatusChanged(" + provider + ")");
	}

	/**
	 * @return nejlepší dosud získaná lokace
	 */
	public Location getLocation() {
		return lqc.getActualBestLocation();
	}

	/** Pošle zprávu UI. */
	private void sendMessageToUI() {
		if (listener != null) {
			listener.locationChanged(getLocation());
		}
	}

}
