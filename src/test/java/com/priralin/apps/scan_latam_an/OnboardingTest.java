/*
 * Exercises the onboarding flow under Robolectric: the tour's pager and skip link, then the camera
 * permission screen's grant path and its two kinds of denial. Each test launches an activity
 * through the AppTest helpers and drives it by clicks or by calling onRequestPermissionsResult
 * directly. It then checks the next intent recorded by the activity's shadow, along with the
 * finishing state, button text and dialogs. Camera permission and rationale state are set with
 * grantCamera and the shadow package manager before the step they affect, so their order within a
 * test matters.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.priralin.apps.scan_latam_an.activities.CameraPermissionActivity;
import com.priralin.apps.scan_latam_an.activities.MainActivity;
import com.priralin.apps.scan_latam_an.activities.TourActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tour and the camera permission gate. */
public class OnboardingTest extends AppTest {

    /**
     * Gathers the title of every tour page by moving the pager to each index without animation and
     * idling so it builds its child views, then reading every attached child. The pager also keeps
     * neighbouring pages attached, so the set removes repeats: visiting page 1 of four may yield
     * pages 0, 1 and 2 at once, yet the set still ends with four titles.
     */
    private static Set<String> titles(TourActivity tour) {
        ViewPager pager = tour.findViewById(R.id.viewPager);
        Set<String> titles = new HashSet<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.itemTitle)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void tourShowsFourPagesAndSkipGoesToThePermissionScreen() {
        TourActivity tour = launch(TourActivity.class);
        ViewPager pager = tour.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Compares the tour titles as sets, so page order doesn't matter; the expected strings are
        // titles 1, 2, 3 and 5.
        assertEquals(new HashSet<>(Arrays.asList(tour.getString(R.string.tour_title_1), tour.getString(R.string.tour_title_2),
                tour.getString(R.string.tour_title_3), tour.getString(R.string.tour_title_5))), titles(tour));
        // Launching the tour is enough to record the tour-shown flag in the default shared
        // preferences, before any click.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(TourActivity.PREF_TOUR_SHOWN, false));

        // With the camera not granted, skip must open the permission screen and finish the tour,
        // so going back doesn't return to it.
        tour.findViewById(R.id.txtSkip).performClick();
        assertEquals(CameraPermissionActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }

    @Test
    public void skipWithTheCameraGrantedGoesHomeWithTheDeepLink() {
        // The camera is granted before launch, so skip goes straight home, and the experience id
        // given to the tour must be forwarded on that intent.
        grantCamera();
        Intent intent = new Intent(app(), TourActivity.class).putExtra("disneyscan.experience.id", "poster-castle");
        TourActivity tour = launch(intent);
        tour.findViewById(R.id.txtSkip).performClick();
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("poster-castle", next.getStringExtra("disneyscan.experience.id"));
    }

    @Test
    public void grantedPermissionGoesHomeWithTheExtras() {
        Intent intent = new Intent(app(), CameraPermissionActivity.class)
                .putExtra("disneyscan.experience.id", "poster-castle")
                .putExtra("disneyscan.experience.source", "Link");
        CameraPermissionActivity gate = launch(intent);
        TextView button = gate.findViewById(R.id.btnActivateCamera);
        button.performClick();
        // The click must request exactly the camera permission; the shadow records the request so
        // its code and permission array can be fed back as the result.
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Grants the camera before delivering the result, so the package state agrees with the
        // granted array the activity receives.
        grantCamera();
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(gate.getString(R.string.camera_permission_activated), button.getText().toString());
        // The button text changes as soon as the result arrives, but the started intent is read
        // only after advancing 1000 ms, so a delayed start up to that long still passes.
        idle(1000);
        Intent home = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("poster-castle", home.getStringExtra("disneyscan.experience.id"));
        assertEquals("Link", home.getStringExtra("disneyscan.experience.source"));
    }

    @Test
    public void secondDenialExplainsAndDontAskAgainSendsToSettings() {
        CameraPermissionActivity gate = launch(CameraPermissionActivity.class);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] camera = {Manifest.permission.CAMERA};

        // First denial with no rationale flag set: no dialog is expected.
        gate.onRequestPermissionsResult(100, camera, denied);
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        // A true rationale flag models a permission denied once before: the denial must show a
        // dialog whose positive button offers a retry.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        gate.onRequestPermissionsResult(100, camera, denied);
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(retry);
        assertEquals(gate.getString(R.string.permissions_retry), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Closes the retry dialog before the next denial, so the dialog read next is the new one.
        retry.dismiss();

        // A false rationale flag after earlier denials models don't-ask-again: the positive button
        // must open the app-details settings screen while the gate stays open.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        gate.onRequestPermissionsResult(100, camera, denied);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(gate.getString(R.string.permissions_settings), settings.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertFalse(gate.isFinishing());
    }
}
