/*
 * Robolectric tests of three app paths: sending prices from PricesActivity_, turning a station
 * reply into the PumpsActivity list, and GeocodingService's country lookup. Each test starts with
 * Device.boot(). The expected texts match StationServer's error message and country table. The
 * last test stops that server, so its null case is checked only after the two answers it gets
 * while the server runs.
 */
package cz.tallaria.pumpnet.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cz.tallaria.pumpnet.Device;
import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.StationRulesTest;
import cz.tallaria.pumpnet.activity.DetailActivity;
import cz.tallaria.pumpnet.activity.PricesActivity_;
import cz.tallaria.pumpnet.activity.PumpsActivity;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.service.GeocodingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void sendPricesReportsServerErrorsAndOtherResults() throws Exception {
        // Station 999 is stored in the app's local data so that the activity can open on it. The
        // expected error below shows that the server does not know this id.
        DataProvider.getDataProvider(RuntimeEnvironment.getApplication())
                .updatePumps(StationRulesTest.map(StationRulesTest.station(999, "Shell", 100, "36")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PricesActivity_.class)
                .putExtra(DetailActivity.PARAM_PUMP_ID, 999L);
        PricesActivity_ prices = Robolectric.buildActivity(PricesActivity_.class, intent).setup().get();
        prices.findViewById(R.id.saveButton).performClick();
        Device.settle();
        // The toast is R.string.error followed by the server's error text, unchanged. The dialog
        // then reports that the prices were not updated.
        assertEquals(prices.getString(R.string.error) + "unknown station 999", ShadowToast.getTextOfLatestToast());
        assertEquals(prices.getString(R.string.pricesNotActualized),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        final List<String> errors = new ArrayList<String>();
        // This second task gets its reply through onPostExecute directly, with no network. The
        // result "1" is not the "0" the server sends on success, and the reply has no error field.
        // So the listener receives only communicationProblem through taskError, and never
        // taskDone.
        AsyncSendPricesTask task = new AsyncSendPricesTask(prices);
        task.setListener(new AsyncSendPricesTask.SendPricesTaskListener() {
            @Override
            public void taskError(String error) {
                errors.add(error);
            }

            @Override
            public void taskDone() {
                errors.add("done");
            }
        });
        task.onPostExecute("{\"result\":\"1\"}");
        assertEquals(Arrays.asList(prices.getString(R.string.communicationProblem)), errors);
    }

    @Test
    public void malformedStationsGiveTheConnectionMessage() throws Exception {
        PumpsActivity pumps = Device.launch().get();
        AsyncHttpGetTask task = new AsyncHttpGetTask(pumps);
        task.setListener(pumps);
        // A station that has only an id lacks the fields a full station carries. The list
        // therefore stays empty, and its empty view shows noConnectionMessage.
        task.onPostExecute("{\"result\":[{\"id\":1}]}");
        assertEquals(pumps.getString(R.string.noConnectionMessage),
                ((TextView) pumps.findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void geocoderGivesTheAddressesLastPartOrNothing() {
        GeocodingService geocoder = new GeocodingService();
        // The point 52.52, 13.405 falls first in the server's Germany box. The server answers
        // "52.5200 13.4050, Germany", and only the part after the last comma comes back.
        assertEquals("Germany", geocoder.resolveCountry("52.52", "13.405"));
        // The point 0.0, 0.0 lies in no box, so the server sends an empty results list. The
        // service turns that into an empty string, not null.
        assertEquals("", geocoder.resolveCountry("0.0", "0.0"));
        StationServer.stop();
        // With the server stopped, the request itself fails. Unlike an empty answer, that failure
        // gives null.
        assertNull(geocoder.resolveCountry("52.52", "13.405"));
    }
}
