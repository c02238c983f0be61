package cz.tallaria.pumpnet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import cz.tallaria.gps.LocationService;
import cz.tallaria.pumpnet.activity.PumpsActivity;
import cz.tallaria.pumpnet.data.DataProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StationServer;

/**
 * The device's part of a run, shared by the tests and the start command: install-time permissions,
 * the location service the app binds, location fixes, menu taps, and waiting for the app's tasks.
 * Everything else runs through the app's own classes.
 */
public final class Device {

    /** Hradec Králové. */
    public static final double LAT = 50.2092, LNG = 15.8328;

    /** The app's AsyncTasks, run in order as on the device, counted until they are done. */
    public static final Executor TASKS = new Executor() {
        @Override
        public void execute(final Runnable task) {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        running.decrementAndGet();
                    }
                }
            });
        }
    };
    private static final AtomicInteger running = new AtomicInteger();

    /** A fresh app process on a device with the stand-in servers reachable. */
    public static void boot() throws Exception {
        StationServer.start();
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        Field provider = DataProvider.class.getDeclaredField("dataProvider");
        provider.setAccessible(true);
        provider.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission.INTERNET, permission.ACCESS_NETWORK_STATE,
                permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, LocationService.class);
        LocationService service = Robolectric.buildService(LocationService.class, intent).create()
                .startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(intent));
    }

    /** The user starts the app from the launcher. */
    public static ActivityController<PumpsActivity> launch() throws Exception {
        ActivityController<PumpsActivity> controller = Robolectric.buildActivity(PumpsActivity.class).setup();
        settle();
        return controller;
    }

    /** A location fix from the GPS. */
    public static void fix(double lat, double lng) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        settle();
    }

    /** The options menu as the window shows it. */
    public static Menu menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** A tap on a menu item. */
    public static void tap(Activity activity, Menu menu, int id) throws Exception {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        settle();
    }

    /** Runs the main looper until the app's background tasks and what they post are done. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 3000; i++) {
            main.idle();
            if (running.get() == 0 && main.isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the app's tasks did not finish");
    }
}
