/*
 * Lists the filtered stations from the shared DataProvider, sorted by distance, and opens the
 * detail screen for a tapped row. When nothing is left after filtering, it shows a message chosen
 * by the last error code passed to actualize. The code is remembered so onResume can render the
 * same state again; calls made before the view exists only store it.
 */
package cz.tallaria.pumpnet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import cz.tallaria.pumpnet.PumpFilter;
import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.activity.DetailActivity;
import cz.tallaria.pumpnet.activity.DetailActivity_;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.entity.Station;

import java.util.LinkedList;
import java.util.Map;

public class PumpListFragment extends SherlockFragment {
	/**
	 * Error codes picked by callers; each selects a different message when the list is empty.
	 */
	public static final int ERRNO_LOCATION = 1;
	public static final int ERRNO_CONNECTION = 2;
	public static final int ERRNO_FAVOURITES = 3;
	public static final int ERRNO_OWNER = 4;
	public static final int ERRNO_FAVOURITES_OWNER = 5;

	/**
	 * Null means no error, which shows the "no pump near" message when the list is empty.
	 */
	private Integer errno = null;
	private ListView lvPumps;
	private TextView tvEmpty;

	public PumpListFragment() {
		super();
		Log.v("PumpListFragment", "constructor");
	}

	public void actualize(Integer errno) {
		Log.v("PumpListFragment", "actualize(" + errno + ")");
		setAdapter(errno);
	}

	private void setAdapter(Integer errno) {
		this.errno = errno;
		// Before onCreateView has run the views are null, so only the error code is kept for
		// onResume to use.
		if (tvEmpty != null) {
			Map<Long, Station> pumps = PumpFilter.filter(
					DataProvider.getDataProvider(getSherlockActivity())
							.getPumps(), getSherlockActivity());

			if (pumps != null && !pumps.isEmpty()) {
				tvEmpty.setVisibility(View.GONE);
				lvPumps.setAdapter(new PumpListAdapter(getSherlockActivity(),
						PumpListItem.fromStationList(pumps.values())));
				lvPumps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent dataIntent = new Intent(getActivity(),
								DetailActivity_.class);
						// id is the row id, that is the station id, looked up in the current
						// station map when the row is tapped.
						dataIntent
								.putExtra(
										DetailActivity.PARAM_PUMP_ID,
										DataProvider
												.getDataProvider(
														getSherlockActivity())
												.getPumps().get(id).getId());
						startActivity(dataIntent);
					}
				});
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				// The Integer code is unboxed for each comparison; an unknown value such as 9
				// falls through to the unknown-error text.
				if (errno == null) {
					tvEmpty.setText(getString(R.string.noPumpNear));
				} else if (errno == PumpListFragment.ERRNO_LOCATION) {
					tvEmpty.setText(getString(R.string.startGPSMessage));
				} else if (errno == PumpListFragment.ERRNO_CONNECTION) {
					tvEmpty.setText(getString(R.string.noConnectionMessage));
				} else if (errno == PumpListFragment.ERRNO_FAVOURITES) {
					tvEmpty.setText(getString(R.string.noFavoritePumpMessage));
				} else if (errno == PumpListFragment.ERRNO_OWNER) {
					tvEmpty.setText(getString(R.string.noPumpTypedNearMessage));
				} else if (errno == PumpListFragment.ERRNO_FAVOURITES_OWNER) {
					tvEmpty.setText(getString(R.string.noFavoriteTypedPumpMessage));
				} else {
					tvEmpty.setText(getString(R.string.unknownError));
				}
				// An empty adapter removes rows left from a previous render.
				lvPumps.setAdapter(new PumpListAdapter(getSherlockActivity(),
						new LinkedList<PumpListItem>()));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pumplist, container,
				false);
		lvPumps = (ListView) view.findViewById(R.id.lvPumps);
		tvEmpty = (TextView) view.findViewById(android.R.id.empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders with the last stored code, so data and filters changed elsewhere show when
		// the screen returns.
		actualize(errno);
	}
}
