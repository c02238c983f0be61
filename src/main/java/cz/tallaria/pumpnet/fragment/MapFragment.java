/*
 * Shows the filtered stations from the shared DataProvider as map markers with price and distance
 * icons, plus one marker for a position the user picks. Tapping the map stores the position, draws
 * its marker and tells the listener; the location button clears it again. Tapping a station marker
 * opens the detail screen for the id carried in the marker snippet. The playServices flag, set
 * while the view is created, gates every call into the map and MapView, which stays null when Maps
 * initialization fails.
 */
package cz.tallaria.pumpnet.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.tallaria.pumpnet.Constants;
import cz.tallaria.pumpnet.PumpFilter;
import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.activity.DetailActivity;
import cz.tallaria.pumpnet.activity.DetailActivity_;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.entity.Gas;
import cz.tallaria.pumpnet.entity.Station;

import java.math.BigDecimal;
import java.util.Map;

public class MapFragment extends SherlockFragment {

	/**
	 * Initial camera target, used at zoom 8 when the view is first created.
	 */
	static final LatLng CENTER = new LatLng(49.5, 15.3);

	private OnPositionSelectedListener listener;
	private Bundle bundle;
	private MapView mapView;
	
	/**
	 * Handle of the marker for the chosen position, kept so it can be removed before a new one is
	 * drawn and told apart from station markers on click.
	 */
	private Marker myOldPosition;
	private GoogleMap map;
	private Button btLocation;

	private LatLng myPosition;
	private boolean playServices = false;

	public interface OnPositionSelectedListener {

		public void onPositionSelected(LatLng position);

		public void onPositionUnselected();
	}

	public MapFragment() {
		super();
		Log.v("MapFragment", "constructor " + toString());
	}

	public void setOnPositionSelectedListener(OnPositionSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("MapFragment", "onCreateView");

		// Inflate the layout containing the MapView
		View view = inflater.inflate(R.layout.fragment_map, container, false);

		btLocation = (Button) view.findViewById(R.id.btLocation);
		btLocation.setVisibility(View.GONE);
		// Clearing the position removes its marker, hides this button and tells the listener the
		// selection is gone.
		btLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btLocation.setVisibility(View.GONE);
				myPosition = null;
				actualizeMyPosition();
				if (listener != null) {
					listener.onPositionUnselected();
				}
			}
		});

		// Maps must be initialized before the MapView is created; on failure the view is returned
		// early, so mapView and map stay null.
		try {
			MapsInitializer.initialize(getSherlockActivity());
			playServices = true;
		} catch (GooglePlayServicesNotAvailableException e) {
			playServices = false;
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getSherlockActivity());
			if (result != ConnectionResult.SUCCESS) {
				Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(result, getSherlockActivity(), 0);

				if (null != errDialog) {
					errDialog.show();
					return view;
				}
			}
			return view;
		}

		mapView = (MapView) view.findViewById(R.id.map);
		mapView.onCreate(bundle);

		setUpMapIfNeeded(view);

		actualizeMarkers();

		// Markers are drawn before the camera moves; map can be null if the MapView gave none.
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapFragment.CENTER, 8));
		}

		return view;
	}
	
    /**
     * The map is set up once per view; onDestroyView clears it so a new view gets its listeners
     * again.
     */
    private void setUpMapIfNeeded(View inflatedView) {
        // Do a null check to confirm that we have not already instantiated the map.
    	Log.v("MapFragment", "setUpMapIfNeeded");
        if (map == null) {
            // Try to obtain the map from the MapView.
            map = ((MapView) inflatedView.findViewById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
                setUpMap();
            }
        }
    }
	
    private void setUpMap() {
		Log.v("MapFragment", "setUpMap");
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng position) {
				// The location button is shown only when a listener is set, but the position
				// marker is drawn either way.
				myPosition = position;
				if (listener != null) {
					listener.onPositionSelected(position);
					btLocation.setVisibility(View.VISIBLE);
				}
				actualizeMyPosition();
			}
		});
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Station markers carry the station id as their snippet, parsed back here to look
				// up the station in the current map; the position marker is skipped.
				if(!marker.equals(myOldPosition)) {
					Intent dataIntent = new Intent(getActivity(), DetailActivity_.class);
					dataIntent.putExtra(DetailActivity.PARAM_PUMP_ID, DataProvider.getDataProvider(getSherlockActivity()).getPumps().get(Long.parseLong(marker.getSnippet())).getId());
					startActivity(dataIntent);
				}
				// Returning true consumes the click, so the map shows no info window or camera
				// move of its own.
				return true;
			}
		});
	}

	public void setMyPosition(LatLng position) {
		myPosition = position;
		actualizeMyPosition();
	}

	private void actualizeMarkers() {
		Log.v("MapFragment", "actualizeMarkers " + toString());
		if (map != null && playServices) {
			// clear() also removes the position marker, so it is redrawn straight after.
			map.clear();
			actualizeMyPosition();

			Map<Long, Station> pumps = PumpFilter.filter(DataProvider.getDataProvider(getSherlockActivity()).getPumps(),
					getSherlockActivity());

			if (pumps != null && !pumps.isEmpty()) {
				for (final Station pump : pumps.values()) {
					MarkerOptions marker = new MarkerOptions().position(new LatLng(pump.getLat(), pump.getLng())).title(pump.getName())
							.snippet(pump.getId().toString());
					// Changing marker icon
					marker.icon(createIcon(pump)).anchor(0.5f, 1.0f);

					// adding marker
					map.addMarker(marker);
				}
			}
		}
	}

	private BitmapDescriptor createIcon(final Station pump) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.marker, null);

		TextView tvNatural = (TextView) view.findViewById(R.id.tvNatural);
		TextView tvDiesel = (TextView) view.findViewById(R.id.tvDiesel);
		ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
		TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
		// Distance is in metres; 2345 becomes "2.3 km".
		tvDistance.setText(String.format("%.1f km", pump.getDistance() / 1000));
		if (pump.getIco() != null) {
			ivLogo.setImageBitmap(pump.getIco());
		} else {
			ivLogo.setImageResource(Station.chooseResource(pump.getStationType()));
		}
		BigDecimal priceN = null, priceD = null;
		if (pump.getGases() != null && !pump.getGases().isEmpty()) {
			for (Gas gas : pump.getGases()) {
				// Gas id 1 fills the first price slot and id 2 the second; other ids are ignored
				// and a later match overwrites an earlier one.
				if (gas.getId() == 1) {
					priceN = gas.getPrice();
				} else if (gas.getId() == 2) {
					priceD = gas.getPrice();
				}
			}
		}
		if (priceN != null) {
			// A price of 31.9 shows as "31.90" followed by the currency text; a missing price
			// shows the placeholder instead.
			tvNatural.setText(String.format("%.2f" + getString(R.string.currency), priceN));
		} else {
			tvNatural.setText(getString(R.string.empty_price) + getString(R.string.currency));
		}
		if (priceD != null) {
			tvDiesel.setText(String.format("%.2f" + getString(R.string.currency), priceD));
		} else {
			tvDiesel.setText(getString(R.string.empty_price) + getString(R.string.currency));
		}
		return BitmapDescriptorFactory.fromBitmap(createBitmapFromView(getActivity(), view));
	}

	@SuppressWarnings("deprecation")
	public static Bitmap createBitmapFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	private void actualizeMyPosition() {
		// replace the old position marker with one at the current position
		if (map != null && playServices) {
			if (myOldPosition != null) {
				myOldPosition.remove();
			}
			if (myPosition != null) {
				final MarkerOptions markerOptions = new MarkerOptions().position(myPosition).icon(
						BitmapDescriptorFactory.defaultMarker(180));
				myOldPosition = map.addMarker(markerOptions);
			}
		}
	}

	/**
	 * Redraws all markers and, when a position is given, animates to it at a zoom chosen from the
	 * radius preference: 20000 gives zoom 10, 10000 gives 11, and any other value, such as 5000,
	 * gives 12.
	 */
	public void actualize(LatLng position) {
		if (playServices) {
			actualizeMarkers();
			if (position != null && map != null) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				int radius = preferences.getInt(Constants.PREF_RADIUS, Constants.INIT_RADIUS);
				int zoom;
				if (radius == 20000) {
					zoom = 10;
				} else if (radius == 10000) {
					zoom = 11;
				} else {
					zoom = 12;
				}
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// These lifecycle calls are forwarded to the MapView only when it was created, because it
		// stays null when Maps initialization failed.
		if (playServices) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (playServices) {
			mapView.onPause();
		}
	}

	@Override
	public void onDestroyView() {
		// the map belongs to the view; a new view brings its own map
		map = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (playServices) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}
}
