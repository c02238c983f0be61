/*
 * Tests the station detail screen, reached from the main screen. Each test boots, launches the
 * main activity and delivers a GPS fix, so the list and the map fill with nearby stations from the
 * server. A row or marker is tapped, the Intent it started is taken from the shadow, and a detail
 * activity is built from that Intent. From there the tests use the favourite star, navigation and
 * the price form. A Device.boot in the middle of a test stands for an app restart.
 */
package cz.tallaria.pumpnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import cz.tallaria.pumpnet.Device;
import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.data.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    PumpsActivity pumps;
    ListView list;

    @Before
    public void nearbyStations() throws Exception {
        Device.boot();
        pumps = Device.launch().get();
        Device.fix(Device.LAT, Device.LNG);
        list = (ListView) pumps.findViewById(R.id.lvPumps);
    }

    /** A tap on list row {@code position}, and the detail it starts. */
    ActivityController<DetailActivity_> openRow(int position) {
        // Clicks through the list's own listener, passing the view, position and id that a real
        // tap would supply.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // Robolectric only records the start, so the recorded Intent, with the station's extras,
        // is used to build a new controller.
        Intent intent = shadowOf(pumps).getNextStartedActivity();
        assertEquals(DetailActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity_.class, intent).setup();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the button handler posted, such as a
     * follow-up dialog. The clicked dialog is returned so its message can be read.
     */
    static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void rowTapShowsTheStationsDetail() {
        DetailActivity_ detail = openRow(0).get();
        assertEquals("Benzina Brněnská", text(detail, R.id.tvName));
        assertEquals("1", text(detail, R.id.tvId));
        assertEquals("Brněnská 1, Hradec Králové", text(detail, R.id.tvAddress));
        assertEquals("Benzina", text(detail, R.id.tvStationType));
        assertEquals("1074 m", text(detail, R.id.tvDistance));
        assertEquals("0-24", text(detail, R.id.tvOpen));
        assertEquals("Myčka, obchod", text(detail, R.id.tvService));
        assertEquals("Káva zdarma", text(detail, R.id.tvActions));
        // Prices show two decimals and the currency suffix.
        assertEquals("36.90 Kč", text(detail, R.id.tvPriceN));
        assertEquals("35.50 Kč", text(detail, R.id.tvPriceD));
        ImageView logo = (ImageView) detail.findViewById(R.id.ivLogo);
        // The first row's station shows a 16-pixel-wide bitmap, its icon from the server. The
        // second row's station shows a drawable created from its brand logo resource instead.
        assertEquals(16, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        logo = (ImageView) openRow(1).get().findViewById(R.id.ivLogo);
        assertEquals(R.drawable.logo_shell, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void markerTapShowsTheStationsDetail() {
        GoogleMap map = ((MapView) pumps.findViewById(R.id.map)).getMap();
        Marker position = map.getMarkers().get(0);
        // The first marker is the user's position: it has no snippet, and tapping it starts
        // nothing.
        assertNull(position.getSnippet());
        map.performMarkerClick(position);
        assertNull(shadowOf(pumps).getNextStartedActivity());
        Marker station = map.getMarkers().get(1);
        map.performMarkerClick(station);
        Intent intent = shadowOf(pumps).getNextStartedActivity();
        // A station marker keeps the station id as text in its snippet, and tapping it passes that
        // id as PARAM_PUMP_ID.
        assertEquals(Long.parseLong(station.getSnippet()), intent.getLongExtra(DetailActivity.PARAM_PUMP_ID, 0));
    }

    @Test
    public void starTogglesAFavouriteThatSurvivesARestart() throws Exception {
        DetailActivity_ detail = openRow(1).get();
        ImageView star = (ImageView) detail.findViewById(R.id.ivFavourite);
        assertEquals(R.drawable.ic_favourite_off, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The star changes its drawable as soon as it is clicked.
        star.performClick();
        assertEquals(R.drawable.ic_favourite_on, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Restart: the favourite must come back from storage, and after the relaunch the list row
        // shows the star.
        Device.boot();
        assertTrue(DataProvider.getDataProvider(RuntimeEnvironment.getApplication()).getFavouritePumps()
                .containsKey(2L));
        nearbyStations();
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.ivFavourite)
                .getVisibility());
        star = (ImageView) openRow(1).get().findViewById(R.id.ivFavourite);
        star.performClick();
        // A second click removes the favourite from the provider.
        assertFalse(DataProvider.getDataProvider(pumps).getFavouritePumps().containsKey(2L));
    }

    @Test
    public void navigateAsksThenStartsNavigationOrSaysThereIsNone() throws Exception {
        DetailActivity_ detail = openRow(0).get();
        Device.tap(detail, Device.menu(detail), R.id.menu_navigate);
        // Navigation asks first; confirming starts a google.navigation Intent with the station's
        // coordinates.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("google.navigation:ll=50.2015,15.8419", shadowOf(detail).getNextStartedActivity().getDataString());

        // With activity checking on, starting an Intent that nothing can handle throws, and the
        // app shows the noNavigationApp dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Device.tap(detail, Device.menu(detail), R.id.menu_navigate);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(detail.getString(R.string.noNavigationApp),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sentPricesShowInDetailAndNextDownload() throws Exception {
        ActivityController<DetailActivity_> detail = openRow(1);
        Device.tap(detail.get(), Device.menu(detail.get()), R.id.menu_price);
        PricesActivity_ prices = Robolectric
                .buildActivity(PricesActivity_.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        EditText natural = (EditText) prices.findViewById(R.id.natural95Et);
        SeekBar naturalBar = (SeekBar) prices.findViewById(R.id.natural95Sb);
        EditText diesel = (EditText) prices.findViewById(R.id.dieselEt);
        SeekBar dieselBar = (SeekBar) prices.findViewById(R.id.dieselSb);
        // The form opens with the current prices. The seek bar holds hundredths, so 37.4 is
        // progress 3740 and 35.90 is 3590.
        assertEquals("37.4", natural.getText().toString());
        assertEquals(3740, naturalBar.getProgress());
        assertEquals(3590, dieselBar.getProgress());
        // Moving the bar rewrites the text with two decimals: progress 3850 becomes "38.50".
        naturalBar.setProgress(3850);
        assertEquals("38.50", natural.getText().toString());
        diesel.setText("36.50");
        // Typed text reaches the bar when the field loses focus: "36.50" becomes progress 3650.
        diesel.getOnFocusChangeListener().onFocusChange(diesel, false);
        assertEquals(3650, dieselBar.getProgress());

        ((Button) prices.findViewById(R.id.saveButton)).performClick();
        // Waits for the upload task and the dialog it posts before the dialog is clicked.
        Device.settle();
        assertEquals(prices.getString(R.string.pricesActualized),
                shadowOf(clickDialog(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
        assertTrue(prices.isFinishing());
        // After a pause and resume, the detail shows the prices that were sent.
        detail.pause().resume();
        assertEquals("38.50 Kč", text(detail.get(), R.id.tvPriceN));
        assertEquals("36.50 Kč", text(detail.get(), R.id.tvPriceD));

        // A fix 0.0058 degrees further north starts a new download. The list then shows the sent
        // price, so the server kept it.
        Device.fix(50.2150, Device.LNG);
        assertEquals("38.50 Kč", PumpsActivityTest.text(list.getAdapter().getView(1, null, list), R.id.tvPriceN));
    }

    @Test
    public void unreadablePriceOrUnreachableServerGivesTheErrorDialog() throws Exception {
        DetailActivity_ detail = openRow(1).get();
        Device.tap(detail, Device.menu(detail), R.id.menu_price);
        PricesActivity_ prices = Robolectric
                .buildActivity(PricesActivity_.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText natural = (EditText) prices.findViewById(R.id.natural95Et);
        // A comma as the decimal mark is not accepted, so the first pass gets the error dialog.
        // The second pass has a valid value but the server is stopped, and it gets the same
        // dialog.
        natural.setText("37,40");
        for (int i = 0; i < 2; i++) {
            ((Button) prices.findViewById(R.id.saveButton)).performClick();
            Device.settle();
            assertEquals(prices.getString(R.string.pricesNotActualized),
                    shadowOf(clickDialog(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
            natural.setText("37.40");
            StationServer.stop();
        }
        // After both failures the form stays open, and the stored station keeps its name.
        assertFalse(prices.isFinishing());
        assertEquals("Shell Pražská", DataProvider.getDataProvider(prices).getPumps().get(2L).getName());
    }
}
