/*
 * Exercises the scan screen and the experience history grid under Robolectric. Most tests start
 * ScanActivity through scan(), then call its detection, custom-event and schema methods directly.
 * They check overlay visibility, dialogs, finishing state and the next started intent. Two tests
 * use an ActivityController instead, to run lifecycle steps by hand. The grid test relies on
 * experiences saved by earlier launches within the same test, read back through the
 * ExperienceManager singleton.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.priralin.apps.scan_latam_an.activities.ExperienceGridActivity;
import com.priralin.apps.scan_latam_an.activities.MaskGalleryActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;
import com.priralin.apps.scan_latam_an.utils.MaskUtils;
import com.priralin.apps.scan_latam_an.domain.Mask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The history grid and the scan screen on the AR SDK stand-in. */
public class ScanTest extends AppTest {

    /**
     * Grants the camera before every launch and always sets the source extra; a null experienceId
     * leaves the id extra out entirely, which is the plain scanning case.
     */
    private ScanActivity scan(String experienceId, String source) {
        grantCamera();
        Intent intent = new Intent(app(), ScanActivity.class).putExtra("disneyscan.experience.source", source);
        if (experienceId != null) {
            intent.putExtra("disneyscan.experience.id", experienceId);
        }
        return launch(intent);
    }

    /**
     * Native graphics mode makes views draw real pixels, which the picture comparison of the two
     * grid cells needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyLaunchStartsTheExperienceAndTheGridListsItNewestFirst() throws InterruptedException {
        ScanActivity scan = scan("poster-castle", "History");
        assertTrue(scan.anyExperienceRunning());
        Experience saved = ExperienceManager.getInstance().getExperience("poster-castle");
        assertEquals("Castle", saved.getTitle());
        // Sleeping 5 ms gives the second launch a later time than the first; newest first then
        // puts poster-ground at index 0 and poster-castle at index 1.
        SystemClock.sleep(5);
        scan("poster-ground", "History");

        ExperienceGridActivity grid = launch(ExperienceGridActivity.class);
        GridView gridView = grid.findViewById(R.id.gridview);
        assertEquals(2, gridView.getAdapter().getCount());
        // Each grid cell's tag holds its experience id, which is how the order is checked.
        assertEquals("poster-ground", gridView.getChildAt(0).getTag());
        assertEquals("poster-castle", gridView.getChildAt(1).getTag());
        assertEquals(2, distinctPictures(gridView.getChildAt(0), gridView.getChildAt(1)));
        // Tapping the older cell must reopen the scan screen with that id and the History source.
        tapOnScreen(grid, gridView.getChildAt(1));
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("poster-castle", next.getStringExtra("disneyscan.experience.id"));
        assertEquals("History", next.getStringExtra("disneyscan.experience.source"));
    }

    @Test
    public void emptyHistoryShowsItsEmptyState() {
        ExperienceGridActivity grid = launch(ExperienceGridActivity.class);
        assertEquals(View.GONE, grid.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.emptyHistory).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.emptyFavorite).getVisibility());
    }

    @Test
    public void detectionSwapsBackForStopAndStopBringsBackTheScanningOverlay() {
        ScanActivity scan = scan(null, "Scan");
        assertEquals(View.VISIBLE, scan.findViewById(R.id.lyScanOverlay).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.lyLoading).getVisibility());

        // detectTarget returns true for a known target; after 500 ms the scanning overlay and the
        // back button are hidden and only the stop button shows.
        assertTrue(scan.detectTarget("poster-castle"));
        idle(500);
        assertEquals(View.GONE, scan.findViewById(R.id.lyScanOverlay).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.imgBack).getVisibility());
        assertSeen(scan.findViewById(R.id.imgStopExperience));

        // Stopping must end every experience, bring back the scanning overlay and swap the stop
        // button for back; tapping back then finishes the screen.
        tapOnScreen(scan, scan.findViewById(R.id.imgStopExperience));
        idle(500);
        assertEquals(false, scan.anyExperienceRunning());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.lyScanOverlay).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.imgStopExperience).getVisibility());
        assertSeen(scan.findViewById(R.id.imgBack));
        tapOnScreen(scan, scan.findViewById(R.id.imgBack));
        assertTrue(scan.isFinishing());

        // Even after finishing, the camera switch still toggles to the front camera, and the
        // goToScan event starts a new scan with the Scan source.
        scan.findViewById(R.id.imgSwitchCamera).performClick();
        assertTrue(scan.isFrontCamera());
        scan.emitCustomEvent("goToScan", null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals("Scan", next.getStringExtra("disneyscan.experience.source"));
    }

    @Test
    public void backAfterTheAppWasAwayLeavesTheScreenForGood() {
        grantCamera();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, new Intent(app(), ScanActivity.class)
                .putExtra("disneyscan.experience.id", "poster-castle").putExtra("disneyscan.experience.source", "History")).setup();
        // Pause, stop, restart, start and resume model the app leaving and coming back; back must
        // then finish without starting any other screen.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.imgBack).performClick();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aPhoneWithoutAFrontCameraPausesTheScanner() {
        // Turns off the front camera feature; the test asserts nothing and passes as long as setup
        // and pause complete without throwing.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        grantCamera();
        Robolectric.buildActivity(ScanActivity.class, new Intent(app(), ScanActivity.class)
                .putExtra("disneyscan.experience.source", "Scan")).setup().pause();
    }

    @Test
    public void startExperienceSchemaReplacesTheRunningExperience() {
        ScanActivity scan = scan("poster-castle", "History");
        // A start-experience schema with another id must keep an experience running, show the
        // ground-plane overlay and make poster-ground retrievable from the manager.
        scan.emitCustomSchema("start-experience", "poster-ground");
        assertTrue(scan.anyExperienceRunning());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.overlayGroundPlane).getVisibility());
        assertTrue(ExperienceManager.getInstance().getExperience("poster-ground") != null);
    }

    @Test
    public void unknownExperienceShowsTheErrorDialogAndOkClosesTheScreen() {
        // An id with no matching experience must show an error dialog whose positive button closes
        // the screen.
        ScanActivity scan = scan("no-such-experience", "History");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void maskUnlockFromAnExperienceOpensTheGalleryWhenTheSdkDeinits() {
        ScanActivity scan = scan("poster-castle", "History");
        // The mask-unlock value is a comma-separated id list; both ids must then appear among all
        // masks, and the gallery must open with auto start set.
        scan.emitCustomSchema("mask-unlock", "mask-fox,mask-owl");
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MaskGalleryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("disneyscan.mask.auto.start", false));
        List<String> ids = new ArrayList<>();
        for (Mask mask : MaskUtils.getAllMasks()) {
            ids.add(mask.getId());
        }
        assertTrue(ids.contains("mask-fox") && ids.contains("mask-owl"));
    }

    @Test
    public void noInternetShowsTheNoInternetDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models no connection: the no-internet layout shows and the
        // scanning overlay stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScanActivity scan = scan(null, "Scan");
        assertEquals(View.VISIBLE, scan.findViewById(R.id.dialogNoInternetLayout).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.lyScanOverlay).getVisibility());
    }
}
