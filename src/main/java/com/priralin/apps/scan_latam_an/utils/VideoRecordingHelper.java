package com.priralin.apps.scan_latam_an.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.priralin.apps.scan_latam_an.activities.ShareScreenshotActivity;
import com.priralin.sdk.PriraLinActivity;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.io.File;

/**
 * Records the camera screen through the SDK while the capture button is held. The progress circle
 * replaces the capture icon and fills up to MAX_RECORDING_SECONDS, when recording stops by itself.
 * Stopping opens the share screen in video mode, and the SDK's completion of the file is announced
 * with the PROCESSING_COMPLETE broadcast that screen waits for.
 */
public class VideoRecordingHelper {

    private static final double MAX_RECORDING_SECONDS = 15;
    private static final long PROGRESS_TICK_MS = 100;

    private final PriraLinActivity activity;
    private final View imgScreenshot;
    private final CircularProgressIndicator progress;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean recording = false;
    private long startTime;
    private int screenshotIconVisibility;
    private File videoFile;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            double seconds = (SystemClock.uptimeMillis() - startTime) / 1000.0;
            if (seconds >= MAX_RECORDING_SECONDS) {
                stopVideoRecording();
                return;
            }
            progress.setProgress(seconds, MAX_RECORDING_SECONDS);
            handler.postDelayed(this, PROGRESS_TICK_MS);
        }
    };

    public VideoRecordingHelper(PriraLinActivity activity, View imgScreenshot, CircularProgressIndicator progress) {
        this.activity = activity;
        this.imgScreenshot = imgScreenshot;
        this.progress = progress;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The file is named after name and the start time, in the external cache dir that the share
     * provider covers. The scale is handed to the SDK as the video's size against the screen.
     */
    public void startVideoRecording(String name, float scale) {
        if (recording) {
            return;
        }
        recording = true;
        videoFile = new File(activity.getExternalCacheDir(), name + "_" + System.currentTimeMillis() + ".mp4");
        activity.startScreenRecording(videoFile, scale);

        screenshotIconVisibility = imgScreenshot.getVisibility();
        imgScreenshot.setVisibility(View.GONE);
        progress.setProgress(0, MAX_RECORDING_SECONDS);
        progress.setVisibility(View.VISIBLE);
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(tick, PROGRESS_TICK_MS);
    }

    public void stopVideoRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(tick);
        progress.setVisibility(View.GONE);
        imgScreenshot.setVisibility(screenshotIconVisibility);

        activity.stopScreenRecording(new Runnable() {
            @Override
            public void run() {
                Intent done = new Intent(ShareScreenshotActivity.VideoProcessingReceiver.PROCESSING_COMPLETE);
                done.setPackage(activity.getPackageName());
                activity.sendBroadcast(done);
            }
        });

        Intent intent = new Intent(activity, ShareScreenshotActivity.class);
        intent.putExtra(ShareScreenshotActivity.IS_ALLOWED_ALL_AUDIENCES, activity.isAllowedForAllAudiences());
        intent.putExtra(ShareScreenshotActivity.SHARE_VIDEO_URL, videoFile.getAbsolutePath());
        activity.startActivity(intent);
    }
}
