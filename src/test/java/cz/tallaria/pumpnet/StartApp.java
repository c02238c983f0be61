/*
 * Runs one full start the way a user would see it. Device.boot prepares the process, Device.launch
 * starts the main activity and waits for its tasks, and Device.fix delivers one GPS fix. The test
 * then prints the tabs, the filter modes, the list rows, the empty-list text and the map markers.
 * Finally it switches to the list tab, lets the main looper run and draws the window into a PNG.
 */
package cz.tallaria.pumpnet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import cz.tallaria.pumpnet.activity.PumpsActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: PumpsActivity launched under Robolectric, its host here, with one location fix
 * from -Dlat and -Dlng (default Hradec Králové). It prints what the screen shows and saves it to
 * target/pumpnet.png, on the list tab (the map stand-in draws no map). Run: mvn -B -q test -Dtest=StartApp [-Dlat=… -Dlng=…]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.boot();
        PumpsActivity activity = Device.launch().get();
        // System properties arrive as strings. Without them, Device's default coordinates are
        // turned into strings by concatenation and parsed back.
        Device.fix(Double.parseDouble(System.getProperty("lat", "" + Device.LAT)),
                Double.parseDouble(System.getProperty("lng", "" + Device.LNG)));

        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab: " + bar.getTabAt(i).getText());
        }
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnFilter);
        for (int i = 0; i < spinner.getCount(); i++) {
            System.out.println("Mode: " + spinner.getItemAtPosition(i));
        }
        ListView list = (ListView) activity.findViewById(R.id.lvPumps);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row prints the name, the distance and two fuel prices, plus a star when the
            // row's favourite icon is visible.
            System.out.println("Row: " + text(row, R.id.tvName) + " | " + text(row, R.id.tvDistance) + " | N95 "
                    + text(row, R.id.tvPriceN) + " | Diesel " + text(row, R.id.tvPriceD)
                    + (row.findViewById(R.id.ivFavourite).getVisibility() == View.VISIBLE ? " | *" : ""));
        }
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        // The empty view takes the place of rows, so its text says why the list has none.
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("List: " + empty.getText());
        }
        for (Marker marker : ((MapView) activity.findViewById(R.id.map)).getMap().getMarkers()) {
            // A marker without a title is reported as the user's own position.
            System.out.println("Marker: " + (marker.getTitle() == null ? "(my position)" : marker.getTitle()));
        }

        // Index 1 is the list tab.
        bar.selectTab(bar.getTabAt(1));
        // Gives the tab change one second of main-looper time before the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out size of the decor view; ARGB_8888 keeps full colour for
        // the PNG.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws; FileOutputStream fails if
        // the target directory does not exist.
        try (OutputStream out = new FileOutputStream("target/pumpnet.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/pumpnet.png");
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the row has no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
