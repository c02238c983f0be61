/*
 * Fetches gas stations from the API and loads them into the shared DataProvider. The lookup is by
 * ids or by proximity, depending on whether the parameter map has an "ids" key. In the background
 * a GET with 5-second timeouts is sent, and any failure collapses into the text "ERROR". On the UI
 * thread the JSON is parsed into JsonStation objects with their gas prices, converted to Station
 * entities keyed by id, and stored after the old pumps are cleared. Both the success path and the
 * error path clear the stored pumps, then tell the optional listener taskDone or
 * taskError("CONNECTION").
 */
package cz.tallaria.pumpnet.task;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import cz.tallaria.pumpnet.Constants;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.entity.Station;
import cz.tallaria.pumpnet.model.json.JsonGas;
import cz.tallaria.pumpnet.model.json.JsonStation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetTask extends AsyncTask<Map<String, String>, Void, String> {
    
    /**
     * Used only as the context for obtaining the DataProvider.
     */
    private final SherlockFragmentActivity context;
    // Default timeout for connection to server in milisec
    private static final int CONN_TIMEOUT=5000;
    /**
     * Optional; when null, results and errors are still written to DataProvider but nobody is
     * notified. It must be set before onPostExecute runs.
     */
    private PumpsTaskListener listener;

    public AsyncHttpGetTask(SherlockFragmentActivity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Map<String, String>... params) {
        
        // Only the presence of the "ids" key picks the method; its value is only sent as a query
        // parameter.
        String url = Constants.URL_API_BASE
                +(params[0].containsKey("ids")?Constants.METHOD_API_ID:Constants.METHOD_API_PROXIMITY);
        
        // The value stays "ERROR" if httpGet throws, so any failure reaches onPostExecute as the
        // connection sentinel.
        String result = "ERROR";
        try {
            result = httpGet(url, params);
        } catch (Exception e) {
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.v("AsyncHttpGetTask", "Response: " + result);
        // Check if we have connectivity on server (ERROR = no connectivity)
        if (result.equals("ERROR")) {
            processError("CONNECTION");
        } else {
            // We have internet connectivity to server
            try {
                JSONObject resultObject = new JSONObject(result);
                // Any "error" key, whatever its value, routes to processError with that string.
                if (!resultObject.has("error")) {
                    // no error
                    List<JsonStation> stationList = new LinkedList<JsonStation>();
                    //process JSON result
                    JSONArray stationsArray = resultObject.getJSONArray("result");
                    for (int i = 0; i < stationsArray.length(); i++) {
                        // The getX calls throw JSONException when a required field is missing.
                        // That discards every station parsed so far and reports a connection
                        // error.
                        JSONObject stationObject = stationsArray.getJSONObject(i);
                        Long id = stationObject.getLong("id");
                        String name = stationObject.getString("name");
                        String address = stationObject.getString("address");
                        String stationType = stationObject.getString("stationType");
                        Double lat = stationObject.getDouble("lat");
                        Double lng = stationObject.getDouble("lng");
                        Double distance = stationObject.getDouble("distance");
                        // optString yields "" for these three when absent, so they are optional.
                        String actions = stationObject.optString("actions");
                        String service = stationObject.optString("service");
                        String open = stationObject.optString("open");
                        
                        String icoBase64 = stationObject.getString("ico");
                        byte[] ico=null;
                        // The literal text "null" marks a station without an icon. Anything else
                        // is decoded from Base64 into image bytes.
                        if(!icoBase64.equals("null")){
                            ico = Base64.decode(icoBase64, Base64.DEFAULT);
                        }
                        
                        List<JsonGas> gases = new LinkedList<JsonGas>();
                        JSONArray gasesArray = stationObject.getJSONArray("gases");
                        for (int j = 0; j < gasesArray.length(); j++) {
                            JSONObject gasObject = gasesArray.getJSONObject(j);
                            Long gasId = gasObject.getLong("id");
                            // The date arrives as epoch milliseconds.
                            Date date = new Date(gasObject.getLong("date"));
                            // valueOf goes through the double's shortest decimal string, so 31.9
                            // stays 31.9 instead of its long binary expansion.
                            BigDecimal price = BigDecimal.valueOf(gasObject.getDouble("price"));
                            gases.add(new JsonGas(gasId, date, price));
                        }
                        stationList.add(new JsonStation(id, name, address, stationType, lat, lng, distance, gases, ico, actions, service, open));

                    }
                    processResult(stationList);
                } else {
                    processError(resultObject.getString("error"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                processError("CONNECTION");
            }
        }
    }

    private void processResult(List<JsonStation> resultObject) {
        // Keyed by id, so if the response repeats an id only the last station with it is kept.
        Map<Long, Station> stations = new HashMap<Long, Station>();
        for(JsonStation jsonStation: resultObject) {
            stations.put(jsonStation.getId(), new Station(jsonStation));
        }
        // Clearing first means stations absent from this response do not linger beside the new
        // ones.
        DataProvider.getDataProvider(context).clearPumps();
        DataProvider.getDataProvider(context).updatePumps(stations);
        
        // finish with success
        if(listener!=null)listener.taskDone();
    }
    
    private void processError(String error) {
        DataProvider.getDataProvider(context).clearPumps();

        // report an error only when it is a connection problem
        if(error.equals("CONNECTION")){
            if(listener!=null)listener.taskError(error);
        }else{
            if(listener!=null)listener.taskDone();
        }
    }
    

    private String httpGet(String url, Map<String, String>[] params) {
        HttpClient httpClient = new DefaultHttpClient();
        String result = "";
        
        // Set timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), CONN_TIMEOUT);
        ConnManagerParams.setTimeout(httpClient.getParams(), CONN_TIMEOUT);
        
        String paramString = "";
        // Only the first map is used. For example, {lat=50.1, lng=14.4} becomes
        // "?lat=50.1&lng=14.4", in the map's iteration order.
        if (params != null && !params[0].isEmpty()) {
            StringBuilder paramStringBuilder = new StringBuilder("?");
            for (String key : params[0].keySet()) {
                paramStringBuilder.append(key + "=" + params[0].get(key) + "&");
            }
            // Drops the trailing '&' left by the loop.
            paramString = paramStringBuilder.substring(0, paramStringBuilder.length() - 1);
        }
        
        Log.v("AsyncHttpGetTask", "Request: "+url+paramString);
        HttpGet httpGet = new HttpGet(url + paramString);
        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above, which lands in the catch as "ERROR".
            result = httpClient.execute(httpGet, responseHandler);
        } catch (Exception e) {
            Log.e("GET REQUEST", "UNABLE TO COMPLETE GET REQUEST TO SERVER!");
            e.printStackTrace();
            result = "ERROR";
        }
        // A new client is made per request, so its connection manager is shut down here on both
        // success and failure.
        httpClient.getConnectionManager().shutdown();
        return result;
    }
    
    /**
     * taskError receives only "CONNECTION"; every other outcome is taskDone.
     */
    public interface PumpsTaskListener {
        void taskError(String error);
        void taskDone();
    }
    
    public void setListener(PumpsTaskListener listener) {
        this.listener = listener;
    }
    
}
