/*
 * Turns a latitude/longitude pair into a country name by calling the Google reverse-geocoding JSON
 * endpoint. The whole HTTP body is read into a buffer first, and the connection is closed on every
 * path out of that step. The body is then parsed and the country is taken from the first formatted
 * address. A bad URL or connection failure returns null, while a body that cannot be parsed as
 * expected returns an empty string.
 */
package cz.tallaria.pumpnet.service;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingService {

    private static final String TAG = "GeocodingService";

    private static final String GOOGLE_API_BASE = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";

    public String resolveCountry(String lat, String lng) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The coordinates are inserted as given, so they must already be decimal strings such
            // as "50.08" and "14.42".
            URL url = new URL(GOOGLE_API_BASE + lat + "," + lng + "&sensor=false");
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Each read returns up to 1024 chars, and -1 marks the end of the body.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Google API URL", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Google API", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // This value is still empty if parsing fails, so the caller gets "" rather than null.
        String country = "";
        String res = jsonResults.toString();
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(res);
            // An empty "results" array makes get(0) throw JSONException, which ends in the
            // empty-string return.
            JSONArray resultsJsonArray = (JSONArray)jsonObj.get("results");
            // Take the last comma-separated part of the first formatted address
            String address = (String)(((JSONObject)resultsJsonArray.get(0)).get("formatted_address"));
            // "Street 1, 11000 City, Czech Republic" gives "Czech Republic". An address without a
            // comma gives lastIndexOf -1, so the whole trimmed address is returned.
            country = address.substring(address.lastIndexOf(",")+1, address.length()).trim();
            return country;
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse json result! \n" + res, e);
        }
        return country;
    }
}
