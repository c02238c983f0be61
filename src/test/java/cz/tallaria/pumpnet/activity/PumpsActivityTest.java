/*
 * Tests the main screen through the app's own classes. It covers the tabs and pager, the
 * large-screen layout, what a GPS fix or a map tap downloads, the brand and radius menu, and
 * favourites. It also covers the messages shown when there is no location, no connection or no
 * result. Each test starts with Device.boot, and most then launch the activity and deliver a fix.
 * The helpers at the end read the list adapter, the empty view and the map.
 */
package cz.tallaria.pumpnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import cz.tallaria.pumpnet.Device;
import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.StationRulesTest;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.fragment.PumpListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PumpsActivityTest {

    /**
     * A point the map-tap tests download around; its nearest station differs from the one nearest
     * the GPS position.
     */
    static final LatLng PARDUBICE = new LatLng(50.04, 15.78);

    PumpsActivity activity;

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void mainScreenKeepsTabsAndPagerInStep() throws Exception {
        activity = Device.launch().get();
        ActionBar bar = activity.getSupportActionBar();
        // Two tabs, map then list; changing the pager page moves the tab selection, and selecting
        // a tab moves the pager.
        assertEquals(2, bar.getTabCount());
        assertEquals("MAPA", bar.getTabAt(0).getText().toString());
        assertEquals("SEZNAM", bar.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
        bar.selectTab(bar.getTabAt(0));
        assertEquals(0, pager.getCurrentItem());
        // The filter spinner has two modes; the favourites test uses position 1 as favourites.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spnFilter)).getCount());
        assertNotNull(Device.menu(activity).findItem(R.id.menu_radius_5));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsMapAndListSideBySide() throws Exception {
        // With the large qualifier, the map and the list sit side by side in two fragments, with
        // no pager and no tabs.
        ActivityController<PumpsActivity> controller = Device.launch();
        activity = controller.get();
        assertNull(activity.findViewById(R.id.pager));
        assertEquals(0, activity.getSupportActionBar().getTabCount());
        assertNotNull(activity.findViewById(R.id.mapFragment).findViewById(R.id.map));
        assertNotNull(activity.findViewById(R.id.pumpListFragment).findViewById(R.id.lvPumps));
        // After recreation the map fragment holds one child, so the map view is not added twice.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.mapFragment)).getChildCount());
    }

    @Test
    public void turningToLargeScreenRestartsTheScreen() throws Exception {
        ActivityController<PumpsActivity> controller = Device.launch();
        // Switching to large at runtime makes the activity finish and start itself again, so the
        // other layout is used.
        RuntimeEnvironment.setQualifiers("+large");
        controller.configurationChange();
        assertTrue(controller.get().isFinishing());
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PumpsActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void fixListsAndMapsNearbyStations() throws Exception {
        activity = Device.launch().get();
        // Before any fix, the list shows the start-GPS message.
        assertEquals(activity.getString(R.string.startGPSMessage), emptyText());

        Device.fix(Device.LAT, Device.LNG);

        // Stations come sorted with the nearest first.
        assertEquals(Arrays.asList("Benzina Brněnská", "Shell Pražská", "OMV Kutnohorská", "MOL Plotiště"), names());
        ListView list = (ListView) activity.findViewById(R.id.lvPumps);
        View row = list.getAdapter().getView(3, null, list);
        // The fourth station is 5.01 km away. It has no diesel price, shown as "--,-- Kč", and it
        // is not a favourite.
        assertEquals("5.01 km", text(row, R.id.tvDistance));
        assertEquals("36.50 Kč", text(row, R.id.tvPriceN));
        assertEquals("--,-- Kč", text(row, R.id.tvPriceD));
        assertEquals(View.GONE, row.findViewById(R.id.ivFavourite).getVisibility());
        // Five markers: four stations plus the user's position. Zoom is 11 at the starting radius
        // and 10 after choosing 20 km.
        assertEquals(5, map().getMarkers().size());
        assertEquals(11, map().getCameraZoom(), 0);
    }

    @Test
    public void tapOnMapDownloadsAroundThePointUntilMyLocationIsPressed() throws Exception {
        activity = Device.launch().get();
        Device.fix(Device.LAT, Device.LNG);
        // A map tap downloads around that point and centres the camera on it, and the my-location
        // button appears.
        map().performMapClick(PARDUBICE);
        Device.settle();
        assertEquals("Shell Palackého", names().get(0));
        assertEquals(PARDUBICE, map().getCameraTarget());
        View myLocation = activity.findViewById(R.id.btLocation);
        assertEquals(View.VISIBLE, myLocation.getVisibility());

        // While a tapped point is in use, a new GPS fix does not replace its results.
        Device.fix(50.2150, Device.LNG);
        assertEquals("Shell Palackého", names().get(0));

        // Pressing my location hides the button, and the next fix lists stations around the device
        // again.
        myLocation.performClick();
        Device.settle();
        assertEquals(View.GONE, myLocation.getVisibility());
        Device.fix(Device.LAT, Device.LNG);
        assertEquals("Benzina Brněnská", names().get(0));
    }

    @Test
    public void myLocationBeforeAnyFixWhileAPointsDownloadRuns() throws Exception {
        activity = Device.launch().get();
        // The first pass runs with the server up and the second with it stopped. Each pass starts
        // a point download and presses my location before any fix, and the run ends on the
        // no-connection message.
        for (int i = 0; i < 2; i++) {
            map().performMapClick(PARDUBICE);
            activity.findViewById(R.id.btLocation).performClick();
            Device.settle();
            StationServer.stop();
        }
        assertEquals(activity.getString(R.string.noConnectionMessage), emptyText());
    }

    @Test
    public void pickedCountryAndFrenchLocaleChooseTheMenu() throws Exception {
        activity = Device.launch().get();
        Device.fix(Device.LAT, Device.LNG);
        Menu menu = Device.menu(activity);
        // At the starting position, the menu carries the brands for the home country.
        assertNotNull(menu.findItem(R.id.menu_benzina));

        // A tap on a point in France swaps the brand items for that country's brands.
        map().performMapClick(new LatLng(48.8566, 2.3522));
        Device.settle();
        assertNotNull(menu.findItem(R.id.menu_total));
        assertNull(menu.findItem(R.id.menu_benzina));
        String[] countries = {"Germany", "Italy", "Spain", "Poland"};
        int[] brands = {R.id.menu_aral, R.id.menu_eni, R.id.menu_repsol, R.id.menu_benzina};
        for (int i = 0; i < countries.length; i++) {
            // onResultAvailable takes a country name directly, and each name brings its own brand
            // item.
            activity.onResultAvailable(countries[i]);
            assertNotNull(menu.findItem(brands[i]));
        }

        // With the French locale and no fix yet, the launch picks the French menu. The device
        // locale is restored in finally so later tests are not affected.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            activity = Device.launch().get();
            assertNotNull(Device.menu(activity).findItem(R.id.menu_esso));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void radiusResetsTheBrandAndDownloadsAgain() throws Exception {
        activity = Device.launch().get();
        Device.fix(Device.LAT, Device.LNG);
        Menu menu = Device.menu(activity);
        Device.tap(activity, menu, R.id.menu_shell);
        Device.tap(activity, menu, R.id.menu_radius_20);
        // The radius is saved in metres, so 20 km is stored as 20000.
        assertEquals(20000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("radius", 0));
        // After the radius change there are six stations and no brand filter, and the zoom drops
        // from 11 to 10.
        assertEquals(6, names().size());
        assertEquals(10, map().getCameraZoom(), 0);
    }

    @Test
    public void brandFilterShowsOnlyThatBrand() throws Exception {
        activity = Device.launch().get();
        Device.fix(Device.LAT, Device.LNG);
        Menu menu = Device.menu(activity);
        Device.tap(activity, menu, R.id.menu_shell);
        assertEquals(Arrays.asList("Shell Pražská"), names());
        // Two markers: the one matching station and the user's position.
        assertEquals(2, map().getMarkers().size());
        Device.tap(activity, menu, R.id.menu_all);
        assertEquals(4, names().size());

        // At a 5 km radius the station 5.01 km away falls outside, so the chosen brand has no
        // station left and the brand-specific message appears.
        Device.tap(activity, menu, R.id.menu_radius_5);
        Device.tap(activity, menu, R.id.menu_mol);
        assertEquals(activity.getString(R.string.noPumpTypedNearMessage), emptyText());
    }

    @Test
    public void favouritesShowStoredThenRefreshed() throws Exception {
        activity = Device.launch().get();
        Device.fix(Device.LAT, Device.LNG);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnFilter);
        spinner.setSelection(1);
        Device.settle();
        // Favourites mode with no favourites saved shows noFavoritePumpMessage.
        assertEquals(activity.getString(R.string.noFavoritePumpMessage), emptyText());

        spinner.setSelection(0);
        Device.settle();
        DataProvider.getDataProvider(activity).addFavouritePump(StationRulesTest.station(2, "Shell", 9, "30.00"));
        // Tasks are held back so the screen can be checked with the stored favourite price (30.00)
        // before the refresh. Running them afterwards brings the server's price, 37.40.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("30.00 Kč"), pricesN());
        ShadowPausedAsyncTask.overrideExecutor(Device.TASKS);
        held.forEach(Device.TASKS::execute);
        Device.settle();
        assertEquals(Arrays.asList("37.40 Kč"), pricesN());

        // A brand filter with no matching favourite gives its own message.
        Device.tap(activity, Device.menu(activity), R.id.menu_omv);
        assertEquals(activity.getString(R.string.noFavoriteTypedPumpMessage), emptyText());
    }

    @Test
    public void noConnectionOffersWifiSettings() throws Exception {
        activity = Device.launch().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the list shows the no-connection message, and a dialog's
        // positive button opens the Wi-Fi settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.fix(Device.LAT, Device.LNG);
        assertEquals(activity.getString(R.string.noConnectionMessage), emptyText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.internetConnestivity), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void unreachableServerGivesTheConnectionMessage() throws Exception {
        activity = Device.launch().get();
        // A stopped server gives the same list message as having no network.
        StationServer.stop();
        Device.fix(Device.LAT, Device.LNG);
        assertEquals(activity.getString(R.string.noConnectionMessage), emptyText());
    }

    @Test
    public void listMessageFollowsTheErrorNumber() throws Exception {
        activity = Device.launch().get();
        // Each error number maps to a list message: null means no station is near, 1 to 5 map to
        // their messages in order, and 9, outside that range, gives the unknown-error text.
        Integer[] errnos = {null, 1, 2, 3, 4, 5, 9};
        int[] messages = {R.string.noPumpNear, R.string.startGPSMessage, R.string.noConnectionMessage,
                R.string.noFavoritePumpMessage, R.string.noPumpTypedNearMessage,
                R.string.noFavoriteTypedPumpMessage, R.string.unknownError};
        for (int i = 0; i < errnos.length; i++) {
            activity.pumpListFragment.actualize(errnos[i]);
            assertEquals(activity.getString(messages[i]), emptyText());
        }
    }

    GoogleMap map() {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    String emptyText() {
        return ((TextView) activity.findViewById(android.R.id.empty)).getText().toString();
    }

    List<String> names() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvPumps)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Names come from the adapter's items, not from drawn rows.
            names.add(((PumpListItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    List<String> pricesN() {
        ListView list = (ListView) activity.findViewById(R.id.lvPumps);
        List<String> prices = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view to read its first price column.
            prices.add(text(list.getAdapter().getView(i, null, list), R.id.tvPriceN));
        }
        return prices;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
