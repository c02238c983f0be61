/*
 * Pins down when LocationQualityComparator replaces its best fix. Each case gives the comparator a
 * reference GPS fix and then one candidate. It then checks, by object identity, whether the
 * candidate became the best fix.
 */
package cz.tallaria.gps;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationQualityComparatorTest {

    /**
     * Milliseconds in a minute, used to build the times on Location objects.
     */
    static final long MINUTE = 60 * 1000;

    static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /** Whether a fix replaces the current one, taken at 10 minutes with 50 m accuracy by GPS. */
    static boolean replaces(Location candidate) {
        // A new comparator for each call, so no case sees a fix left over from another case.
        LocationQualityComparator comparator = new LocationQualityComparator();
        comparator.setLocation(fix("gps", 10 * MINUTE, 50));
        comparator.setLocation(candidate);
        // Identity comparison: this is true only when the comparator now holds this very object.
        return comparator.getActualBestLocation() == candidate;
    }

    @Test
    public void timeAccuracyAndProviderDecide() {
        // The reference is GPS at 10 min with 50 m accuracy. A fix 3 minutes newer wins even at
        // 1000 m, and one 3 minutes older loses even at 5 m. A network fix 1 minute older wins at
        // 10 m, and a newer fix with equal accuracy wins.
        assertEquals(true, replaces(fix("network", 13 * MINUTE, 1000)));
        assertEquals(false, replaces(fix("gps", 7 * MINUTE, 5)));
        assertEquals(true, replaces(fix("network", 9 * MINUTE, 10)));
        assertEquals(true, replaces(fix("network", 11 * MINUTE, 50)));
        // A fix 1 minute newer but 100 m worse is accepted from the same provider and refused from
        // a different one. A fix 250 m worse is refused even from GPS, and an older fix with equal
        // accuracy is refused.
        assertEquals(true, replaces(fix("gps", 11 * MINUTE, 150)));
        assertEquals(false, replaces(fix("network", 11 * MINUTE, 150)));
        assertEquals(false, replaces(fix("gps", 11 * MINUTE, 300)));
        assertEquals(false, replaces(fix("gps", 9 * MINUTE, 50)));
    }
}
