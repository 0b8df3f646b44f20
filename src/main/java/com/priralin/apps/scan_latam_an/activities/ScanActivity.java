/*
 * Runs the camera screen on top of the PriraLinActivity SDK base class: it reads an experience id
 * and source from the launching intent, inflates the camera layout into the content frame, and
 * wires the back, stop, camera-switch, flash and capture buttons. After that the SDK drives the
 * screen through callbacks (camera presented, experience detected, started and stopped, trackable
 * found and lost, ground plane, connectivity, screenshot, error), and each one toggles overlays
 * and buttons. The callbacks share state: experienceId holds an experience still waiting to start,
 * experienceSource and alwaysGoBack decide whether the back or the stop button is shown, and
 * currentExperienceInfo tracks the running experience. Navigation waits for the SDK to shut down:
 * finish() or onPause set flags, and onSDKDeinited reads them to pick the next activity.
 * createView must run before any callback, because the callbacks use the views it looks up.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.priralin.apps.scan_latam_an.DisneyScanApplication;
import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;
import com.priralin.apps.scan_latam_an.utils.AnalyticsHelper;
import com.priralin.apps.scan_latam_an.utils.CustomActionListener;
import com.priralin.apps.scan_latam_an.utils.ImageHelper;
import com.priralin.apps.scan_latam_an.utils.SDKLogHelper;
import com.priralin.apps.scan_latam_an.utils.UIHelper;
import com.priralin.apps.scan_latam_an.utils.VideoRecordingHelper;
import com.priralin.sdk.COAError;
import com.priralin.sdk.COAExperienceInfo;
import com.priralin.sdk.PriraLinActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ScanActivity extends PriraLinActivity {
	/**
	 * Intent extra keys read in onCreate; onSDKDeinited uses the same keys when it relaunches this
	 * activity.
	 */
	public static final String INTENT_EXTRA_EXPERIENCE_ID = "disneyscan.experience.id";
	public static final String INTENT_EXTRA_EXPERIENCE_SOURCE = "disneyscan.experience.source";
	/**
	 * Values compared against experienceSource: Map, History and Link set alwaysGoBack, any value
	 * other than Scan calls setTargetMode(0), and Scheme lets onExperienceStopped start the
	 * pending experience again.
	 */
	public static final String EXPERIENCE_SOURCE_MAP = "Map";
	public static final String EXPERIENCE_SOURCE_HISTORY = "History";
	public static final String EXPERIENCE_SOURCE_SCAN = "Scan";
	public static final String EXPERIENCE_SOURCE_SCHEME = "Experience";
	public static final String EXPERIENCE_SOURCE_LINK = "Link";
	private ViewGroup root;
	/**
	 * Display width in pixels, set in createView.
	 */
	public int screenWidth;
	private ImageView imgSwitchCamera;
	private ImageView imgStopExperience;
	private ImageView imgBack;
	private ImageView imgFlash;
	private View imgScreenshot;
	private View imgScreenshotContainer;
	private View loadingScreenshot, loadingOverlay;
	private LinearLayout dialogNoInternetLayout;
    /**
     * Mirrors the torch state last set through turnOnFlash or turnOffFlash; toggleFlash picks the
     * opposite of it.
     */
    private boolean flashIsActive = false;
    /**
     * Starts true and flips on every doSwitchCam, which uses it to choose the switch icon.
     */
    private boolean currentCameraIsBack = true;
	private ScanOverlay scanOverlay;
	/**
	 * Set just before finish(); onSDKDeinited reads these flags to decide which activity to open
	 * next.
	 */
	private boolean needsToGoToMaskListActivity = false;
	private boolean needsToGoToScanActivity = false;
	/**
	 * Experience waiting to start; it is reset to null only after startExperienceWithId returns
	 * true, and it is saved and restored with the instance state.
	 */
	private String experienceId = null;
	private String experienceSource = null;
	/**
	 * Only ever set to true; while it is true, onExperienceDetected, onExperienceStopped and
	 * onTrackableLost leave the back and stop buttons as they are.
	 */
	private boolean alwaysGoBack = false;
    /**
     * Non-null from onExperienceStarted until onExperienceStopped; together with
     * reinitCurrentExperience it lets onSDKDeinited reopen the experience.
     */
    private COAExperienceInfo currentExperienceInfo = null;
    private boolean reinitCurrentExperience = false;
    private VideoRecordingHelper recordingHelper;
    private SDKLogHelper logHelper;
    private CircularProgressIndicator screenshotProgress;

    /**
     * Wraps the scanning hint layout: show makes it visible and starts the pulsing placeholder,
     * and hide makes it gone and stops the pulse, so every show restarts the animation from the
     * beginning.
     */
    private class ScanOverlay {
		private View overlay;
		private ImageView imgPlaceholder;

		ScanOverlay(View overlay) {
			this.overlay = overlay;
			this.imgPlaceholder = overlay.findViewById(R.id.imgPlaceholder);
		}

		void setupAnimation(ImageView imgOverlay) {
			// Fades from 0.8 to 0.25 in 600 ms and then back again forever, so one full pulse
			// takes 1200 ms; with fill-after off, the view draws at its own alpha once
			// clearAnimation runs.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.25f);
			alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			alphaAnimation.setDuration(600);
			alphaAnimation.setFillAfter(false);

			imgOverlay.startAnimation(alphaAnimation);
		}

		void hide() {
			overlay.setVisibility(View.GONE);
			imgPlaceholder.clearAnimation();
		}

		void show() {
			overlay.setVisibility(View.VISIBLE);
			setupAnimation(imgPlaceholder);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SDKLogHelper.init(this);

        // Each extra is copied only if present; the source defaults to Scan only when there is no
        // intent at all.
        if(getIntent() != null) {
			if (getIntent().hasExtra(INTENT_EXTRA_EXPERIENCE_ID)) {
				experienceId = getIntent().getStringExtra(INTENT_EXTRA_EXPERIENCE_ID);
			}

			if (getIntent().hasExtra(INTENT_EXTRA_EXPERIENCE_SOURCE)) {
				experienceSource = getIntent().getStringExtra(INTENT_EXTRA_EXPERIENCE_SOURCE);
			}
		} else {
			experienceSource = EXPERIENCE_SOURCE_SCAN;
		}

		// These three sources keep whichever of the back and stop buttons is currently shown for
		// the rest of this activity's life.
		if (experienceSource.equals(EXPERIENCE_SOURCE_MAP) || experienceSource.equals(EXPERIENCE_SOURCE_HISTORY) || experienceSource.equals(EXPERIENCE_SOURCE_LINK)) {
			alwaysGoBack = true;
		}

		// For example, a History launch turns target mode off here, before any view exists.
		if (!experienceSource.equals(EXPERIENCE_SOURCE_SCAN)) {
			setTargetMode(0);
		}

		createView();
	}

	private ViewGroup getView() {
		return findViewById(android.R.id.content);
	}

	public void createView() {
		// The local root is the content frame; the inflated layout added to it becomes the root
		// field, which all later lookups search.
		ViewGroup root = getView();

		// The cast requires the root of fragment_camera to be a RelativeLayout.
		this.root = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_camera, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		this.root.setLayoutParams(lp);
		root.addView(this.root);

		// Screen width
		Display display = this.getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// For example, a 1080 x 2280 display gives screenWidth 1080.
		this.screenWidth = screenSize.x;

		this.imgBack = this.root.findViewById(R.id.imgBack);
		this.imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		this.imgStopExperience = this.root.findViewById(R.id.imgStopExperience);
		this.imgStopExperience.setAlpha(0f);
		this.imgStopExperience.setVisibility(View.GONE);

		// Dismisses the scanner-disabled overlay that a detection timeout brought up; the scan
		// hint returns only if no experience is running.
		this.root.findViewById(R.id.btnScannerEnable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enableScanningMode();
				hideScannerDisabled();

				if(!anyExperienceRunning()) {
					showOverlay();
				}
			}
		});

		// Clearing the id and source stops onExperienceStopped from restarting the experience
		// through the Scheme branch, and later detections then show the back button.
		this.imgStopExperience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				experienceId = null;
				experienceSource = null;

				findViewById(R.id.overlayGroundPlane).setVisibility(View.GONE);

				removeCurrentExperience();
			}
		});

		this.imgSwitchCamera = this.root.findViewById(R.id.imgSwitchCamera);
		// Without a front camera, the icon stays in place but ignores taps.
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			this.imgSwitchCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doSwitchCam();
				}
			});
		}

		imgFlash = this.root.findViewById(R.id.imgFlash);

		// When flash is unsupported, the icon is dimmed to 40% opacity and has no click handler.
		if (supportsFlashlight()) {
			this.imgFlash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFlash();
				}
			});
		} else {
			this.imgFlash.setAlpha(0.4f);
		}

		screenshotProgress = this.root.findViewById(R.id.recording_progress_bar);
        this.loadingScreenshot = this.root.findViewById(R.id.pbLoadingScreenshot);
        this.imgScreenshot = this.root.findViewById(R.id.imgScreenshot);
        this.imgScreenshotContainer = this.root.findViewById(R.id.imgScreenshotContainer);
        // INVISIBLE keeps the button in the layout but hidden until an enableScreenshot custom
        // event fades it in.
        this.imgScreenshotContainer.setVisibility(View.INVISIBLE);
		this.imgScreenshotContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A tap during a recording ends the recording instead of taking a screenshot.
                if (recordingHelper.isRecording()) {
                    recordingHelper.stopVideoRecording();
                } else {
                    takeScreenshotAfterFlashEffect();
                }
			}
		});

		// Returning true consumes the long press, so the click listener does not also run for it.
		this.imgScreenshotContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (recordingHelper.isRecording()) {
					return true;
				}

				recordingHelper.startVideoRecording("Disney_capture", 1);
				return true;
			}
		});

        // Each event is passed to the view's own onTouchEvent so that click and long-click
        // detection still work; lifting the finger then ends a recording, so holding the button
        // records and releasing it stops.
        imgScreenshotContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_UP && recordingHelper.isRecording()) {
                    recordingHelper.stopVideoRecording();
                }

                return true;
            }
        });

		this.dialogNoInternetLayout = this.root.findViewById(R.id.dialogNoInternetLayout);

		// The dimension is truncated to whole pixels.
		int no_internet_dialog_radius = (int) getResources().getDimension(R.dimen.scan_no_internet_dialog_radius);
		UIHelper.applyRoundedBackgroundToView(this.dialogNoInternetLayout, no_internet_dialog_radius);

		RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) this.dialogNoInternetLayout.getLayoutParams();

		Point point = new Point();
		Display d = getWindowManager().getDefaultDisplay();
		d.getSize(point);

		// The dialog takes 75% of the screen width; for example, 1080 px gives 810 px.
		llParams.width = (int) (point.x * 0.75);
		this.dialogNoInternetLayout.setLayoutParams(llParams);

		setActionListener(new CustomActionListener(this, this));

		View scanOverlay = this.root.findViewById(R.id.lyScanOverlay);
		this.scanOverlay = new ScanOverlay(scanOverlay);

		ProgressBar loadingProgress = this.root.findViewById(R.id.loadingProgress);
		// SRC_IN tints the spinner with the primary dark color while keeping its shape.
		loadingProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
		this.loadingOverlay = this.root.findViewById(R.id.lyLoading);
		UIHelper.applyBackgroundToView(this.loadingOverlay);

		View mList = this.root.findViewById(R.id.rvMaskList);
		mList.setVisibility(View.GONE);

		// The loading screen stays until onCameraPresented hides it, and the scan hint stays
		// hidden meanwhile.
		showLoading();
		hideOverlays();

		// Returning an empty string hides the indicator's numeric text.
		screenshotProgress.setProgressTextAdapter(new CircularProgressIndicator.ProgressTextAdapter() {
			@Override
			public String formatText(double value) {
				return "";
			}
		});

		// Built last; the capture listeners above use it only when touched, which happens after
		// createView returns.
		this.recordingHelper = new VideoRecordingHelper(this, imgScreenshot, screenshotProgress);
	}

	private boolean supportsFlashlight() {
		// True only if the locale check passes, the device is not on API level 28, and it reports
		// a camera flash.
		return showFlashForCurrentLocale() && (android.os.Build.VERSION.SDK_INT == 28 ? false : getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
	}

	/**
	 * The capture button stays unclickable, with a spinner, until onScreenshotReady or onResume
	 * enables it again.
	 */
	private void takeScreenshotAfterFlashEffect() {
		loadingScreenshot.setVisibility(View.VISIBLE);
		imgScreenshotContainer.setClickable(false);

		logAnalyticsEvent("app-screenshot-tapped");

		requestScreenshot();
	}

	public void setExperienceSource(String source) {
		this.experienceSource = source;
	}

	public void setInitialExperienceId(String id) {
		this.experienceId = id;
	}

	/**
	 * Navigation is deferred: finish() tears down the SDK, and onSDKDeinited opens the mask
	 * gallery.
	 */
	public void gotToMaskListAfterCurrentExperience() {
		this.needsToGoToMaskListActivity = true;
		finish();
	}

	public void gotToScannerAfterCurrentExperience() {
		this.needsToGoToScanActivity = true;
		finish();
	}

	/**
	 * Scanning has stopped, so the hint is swapped for the overlay with the enable button.
	 */
	@Override
	public void onTargetDetectionTimeoutReached() {
		hideOverlays();
		showScannerDisabled();
	}

	private void showScannerDisabled() {
		// The overlay is made visible first so that the fade to full opacity can be seen.
		this.root.findViewById(R.id.overlayScannerDisabled).setVisibility(View.VISIBLE);

		int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.root.findViewById(R.id.overlayScannerDisabled).animate()
				.alpha(1f)
				.setDuration(mShortAnimationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
					}
				});
	}

	private void hideScannerDisabled() {
		// Many callbacks call this even when the overlay is already hidden; that only repeats the
		// fade to zero, and the view is set GONE only when the fade ends.
		int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.root.findViewById(R.id.overlayScannerDisabled).animate()
				.alpha(0f)
				.setDuration(mShortAnimationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						root.findViewById(R.id.overlayScannerDisabled).setVisibility(View.GONE);
					}
				});
	}

	private boolean showFlashForCurrentLocale() {
		return false;
	}

    private void doSwitchCam() {
        // The torch goes off and its icon resets before switching, so the flag is false on the new
        // camera.
        turnOffFlash();
        switchCamera();
        currentCameraIsBack = !currentCameraIsBack;
        // The off icon marks the back camera and the on icon the front camera.
        this.imgSwitchCamera.setImageResource(currentCameraIsBack ? R.drawable.scan_switch_cam_off : R.drawable.scan_switch_cam_on);
    }

	private void toggleFlash() {
		if (flashIsActive) {
			turnOffFlash();
		} else {
			turnOnFlash();
		}
	}

	private void turnOnFlash() {
		// The SDK torch mode, the flag and the icon change together so they stay in step;
		// turnOffFlash does the same.
		setFlashTorchMode(true);
		flashIsActive = true;
		this.imgFlash.setImageResource(R.drawable.scan_flash_on);
	}

	private void turnOffFlash() {
		setFlashTorchMode(false);
		flashIsActive = false;
		this.imgFlash.setImageResource(R.drawable.scan_flash_off);
	}

	@Override
	public void onPause() {
		turnOffFlash();

		// With nothing running, the switch-camera and capture controls and the disabled overlay
		// are hidden while the screen is away.
		if (!anyExperienceRunning()) {
			showIconsWithoutExperience();
			hideScannerDisabled();
		}

        // Marks the running experience for reopening; onSDKDeinited restarts it with the History
        // source. Leaving the screen for good reopens nothing.
        if (currentExperienceInfo != null && !isFinishing()) {
            reinitCurrentExperience = true;
        }

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back on screen, the experience needs no reopening.
		reinitCurrentExperience = false;

		// Enables the capture button again after taking a screenshot, for example on returning
		// from the share screen.
		if (imgScreenshotContainer != null) {
            imgScreenshotContainer.setClickable(true);
        }
	}

	@Override
	public void onScreenshotReady(Bitmap bitmap) {
		// The spinner from takeScreenshotAfterFlashEffect stops here; the logo is drawn over the
		// frame according to the current orientation.
		loadingScreenshot.setVisibility(View.GONE);

		Bitmap bitmapWithOverlay = ImageHelper.applyScreenshotOverlay(this,
				bitmap,
				BitmapFactory.decodeResource(getResources(), R.drawable.screenshot_logo),
				getCurrentOrientation());
		// On success, the image is saved and the share screen opens with its path and audience
		// flag, and onResume enables the button later; on a null result, the button is enabled
		// again right away.
		if (bitmapWithOverlay != null) {
			Intent i = new Intent(this, ShareScreenshotActivity.class);
			i.putExtra("IS_ALLOWED_ALL_AUDIENCES", isAllowedForAllAudiences());
			i.putExtra("SHARE_IMAGE_URL", ImageHelper.saveBitmapToGallery(bitmapWithOverlay, getCurrentOrientation(), getExternalCacheDir()));
			startActivity(i);
		} else {
			imgScreenshotContainer.setClickable(true);
		}
	}

	@Override
	public void onInternetNotReachable() {
		// Offline: the disabled overlay and scan hint are hidden and the no-internet dialog takes
		// their place.
		hideScannerDisabled();
		hideOverlays();
		showDialogNoInternet();
	}

    private void hideDialog() {
        this.dialogNoInternetLayout.setVisibility(View.GONE);
    }

    private void showDialogNoInternet() {
		this.dialogNoInternetLayout.setVisibility(View.VISIBLE);
		// The dialog and the scan hint are never shown together.
		scanOverlay.hide();
	}

	@Override
	public void onInternetReachable() {
		hideScannerDisabled();
		hideDialog();

		// A pending experience starts once the connection is back; if that fails, the id is kept
		// so the next call can try again, and no hint is shown.
		if (experienceId != null && startExperienceWithId(experienceId)) {
			experienceId = null;
		} else if (!anyExperienceRunning()) {
			showOverlay();
		}
	}

	@Override
	public void onCustomEventEmitted(String event, String argument) {
		// Only these three events are handled; any other event is ignored.
		if (event.equals("goToScan")) {
			gotToScannerAfterCurrentExperience();
		} else if (event.equals("enableScreenshot")) {
			this.fadeIn(imgScreenshotContainer);
        } else if (event.equals("disableScreenshot")) {
			this.fadeOut(imgScreenshotContainer);
		}
	}

	@Override
	public void onCameraPresented() {
		// The camera is ready: the SDK's own hints are turned off, the loading screen goes, and
		// either the pending experience starts or scanning begins with the hint shown.
		disableGroundPlaneHint();
		setShowScanOverlay(false);
		hideLoading();

		if (experienceId != null) {
			if (startExperienceWithId(experienceId)) {
				experienceId = null;
			}
		} else {
			showOverlay();
			enableScanningMode();
		}
	}

	@Override
	public void onGroundPlaneLost() {
		// Positional experiences walk the user through three states: "no plane" shows the icon,
		// "plane found" hides it and changes the text, and creating an anchor removes the overlay.
		findViewById(R.id.overlayGroundPlane).setVisibility(View.VISIBLE);
		findViewById(R.id.groundPlaneIcon).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.groundPlaneText)).setText(getResources().getString(R.string.ground_plane_no_plane));
	}

	@Override
	public void onGroundPlaneFound() {
		findViewById(R.id.overlayGroundPlane).setVisibility(View.VISIBLE);
		findViewById(R.id.groundPlaneIcon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.groundPlaneText)).setText(getResources().getString(R.string.ground_plane_plane_found));
	}

	@Override
	public void onAnchorPointCreated() {
		findViewById(R.id.overlayGroundPlane).setVisibility(View.GONE);
	}

	@Override
	public void onExperienceDetected(String id) {
		hideDialog();
		hideOverlays();
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);

		if (!alwaysGoBack) {
			// A Scan source swaps the back button for the stop button; any other source, including
			// null after the stop button was used, shows back.
			if (experienceSource != null && experienceSource.equals(EXPERIENCE_SOURCE_SCAN)) {
				imgBack.setAlpha(0f);
				imgBack.setVisibility(View.GONE);
				fadeIn(imgStopExperience);
			} else {
				imgStopExperience.setAlpha(0f);
				imgStopExperience.setVisibility(View.GONE);
				fadeIn(imgBack);
			}
		}
	}

	@Override
	public void onError(final COAError error) {
		// Every error gets the unknown-error message except SDK_NOT_INITIALIZED, which has its
		// own.
		String errorMessage = getString(R.string.camera_error_unknown);

		if (error.getType() == COAError.Type.SDK_NOT_INITIALIZED) {
			errorMessage = getString(R.string.camera_error_sdk_not_initialized);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
				.setTitle(R.string.camera_error_title)
				.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog cannot be cancelled, so OK is the only way out: these two
						// error types close the screen, and any other type only removes the
						// current experience.
						if (error.getType() == COAError.Type.SDK_NOT_INITIALIZED || error.getType() == COAError.Type.EXPERIENCE_NOT_FOUND) {
							finish();
						} else {
							removeCurrentExperience();
						}
					}
				});
		builder.show();
	}

	/**
	 * Grows from 80% to full size while fading to full opacity over 200 ms; the end listener pins
	 * these final values because it also runs when the animation is interrupted.
	 */
	private void fadeInWithZoom(final View v) {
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
					@Override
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
	 * Fades to full opacity from the current alpha over 400 ms; callers set alpha to 0 first when
	 * they want a full fade.
	 */
	private void fadeIn(final View v) {
		v.setVisibility(View.VISIBLE);

		v.animate()
				.alpha(1f)
				.setDuration(400)
				.setInterpolator(new DecelerateInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						v.setAlpha(1f);
						v.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * The reverse of fadeInWithZoom: shrinks to 80% and fades out in 200 ms, then sets GONE so the
	 * view takes no space and no taps.
	 */
	private void fadeOutWithZoom(final View v) {
		v.setVisibility(View.VISIBLE);

		v.animate()
				.alpha(0f)
				.scaleX(0.8f)
				.scaleY(0.8f)
				.setDuration(200)
				.setInterpolator(new DecelerateInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						v.setAlpha(0f);
						v.setScaleX(0.8f);
						v.setScaleY(0.8f);
						v.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Fades to zero over 400 ms and then sets GONE; setting VISIBLE first lets a hidden view still
	 * finish in a known state.
	 */
	private void fadeOut(final View v) {
		v.setVisibility(View.VISIBLE);

		v.animate()
				.alpha(0f)
				.setDuration(400)
				.setInterpolator(new DecelerateInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						v.setAlpha(0f);
						v.setVisibility(View.GONE);
					}
				});
	}

	private void showIconsWithExperience(boolean isFrontCamera) {
		// The switch-camera icon appears only for experiences designed for the front camera.
		if (isFrontCamera) {
			fadeInWithZoom(getView().findViewById(R.id.imgSwitchCamera));
		}
	}

	private void showIconsWithoutExperience() {
		fadeOutWithZoom(imgSwitchCamera);
		fadeOut(imgScreenshotContainer);
	}

	@Override
	public void onExperienceStarted(COAExperienceInfo experienceInfo, boolean isInitial) {
        currentExperienceInfo = experienceInfo;
		hideScannerDisabled();

		// A Map launch only stamps the scan date on a known geo experience; any other launch adds
		// unknown experiences to the history, stamps the date and saves.
		if (experienceSource != null && experienceSource.equals(EXPERIENCE_SOURCE_MAP)) {
			Experience item = ExperienceManager.getInstance().getGeoExperienceById(experienceInfo.id);

			if (item != null) {
				item.updateLastScanDate();

				ExperienceManager.getInstance().saveGeoExperiences();
			}
		} else {
			Experience experience = ExperienceManager.getInstance().getExperience(experienceInfo.id);

			if (experience == null) {
				experience = new Experience(experienceInfo);
				ExperienceManager.getInstance().addExperience(experience);
			}

			experience.updateLastScanDate();

			ExperienceManager.getInstance().saveExperiences();
		}

		showIconsWithExperience(experienceInfo.designedForFrontCamera);

		hideDialog();

		// Positional experiences start at the "no plane" prompt.
		if (experienceInfo.type == COAExperienceInfo.ExperienceType.POSITIONAL) {
			onGroundPlaneLost();
		}

		DisneyScanApplication application = (DisneyScanApplication) getApplication();
		AnalyticsHelper.logExperienceStarted(application, experienceInfo.id);
	}

	@Override
	public void onSDKDeinited() {
		// Only the first matching branch runs: the mask gallery with auto-start, then a fresh Scan
		// screen, then a History relaunch of the experience that onPause marked.
		if (needsToGoToMaskListActivity) {
			Intent intent = new Intent(this, MaskGalleryActivity.class);
			intent.putExtra("disneyscan.mask.auto.start", true);
			startActivity(intent);
		} else if (needsToGoToScanActivity){
			Intent intent = new Intent(this, ScanActivity.class);
			intent.putExtra(ScanActivity.INTENT_EXTRA_EXPERIENCE_SOURCE, ScanActivity.EXPERIENCE_SOURCE_SCAN);
			startActivity(intent);
		} else if (reinitCurrentExperience && currentExperienceInfo != null) {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra(ScanActivity.INTENT_EXTRA_EXPERIENCE_ID, currentExperienceInfo.id);
            intent.putExtra(ScanActivity.INTENT_EXTRA_EXPERIENCE_SOURCE, ScanActivity.EXPERIENCE_SOURCE_HISTORY);
            startActivity(intent);
        }
	}

	@Override
	public void onExperienceStopped() {
        currentExperienceInfo = null;

		// Cleans up the running experience: the hint and icons are cleared, and the hint is shown
		// again if nothing else is running.
		hideOverlays();
		hideOverlays();

		fadeOut(imgScreenshotContainer);
		fadeOut(imgSwitchCamera);
		hideScannerDisabled();

		if (!anyExperienceRunning()) {
			showOverlay();
		}

		// A Scheme launch with a pending id restarts that experience; otherwise, unless
		// alwaysGoBack is set, the stop button is swapped for back.
		if (experienceId != null && experienceSource != null && experienceSource.equals(ScanActivity.EXPERIENCE_SOURCE_SCHEME)) {
			startExperienceWithId(experienceId);
		} else if (!alwaysGoBack) {
			imgStopExperience.setAlpha(0f);
			imgStopExperience.setVisibility(View.GONE);
			fadeIn(imgBack);
		}

		// This runs last, so when offline the dialog hides the hint shown above.
		if (!isInternetAvailable()) {
			showDialogNoInternet();
		}
	}

	@Override
	public void onTrackableLost() {
		// Losing the target brings up the stop button in place of back; finding it again fades the
		// stop button out.
		if (anyExperienceDetected() && !alwaysGoBack) {
			imgBack.setAlpha(0f);
			imgBack.setVisibility(View.GONE);
			fadeIn(imgStopExperience);
		}
	}

	@Override
	public void onTrackableFound() {
		if (anyExperienceDetected()) {
			fadeOut(imgStopExperience);
		}
	}

	private void hideOverlays() {
		this.scanOverlay.hide();
	}

	private void showOverlay() {
		this.scanOverlay.show();
	}

	private void showLoading() {
		this.loadingOverlay.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		this.loadingOverlay.setVisibility(View.GONE);
	}

	@Override
	protected void attachBaseContext(Context context) {
		// Wraps the base context with ViewPumpContextWrapper so that ViewPump intercepts view
		// inflation in this activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the pending experience id survives recreation; the restore below runs after
		// onCreate and overwrites the id taken from the intent.
		outState.putString("experienceId", experienceId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		experienceId = savedInstanceState.getString("experienceId");
	}
}
