/*
 * Drives the home and settings screens in Robolectric: it clicks a button and reads the intent
 * that the click started from the activity's shadow. It also checks that an experience id handed
 * to home is passed on to Scan and then taken off home's intent. Each settings sub-screen must
 * show its own toolbar title and close on its back button.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priralin.apps.scan_latam_an.activities.ExperienceGridActivity;
import com.priralin.apps.scan_latam_an.activities.HelpActivity;
import com.priralin.apps.scan_latam_an.activities.MainActivity;
import com.priralin.apps.scan_latam_an.activities.MaskGalleryActivity;
import com.priralin.apps.scan_latam_an.activities.PolicyActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.activities.SettingsActivity;
import com.priralin.apps.scan_latam_an.activities.TACActivity;

import org.junit.Test;

/** Home's buttons, and settings with its three screens. */
public class HomeTest extends AppTest {

    /**
     * Returns null if the click started nothing; getNextStartedActivity also takes the intent off
     * the shadow's queue, so each call sees only newer starts.
     */
    private Intent click(Activity activity, int id) {
        View button = activity.findViewById(id);
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        MainActivity home = launch(MainActivity.class);
        Intent scan = click(home, R.id.btnScan);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Scan", scan.getStringExtra("disneyscan.experience.source"));
        // After starting Scan, the home activity leaves its scan button disabled.
        assertFalse(home.findViewById(R.id.btnScan).isEnabled());
        assertEquals(ExperienceGridActivity.class.getName(), click(home, R.id.btnGeo).getComponent().getClassName());
        assertEquals(MaskGalleryActivity.class.getName(), click(home, R.id.btnMasks).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), click(home, R.id.btnSettings).getComponent().getClassName());
    }

    @Test
    public void homeRelaysAPendingExperienceOnce() {
        // An intent that already carries an experience id and a source, as a link would deliver
        // it.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("disneyscan.experience.id", "poster-castle")
                .putExtra("disneyscan.experience.source", "Link");
        MainActivity home = launch(intent);
        // Only launching home is needed to start Scan; no button is clicked.
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals("poster-castle", scan.getStringExtra("disneyscan.experience.id"));
        // The id is removed from home's intent, so reading that intent again finds no pending
        // experience.
        assertFalse(home.getIntent().hasExtra("disneyscan.experience.id"));
    }

    @Test
    public void settingsLeadsToHelpPolicyAndTermsAndBackClosesEach() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // Three parallel arrays indexed together: screen class, the button that opens it, and the
        // title it must show.
        Class<?>[] screens = {HelpActivity.class, PolicyActivity.class, TACActivity.class};
        int[] buttons = {R.id.btnHelp, R.id.btnPolicy, R.id.btnTerms};
        int[] titles = {R.string.help_toolbar_title, R.string.policy_toolbar_title, R.string.tac_toolbar_title};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = click(settings, buttons[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The screen is launched from the intent the click produced, so it receives whatever
            // extras settings put there.
            Activity screen = launch(intent);
            assertEquals(screen.getString(titles[i]), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
            screen.findViewById(R.id.toolbar_back).performClick();
            // isFinishing being true shows that the back button finished the screen.
            assertTrue(screen.isFinishing());
        }
    }
}
