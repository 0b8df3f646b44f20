/*
 * Shows a captured image or recorded video, passed in as a file path, and lets the user share it
 * through the system chooser or, for images, set it as the wallpaper. onCreate picks the video or
 * image layout by which extra is present, stores the path in mediaUrl and wires the buttons. For
 * video, playback waits for a processing-complete broadcast that points the VideoView at the file.
 * mediaShared and isWallpaper are set by sharing or by the wallpaper dialog, and are read when the
 * screen is left by either back route to log at most one custom event.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.utils.DisneyFileProvider;
import com.priralin.apps.scan_latam_an.utils.SDKLogHelper;
import com.priralin.apps.scan_latam_an.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;

public class ShareScreenshotActivity extends DisneyScanActivity {

    /**
     * Intent extra keys read in onCreate and setupForImage; when both URL extras are present,
     * SHARE_VIDEO_URL wins and the image extra is ignored.
     */
    public static final String SHARE_IMAGE_URL  = "SHARE_IMAGE_URL";
    public static final String SHARE_VIDEO_URL  = "SHARE_VIDEO_URL";
    /**
     * Decides what the image share button does; if this extra is absent the action is
     * SHARE_BUTTON_ACTION_SHARE, and only SHARE_BUTTON_ACTION_WALLPAPER changes the behaviour or
     * the label.
     */
    public static final String SHARE_BUTTON_ACTION = "SHARE_BUTTON_ACTION";
    public static final String SHARE_BUTTON_ACTION_SHARE = "SHARE_BUTTON_ACTION_SHARE";
    public static final String SHARE_BUTTON_ACTION_WALLPAPER = "SHARE_BUTTON_ACTION_WALLPAPER";
    /**
     * When the extra is absent it is treated as true.
     */
    public static final String IS_ALLOWED_ALL_AUDIENCES = "IS_ALLOWED_ALL_AUDIENCES";

    //Data
    private String mediaUrl = null;
    private boolean isAllowedAllAudiences = true;
    /**
     * Set only by the video share button and cleared in onResume, which re-enables the button that
     * the tap disabled.
     */
    private boolean shareTapped = false;
    /**
     * Created and registered only in the video path, so onDestroy unregisters it only when it is
     * non-null.
     */
    private VideoProcessingReceiver videoProcessingReceiver = null;

    //Views
    private FrameLayout progressBarHolder = null;
    /**
     * Stays null for images, and logCustomEvents uses that to tell a screenshot share from a video
     * share.
     */
    private VideoView videoView = null;

    //Logging
    private boolean mediaShared = false;
    /**
     * Only the wallpaper dialog sets it, and when choosing the logged event it takes precedence
     * over the media type.
     */
    private boolean isWallpaper = false;

    // Receiver notified when video processing completes
    public class VideoProcessingReceiver extends BroadcastReceiver {

        /**
         * Action that the broadcast must carry to reach this receiver, which is registered with a
         * filter on this string alone.
         */
        public static final String PROCESSING_COMPLETE = "com.priralin.apps.scan_latam_an.recording.PROCESSING_COMPLETE";

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The holder is looked up only in setupForVideo, so it can be null here; it is hidden
            // before the file check so the spinner goes away even if the file is missing.
            if (progressBarHolder != null) {
                progressBarHolder.setVisibility(View.GONE);
            }

            // mediaUrl is non-null here because the receiver is registered only after
            // setupForVideo has seen a non-null path.
            final File videoFile = new File(mediaUrl);
            if (!videoFile.exists()) {
                return;
            }

            // Setting the path starts preparation, and the prepared listener installed in
            // setupForVideo then loops the video and starts playback.
            videoView.setVideoPath(videoFile.getAbsolutePath());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up activity
        setContentView(R.layout.activity_share_screenshot);

        isAllowedAllAudiences = getIntent().getBooleanExtra(IS_ALLOWED_ALL_AUDIENCES, true);

        // Share video or image?
        if (getIntent().hasExtra(SHARE_VIDEO_URL)) {

            // This layout replaces the screenshot layout set just above, so all view lookups must
            // happen after this choice.
            setContentView(R.layout.activity_share_video);

            // Deal with video
            mediaUrl = getIntent().getStringExtra(SHARE_VIDEO_URL);

            setupForVideo();

        } else {

            setContentView(R.layout.activity_share_screenshot);

            // Deal with image
            mediaUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);

            setupForImage();

        }

        // Moves the back button above its sibling views so it is drawn over the image or video and
        // still gets taps.
        findViewById(R.id.btnBack).bringToFront();

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithParams();
            }
        });
    }

    /**
     * Logs nothing unless mediaShared is set; otherwise a wallpaper wins, then a non-null
     * videoView, else a screenshot. For example, sharing an image leaves isWallpaper false and
     * videoView null, so app-screenshot-shared is logged.
     */
    private void logCustomEvents() {
        if (mediaShared) {
            String customEvent;
            if (isWallpaper) {
                customEvent = "app-wallpaper-saved";
            } else if (videoView != null) {
                customEvent = "app-video-recording-shared";
            } else {
                customEvent = "app-screenshot-shared";
            }
            SDKLogHelper.getInstance().logCustomEvent(customEvent);
        }
    }

    /**
     * Used by the back button and after a successful wallpaper change, so the event is logged
     * before the screen closes.
     */
    private void finishWithParams() {
        logCustomEvents();
        finish();
    }

    /**
     * System back goes through the same logging step as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        logCustomEvents();
        super.onBackPressed();

    }

    /**
     * With a null path nothing is wired: no share listener, no receiver and no player setup.
     */
    private void setupForVideo() {

        if (mediaUrl != null) {

            // Init Views
            findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithParams();
                }
            });
            findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTapped = true;
                    // Disabled so that repeated taps cannot open several choosers; onResume
                    // re-enables it when it sees shareTapped.
                    v.setEnabled(false);
                    shareVideo();
                }
            });

            videoView = findViewById(R.id.videoView);
            progressBarHolder = findViewById(R.id.progressBarHolder);
            // Stays shown until VideoProcessingReceiver reports that processing is complete.
            progressBarHolder.setVisibility(View.VISIBLE);

            // Prepare to receive notification from video processing
            videoProcessingReceiver = new VideoProcessingReceiver();
            IntentFilter filter = new IntentFilter(VideoProcessingReceiver.PROCESSING_COMPLETE);
            try {
                // A failed registration is swallowed; the broadcast is then never received, so the
                // spinner stays up and no video path is set.
                registerReceiver(videoProcessingReceiver, filter);
            } catch (Exception ignored) {

            }

            // Setup the video
            try {
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Looping keeps the preview playing until the user leaves.
                        mp.setLooping(true);
                        mp.start();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * A missing or undecodable image file closes the screen; a null path leaves the layout without
     * an image.
     */
    private void setupForImage() {

        if (mediaUrl != null) {

            // Get image file from intent
            File imageFile = new File(mediaUrl);
            if (imageFile.exists()) {

                String action;
                // Resolved once here and captured by the click listener below, so a later change
                // to the intent does not affect the button.
                if (getIntent().hasExtra(SHARE_BUTTON_ACTION)) {
                    action = getIntent().getStringExtra(SHARE_BUTTON_ACTION);
                } else {
                    action = SHARE_BUTTON_ACTION_SHARE;
                }

                // Get image from path, convert to bitmap
                final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                if (bitmap == null) {
                    finish();
                    return;
                }
                // Only landscape images shown for sharing switch to CENTER_INSIDE. For example, a
                // 1920x1080 image to share is shown whole, while the same image in wallpaper mode
                // keeps the layout's scale type.
                if (bitmap.getWidth() > bitmap.getHeight() && !action.equals(SHARE_BUTTON_ACTION_WALLPAPER)) {
                    ((ImageView)findViewById(R.id.shareImage)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                // Set bitmap into the image view
                ((ImageView)findViewById(R.id.shareImage)).setImageBitmap(bitmap);

                // Handle share button
                findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wallpaper is taken from the ImageView's drawing cache, so it matches
                        // what is displayed rather than the decoded file; the cache is released
                        // after a successful change in setWallpaperBitmap.
                        if (action.equals(SHARE_BUTTON_ACTION_WALLPAPER)) {
                            ImageView img = findViewById(R.id.shareImage);
                            img.buildDrawingCache();
                            Bitmap bitmap = img.getDrawingCache();
                            setWallpaperBitmap(bitmap);
                        } else {
                            shareImage();
                        }
                    }
                });
                // In wallpaper mode the share button is relabelled, but its id and its
                // enable/disable handling stay the same.
                if (action.equals(SHARE_BUTTON_ACTION_WALLPAPER)) {
                    ((TextView) findViewById(R.id.btnShare)).setText(getResources().getString(R.string.app_wallpaper));
                }


            } else {

                // Image file doesn't exist, close the screen
                finish();

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shareTapped) {
            findViewById(R.id.btnShare).setEnabled(true);
            shareTapped = false;
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // Null for images, where nothing was registered; any error from unregistering is
            // ignored so that super.onDestroy still runs.
            if (videoProcessingReceiver != null) {
                unregisterReceiver(videoProcessingReceiver);
            }
        } catch (Exception ignored) {} // Do nothing if exception
        super.onDestroy();
    }

    private void shareImage() {
        // MIME type given to the chooser so that only apps accepting JPEG images or MP4 video are
        // offered.
        shareMedia("image/jpeg");
    }

    private void shareVideo() {
        shareMedia("video/mp4");
    }


    private void shareMedia(String mediaType) {

        // A null or empty path does nothing and leaves mediaShared unchanged, so nothing is
        // logged.
        if (mediaUrl != null && mediaUrl.length() > 0) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI that the file provider returns for the
            // file, without access to the path.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.setType(mediaType);

            // Extra for creating media chooser
            sharingIntent.putExtra(Intent.EXTRA_STREAM,
                    DisneyFileProvider.getUriForFile(
                            this,
                            getApplicationContext().getPackageName() + ".disney.provider",
                            new File(mediaUrl)));

            // mediaShared is set once the chooser is started, whether or not the user then picks a
            // target.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_share)));

            mediaShared = true;
        }
    }

    /**
     * Asks for confirmation first; the negative button only closes the dialog, with no change to
     * state or buttons.
     */
    public void setWallpaperBitmap(final Bitmap bitmap) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(getResources().getString(R.string.wallpaper_confirmation_before));

        alertBuilder.setPositiveButton(getResources().getString(R.string.wallpaper_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Set before the attempt; a failed attempt clears them again, so only a set
                // wallpaper is logged.
                mediaShared = true;
                isWallpaper = true;
                // Both buttons stay disabled while the wallpaper is applied. On failure both are
                // re-enabled.
                findViewById(R.id.btnBack).setEnabled(false);
                findViewById(R.id.btnShare).setEnabled(false);

                dialog.dismiss();

                WallpaperManager manager = WallpaperManager.getInstance(ShareScreenshotActivity.this);

                try {
                    // setBitmap can throw IOException or SecurityException, and both are handled
                    // below by undoing the flags and button states set above.
                    manager.setBitmap(bitmap);

                    Utils.showMessage(ShareScreenshotActivity.this, getString(R.string.wallpaper_confirmation_after), R.color.snack_bar_text_color, R.color.snack_bar_background_color, new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            // The drawing cache built by the share listener is released only after
                            // the success snackbar closes, and then the screen logs and closes.
                            findViewById(R.id.shareImage).destroyDrawingCache();
                            finishWithParams();
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {

                        }
                    });

                } catch (SecurityException | IOException e) {
                    // Setting the wallpaper failed, allow another attempt or leaving
                    mediaShared = false;
                    isWallpaper = false;
                    findViewById(R.id.btnBack).setEnabled(true);
                    findViewById(R.id.btnShare).setEnabled(true);
                }
            }
        });
        alertBuilder.setNegativeButton(getResources().getString(R.string.wallpaper_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertBuilder.show();
    }

}
