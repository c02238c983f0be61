/*
 * Runs the country lookup off the UI thread and reports back on it. A non-empty country goes to
 * onResultAvailable. Null or empty, meaning lookup or parse failure, calls onResultCrash with
 * null.
 */
package cz.tallaria.pumpnet.task;

import android.os.AsyncTask;

import cz.tallaria.pumpnet.service.GeocodingService;

public class AsyncGeocodeTask extends AsyncTask<Void, Void, String> {

    GeocodingService geocodingService = new GeocodingService();
    OnResultListener listener;
    String lat;
    String lng;

    public AsyncGeocodeTask(OnResultListener listener, String lat, String lng) {
	this.listener = listener;
	this.lat = lat;
	this.lng = lng;
    }

    @Override
    protected String doInBackground(Void... arg0) {
	return geocodingService.resolveCountry(lat, lng);
    }

    @Override
    protected void onPostExecute(String result) {
	if (result != null && !result.equals("")) {
	    listener.onResultAvailable(result);
	} else {
	    listener.onResultCrash(null);
	}
    }
}
