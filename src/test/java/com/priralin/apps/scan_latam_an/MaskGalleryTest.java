/*
 * Tests the mask gallery screen, MaskUtils' mask list with its seen and unlocked state, and
 * APIHelper's version check, against a local metadata server. Most tests use the base class's
 * server; serve and serverDown switch the app to a temporary server or to one that no longer
 * answers, and the @After method stops that server and points the app back. A discovery counts as
 * finished when the "mask.last.update" preference timestamp reaches a given time, which
 * awaitDiscovery polls while idling the main looper; refresh backdates that timestamp to force a
 * new discovery.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.priralin.apps.scan_latam_an.activities.MaskGalleryActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.activities.ShareScreenshotActivity;
import com.priralin.apps.scan_latam_an.adapters.MaskRecyclerViewAdapter;
import com.priralin.apps.scan_latam_an.domain.Mask;
import com.priralin.apps.scan_latam_an.utils.APIHelper;
import com.priralin.apps.scan_latam_an.utils.MaskUtils;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mask gallery, the mask listeners and the app requirements. */
public class MaskGalleryTest extends AppTest {

    /**
     * Null unless the test switched servers through serve or serverDown.
     */
    private LocalServer otherServer;

    @After
    public void backToTheDefaultServer() {
        if (otherServer != null) {
            otherServer.stop();
        }
        // Runs after every test, so the next test starts on the default server even if this one
        // switched servers.
        server.useForApp();
    }

    /** Points the app at a metadata server that serves the given files. */
    private void serve(String discovery, String requirements) throws IOException {
        // The app reads discover-<package name>.json from the root of the server and
        // app/requirements.json below it.
        File dir = Files.createTempDirectory("metadata").toFile();
        new File(dir, "app").mkdirs();
        Files.write(new File(dir, "discover-" + app().getPackageName() + ".json").toPath(), discovery.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "app/requirements.json").toPath(), requirements.getBytes(StandardCharsets.UTF_8));
        otherServer = new LocalServer(dir);
        otherServer.useForApp();
    }

    private void serverDown() throws IOException {
        // Points the app at this server and then stops it, so the app's later requests go to a
        // server that is no longer running.
        otherServer = new LocalServer(null);
        otherServer.useForApp();
        otherServer.stop();
    }

    private MaskGalleryActivity gallery(Intent intent) {
        grantCamera();
        // A null intent means a plain launch with no extras; the camera is granted first in either
        // case.
        return launch(intent != null ? intent : new Intent(app(), MaskGalleryActivity.class));
    }

    private long lastDiscovery() {
        // Returns 0 when no discovery has ever been recorded.
        return app().getSharedPreferences("MyPreferences", 0).getLong("com.priralin.preferences.mask.last.update", 0);
    }

    /** Lets a discovery asked for at or after the given time finish and its result reach the screen. */
    private void awaitDiscovery(long since) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep plus an idle, about 5 s in all. The sleep gives the
        // background request time, and the idle runs its main-thread callbacks.
        for (int i = 0; i < 100 && lastDiscovery() < since; i++) {
            Thread.sleep(50);
            idle();
        }
        // Passing 1 as since accepts any discovery that has ever finished.
        assertTrue("discovery finished", lastDiscovery() >= since);
    }

    /** Asks for a discovery again once the refresh time (5 s) has passed since the last one. */
    private void refresh() throws InterruptedException {
        long since = System.currentTimeMillis();
        app().getSharedPreferences("MyPreferences", 0).edit()
                .putLong("com.priralin.preferences.mask.last.update", since - 6000).commit();
        MaskUtils.refreshMasksIfNeeded();
        awaitDiscovery(since);
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Mask mask : MaskUtils.getAllMasks()) {
            ids.add(mask.getId());
        }
        return ids;
    }

    private static View item(MaskGalleryActivity gallery, int position) {
        RecyclerView list = gallery.findViewById(R.id.rvMaskList);
        // Measures and lays out the list at its current size so that view holders are bound;
        // findViewHolderForAdapterPosition returns null for an unbound position, and itemView
        // would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryListsTheDiscoveredMasksAfterTheNoMaskItemWithTheirBadgesAndThumbnails() throws InterruptedException {
        MaskGalleryActivity gallery = gallery(null);
        awaitDiscovery(1);
        // The default server discovers two masks, in this order.
        assertEquals(Arrays.asList("mask-cat", "mask-bear"), ids());
        RecyclerView list = gallery.findViewById(R.id.rvMaskList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The adapter has four items for the two discovered masks, and position 0, the no-mask
        // item, shows no new badge while position 1 does.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, item(gallery, 0).findViewById(R.id.new_mask_indicator_image).getVisibility());
        assertEquals(View.VISIBLE, item(gallery, 1).findViewById(R.id.new_mask_indicator_image).getVisibility());
        // The first three items must show three different pictures.
        assertEquals(3, distinctPictures(item(gallery, 0).findViewById(R.id.mask_image),
                item(gallery, 1).findViewById(R.id.mask_image), item(gallery, 2).findViewById(R.id.mask_image)));
    }

    @Test
    public void tappingAMaskStartsItAndTheNoMaskItemRemovesIt() throws InterruptedException, IOException {
        MaskGalleryActivity gallery = gallery(null);
        awaitDiscovery(1);
        // Position 1 is the first discovered mask, mask-cat, as the selected-id assertion below
        // confirms.
        item(gallery, 1).performClick();
        assertTrue(gallery.anyExperienceRunning());
        // The mask counts as seen as soon as it is tapped, and its badge is gone after the idle.
        assertTrue(MaskUtils.maskIsAlreadySeen("mask-cat"));
        idle(1000);
        RecyclerView list = gallery.findViewById(R.id.rvMaskList);
        assertEquals("mask-cat", ((MaskRecyclerViewAdapter) list.getAdapter()).getSelectedItemId());
        assertEquals(View.GONE, item(gallery, 1).findViewById(R.id.new_mask_indicator_image).getVisibility());

        item(gallery, 0).performClick();
        assertFalse(gallery.anyExperienceRunning());

        MaskUtils.saveMaskIdAsAlreadySeen("mask-owl");
        // The preference file is read from disk, so this checks what was written and not only the
        // in-memory values.
        String saved = new String(Files.readAllBytes(new File(app().getDataDir(), "shared_prefs/MyPreferences.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue("a mask seen later is saved too: " + saved, saved.contains("mask-owl"));
    }

    @Test
    public void aRunningMaskShowsBackStopAndCaptureEachDoingItsOwnJob() throws InterruptedException {
        MaskGalleryActivity gallery = gallery(null);
        awaitDiscovery(1);
        item(gallery, 1).performClick();
        idle(1000);
        View back = gallery.findViewById(R.id.imgBack);
        View stop = gallery.findViewById(R.id.imgStopExperience);
        View capture = gallery.findViewById(R.id.imgScreenshotContainer);
        assertSeen(back);
        assertSeen(stop);
        assertSeen(capture);

        // A capture tap opens ShareScreenshotActivity after the idle.
        tapOnScreen(gallery, capture);
        idle(1000);
        assertEquals(ShareScreenshotActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        tapOnScreen(gallery, stop);
        // Stop ends the mask but keeps the gallery open; only back finishes it.
        assertFalse(gallery.anyExperienceRunning());
        assertFalse(gallery.isFinishing());
        tapOnScreen(gallery, back);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void unlockedMasksComeFirstAndAutoStartStartsTheFirst() throws Exception {
        MaskUtils.unlockMasks(new ArrayList<>(Arrays.asList("mask-fox")));
        // Unlocking the same id twice leaves a single entry.
        MaskUtils.unlockMasks(new ArrayList<>(Arrays.asList("mask-fox")));
        assertEquals(Arrays.asList("mask-fox"), ids());
        MaskGalleryActivity gallery = gallery(new Intent(app(), MaskGalleryActivity.class)
                .putExtra(MaskGalleryActivity.INTENT_EXTRA_MASK_AUTO_START, true));
        // The auto-start extra starts the first mask without any tap, within 200 ms.
        idle(200);
        assertTrue(gallery.anyExperienceRunning());
        assertTrue(MaskUtils.maskIsAlreadySeen("mask-fox"));
    }

    @Test
    public void startExperienceFromAMaskOpensScan() {
        MaskGalleryActivity gallery = gallery(null);
        // No discovery is awaited here; the mask is started by id, and then the "start-experience"
        // schema closes the gallery and opens Scan with the source "Experience".
        gallery.startExperienceWithId("mask-bear");
        gallery.emitCustomSchema("start-experience", "poster-castle");
        assertTrue(gallery.isFinishing());
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("poster-castle", next.getStringExtra("disneyscan.experience.id"));
        assertEquals("Experience", next.getStringExtra("disneyscan.experience.source"));
    }

    @Test
    public void aBadOrMissingDiscoveryLeavesTheListAsItWas() throws Exception {
        gallery(null);
        awaitDiscovery(1);
        List<String> before = ids();

        // An entry without an id is rejected, and the earlier list is kept.
        serve("[{\"name\": \"no id\"}]", "{}");
        refresh();
        assertEquals(before, ids());

        // An unreachable server also leaves the list unchanged.
        serverDown();
        refresh();
        assertEquals(before, ids());

        // A valid discovery replaces the whole list, so the earlier masks are gone.
        serve("[{\"id\": \"mask-owl\"}]", "{}");
        refresh();
        assertEquals(Arrays.asList("mask-owl"), ids());
    }

    @Test
    public void checkMinAppVersionReadsTheAndroidValue() throws IOException {
        // The default server gives "1.0"; a requirements file with "error": true gives null, and
        // so does an unreachable server.
        assertEquals("1.0", APIHelper.checkMinAppVersion());
        serve("[]", "{\"android\": \"2.1\", \"error\": true}");
        assertNull(APIHelper.checkMinAppVersion());
        serverDown();
        assertNull(APIHelper.checkMinAppVersion());
    }
}
