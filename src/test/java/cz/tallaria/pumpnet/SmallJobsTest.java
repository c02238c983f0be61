/*
 * Two small checks: TestActivity's content view has a LinearLayout at its root, and the sample
 * data holds two stations, the second with an unknown type. getResult is typed Object, hence the
 * unchecked cast.
 */
package cz.tallaria.pumpnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.tallaria.pumpnet.model.json.JsonStation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {

    @Test
    public void testActivityOpensItsLayout() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // root of the layout.
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void staticDataHoldsTwoSampleStations() {
        // The cast is not checked at runtime; a wrong element type would fail only when that
        // element is used as a JsonStation.
        List<JsonStation> stations = (List<JsonStation>) StaticData.getStations().getResult();
        assertEquals(2, stations.size());
        assertEquals("OMW", stations.get(1).getStationType());
    }
}
