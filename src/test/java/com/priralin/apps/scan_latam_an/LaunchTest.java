/*
 * Checks where SplashActivity sends the user: on a first run it opens the tour after a delay, and
 * on a later run a link passes through home to Scan carrying the link's experience id and the
 * source "Link".
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.priralin.apps.scan_latam_an.activities.MainActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.activities.SplashActivity;
import com.priralin.apps.scan_latam_an.activities.TourActivity;

import org.junit.Test;

/** Launch routing and deep links. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunGoesToTourAfterTheSplash() {
        SplashActivity splash = launch(SplashActivity.class);
        // Nothing has started at 1000 ms, but the tour has started by 1600 ms, so the splash delay
        // falls between the two.
        idle(1000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idle(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deepLinkOnLaterRunReachesScanWithTheExperienceId() {
        grantCamera();
        // The tour is launched once beforehand, so the splash below is not treated as a first run.
        launch(TourActivity.class);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://scan.priralin.example/experience/poster-castle"));
        link.setClass(app(), SplashActivity.class);
        SplashActivity splash = launch(link);
        idle(1600);
        // The last path segment of the link, "poster-castle", must reach Scan as the experience
        // id.
        MainActivity main = next(splash);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("poster-castle", scan.getStringExtra("disneyscan.experience.id"));
        assertEquals("Link", scan.getStringExtra("disneyscan.experience.source"));
    }
}
