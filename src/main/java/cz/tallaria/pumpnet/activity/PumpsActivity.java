/*
 * Runs the pump-finder screen. It creates one map fragment and one list fragment and shows them as
 * swipeable tabs when the layout has a pager, or side by side otherwise. Both are filled from
 * asynchronous HTTP downloads centred either on a position picked on the map or on fixes from a
 * bound LocationService. The action bar spinner switches between nearby pumps (item 0) and
 * favourites (item 1). The shared preferences "owner" and "radius" carry the filter and search
 * distance from the menu handlers to the download and result code. Results come back through
 * taskDone or taskError, and a geocode result can rebuild the options menu for another country.
 */
package cz.tallaria.pumpnet.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import cz.tallaria.gps.LocationService;
import cz.tallaria.pumpnet.Constants;
import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.fragment.MapFragment;
import cz.tallaria.pumpnet.fragment.PumpListFragment;
import cz.tallaria.pumpnet.task.AsyncGeocodeTask;
import cz.tallaria.pumpnet.task.AsyncHttpGetTask;
import cz.tallaria.pumpnet.task.OnResultListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PumpsActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener, AsyncHttpGetTask.PumpsTaskListener, OnResultListener {

	MapFragment mapFragment;
	PumpListFragment pumpListFragment;
	Spinner spinner;
	Menu pumpMenu;
	/**
	 * Country name from the last geocode result; it starts as Constants.DEFAULT_COUNTRY and
	 * decides which menu resource onCreateOptionsMenu inflates.
	 */
	String gpsCountry;
	/**
	 * Position picked on the map, or null when the location service's fix should be used; every
	 * download and result handler checks this first.
	 */
	LatLng userPosition;
	/**
	 * Null on layouts without a pager, which is how onCreate tells the phone arrangement from the
	 * tablet one.
	 */
	ViewPager mViewPager;

	public PumpsActivity() {
		Log.v("PumpsActivity", "constructor");
		gpsCountry = Constants.DEFAULT_COUNTRY;
	}

	SectionsPagerAdapter mSectionsPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("PumpsActivity", "onCreate");

		// Fragments are created before the layout exists so that initPhone or initTablet can place
		// these same instances.
		initFragments();

		setContentView(R.layout.activity_pumps);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		if (mViewPager != null) {
			initPhone();
		} else {
			initTablet();
		}

		// Runs before initSpinner, so spinner is still null; setOwner treats that as not
		// favourites, and the owner filter is reset to all on every creation.
		setOwner("all");
		// Binding starts location fixes, and the first fix triggers the first download through the
		// listener set in onServiceConnected.
		doBindService();
		initSpinner();
	}

	private void initFragments() {
		pumpListFragment = new PumpListFragment();
		mapFragment = new MapFragment();
		mapFragment
				.setOnPositionSelectedListener(new MapFragment.OnPositionSelectedListener() {
					@Override
					public void onPositionSelected(LatLng position) {
						userPosition = position;
						// Stopping and unbinding the service means later fixes no longer move the
						// map or start downloads; onPositionUnselected binds it again.
						if (mBoundService != null) {
							mBoundService.stopSelf();
						}
						doUnbindService();
						if (spinner.getSelectedItemPosition() == 0) {
							downloadPumps();
							// The picked position is geocoded only in pumps mode, to choose the
							// country-specific menu.
							loadFilter();
						} else {
							downloadFavourites();
						}
					}

					@Override
					public void onPositionUnselected() {
						userPosition = null;
						doBindService();
					}
				});
	}

	private void initSpinner() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.action_filter);
		spinner = (Spinner) findViewById(R.id.spnFilter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Pumps mode sets list status 1 and downloads. Favourites mode first loads the
				// stored favourites into the DataProvider so the list can show them with status 3
				// and the map is cleared before the fresh download returns.
				if (position == 0) {
					pumpListFragment.actualize(PumpListFragment.ERRNO_LOCATION);
					downloadPumps();
				} else {
					DataProvider.getDataProvider(PumpsActivity.this).updatePumps(
							DataProvider.getDataProvider(PumpsActivity.this)
									.getFavouritePumps());
					pumpListFragment.actualize(PumpListFragment.ERRNO_FAVOURITES);
					mapFragment.actualize(null);
					downloadFavourites();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initPhone() {
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Keeps the tab selection in step with swipes; onTabSelected handles the opposite
		// direction.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tabs are added only when the bar has none, so running this again does not duplicate
		// them.
		if (actionBar.getTabCount() == 0) {
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				actionBar.addTab(actionBar.newTab()
						.setText(mSectionsPagerAdapter.getPageTitle(i))
						.setTabListener(this));
			}
		}
	}

	private void initTablet() {
		final ActionBar actionBar = getSupportActionBar();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// With no pager, both fragments go straight into their own containers and the bar stays in
		// standard mode.
		ft.replace(R.id.mapFragment, mapFragment)
				.replace(R.id.pumpListFragment, pumpListFragment).commit();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Masks the size bits out of screenLayout; a large or extra-large screen restarts the
		// activity.
		final boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		final boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		// restart so that the layout for the new screen size is used
		if (isTablet || isLarge) {
			Intent thisIntent = new Intent(this, PumpsActivity.class);
			this.startActivity(thisIntent);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.v("PumpsActivity", "onDestroy");
		// Stops the started service as well as unbinding, since a started service would otherwise
		// keep running after the binding ends.
		if (mBoundService != null) {
			mBoundService.stopSelf();
		}
		doUnbindService();
		super.onDestroy();
	}

	private void downloadPumps() {
		Log.v("PumpsActivity", "downloadPumps");
		if (!checkConnection()) {
			pumpListFragment.actualize(PumpListFragment.ERRNO_CONNECTION);
		} else {
			Map<String, String> params = new HashMap<String, String>();

			// A picked position wins over the service fix. If neither exists, the method only logs
			// and returns, so the list status is not updated.
			if (userPosition != null) {
				params.put("lat", String.valueOf(userPosition.latitude));
				params.put("lng", String.valueOf(userPosition.longitude));
			} else {
				if (mBoundService == null || mBoundService.getLocation() == null) {
					Log.e("PumpActivity", "Cannot find current location!");
					return;
				}
				params.put("lat", String.valueOf(mBoundService.getLocation().getLatitude()));
				params.put("lng", String.valueOf(mBoundService.getLocation().getLongitude()));
			}
			// The default is 10000 when the preference has never been written; the radius menu
			// writes 5000, 10000 or 20000.
			params.put("distance", ""+PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREF_RADIUS, Constants.INIT_RADIUS));
			AsyncHttpGetTask task = new AsyncHttpGetTask(this);
			task.setListener(this);
			task.execute(params);
		}
	}

	private void downloadFavourites() {
		Log.v("PumpsActivity", "downloadFavourites");
		if (!checkConnection()) {
			pumpListFragment.actualize(PumpListFragment.ERRNO_CONNECTION);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			if (userPosition != null) {
				params.put("lat", String.valueOf(userPosition.latitude));
				params.put("lng", String.valueOf(userPosition.longitude));
			} else {
				if (mBoundService == null || mBoundService.getLocation() == null) {
					Log.e("PumpActivity", "Cannot find current location!");
					return;
				}
				params.put("lat", String.valueOf(mBoundService.getLocation().getLatitude()));
				params.put("lng", String.valueOf(mBoundService.getLocation().getLongitude()));
			}
			// Favourite keys are joined with commas and the trailing comma is cut, so keys 3 and 7
			// give "3,7," and then "3,7", in the map's key order. With no favourites, no ids
			// parameter is sent at all.
			if (!DataProvider.getDataProvider(this).getFavouritePumps().isEmpty()) {
				StringBuilder idsBuilder = new StringBuilder();
				for (Long id : DataProvider.getDataProvider(this).getFavouritePumps().keySet()) {
					idsBuilder.append(id.toString());
					idsBuilder.append(",");
				}
				params.put("ids", idsBuilder.substring(0, idsBuilder.length() - 1));
			}

			AsyncHttpGetTask task = new AsyncHttpGetTask(this);
			task.setListener(this);
			task.execute(params);
		}
	}

	@Override
	public void taskDone() {
		Log.v("PumpsActivity", "taskDone");
		boolean isFavouriteSet = spinner.getSelectedItemPosition() == 1;
		boolean isOwnerSet = !PreferenceManager.getDefaultSharedPreferences(this)
				.getString(Constants.PREF_OWNER, "all").equals("all");
		Integer errno = null;

		// set correct error number
		if (isOwnerSet && isFavouriteSet) {
			errno = PumpListFragment.ERRNO_FAVOURITES_OWNER;
		} else if (isOwnerSet) {
			errno = PumpListFragment.ERRNO_OWNER;
		} else if (isFavouriteSet) {
			errno = PumpListFragment.ERRNO_FAVOURITES;
		}

		pumpListFragment.actualize(errno);
		LatLng latlng = null;
		if (userPosition == null && mBoundService != null && mBoundService.getLocation() != null) {
			latlng = new LatLng(mBoundService.getLocation().getLatitude(), mBoundService
					.getLocation().getLongitude());
		} else if (spinner.getSelectedItemPosition() == 0) {
			latlng = userPosition;
		}
		mapFragment.actualize(latlng);
	}

	@Override
	public void taskError(String error) {
		LatLng latlng = null;

		if (userPosition == null && mBoundService != null && mBoundService.getLocation() != null) {
			latlng = new LatLng(mBoundService.getLocation().getLatitude(),
					mBoundService.getLocation().getLongitude());
		} else {
			latlng = userPosition;
		}

		Integer errno = null;
		if (latlng == null) {
			errno = PumpListFragment.ERRNO_LOCATION;
		}
		if (error.equals("CONNECTION")) {
			errno = PumpListFragment.ERRNO_CONNECTION;
		}
		pumpListFragment.actualize(errno);
		mapFragment.actualize(latlng);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		pumpMenu = menu;
		System.out.println(Locale.getDefault().getISO3Country());
		if (Locale.getDefault().getISO3Country().equalsIgnoreCase("FRA")
				|| gpsCountry.equals("France")) {
			getSupportMenuInflater().inflate(R.menu.pumpsfr, menu);
		} else if (gpsCountry.equals("Germany")) {
			getSupportMenuInflater().inflate(R.menu.pumpsde, menu);
		} else if (gpsCountry.equals("Italy")) {
			getSupportMenuInflater().inflate(R.menu.pumpsit, menu);
		} else if (gpsCountry.equals("Spain")) {
			getSupportMenuInflater().inflate(R.menu.pumpssp, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.pumps, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The radius and owner parent items do nothing here. Any id not listed falls to default,
		// where the item's title text is stored as the owner name.
		switch (item.getItemId()) {
		case R.id.menu_radius:
		case R.id.menu_gas_owner:
			break;
		case R.id.menu_radius_5:
			setFilter("all");
			setRadius(5000);
			break;
		case R.id.menu_radius_10:
			setFilter("all");
			setRadius(10000);
			break;
		case R.id.menu_radius_20:
			setFilter("all");
			setRadius(20000);
			break;
		case R.id.menu_all:
			setOwner("all");
			break;
		default:
			setOwner(item.getTitle().toString());
			break;
		}
		return true;
	}
	
	private void setFilter(String owner) {
		// Writes "all" as the owner whatever is passed, so picking a radius also clears the owner
		// filter.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(Constants.PREF_OWNER, "all").commit();
	}
	/**
	 * Stores the radius and downloads again only in pumps mode; in favourites mode the value is
	 * read at the next pumps download.
	 */
	private void setRadius(int radius){
		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putInt(Constants.PREF_RADIUS, radius).commit();
		if(spinner.getSelectedItemPosition() == 0){
			downloadPumps();
		}
	}

	/**
	 * Does not download. It only stores the owner and refreshes the list with status 5 in
	 * favourites mode or 4 otherwise, and recentres the map on the picked position, which may be
	 * null.
	 */
	private void setOwner(String owner) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(Constants.PREF_OWNER, owner).commit();
		boolean isFavouriteSet = (spinner != null && spinner
				.getSelectedItemPosition() == 1);
		pumpListFragment.actualize(isFavouriteSet ? PumpListFragment.ERRNO_FAVOURITES_OWNER
				: PumpListFragment.ERRNO_OWNER);
		mapFragment.actualize(userPosition);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// Moves the pager to the tab's page; tab positions match pager pages because the tabs were
		// added from the adapter.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Null until onServiceConnected runs and again after a disconnect, so every use is guarded or
	 * preceded by a userPosition check.
	 */
	private LocationService mBoundService;
	/**
	 * Makes doUnbindService call unbindService at most once for each doBindService.
	 */
	private boolean mIsBound;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			mBoundService = ((LocationService.LocalBinder) service).getService();
			// Each fix moves the my-position marker only while no position is picked, and always
			// starts a download for the current spinner mode.
			mBoundService.setListener(new LocationService.LocationChangedListener() {
				@Override
				public void locationChanged(Location location) {
					if(PumpsActivity.this.userPosition == null){
						PumpsActivity.this.mapFragment.setMyPosition(new LatLng(location.getLatitude(), location.getLongitude()));
					}
					if (spinner.getSelectedItemPosition() == 0) {
						downloadPumps();
					} else {
						downloadFavourites();
					}
				}
			});
			Log.i("PumpsActivity", "connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;
			Log.i("PumpsActivity", "disconnected");
		}
	};

	void doBindService() {
		// Establish a connection with the service using an explicit
		// class name.
		Intent service = new Intent(this, LocationService.class);
		// Starting the service before binding keeps it running beyond the binding until stopSelf
		// is called, which onDestroy and onPositionSelected do.
		startService(service);
		bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Drops the picked position and binds again, so the next fix drives the map and the downloads.
	 */
	public void startLocation() {
		userPosition = null;
		doBindService();
	}

	/**
	 * When there is no connected active network, this shows a dialog that offers the Wi-Fi
	 * settings and returns false. Callers then set list status 2 instead of downloading.
	 */
	private boolean checkConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnected();
		if (!isConnected) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(getString(R.string.internetConnestivity));
			adb.setMessage(getString(R.string.noNeededConnectivity));
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton(getString(R.string.settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					});
			adb.setNegativeButton(getString(R.string.ok), null);
			adb.create().show();
		}
		return isConnected;
	}

	// Looks up the country of the selected position to pick the menu
	private void loadFilter() {
		// Needs userPosition to be non-null; it is called only from onPositionSelected, just after
		// the position is set.
		final String lat = String.valueOf(userPosition.latitude);
		final String lng = String.valueOf(userPosition.longitude);
		AsyncGeocodeTask task = new AsyncGeocodeTask(this, lat, lng);
		task.execute();
	}

	/**
	 * Always hands out the activity's existing fragments, map at page 0 and list at page 1. The
	 * page count of 2 also sets how many tabs initPhone adds.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SherlockFragment fragment = null;
			switch (position) {
			case 0:
				fragment = mapFragment;
				break;
			case 1:
				fragment = pumpListFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are uppercased with the device's default locale.
			Locale l = Locale.getDefault();
			String sPageTitle = null;
			switch (position) {
			case 0:
				sPageTitle = getString(R.string.title_section1).toUpperCase(l);
				break;
			case 1:
				sPageTitle = getString(R.string.title_section2).toUpperCase(l);
				break;
			}
			return sPageTitle;
		}
	}

	@Override
	public void onResultAvailable(Object result) {
		String country = (String) result;
		if (!country.equals(gpsCountry)) {
			gpsCountry = country;
			Log.i("PumpsActivity", "COUNTRY: " + gpsCountry);

			pumpMenu.clear();
			onCreateOptionsMenu(pumpMenu);
		}
	}
	@Override
	public void onResultCrash(Object result) {
		Log.i("PumpsActivity", "Country not found!");
	}
}
