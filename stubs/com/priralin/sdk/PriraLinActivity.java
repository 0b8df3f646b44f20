// Stand-in for the AR SDK's activity (camera, tracking and rendering are not served and are not
// rebuilt here). It presents the "camera" when the screen first resumes with camera permission,
// reports the network as the platform sees it on every resume, starts the experiences of its
// catalogue file (catalogue.json beside this class; its thumbnails are the app's drawables, handed
// as resource URIs) and reports them through the same callbacks
// the real SDK makes. What the camera would see reaches it through detectTarget; what a running experience
// would emit reaches it through emitCustomSchema, emitFile and emitCustomEvent.
package com.priralin.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the session as flags. enableScanningMode arms a 20-second timeout that reports
 * onTargetDetectionTimeoutReached only if scanning is still on and nothing is running.
 * detectTarget acts only in scanning mode with no experience running, then goes through
 * startExperienceWithId. That method reads the catalogue anew on each call, cancels the timeout
 * and reports detection and start, or reports EXPERIENCE_NOT_FOUND. switchCamera and
 * setFlashTorchMode only change fields, and finish cancels the pending timeout before
 * onSDKDeinited.
 */
public class PriraLinActivity extends AppCompatActivity {

    private static final long TARGET_DETECTION_TIMEOUT_MS = 20000;
    private static final long VIDEO_PROCESSING_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> loggedEvents = new ArrayList<>();
    private PriraLinDefaultActionListener actionListener;
    private COAExperienceInfo currentExperience;
    private boolean cameraPresented;
    private boolean experienceDetected;
    private boolean trackableFound;
    private boolean scanningMode;
    private boolean frontCamera;
    private boolean torchOn;
    private int targetMode;
    private File recordingFile;

    private final Runnable detectionTimeout = new Runnable() {
        @Override
        public void run() {
            if (scanningMode && currentExperience == null) {
                scanningMode = false;
                onTargetDetectionTimeoutReached();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            onError(new COAError(COAError.Type.SDK_NOT_INITIALIZED));
            return;
        }
        if (!cameraPresented) {
            cameraPresented = true;
            onCameraPresented();
        }
        if (isInternetAvailable()) {
            onInternetReachable();
        } else {
            onInternetNotReachable();
        }
    }

    @Override
    public void finish() {
        super.finish();
        handler.removeCallbacks(detectionTimeout);
        onSDKDeinited();
    }

    // Configuration

    public void setTargetMode(int mode) {
        targetMode = mode;
    }

    public void setActionListener(PriraLinDefaultActionListener listener) {
        actionListener = listener;
    }

    public void setShowScanOverlay(boolean show) {
    }

    public void setShowLoadingScene(boolean show) {
    }

    public void disableGroundPlaneHint() {
    }

    // Experiences

    public boolean startExperienceWithId(String experienceId) {
        COAExperienceInfo info = findExperience(experienceId);
        if (info == null) {
            onError(new COAError(COAError.Type.EXPERIENCE_NOT_FOUND));
            return false;
        }
        handler.removeCallbacks(detectionTimeout);
        currentExperience = info;
        experienceDetected = true;
        onExperienceDetected(info.id);
        onExperienceStarted(info, false);
        return true;
    }

    /** What the camera sees: a printed target carrying this experience id. */
    public boolean detectTarget(String experienceId) {
        if (!scanningMode || currentExperience != null) {
            return false;
        }
        trackableFound = true;
        onTrackableFound();
        return startExperienceWithId(experienceId);
    }

    public void removeCurrentExperience() {
        if (currentExperience == null) {
            return;
        }
        currentExperience = null;
        experienceDetected = false;
        trackableFound = false;
        onExperienceStopped();
    }

    public void removeCurrentExperienceAndLeaveScanningMode() {
        scanningMode = false;
        handler.removeCallbacks(detectionTimeout);
        removeCurrentExperience();
    }

    public void enableScanningMode() {
        scanningMode = true;
        handler.removeCallbacks(detectionTimeout);
        handler.postDelayed(detectionTimeout, TARGET_DETECTION_TIMEOUT_MS);
    }

    public boolean anyExperienceRunning() {
        return currentExperience != null;
    }

    public boolean anyExperienceDetected() {
        return experienceDetected;
    }

    public boolean anyCurrentTrackable() {
        return trackableFound;
    }

    public boolean isAllowedForAllAudiences() {
        return true;
    }

    /** What a running experience emits: an action link, a file, or a custom event. */
    public void emitCustomSchema(String schema, String event) {
        actionListener.onProcessCustomSchema(schema, event);
    }

    public void emitFile(String fileName, String fileType) {
        actionListener.onProcessFile(fileName, fileType);
    }

    public void emitCustomEvent(String event, String argument) {
        onCustomEventEmitted(event, argument);
    }

    // Camera

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFlashTorchMode(boolean on) {
        torchOn = on;
    }

    public int getCurrentOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void requestScreenshot() {
        final Bitmap frame = captureFrame();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onScreenshotReady(frame);
            }
        });
    }

    /** Records the screen, scaled by scale, into the given file; stopScreenRecording finishes it. */
    public void startScreenRecording(File file, float scale) {
        recordingFile = file;
    }

    /** Writes the recording and calls back on the main thread once the file is complete. */
    public void stopScreenRecording(final Runnable onFileComplete) {
        final File file = recordingFile;
        recordingFile = null;
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            captureFrame().compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.e("PriraLinSDK", "Recording failed", e);
            return;
        }
        handler.postDelayed(onFileComplete, VIDEO_PROCESSING_MS);
    }

    // Network and analytics

    public boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void logAnalyticsEvent(String eventName) {
        loggedEvents.add(eventName);
        Log.d("PriraLinSDK", "event " + eventName);
    }

    public List<String> getLoggedAnalyticsEvents() {
        return loggedEvents;
    }

    // Callbacks the screens override

    public void onCameraPresented() {
    }

    public void onInternetReachable() {
    }

    public void onInternetNotReachable() {
    }

    public void onTargetDetectionTimeoutReached() {
    }

    public void onExperienceDetected(String experienceId) {
    }

    public void onExperienceStarted(COAExperienceInfo info, boolean performanceSignificantlyDegraded) {
    }

    public void onExperienceStopped() {
    }

    public void onSDKDeinited() {
    }

    public void onTrackableLost() {
    }

    public void onTrackableFound() {
    }

    public void onGroundPlaneLost() {
    }

    public void onGroundPlaneFound() {
    }

    public void onAnchorPointCreated() {
    }

    public void onScreenshotReady(Bitmap screenshot) {
    }

    public void onCustomEventEmitted(String event, String argument) {
    }

    public void onError(COAError error) {
    }

    private Bitmap captureFrame() {
        View view = getWindow().getDecorView();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private COAExperienceInfo findExperience(String experienceId) {
        try (InputStream in = PriraLinActivity.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject entry = catalogue.getJSONObject(i);
                if (entry.getString("id").equals(experienceId)) {
                    COAExperienceInfo info = new COAExperienceInfo();
                    info.id = entry.getString("id");
                    info.title = entry.getString("title");
                    info.subtitle = entry.optString("subtitle", null);
                    info.thumbnailUrl = "android.resource://" + getPackageName() + "/drawable/" + entry.getString("thumbnail");
                    info.type = COAExperienceInfo.ExperienceType.valueOf(entry.getString("type"));
                    info.designedForFrontCamera = entry.optBoolean("frontCamera", false);
                    return info;
                }
            }
        } catch (IOException | JSONException e) {
            Log.e("PriraLinSDK", "Catalogue unreadable", e);
        }
        return null;
    }
}
