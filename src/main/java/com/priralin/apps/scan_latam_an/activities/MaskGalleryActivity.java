/*
 * Runs the camera screen for a gallery of masks. A horizontal list of masks lets the user pick
 * one: picking a mask starts its experience in the base activity, and picking the leading no-mask
 * item removes the running one. A capture button takes screenshots and records video. Callbacks
 * from the base activity drive the overlays, the capture button and the highlighted list item;
 * these report the camera being presented, an experience starting or stopping, a trackable being
 * found or lost, a screenshot being ready, internet reachability and errors. The mask list is
 * rebuilt from MaskUtils on each resume, and again on each list-updated event received while the
 * activity is started. An experience id passed in the intent is started once the camera is
 * presented; otherwise an optional auto-start taps the first real mask.
 * gotToScanAfterCurrentExperience sets fields that onSDKDeinited later reads to open the scan
 * activity.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.priralin.apps.scan_latam_an.DisneyScanApplication;
import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.adapters.MaskRecyclerViewAdapter;
import com.priralin.apps.scan_latam_an.domain.Mask;
import com.priralin.apps.scan_latam_an.utils.AnalyticsHelper;
import com.priralin.apps.scan_latam_an.utils.CustomMaskActionListener;
import com.priralin.apps.scan_latam_an.utils.ImageHelper;
import com.priralin.apps.scan_latam_an.utils.Logger;
import com.priralin.apps.scan_latam_an.utils.MaskUtils;
import com.priralin.apps.scan_latam_an.utils.SDKLogHelper;
import com.priralin.apps.scan_latam_an.utils.UIHelper;
import com.priralin.apps.scan_latam_an.utils.VideoRecordingHelper;
import com.priralin.sdk.COAError;
import com.priralin.sdk.COAExperienceInfo;
import com.priralin.sdk.PriraLinActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaskGalleryActivity extends PriraLinActivity {

    /**
     * Intent extra key for an experience to open; when present, onCameraPresented starts it and
     * skips auto-start.
     */
    public static final String INTENT_EXTRA_EXPERIENCE_ID = "disneyscan.experience.id";
    /**
     * Intent extra flag; when true and no experience id was given, onCameraPresented taps the
     * first real mask once and then clears the flag.
     */
    public static final String INTENT_EXTRA_MASK_AUTO_START = "disneyscan.mask.auto.start";

    /**
     * Torch state used by toggleFlash; onPause always turns the torch off, which resets this to
     * false.
     */
    private boolean flashIsActive = false;

    private View imgScreenshotContainer;
    private View imgScreenshot;
    private View loadingOverlay;
    private View loadingScreenshot;
    private ImageView imgFlash;
    private ImageView imgBack;
    private ImageView imgStopExperience;
    private ViewGroup root;
    private LinearLayout dialogNoInternetLayout;

    private RecyclerView rvMaskList;
    private MaskRecyclerViewAdapter maskRVAdapter;
    /**
     * Handed to the adapter in createView; reloadMaskList clears and refills this same list
     * instead of assigning a new one, then notifies the adapter.
     */
    private ArrayList<Mask> masks = new ArrayList<>();

    /**
     * Id of the mask last highlighted; onMaskSelected skips a tap on the id it already holds, and
     * updateSelectedMask sets it to the id it actually matched, or null.
     */
    private String lastSelectedMaskId = null;
    private boolean maskExperienceAutoStart = false;
    /**
     * True while a 360 experience runs; it stops onTrackableLost from showing the not-found
     * overlay.
     */
    private boolean dontFollowTrackable = false;

    /**
     * Display width in pixels, used to centre a list item at offset (screenWidth - itemWidth) / 2;
     * for example, 1080 wide with a 200-pixel item gives 440.
     */
    public int screenWidth;

    private String experienceId = null;
    private CircularProgressIndicator screenshotProgress;
    private VideoRecordingHelper recordingHelper;

    /**
     * Set together with nextExperienceId by gotToScanAfterCurrentExperience and read in
     * onSDKDeinited.
     */
    private boolean needsToGoToScanActivity = false;
    private String nextExperienceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLogHelper.init(this);

        // Missing extras leave experienceId null and auto-start false.
        if (getIntent() != null){
            if (getIntent().hasExtra(INTENT_EXTRA_EXPERIENCE_ID))
                this.experienceId = getIntent().getStringExtra(INTENT_EXTRA_EXPERIENCE_ID);
            if (getIntent().hasExtra(INTENT_EXTRA_MASK_AUTO_START))
                this.maskExperienceAutoStart = getIntent().getBooleanExtra(INTENT_EXTRA_MASK_AUTO_START, false);
        }

        this.setTargetMode(3);
        createView();
    }

    /**
     * The window content frame; the inflated root is added to it, and showIconsWithExperience
     * searches it for the switch-camera icon.
     */
    private ViewGroup getView(){
        return findViewById(android.R.id.content);
    }

    public void createView(){
        ViewGroup vg = getView();
        // Inflated with no parent, so full-size layout params are set explicitly before the root
        // is added to the content frame.
        root = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_camera, null);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        root.setLayoutParams(rp);

        vg.addView(root);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        imgBack = root.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaskGalleryActivity.this.finish();
            }
        });

        imgStopExperience = root.findViewById(R.id.imgStopExperience);
        imgStopExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaskGalleryActivity.this.removeCurrentExperience();
            }
        });

        imgFlash = root.findViewById(R.id.imgFlash);
        // The flash icon stays hidden, although turnOnFlash and turnOffFlash still swap its image.
        imgFlash.setVisibility(View.GONE);

        screenshotProgress = root.findViewById(R.id.recording_progress_bar);

        loadingScreenshot = root.findViewById(R.id.pbLoadingScreenshot);

        imgScreenshot = root.findViewById(R.id.imgScreenshot);
        imgScreenshot.setVisibility(View.GONE);

        imgScreenshotContainer = root.findViewById(R.id.imgScreenshotContainer);
        // INVISIBLE keeps the button's layout space; fadeIn shows it once an experience starts,
        // and fadeOut hides it again when the experience stops.
        imgScreenshotContainer.setVisibility(View.INVISIBLE);
        imgScreenshotContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap stops a running recording; otherwise it takes a still, and
                // takeScreenshotAfterFlashEffect disables the button until onScreenshotReady or
                // onResume enables it again.
                if (recordingHelper.isRecording()){
                    recordingHelper.stopVideoRecording();
                } else {
                    takeScreenshotAfterFlashEffect();
                }
            }
        });
        imgScreenshotContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts recording only if none is running; returning true marks the
                // long press handled, so no click follows on release.
                if (!recordingHelper.isRecording()) {
                    recordingHelper.startVideoRecording("Disney_capture", 1.0f);
                }
                return true;
            }
        });
        imgScreenshotContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This handler consumes every touch, so it passes the event to the view's own
                // handling first; without that, the click and long-click listeners above would
                // never fire.
                v.onTouchEvent(event);
                // If we were recording via long press, stop on finger lift
                if (event.getAction() == MotionEvent.ACTION_UP && recordingHelper.isRecording()) {
                    recordingHelper.stopVideoRecording();
                }
                return true;
            }
        });

        dialogNoInternetLayout = root.findViewById(R.id.dialogNoInternetLayout);
        int radiusNoInternet = (int) getResources().getDimension(R.dimen.scan_no_internet_dialog_radius);
        UIHelper.applyRoundedBackgroundToView(dialogNoInternetLayout, radiusNoInternet);

        RelativeLayout.LayoutParams dialogNoInternetParams = (RelativeLayout.LayoutParams) dialogNoInternetLayout.getLayoutParams();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // The dialog is 75% of the screen width; for example, 1080 pixels gives 810.
        dialogNoInternetParams.width = (int) (screenSize.x * 0.75);
        dialogNoInternetLayout.setLayoutParams(dialogNoInternetParams);

        ProgressBar pb = root.findViewById(R.id.loadingProgress);
        // Tints the indeterminate spinner with the primary dark colour.
        pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        loadingOverlay = root.findViewById(R.id.lyLoading);
        UIHelper.applyBackgroundToView(loadingOverlay);
        // The loading overlay stays up until onCameraPresented hides it.
        showLoading();

        // Create a list of Mask objects to use
        masks = getMaskList();

        final LinearLayoutManager hLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvMaskList = root.findViewById(R.id.rvMaskList);
        rvMaskList.setLayoutManager(hLayoutManager);
        maskRVAdapter = new MaskRecyclerViewAdapter(masks, new MaskRecyclerViewAdapter.Listener() {
            @Override
            public void onMaskSelected(int index, Mask mask, View v) {
                String maskId = mask.getId();
                // A new tap highlights the item and then either starts the mask's experience,
                // showing the item as loading, or removes the current experience when the id is
                // null (the no-mask item). The tapped item is then centred in the list.
                if (lastSelectedMaskId != maskId) {
                    maskRVAdapter.setSelectedItemId(maskId);
                    // Loading is cleared first so the no-mask item ends without a spinner; only a
                    // real mask sets it back to true.
                    maskRVAdapter.setSelectedItemIsLoading(false);
                    if (maskId != null) {
                        maskRVAdapter.setSelectedItemIsLoading(true);
                        startExperienceWithId(maskId);
                    } else {
                        removeCurrentExperience();
                    }
                    maskRVAdapter.notifyDataSetChanged();

                    lastSelectedMaskId = maskId;

                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvMaskList.getLayoutManager();
                    int itemWidth = v.getWidth();
                    int offset = (screenWidth - itemWidth) / 2;
                    layoutManager.scrollToPositionWithOffset(index, offset);
                }
            }
        });

        rvMaskList.setAdapter(maskRVAdapter);
        // The list stays hidden until onCameraPresented shows and measures it.
        rvMaskList.setVisibility(View.GONE);

        screenshotProgress.setProgressTextAdapter(new CircularProgressIndicator.ProgressTextAdapter() {
            @Override
            public String formatText(double time) {
                // Return empty string to hide all progress text
                return "";
            }
        });

        // Built after the screenshot view and progress indicator it receives have been looked up;
        // the capture listeners above reach it only through user touches.
        recordingHelper = new VideoRecordingHelper(this, imgScreenshot, screenshotProgress);

        setActionListener(new CustomMaskActionListener(this, this));    // from PriraLinActivity
    }

    /**
     * Finishes the activity and records where to go next; onSDKDeinited opens the scan activity
     * with nextExperienceId when the flag is set.
     */
    public void gotToScanAfterCurrentExperience(String nextExperienceId){
        this.needsToGoToScanActivity = true;
        this.nextExperienceId = nextExperienceId;
        this.finish();
    }

    private void takeScreenshotAfterFlashEffect(){
        // Shows the spinner and blocks further taps; the requested image arrives in
        // onScreenshotReady.
        loadingScreenshot.setVisibility(View.VISIBLE);
        imgScreenshotContainer.setClickable(false);
        requestScreenshot();
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, while the activity is
     * registered on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MaskUtils.MaskListUpdatedEvent e){
        reloadMaskList();
    }

    @Override
    public void onStart(){
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a fresh list from all masks with the no-mask item at index 0, so size > 1 means at
     * least one real mask, at position 1.
     */
    private ArrayList<Mask> getMaskList(){
        ArrayList<Mask> masks = new ArrayList<>();

        masks.addAll(MaskUtils.getAllMasks());

        // Add a first state with no mask
        addNoMaskItemToList(masks);

        return masks;
    }

    private void addNoMaskItemToList(ArrayList<Mask> masksList){
        // Add a first state with no mask
        Mask noMask = new Mask((String) null);
        masksList.add(0, noMask);
    }

    private void reloadMaskList(){
        masks.clear();
        masks.addAll(getMaskList());
        maskRVAdapter.notifyDataSetChanged();
    }

    private void hideScannerDisabled(){
        // Fades to transparent and sets GONE at the end, so the hidden overlay no longer takes
        // touches.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        root.findViewById(R.id.overlayScannerDisabled).animate().alpha(0f).setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.findViewById(R.id.overlayScannerDisabled).setVisibility(View.GONE);
                    }
                });
    }

    private void toggleFlash(){
        if (flashIsActive){
            turnOffFlash();
        } else {
            turnOnFlash();
        }
    }

    private void turnOnFlash(){
        // Torch state, flag and icon change together.
        setFlashTorchMode(true);
        flashIsActive = true;
        imgFlash.setImageResource(R.drawable.scan_flash_on);
    }

    private void turnOffFlash(){
        setFlashTorchMode(false);
        flashIsActive = false;
        imgFlash.setImageResource(R.drawable.scan_flash_off);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Switches the torch off on every pause and shows the off icon.
        turnOffFlash();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Masks are refreshed and the list rebuilt on each resume; the capture button is
        // re-enabled because a screenshot left it disabled before the share screen opened.
        MaskUtils.refreshMasksIfNeeded();
        reloadMaskList();
        if (imgScreenshotContainer != null)
            imgScreenshotContainer.setClickable(true);
    }

    @Override
    public void onScreenshotReady(Bitmap planeScreenshot) {
        loadingScreenshot.setVisibility(View.GONE);

        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.screenshot_logo);
        Bitmap finalImage = ImageHelper.applyScreenshotOverlay(this, planeScreenshot, watermark, getCurrentOrientation());
        if (finalImage == null) {
            imgScreenshotContainer.setClickable(true);
            return;
        }

        Intent intent = new Intent(this, ShareScreenshotActivity.class);
        intent.putExtra("IS_ALLOWED_ALL_AUDIENCES", this.isAllowedForAllAudiences());
        String screenshotUrl = ImageHelper.saveBitmapToGallery(finalImage, getCurrentOrientation(), getExternalCacheDir());
        intent.putExtra("SHARE_IMAGE_URL", screenshotUrl);
        startActivity(intent);
    }

    @Override
    public void onInternetNotReachable() {
        showDialogNoInternet();
    }

    private void hideDialog(){
        dialogNoInternetLayout.setVisibility(View.GONE);
    }

    private void showDialogNoInternet(){
        dialogNoInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInternetReachable() {
        hideDialog();
    }

    @Override
    public void onCameraPresented() {
        setShowScanOverlay(false);
        setShowLoadingScene(false);
        rvMaskList.setVisibility(View.VISIBLE);
        rvMaskList.measure(0, 0);
        int maskGalleryHeight = rvMaskList.getMeasuredHeight();

        RelativeLayout.LayoutParams camProps = (RelativeLayout.LayoutParams) imgScreenshotContainer.getLayoutParams();
        camProps.bottomMargin = (int) Math.round(maskGalleryHeight * 1.3);
        imgScreenshotContainer.setLayoutParams(camProps);

        hideLoading();

        // An intent experience id takes priority. Auto-start runs only if no experience is already
        // detected, and clearing the flag makes it fire once.
        if (experienceId != null){
            startExperienceWithId(experienceId);
        } else if (maskExperienceAutoStart && !anyExperienceDetected()){
            maskExperienceAutoStart = false;
            Handler handler = new Handler();
            // After 100 ms it simulates a tap on adapter position 1, the first real mask. This
            // happens only when such a mask exists and its view holder is bound; otherwise nothing
            // happens, and any exception is logged with the list size.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (masks.size() > 1) {
                            if (rvMaskList.findViewHolderForAdapterPosition(1) != null) {
                                rvMaskList.findViewHolderForAdapterPosition(1).itemView.performClick();
                            }
                        }
                    } catch (Exception e){
                        Logger.log("STEP", "failed performing click on findViewHolderForAdapterPosition(1) with masks collection of:" + (masks != null ? (masks.size() + " items") : " null"));
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onExperienceDetected(String experienceId) {
        hideDialog();
        // Vibrates for 400 ms on each detection.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(400);
    }

    @Override
    public void onError(final COAError error) {
        // Shows generic error text unless the SDK is not initialised. The dialog cannot be
        // cancelled, so OK is the only way out. OK finishes the activity for SDK-not-initialised
        // or experience-not-found errors; any other error only removes the current experience.
        String errorMessage = getString(R.string.camera_error_unknown);

        if (error.getType() == COAError.Type.SDK_NOT_INITIALIZED) {
            errorMessage = getString(R.string.camera_error_sdk_not_initialized);
        }

        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(R.string.camera_error_title)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (error.getType() != COAError.Type.SDK_NOT_INITIALIZED
                                && error.getType() != COAError.Type.EXPERIENCE_NOT_FOUND) {
                            removeCurrentExperience();
                        } else {
                            MaskGalleryActivity.this.finish();
                        }
                    }
                }).show();
    }

    /**
     * Starts at 80% scale from the view's current alpha and grows to full size and opacity over
     * 200 ms; the end listener fixes the final values.
     */
    private void fadeInWithZoom(View v){
        v.setScaleX(0.8f);
        v.setScaleY(0.8f);
        v.setVisibility(View.VISIBLE);

        v.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        v.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fades to opaque over 400 ms from the current alpha.
     */
    private void fadeIn(View v){
        v.setVisibility(View.VISIBLE);

        v.animate()
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setAlpha(1f);
                        v.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void fadeOut(View v){
        // The view is made visible first so the fade is seen, and set GONE once alpha reaches 0.
        v.setVisibility(View.VISIBLE);

        v.animate()
                .alpha(0f)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setAlpha(0f);
                        v.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * The switch-camera icon appears only for experiences designed for the front camera; the
     * capture button fades in every time.
     */
    private void showIconsWithExperience(boolean hasSwitchCameraIcon){
        if (hasSwitchCameraIcon) {
            fadeInWithZoom(getView().findViewById(R.id.imgSwitchCamera));
        }
        fadeIn(imgScreenshotContainer);
    }

    /**
     * Highlights the list item whose id matches bestTrackableId, ignoring case, and centres it.
     * When no experience is detected, the id is forced to null, so nothing matches and index 0,
     * the no-mask item, is used. For example, a match at masks[3] gives selectedIndex 3 and that
     * mask's own id.
     */
    public void updateSelectedMask(String bestTrackableId){
        // Get selected item
        int selectedIndex = 0;
        String realSelectedId = null;
        bestTrackableId = anyExperienceDetected() ? bestTrackableId : null;
        for (int i = 0; i < masks.size(); i++) {
            if (bestTrackableId != null &&
                    masks.get(i) != null && masks.get(i).getId() != null &&
                    masks.get(i).getId().equalsIgnoreCase(bestTrackableId)) {
                realSelectedId = masks.get(i).getId();
                selectedIndex = i;
            }
            // Each pass sets the adapter's selection; the calls after the loop overwrite it with
            // the final result.
            maskRVAdapter.setSelectedItemId(masks.get(i).getId());
            maskRVAdapter.setSelectedItemIsLoading(false);
        }
        // Update selected item
        maskRVAdapter.setSelectedItemId(realSelectedId);
        maskRVAdapter.setSelectedItemIsLoading(false);
        lastSelectedMaskId = realSelectedId;
        maskRVAdapter.notifyDataSetChanged();

        // Scroll horizontally in the mask list to center selected item
        if (rvMaskList.getChildAt(selectedIndex) == null) {
            rvMaskList.smoothScrollToPosition(selectedIndex);
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvMaskList.getLayoutManager();
            int itemWidth = rvMaskList.getChildAt(selectedIndex).getWidth();
            int offset = (screenWidth - itemWidth) / 2;
            layoutManager.scrollToPositionWithOffset(selectedIndex, offset);
        }
    }

    @Override
    public void onExperienceStarted(final COAExperienceInfo info, boolean performanceSignificantlyDegraded) {
        // For 360 experiences, onTrackableLost does not show the not-found overlay; the next
        // experience of another type shows it again.
        dontFollowTrackable = info.type == COAExperienceInfo.ExperienceType.PRIRALIN_360;

        // Hides the scanner-disabled overlay.
        hideScannerDisabled();

        if (info.id != null) {
            // Records the mask as already seen.
            MaskUtils.saveMaskIdAsAlreadySeen(info.id);
        }

        // Shows the not-found overlay at once if nothing is currently tracked.
        if (!anyCurrentTrackable()) {
            showTrackableNotFound();
        }

        // Syncs the highlighted mask one second later on the main looper; updateSelectedMask nulls
        // the id if no experience is detected by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSelectedMask(info.id);
            }
        }, 1000);

        showIconsWithExperience(info.designedForFrontCamera);
        hideDialog();

        AnalyticsHelper.logExperienceStarted((DisneyScanApplication) getApplication(), info.id);
    }

    @Override
    public void onSDKDeinited() {
        // Acts only when gotToScanAfterCurrentExperience set the flag; it passes the next id under
        // the same key as INTENT_EXTRA_EXPERIENCE_ID, plus a source tag.
        if (needsToGoToScanActivity){
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("disneyscan.experience.id", this.nextExperienceId);
            intent.putExtra("disneyscan.experience.source", "Experience");
            startActivity(intent);
        }
    }

    @Override
    public void onExperienceStopped() {
        // Clears the not-found overlay and fades the capture button out.
        hideTrackableNotFound();
        fadeOut(imgScreenshotContainer);
    }

    private void showTrackableNotFound(){
        // Made visible before fading to opaque. The empty listener replaces the one
        // hideTrackableNotFound sets on the same animator, so that listener's GONE step does not
        // run at the end of a show.
        root.findViewById(R.id.overlayTrackableNotFound).setVisibility(View.VISIBLE);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        root.findViewById(R.id.overlayTrackableNotFound).animate().alpha(1f).setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
    }

    private void hideTrackableNotFound(){
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        root.findViewById(R.id.overlayTrackableNotFound).animate().alpha(0f).setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.findViewById(R.id.overlayTrackableNotFound).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onTrackableLost() {
        // Shows the overlay only while an experience runs and it is not a 360 one.
        if (anyExperienceRunning() && !dontFollowTrackable){
            showTrackableNotFound();
        }
    }

    @Override
    public void onTrackableFound() {
        // Hides the overlay for any running experience, 360 ones included.
        if (anyExperienceRunning()){
            hideTrackableNotFound();
        }
    }

    private void showLoading(){
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that inflated views pass through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // STATE RETENTION
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the two intent-derived values; Android calls onRestoreInstanceState after onStart,
        // so restored values replace those read from the intent in onCreate.
        super.onSaveInstanceState(outState);
        outState.putString("experienceId", this.experienceId);
        outState.putBoolean("maskExperienceAutoStart", this.maskExperienceAutoStart);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.experienceId = savedInstanceState.getString("experienceId");
        this.maskExperienceAutoStart = savedInstanceState.getBoolean("maskExperienceAutoStart");
    }
}
