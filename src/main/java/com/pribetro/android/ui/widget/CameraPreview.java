/*
 * Shows a live camera preview on a SurfaceView and sizes the view to the preview's aspect ratio.
 * It also handles tap-to-focus, pinch zoom, flash cycling and switching between two cameras. The
 * constructor opens the camera and reads its sizes. Surface callbacks drive doSurfaceChanged,
 * which picks sizes and may resize the view and return early; the next surfaceChanged call applies
 * the parameters and starts the preview. An orientation listener keeps picture rotation in step
 * with the device, sharing mOutputOrientation and mLastPictureOrientation with the configuration
 * path.
 */
package com.pribetro.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;

import java.util.List;

/**
 * Acts as its own surface callback, touch listener and autofocus callback, so one object follows
 * the camera from open to release; mCamera is null between a release and the next open.
 */
@SuppressLint({"ViewConstructor", "NewApi"})
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, OnTouchListener, AutoFocusCallback {
	private static final String LOG_TAG = CameraPreview.class.getSimpleName();

	public enum LayoutMode {
		FitToParent, // Scale to the size that no side is larger than the parent
		NoBlank	 // Scale to the size that no side is smaller than the parent
	}

	// Refreshed each time a camera is opened; a preview size that fails to start is removed from
	// mPreviewSizeList, so later passes skip it.
	protected List<Size> mPreviewSizeList;
	protected List<Size> mPictureSizeList;
    // Set in doSurfaceChanged before configureCameraParameters reads them; mPreviewSize is null
    // after a failed start until the next pass picks another.
    protected Size mPreviewSize;
    protected Size mPictureSize;

	// True between a layout change made by adjustSurfaceLayoutSize and the surfaceChanged call
	// that change brings; while true, doSurfaceChanged keeps the chosen sizes and goes straight to
	// configuring the camera.
	protected boolean mSurfaceConfiguring = false;
	// Goes above 1 when setPreviewDisplayAndStartPreview calls surfaceChanged from inside a pass,
	// which stops doSurfaceChanged from returning early.
	private int mSurfaceChangedCallDepth = 0;

	private OnOrientationChange mOnOrientationChange = null;
	private PreviewReadyCallback mPreviewReadyCallback = null;

	// Degrees passed to Camera.setDisplayOrientation, -1 until the first configuration.
	private int mDisplayOrientation = -1;
	// Rotation in degrees written with Parameters.setRotation for pictures, -1 until set.
	private int mOutputOrientation = -1;
	// Last rotation written to the camera, so setCameraPictureOrientation skips writing an
	// unchanged value.
	private int mLastPictureOrientation = -1;
	// Cleared by the first orientation event, which sets mOutputOrientation to -1 so the
	// sensor-based value is written even when it equals the configured one.
	private boolean mDefaultOrientationState = true;

	// A negative X means no center was given, and adjustSurfaceLayoutSize then leaves the margins
	// alone.
	private int mCenterPosX = -1;
	private int mCenterPosY;

	private Context mContext;
	private WindowManager mWindowManager;
	private LayoutMode mLayoutMode;
	private SurfaceHolder mSurfaceHolder;
	private int mCameraId;
	private String mFlashMode;
	private int mWidth;
	private int mHeight;

	// Pinch zoom state; mOldDistance is the finger spacing at the previous two-pointer move.
	private int mCurrentZoomLevel;
	private int mMaxZoomLevel;
	private float mOldDistance ;
    public Camera mCamera;

	// Opens the camera at once, so hardwareCameraId must be 0 or 1 or an IllegalStateException is
	// thrown; surfaceCreated and surfaceChanged arrive later through the registered callback.
	public CameraPreview(Context context, String flashMode,int hardwareCameraId,
    		WindowManager windowManager, LayoutMode mode) {
		super(context);
		this.mCurrentZoomLevel = 0;
		this.mMaxZoomLevel = 0;
		this.mOldDistance = 0.0f;
		this.mContext = context;
		this.mFlashMode = flashMode;
		this.mCameraId = hardwareCameraId;
    	this.mWindowManager = windowManager;
    	this.mLayoutMode = mode;
    	this.mSurfaceHolder = this.getHolder();
    	this.mSurfaceHolder.addCallback(this);
    	this.setOnTouchListener(this);
    	this.initializeCameraByCameraId(mCameraId);
    	this.enableOrientationChangeListener();
	}

    // Center in the parent, used to place the resized view through FrameLayout margins at the next
    // layout adjustment.
    public void setCenterPosition(int x, int y) {
    	this.mCenterPosX = x;
    	this.mCenterPosY = y;
    }

    public int getDisplayOrientation() {
		return this.mDisplayOrientation;
	}

	// Does nothing when no camera is open.
	public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(previewCallback);
		}
	}

	public Size getPreviewSize() {
		return mPreviewSize;
	}

	public void setOnPreviewReady(PreviewReadyCallback cb) {
		mPreviewReadyCallback = cb;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// On failure the camera is released and set to null; doSurfaceChanged reopens it on
			// the next change.
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());

			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Sensor events are stopped before the camera is released, since the listener reads
		// mCamera.
		this.disableOrientationChangeListener();
		this.stopPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		this.mWidth = w;
        this.mHeight = h;

        // The depth counter lets doSurfaceChanged tell a nested retry from
        // setPreviewDisplayAndStartPreview apart from a system call.
        mSurfaceChangedCallDepth++;
        if (mCamera != null) {
        	// The preview is stopped before sizes and parameters change.
        	mCamera.stopPreview();
        }

        this.doSurfaceChanged(w, h);

        mSurfaceChangedCallDepth--;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask strips the pointer index so the pointer down and up actions match on
		// multi-touch events.
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        	if (this.mCamera != null) {
        		Camera.Parameters params = mCamera.getParameters();
            	List<String> supportedFocus = params.getSupportedFocusModes();
            	// A tap asks for an autofocus pass only when continuous-picture focus is
            	// unsupported, since setFocusMode picks that mode whenever it is available.
            	if (!supportedFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            		mCamera.autoFocus(this);
            	}
        	}
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
			break;
        case MotionEvent.ACTION_POINTER_UP:
			break;
        case MotionEvent.ACTION_DOWN:
			break;
        case MotionEvent.ACTION_MOVE:
        	int pointerCount = event.getPointerCount();
            // Each two-finger move changes zoom by at most one step: a growing distance steps up
            // to mMaxZoomLevel, an equal or shrinking one steps down to 0. At level 3 of 10,
            // fingers moving from 200 to 230 pixels apart give level 4.
            if (pointerCount == 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                float newDistance = (float)Math.sqrt(x * x + y * y);
                if (newDistance > mOldDistance) {
                    if (mCurrentZoomLevel < mMaxZoomLevel) {
                        mCurrentZoomLevel++;
                    }
                } else {
                    if (mCurrentZoomLevel > 0) {
                        mCurrentZoomLevel--;
                    }
                }
                // Smooth zoom is used when supported, otherwise the level is written through
                // parameters; with no zoom support the level changes only in memory.
                if (this.mCamera != null) {
                	Camera.Parameters params = mCamera.getParameters();
                    if (params.isSmoothZoomSupported()) {
                    	mCamera.startSmoothZoom(mCurrentZoomLevel);
                    } else {
                    	if (params.isZoomSupported()) {
                    		params.setZoom(mCurrentZoomLevel);
                            mCamera.setParameters(params);
                    	}
                    }
                }
                mOldDistance = newDistance;
            }
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	// Takes two passes when the view must be resized: the first picks sizes, changes the layout
	// and returns; the resulting surfaceChanged finds mSurfaceConfiguring true, keeps the sizes,
	// configures and starts the camera. If the layout already matches, both happen in one pass.
	private void doSurfaceChanged(int width, int height) {
    	if (this.mCamera == null) {
    		// Reopens the camera after surfaceDestroyed, a failed surfaceCreated or the release in
    		// switchCamera.
    		this.initializeCameraByCameraId(mCameraId);
    	}
    	Camera.Parameters cameraParams = mCamera.getParameters();
        boolean portrait = this.isPortrait();

        if (!mSurfaceConfiguring) {
            Size previewSize = this.determinePreviewSize(portrait, width, height);
            Size pictureSize = this.determinePictureSize(previewSize);
            this.mPreviewSize = previewSize;
            this.mPictureSize = pictureSize;
            mSurfaceConfiguring = adjustSurfaceLayoutSize(previewSize, portrait, width, height);
            // A system call returns to wait for the surfaceChanged that setLayoutParams brings; a
            // nested retry goes on configuring at once.
            if (mSurfaceConfiguring && (mSurfaceChangedCallDepth <= 1)) {
                return;
            }
        }

        this.configureCameraParameters(cameraParams, portrait);
        mSurfaceConfiguring = false;

        // Starting may retry through surfaceChanged with another size before the ready callback
        // runs.
        this.setPreviewDisplayAndStartPreview(width, height);

        if (mPreviewReadyCallback != null) {
            mPreviewReadyCallback.onPreviewReady();
        }
	}

	// Picks the supported size whose width/height ratio is nearest the view's, whatever its
	// resolution. In portrait the view's sides are swapped first: a 1080x1920 view asks for
	// 1920/1080 ≈ 1.78, so 1280x720 beats 640x480 (1.33). The first size wins ties; an empty list
	// gives null.
	protected Size determinePreviewSize(boolean portrait, int reqWidth, int reqHeight) {
		int reqPreviewWidth;
        int reqPreviewHeight;
        if (portrait) {
            reqPreviewWidth = reqHeight;
            reqPreviewHeight = reqWidth;
        } else {
        	reqPreviewWidth = reqWidth;
            reqPreviewHeight = reqHeight;
        }
        float reqRatio = (float) reqPreviewWidth / reqPreviewHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        for (Size size : mPreviewSizeList) {
            curRatio = (float) size.width / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

        return retSize;
	}

	// An exact match with the preview size is taken first, so picture and preview share one shape.
	protected Size determinePictureSize(Size previewSize) {
		Size retSize = null;
        for (Size size : this.mPictureSizeList) {
            if (size.equals(previewSize)) {
                return size;
            }
        }

        // No exact match, take the size with the closest aspect ratio
        float reqRatio = (float) previewSize.width / previewSize.height;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        // As in determinePreviewSize, the first size wins ties.
        for (Size size : this.mPictureSizeList) {
            curRatio = (float) size.width / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

		return retSize;
	}

	// Scales the preview to the available area and sets it as the view's layout size, returning
	// true when the layout changed. FitToParent takes the smaller factor, NoBlank the larger.
	// Example, landscape 1280x720 in 1000x800: factW 0.78, factH 1.11; FitToParent gives 1000x562,
	// NoBlank 1422x800.
	protected boolean adjustSurfaceLayoutSize(Size previewSize, boolean portrait,
            int availableWidth, int availableHeight) {
		float tmpLayoutHeight, tmpLayoutWidth;
        // In portrait the camera size is turned, so its width becomes the view's height.
        if (portrait) {
            tmpLayoutHeight = previewSize.width;
            tmpLayoutWidth = previewSize.height;
        } else {
            tmpLayoutHeight = previewSize.height;
            tmpLayoutWidth = previewSize.width;
        }

        float factH, factW, fact;
        factH = availableHeight / tmpLayoutHeight;
        factW = availableWidth / tmpLayoutWidth;
        if (mLayoutMode == LayoutMode.FitToParent) {
            // Select smaller factor
            if (factH < factW) {
                fact = factH;
            } else {
                fact = factW;
            }
        } else {
            if (factH < factW) {
                fact = factW;
            } else {
                fact = factH;
            }
        }

    	// The parent must be a FrameLayout, or the cast throws.
    	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
        boolean layoutChanged;
        int layoutHeight = (int)(tmpLayoutHeight * fact);
        int layoutWidth = (int)(tmpLayoutWidth * fact);
        // Comparing with the current size ends the resize loop: once the view has the target size
        // this returns false and configuration proceeds.
        if ((layoutWidth != this.getWidth()) || (layoutHeight != this.getHeight())) {
            layoutParams.height = layoutHeight;
            layoutParams.width = layoutWidth;
            // The margins center the view on the given point; with NoBlank they can be negative,
            // so the view extends past the parent.
            if (this.mCenterPosX >= 0) {
                layoutParams.topMargin = this.mCenterPosY - (layoutHeight / 2);
                layoutParams.leftMargin = this.mCenterPosX - (layoutWidth / 2);
            }
            this.setLayoutParams(layoutParams); // this will trigger another surfaceChanged invocation.
            layoutChanged = true;
        } else {
            layoutChanged = false;
        }

		return layoutChanged;
	}

	// Applies sizes, flash, focus, zoom range and orientations with one setParameters call; any
	// failure is only logged, and doSurfaceChanged still starts the preview.
	protected void configureCameraParameters(Camera.Parameters cameraParams, boolean portrait) {
		try {
			cameraParams.setPreviewSize(this.mPreviewSize.width, this.mPreviewSize.height);

            cameraParams.setPictureSize(this.mPictureSize.width, this.mPictureSize.height);

            // A camera without this flash mode, such as a front camera, would refuse all the
            // parameters.
            List<String> flashModes = cameraParams.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(this.mFlashMode)) {
                cameraParams.setFlashMode(this.mFlashMode);
            }

            this.setFocusMode(cameraParams);

            this.setMaxZoomLevel(cameraParams);

        	// Must run before setCameraPictureOrientation, which reads mDisplayOrientation.
        	this.setCameraDisplayOrientation(mCameraId, mCamera);

        	this.setCameraPictureOrientation();
        	// Keeps the rotation just applied, which these older parameters would overwrite.
        	cameraParams.setRotation(this.mOutputOrientation);

        	mCamera.setParameters(cameraParams);
        	// Turns the listener back on after switchCamera or surfaceDestroyed turned it off.
        	enableOrientationChangeListener();
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	// On a start failure the failing size is dropped and the whole configuration runs again
	// through surfaceChanged with the next nearest ratio; the shrinking list bounds the retries.
	private void setPreviewDisplayAndStartPreview(int width, int height) {
		try {
            mCamera.setPreviewDisplay(this.mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
        	CADMLog.w(LOG_TAG, "Failed to start preview: " + e.getMessage());

            //Remove failed size
            mPreviewSizeList.remove(mPreviewSize);
            mPreviewSize = null;

            // Reconfigure
            if (mPreviewSizeList.size() > 0) { // prevent infinite loop
                surfaceChanged(null, 0, width, height);
            } else {
                CADMLog.w(LOG_TAG, "Gave up starting preview");
            }
        }
	}

	// Combines the screen rotation in degrees with the sensor mounting angle. Back camera at 90
	// with the screen at 90: (90-90+360)%360 = 0. Front camera at 270 with the screen at 0: 270,
	// mirrored to (360-270)%360 = 90.
	private void setCameraDisplayOrientation(int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
        int rotation = this.mWindowManager.getDefaultDisplay().getRotation();
        int degrees = 0;

        DisplayMetrics dm = new DisplayMetrics();
        Camera.getCameraInfo(cameraId, info);
        this.mWindowManager.getDefaultDisplay().getMetrics(dm);

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.mDisplayOrientation = (info.orientation + degrees) % 360;
            this.mDisplayOrientation = (360 - this.mDisplayOrientation) % 360;  // compensate the mirror
        } else {  // back-facing
            this.mDisplayOrientation = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(this.mDisplayOrientation);
	}

	// With a fixed requested orientation the rotation comes from getCameraPictureRotation,
	// otherwise from mDisplayOrientation with the front camera's mirror undone; it is written only
	// when it differs from the last value written.
	private void setCameraPictureOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (BaseFragmentActivity.sCurrActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            this.mOutputOrientation  = this.getCameraPictureRotation(rotation);
        } else {
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            this.mOutputOrientation = (360 - this.mDisplayOrientation) % 360; // compensate the mirror
	        } else {  // back-facing
	        	this.mOutputOrientation = this.mDisplayOrientation;
	        }
        }

        if (this.mLastPictureOrientation != this.mOutputOrientation) {
            Camera.Parameters params = mCamera.getParameters();
            params.setRotation(this.mOutputOrientation);
            mCamera.setParameters(params);

            this.mLastPictureOrientation = this.mOutputOrientation;
        }
	}

	// Rounds an angle to the nearest multiple of 90 and combines it with the sensor angle.
	// Example: 100 becomes (145/90)*90 = 90; a back sensor at 90 gives 180, a front sensor at 270
	// gives (270-90+360)%360 = 180. Angles from 315 round to 360, which the modulo treats as 0.
	private int getCameraPictureRotation(int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation;
        int degrees = (orientation + 45) / 90 * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - degrees + 360) % 360;
        } else {  // back-facing camera
            rotation = (info.orientation + degrees) % 360;
        }
        return rotation;
	}

	// Runs during each configuration so pinch zoom stays within the range of the camera now open.
	public void setMaxZoomLevel(Camera.Parameters params) {
		this.mMaxZoomLevel = params.getMaxZoom();
		// Another camera may zoom less far than the one before it.
		this.mCurrentZoomLevel = Math.min(this.mCurrentZoomLevel, this.mMaxZoomLevel);
	}

	// Picks continuous-picture focus only on API 14 and later when supported; otherwise the
	// default mode stays and each tap triggers autofocus in onTouch.
	private void setFocusMode(Camera.Parameters params) {
		List<String> supportedFocus = params.getSupportedFocusModes();
        if(supportedFocus != null && !supportedFocus.isEmpty()) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		if (supportedFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        		}
        	}
        }
	}

    // Switches only when exactly two cameras exist, toggling ids 0 and 1; otherwise it returns the
    // current id. The listener is stopped and the old camera released before the other opens, then
    // the surface is reconfigured at the last known size.
    public int switchCamera() {
        if (mCameraId == -1 || Camera.getNumberOfCameras() != 2) {
            return mCameraId;
        }

        this.disableOrientationChangeListener();

        this.stopPreview();

        if (mCameraId == 0) {
        	this.mCameraId = this.initializeCameraByCameraId(1);
        } else {
        	this.mCameraId = this.initializeCameraByCameraId(0);
        }
        // Uses the size saved by surfaceChanged; the layout may change to suit the new camera's
        // sizes.
        doSurfaceChanged(this.mWidth, this.mHeight);

        return this.mCameraId;
    }

    // Only ids 0 and 1 are accepted; the id is returned so callers can store it.
    private int initializeCameraByCameraId(int cameraId) {
    	switch (cameraId) {
		case 0:
			this.getSupportedPreviewAndPictureSizes(0);
			break;
		case 1:
			this.getSupportedPreviewAndPictureSizes(1);
			break;
		default:
			throw new IllegalStateException("Unknown camera id to initialize: " + cameraId);
		}
    	return cameraId;
    }

    // Cycles auto, off, on, auto and returns the new mode; an empty or other mode stays as it is.
    // A camera without an "on" flash mode is set to off. Needs an open camera.
    public String toggleCurrentFlashMode() {
    	Camera.Parameters params = mCamera.getParameters();
    	if (hasFlash()) {
    		if(!TextUtils.isEmpty(this.mFlashMode)){
    			if (this.mFlashMode.equalsIgnoreCase("auto")) {
    				this.mFlashMode = "off";
    				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    			} else if (this.mFlashMode.equalsIgnoreCase("off")) {
    				this.mFlashMode = "on";
    				params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    			} else if (this.mFlashMode.equalsIgnoreCase("on")) {
    				this.mFlashMode = "auto";
    				params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
    			}
    		}
    	} else {
    		this.mFlashMode = "off";
    		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    	}

    	this.mCamera.setParameters(params);

    	return mFlashMode;
    }

    // True only when the supported modes include "on"; a null list gives false.
    private boolean hasFlash() {
    	boolean ret = false;
    	Camera.Parameters params = mCamera.getParameters();
    	List<String> flashList = params.getSupportedFlashModes();
    	if (flashList != null) {
	        for (String flash : flashList) {
	            if (!flash.isEmpty()) {
	                if ("on".equals(flash)) {
	                    ret = true;
	                }
	            }
	        }
    	}
    	return ret;
    }

    // Release and null go together so a later null check in doSurfaceChanged reopens the camera.
    private void stopPreview() {
    	if (this.mCamera != null) {
    		this.mCamera.stopPreview();
        	this.mCamera.release();
        	this.mCamera = null;
    	}
    }

    // Creates the listener on first use and enables it; repeated calls reuse the same one.
    private void enableOrientationChangeListener() {
    	if (this.mOnOrientationChange == null) {
    		this.mOnOrientationChange = new OnOrientationChange(this.mContext);
    	}
    	this.mOnOrientationChange.enable();
    }

    // Dropping the listener makes the next enable build a new one.
    private void disableOrientationChangeListener() {
    	if (this.mOnOrientationChange != null) {
    		mOnOrientationChange.disable();
    		this.mOnOrientationChange = null;
    	}
    }

    public boolean isPortrait() {
		return (this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public static interface PreviewReadyCallback {
		public void onPreviewReady();
	}

	// Also opens the camera and replaces mCamera, so any earlier camera must already be released.
	private void getSupportedPreviewAndPictureSizes(int cameraId) {
		this.mCamera = Camera.open(cameraId);
        Camera.Parameters cameraParams = this.mCamera.getParameters();
        this.mPreviewSizeList = cameraParams.getSupportedPreviewSizes();
        this.mPictureSizeList = cameraParams.getSupportedPictureSizes();
	}

	private void updateCameraRotation() {
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(this.mOutputOrientation);
        mCamera.setParameters(params);
    }

	// Follows the device's physical angle and rewrites picture rotation when its rounded value
	// changes. It starts disabled; enableOrientationChangeListener turns it on.
	private class OnOrientationChange extends OrientationEventListener {
		public OnOrientationChange(Context context) {
			super(context);
			this.disable();
		}

		@Override
		public final void onOrientationChanged(int orientation) {
            // Skips events with no camera open or while the device lies flat.
            if (mCamera == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // The first event forces a write by clearing the value set during configuration.
            if (mDefaultOrientationState) {
                mDefaultOrientationState = false;
                mOutputOrientation = -1;
            }
            int newOutputOrientation = getCameraPictureRotation(orientation);
            if (newOutputOrientation != mOutputOrientation) {
                mOutputOrientation = newOutputOrientation;
                updateCameraRotation();
                // Keeps setCameraPictureOrientation from writing the same rotation again.
                mLastPictureOrientation = mOutputOrientation;
            }
        }
	}

    // Degrees of rotation for pictures taken now, or -1 before any configuration.
    public int getOutputOrientation() {
        return this.mOutputOrientation ;
    }

}
