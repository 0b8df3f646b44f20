/*
 * Exercises what the scan and mask gallery screens capture and hand on: screenshots, wallpapers,
 * recorded videos, the 360 video player and the share screen. Native graphics and a fixed 360 by
 * 640 dp xhdpi screen let the tests read real pixels and layout. Each flow starts on a screen
 * launched with the camera granted, and next or launch opens the activity it asked for;
 * sharedIntent presses share and unwraps the intent inside the chooser.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.priralin.apps.scan_latam_an.activities.MaskGalleryActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.activities.ShareScreenshotActivity;
import com.priralin.apps.scan_latam_an.utils.video360.VideoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Screenshots, wallpapers, videos, sharing and the 360 video player. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaptureTest extends AppTest {

    /**
     * The experience id and source extras launch the scan screen with an experience.
     */
    private ScanActivity scanWithExperience() {
        grantCamera();
        return launch(new Intent(app(), ScanActivity.class).putExtra("disneyscan.experience.id", "poster-castle")
                .putExtra("disneyscan.experience.source", "History"));
    }

    private static Intent sharedIntent(ShareScreenshotActivity share, String type) {
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, whose MIME type tells an image
        // from a video.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        return send;
    }

    @Test
    public void screenshotCarriesTheLogoAndIsSharedThroughTheProvider() throws IOException {
        ScanActivity scan = scanWithExperience();
        scan.findViewById(R.id.imgScreenshotContainer).performClick();
        idle();
        Intent intent = shadowOf(scan).getNextStartedActivity();
        File jpeg = new File(intent.getStringExtra(ShareScreenshotActivity.SHARE_IMAGE_URL));
        // The screenshot is a file in the external cache folder, passed by path.
        assertEquals(scan.getExternalCacheDir(), jpeg.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        // A pixel 50 px from the right and 40 px from the bottom must have red and blue within 12
        // of the logo's levels.
        int logo = saved.getPixel(saved.getWidth() - 50, saved.getHeight() - 40);
        assertTrue(Math.abs(Color.red(logo) - 0x58) < 12 && Math.abs(Color.blue(logo) - 0x63) < 12);

        ShareScreenshotActivity share = launch(intent);
        ImageView preview = share.findViewById(R.id.shareImage);
        assertTrue(preview.getBottom() <= share.findViewById(R.id.btnShare).getTop());
        // The drawable's bounds mapped through the image matrix give where the picture is drawn;
        // after a one pixel inset for rounding it must fit inside the view, so nothing is cropped.
        RectF shown = new RectF(preview.getDrawable().getBounds());
        preview.getImageMatrix().mapRect(shown);
        shown.inset(1, 1);
        assertTrue(new RectF(0, 0, preview.getWidth(), preview.getHeight()).contains(shown));
        // The file goes out as a content URI from the app's provider, not as a file path.
        Uri uri = sharedIntent(share, "image/jpeg").getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.priralin.apps.scan_latam_an.disney.provider", uri.getAuthority());

        // Overwriting the file with two bytes leaves a cut-off image for the next launch.
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8});
        }
        assertTrue("a cut-off picture closes the screen", launch(intent).isFinishing());
    }

    @Test
    public void wallpaperFileFromAnExperienceIsSetAfterConfirmation() throws IOException {
        ScanActivity scan = scanWithExperience();
        // A 40 by 60 blue picture saved as PNG in the files folder is what the experience asks to
        // use as wallpaper.
        Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(scan.getFilesDir(), "wall.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.emitFile("wall.png", "wallpaper");
        ShareScreenshotActivity share = next(scan);
        TextView button = share.findViewById(R.id.btnShare);
        assertEquals(share.getString(R.string.app_wallpaper), button.getText().toString());

        button.performClick();
        // The confirmation dialog's positive button is pressed before the wallpaper is looked for.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(WallpaperManager.getInstance(share)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void longPressRecordsAndReleaseSharesTheVideoOnceProcessed() {
        ScanActivity scan = scanWithExperience();
        View capture = scan.findViewById(R.id.imgScreenshotContainer);
        capture.performLongClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.recording_progress_bar).getVisibility());
        // Two seconds of main looper time pass while recording; the release then goes straight to
        // the capture view.
        idle(2000);
        long now = SystemClock.uptimeMillis();
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, scan.findViewById(R.id.recording_progress_bar).getVisibility());

        Intent intent = shadowOf(scan).getNextStartedActivity();
        String video = intent.getStringExtra(ShareScreenshotActivity.SHARE_VIDEO_URL);
        ShareScreenshotActivity share = launch(intent);
        // The share screen shows its progress holder while the video is processed, gone after one
        // second of looper time, then plays the recorded path.
        assertEquals(View.VISIBLE, share.findViewById(R.id.progressBarHolder).getVisibility());
        idle(1000);
        assertEquals(View.GONE, share.findViewById(R.id.progressBarHolder).getVisibility());
        assertEquals(video, shadowOf((VideoView) share.findViewById(R.id.videoView)).getVideoPath());
        sharedIntent(share, "video/mp4");
    }

    @Test
    public void recordingStopsByItselfAtTheMaximum() {
        ScanActivity scan = scanWithExperience();
        scan.findViewById(R.id.imgScreenshotContainer).performLongClick();
        // Sixteen seconds pass with no release, yet the share screen is started, so the recording
        // stops on its own within that time.
        idle(16000);
        assertEquals(ShareScreenshotActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void video360SchemaPlaysTheVideo() {
        ScanActivity scan = scanWithExperience();
        // The value comes without a scheme, and the player must get it as an https URL.
        scan.emitCustomSchema("video360", "videos.example/tour.mp4");
        VideoActivity video = next(scan);
        assertEquals("https://videos.example/tour.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void closingAShareOpenedFromTheMaskGalleryLogsItsEvent() {
        grantCamera();
        MaskGalleryActivity gallery = launch(MaskGalleryActivity.class);
        // A gallery screenshot request opens the share screen; after a share, pressing back must
        // close it and log the share event in the gallery.
        gallery.requestScreenshot();
        idle();
        ShareScreenshotActivity share = next(gallery);
        sharedIntent(share, "image/jpeg");
        share.findViewById(R.id.btnBack).performClick();
        assertTrue(share.isFinishing());
        assertTrue(gallery.getLoggedAnalyticsEvents().contains("app-screenshot-shared"));
    }
}
