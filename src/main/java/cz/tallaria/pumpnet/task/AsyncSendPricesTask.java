/*
 * Submits prices to the API's send-prices method as a GET query built from the first parameter
 * map, then reads the JSON reply on the UI thread. A transport failure yields "ERROR", which is
 * shown as a toast saying the server is unreachable. A server "error" field is shown as a toast
 * and passed to taskError. A "result" of "0" means success and calls taskDone, while any other
 * value reports a communication problem without a toast. Parse failures show an unknown-error
 * toast and call taskError with null.
 */
package cz.tallaria.pumpnet.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import cz.tallaria.pumpnet.Constants;
import cz.tallaria.pumpnet.R;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSendPricesTask extends AsyncTask<Map<String, String>, Void, String> {
    
    /**
     * Supplies the localized strings and the context for the toasts.
     */
    private final SherlockActivity context;
    // Default timeout for connection to server in milisec
    private static final int CONN_TIMEOUT=5000;
    private SendPricesTaskListener listener;

    public AsyncSendPricesTask(SherlockActivity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Map<String, String>... params) {
        
        // Unlike the station fetch, the method is fixed, whatever keys the map holds.
        String url = Constants.URL_API_BASE + Constants.METHOD_API_SEND_PRICES;
        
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
        Log.v("AsyncSendPricesTask", "Response: " + result);
        // Check if we have connectivity on server (ERROR = no connectivity)
        if (result.equals("ERROR")) {
            processError(context.getString(R.string.noConnectivityToServer));
        } else {
            // We have internet connectivity to server
            try {
                JSONObject resultObject = new JSONObject(result);
                // "error" is checked before "result", so a reply carrying both is treated as a
                // failure.
                if (resultObject.has("error")) {
                    // server reported an error
                    processError(resultObject.getString("error"));
                } else if (resultObject.has("result")) {
                    // Only the exact text "0" counts as success.
                    if (resultObject.getString("result").equals("0")) {
                        if(listener!=null)listener.taskDone();
                    }else{
                        if(listener!=null)listener.taskError(context.getString(R.string.communicationProblem));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Null selects the unknown-error toast in processError.
                processError(null);
            }
        }
    }
    
    private void processError(String error) {
        // Null means the reply could not be parsed; a non-null value is the text shown after the
        // error label.
        if (error == null) {
            Toast.makeText(context, context.getString(R.string.error)+" " + context.getString(R.string.unknownError),
                    Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, context.getString(R.string.error)+ error, Toast.LENGTH_SHORT).show();
        }
        // The listener gets the same value, so it must accept a null error.
        if(listener!=null)listener.taskError(error);
    }
    

    private String httpGet(String url, Map<String, String>[] params) {
        HttpClient httpClient = new DefaultHttpClient();
        String result = "";
        
        // Set timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), CONN_TIMEOUT);
        ConnManagerParams.setTimeout(httpClient.getParams(), CONN_TIMEOUT);
        
        String paramString = "";
        // Only the first map is read; the query-building and request below mirror
        // AsyncHttpGetTask.
        if (params != null && !params[0].isEmpty()) {
            StringBuilder paramStringBuilder = new StringBuilder("?");
            for (String key : params[0].keySet()) {
                paramStringBuilder.append(key + "=" + params[0].get(key) + "&");
            }
            paramString = paramStringBuilder.substring(0, paramStringBuilder.length() - 1);
        }
        
        Log.v("AsyncSendPricesTask", "Request: "+url+paramString);
        HttpGet httpGet = new HttpGet(url + paramString);
        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            result = httpClient.execute(httpGet, responseHandler);
        } catch (Exception e) {
            Log.e("GET REQUEST", "UNABLE TO COMPLETE GET REQUEST TO SERVER!");
            e.printStackTrace();
            result = "ERROR";
        }
        // The client is per call, so its connections are released on every return.
        httpClient.getConnectionManager().shutdown();
        return result;
    }
    
    public interface SendPricesTaskListener {
        void taskError(String error);
        void taskDone();
    }
    
    public void setListener(SendPricesTaskListener listener) {
        this.listener = listener;
    }
    
}
