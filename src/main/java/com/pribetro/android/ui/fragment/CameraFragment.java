/*
 * Runs the camera screen: it shows a live CameraPreview and lets the user switch cameras, toggle
 * the flash, cancel, pick an image from the gallery or take a picture. Picture bytes, from the
 * camera or the gallery, are packed into a Data map and pushed onto the host activity's fragment
 * stack as the captured-photo fragment. Accelerometer readings rotate three buttons with
 * animations and track the device pose. A countdown to the mission end time, read from shared
 * preferences, refreshes a label every second while the fragment is resumed. The host activity
 * must be a MediaFragmentActivity, since mContext is cast to it throughout.
 */
package com.pribetro.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.config.UIConfig;
import com.pribetro.android.data.model.local.CameraProperties;
import com.pribetro.android.data.model.local.Data;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MediaFragmentActivity;
import com.pribetro.android.ui.widget.CameraPreview;
import com.pribetro.android.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as click listener, accelerometer listener and autofocus callback, so each
 * handler has to tell its sources apart itself.
 */
public class CameraFragment extends Fragment implements View.OnClickListener, SensorEventListener, Camera.AutoFocusCallback {
    
    /**
     * Request code passed to startActivityForResult for the gallery chooser; onActivityResult
     * handles only this code.
     */
    private static final int REQUEST_CODE_PICK_FROM_FILE = 4096;
    
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    
    private FrameLayout mFrameLayoutSurfaceCameraPreviewHolder;
    
    private ImageView mImageViewSwitchCamera;
    
    private ImageView mImageViewFlashLight;
    
    private ImageView mImageViewCancelCamera;
    
    private ImageView mImageViewGalleryButton;
    
    private ImageView mImageViewCameraButton;
    
    private Context mContext;
    
    /**
     * The picked gallery image is copied here before its date and bytes are read back, so every
     * pick overwrites the same file.
     */
    private File mFileTemp;
    
    private CameraPreview mCameraPreview;
    
    /**
     * Read once from the saved camera properties in setViewsData and attached to every
     * captured-photo Data; flash toggles are saved through the activity instead.
     */
    private String mFlashMode;
    
    /**
     * -1 for camera shots; for gallery picks it holds the value returned by
     * Utils.getOriginalFileDate for the copied file.
     */
    private long mFileDate = -1;
    
    /**
     * Holds the ExifInterface orientation constant of the last detected pose, so repeated readings
     * in the same pose are ignored.
     */
    private int mOrientation; 
    
    /**
     * Set to 0, 180, -90 or 90 by pose, but only while mIsRotationAngleLocked is false.
     */
    private float mRotationAngle;
    
    /**
     * Start angle for the next button animation; -1 until the first pose is detected.
     */
    private int mDegrees = -1;
    
    /**
     * Set true by takePicture and reset to false in onActivityCreated.
     */
    private boolean mIsRotationAngleLocked;
    
    private int mHardwareCameraId;
    
    private CountDownTimer mMissionEndTimer;
    
    private String mTimerStartText;
    
    private TextView mMissionTimerText;
    
    /**
     * Mission end as epoch milliseconds, compared with System.currentTimeMillis in
     * createMissionEndCountdown.
     */
    private long mMissionEndTime;
    
    /**
     * Stores the type under the key "fragmentType" in the arguments bundle.
     */
    public static CameraFragment newInstance(int fragmentType) {
        CameraFragment cameraFragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        cameraFragment.setArguments(args);
        return cameraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeOnCreateData must set mContext before the temp file is created, because the
        // fallback path calls mContext.getFilesDir.
        initializeFragmentArguments();
        initializeOnCreateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializeUserControls also builds the camera preview, so the view must be inflated
        // first.
        View view = setFragmentView(inflater, container, savedInstanceState);
        initializeUserControls(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeOnActivityCreatedData();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick is copied to mFileTemp, read back as bytes, given a new file name and
        // handed on with isSelectedFromGallery true; any other request code does nothing.
        super.onActivityResult(requestCode, resultCode, data);

        byte[] imgData = null;
        String fullFileName = null;
        
        switch (requestCode) {
            case REQUEST_CODE_PICK_FROM_FILE:
                // Without an Intent there is no picked Uri, so no fragment is pushed.
                if (data != null) {
                    Utils.writeDataToFile(mContext, data.getData(), mFileTemp);
                    String fileName = mFileTemp.getPath();
                    mFileDate = Utils.getOriginalFileDate(fileName);
                    
                    Uri selectedImageCropped = Uri.fromFile(mFileTemp);
                    imgData = Utils.readBytes(mContext, selectedImageCropped);
                    fullFileName = getFullNameCapturedImage();
                    
                    Data capturedPhotoData = initializeFragmentData(UIConfig.FRAGMENT_CAPTURED_PHOTO, imgData, mFlashMode, fullFileName, mFileDate, true);
                    ((MediaFragmentActivity) mContext).addFragmentToStack(UIConfig.FRAGMENT_CAPTURED_PHOTO, capturedPhotoData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Accelerometer registration here is paired with unregistration in onPause, so readings
        // arrive only while the fragment is visible.
        super.onResume();
        if (mContext != null) {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, 
                                           sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
                                           SensorManager.SENSOR_DELAY_NORMAL);
        }
        // A fresh timer is built on every resume from the remaining time, since onPause cancels
        // the previous one.
        createMissionEndCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mContext != null) {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this,
                                             sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        // The timer stays null when the mission had already ended on the first resume.
        if (mMissionEndTimer != null) {
            mMissionEndTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored button fields.
        if (v.equals(mImageViewSwitchCamera)) {
            // switchCamera returns the new hardware id, which is saved through the activity with a
            // null flash mode.
            int hardwareCameraId = mCameraPreview.switchCamera();
            ((MediaFragmentActivity) mContext).setCameraProperties(null, hardwareCameraId);
        } else if (v.equals(mImageViewFlashLight)) {
            CameraProperties cameraProperties = ((MediaFragmentActivity) mContext).mSharedPreferencesConfig.getCameraProperties();
            int hardwareCameraId = cameraProperties.getHardwareCameraId();
            // The flash is toggled only when the saved camera id equals CAMERA_FACING_BACK;
            // otherwise the click does nothing.
            if (hardwareCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                String flashMode = mCameraPreview.toggleCurrentFlashMode();
                setFlashIconImageSelector(flashMode);
                ((MediaFragmentActivity) mContext).setCameraProperties(flashMode, hardwareCameraId);
            }
        } else if (v.equals(mImageViewCancelCamera)) {
            ((MediaFragmentActivity) mContext).onBackPressed();
        } else if (v.equals(mImageViewGalleryButton)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            
            // The result comes back to onActivityResult under REQUEST_CODE_PICK_FROM_FILE.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_PICK_FROM_FILE);
        } else if (v.equals(mImageViewCameraButton)) {
            // When auto focus is supported, the shot is taken later in onAutoFocus; otherwise it
            // is taken at once.
            List<String> focusModes = mCameraPreview.mCamera.getParameters().getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mCameraPreview.mCamera.autoFocus(this);
            } else {
                takePicture();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Three animation objects are built so that each button gets its own instance.
                RotateAnimation ra = null, ra2 = null, ra3 = null;
                
                if (event.values[0] < 4 && event.values[0] > -4) {
                    if (event.values[1] > 0 && mOrientation != ExifInterface.ORIENTATION_ROTATE_90) {
                        mOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                        
                        // getRotateAnimation reads mDegrees as its start angle, so the animations
                        // must be built before mDegrees is updated.
                        ra = getRotateAnimation(0);
                        ra2 = getRotateAnimation(0);
                        ra3 = getRotateAnimation(0);
                        
                        mDegrees = 0;
                        if (!mIsRotationAngleLocked) {
                            mRotationAngle = 0;
                        }
                    } else if (event.values[1] < 0 && mOrientation != ExifInterface.ORIENTATION_ROTATE_180) {
                        mOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                        
                        ra = getRotateAnimation(180);
                        ra2 = getRotateAnimation(180);
                        ra3 = getRotateAnimation(180);
                        
                        mDegrees = 180;
                        if (!mIsRotationAngleLocked) {
                            mRotationAngle = 180;
                        }
                    }
                } else if (event.values[1] < 4 && event.values[1] > -4) {
                    if (event.values[0] > 0 && mOrientation != ExifInterface.ORIENTATION_NORMAL) {
                        mOrientation = ExifInterface.ORIENTATION_NORMAL;
                        
                        ra = getRotateAnimation(90);
                        ra2 = getRotateAnimation(90);
                        ra3 = getRotateAnimation(90);
                        
                        mDegrees = 90;
                        if (!mIsRotationAngleLocked) {
                            mRotationAngle = -90;
                        }
                    } else if (event.values[0] < 0 && mOrientation != ExifInterface.ORIENTATION_ROTATE_270) {
                        mOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                        
                        ra = getRotateAnimation(270);
                        ra2 = getRotateAnimation(270);
                        ra3 = getRotateAnimation(270);
                        
                        mDegrees = 270;
                        if (!mIsRotationAngleLocked) {
                            mRotationAngle = 90;
                        }
                    }
                }
                
                // All three animations are built together, so this is true only when the pose
                // changed on this reading.
                if (ra != null && ra2 != null && ra3 != null) {
                    mImageViewCameraButton.startAnimation(ra);
                    mImageViewSwitchCamera.startAnimation(ra2);
                    mImageViewFlashLight.startAnimation(ra3);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A picture is taken only after focus succeeds; on failure no shot is taken and the user
        // must press again.
        if (success) {
            mCameraPreview.mCamera.autoFocus(null);
            takePicture();
        }
    }

    private void initializeFragmentArguments() {
    }
    
    private void initializeOnCreateData() {
        // The cast is to BaseFragmentActivity here, but later code casts mContext to
        // MediaFragmentActivity, so the host must be that subclass.
        mContext = (BaseFragmentActivity) this.getActivity();
        createFileTempByExternalStorageState();
    }
    
    private void initializeOnActivityCreatedData() {
        // Unlocks the angle each time the host activity is created, undoing a lock left by a
        // previous takePicture.
        mIsRotationAngleLocked = false;
    }

    private View setFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_camera, container, false);
        
        return view;
    }

    private void initializeUserControls(View view) {
        initializeViews(view);
        setViewsListeners();
        // This step runs last because it needs the views found by initializeViews and the
        // listeners set.
        setViewsData();
    }

    private void initializeViews(View view) {
        mFrameLayoutSurfaceCameraPreviewHolder = (FrameLayout) view.findViewById(R.id.frame_layout_surface_camera_preview_holder);
        mImageViewSwitchCamera = (ImageView) view.findViewById(R.id.image_view_switch_camera);
        mImageViewFlashLight = (ImageView) view.findViewById(R.id.image_view_flash_light);
        mImageViewCancelCamera = (ImageView) view.findViewById(R.id.image_view_cancel_camera);
        mImageViewGalleryButton = (ImageView) view.findViewById(R.id.image_view_gallery_button);
        mImageViewCameraButton = (ImageView) view.findViewById(R.id.image_view_camera_button);
        
        SharedPreferencesConfig spConfig = ((BaseFragmentActivity) this.getActivity()).mSharedPreferencesConfig;
        
        TextView tv = (TextView) view.findViewById(R.id.text_view_category_vision_title);
        // The label is filled from the current mission's category name and title in preferences.
        tv.setText(getString(R.string.camera_mission_info, spConfig.getCurrentMissionCategoryName(), spConfig.getCurrentMissionTitle()));
        
        mMissionTimerText = (TextView) view.findViewById(R.id.text_view_timer_title);
        mMissionEndTime = spConfig.getCurrentMissionEndTime();
        // Prefix placed before every formatted countdown value in updateTimerTime.
        mTimerStartText = getString(R.string.time_left);
    }

    private void setViewsListeners() {
        mImageViewSwitchCamera.setOnClickListener(this);
        mImageViewFlashLight.setOnClickListener(this);
        mImageViewCancelCamera.setOnClickListener(this);
        mImageViewGalleryButton.setOnClickListener(this);
        mImageViewCameraButton.setOnClickListener(this);
    }

    private void setViewsData() {
        CameraProperties cameraProperties = ((MediaFragmentActivity) mContext).mSharedPreferencesConfig.getCameraProperties();
        mFlashMode = cameraProperties.getFlashMode();
        mHardwareCameraId = cameraProperties.getHardwareCameraId();
        
        WindowManager windowManager = ((BaseFragmentActivity) mContext).getWindowManager();
        // The preview is built from the saved flash mode and camera id, so the last choices carry
        // over between openings.
        mCameraPreview = new CameraPreview(mContext, mFlashMode, mHardwareCameraId, windowManager, CameraPreview.LayoutMode.NoBlank);
        
        setFlashIconImageSelector(mFlashMode);
        
        // Index 0 puts the preview beneath the holder's other children, which FrameLayout draws
        // later.
        mFrameLayoutSurfaceCameraPreviewHolder.addView(mCameraPreview, 0);
    }
    
    private void takePicture() {
        // Locking keeps mRotationAngle fixed at the pose the shot was taken in, even if the device
        // turns during capture.
        mIsRotationAngleLocked = true;
        mCameraPreview.mCamera.takePicture(mShutterCallback, mRawCallback, mJpegCallback);
        
        // The buttons stay disabled until mRawCallback re-enables them.
        mImageViewSwitchCamera.setClickable(false);
        mImageViewFlashLight.setClickable(false);
        mImageViewCancelCamera.setClickable(false);
        mImageViewGalleryButton.setClickable(false);
        mImageViewCameraButton.setClickable(false);
    }
    
    private void createFileTempByExternalStorageState() {
        // Use external storage when it is mounted, otherwise the app's internal files dir
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(mContext.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }
    
    private void setFlashIconImageSelector(String flashMode) {
        // Null, empty or unrecognised modes leave the current icon in place.
        if (!TextUtils.isEmpty(flashMode)) {
            if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0) {
                mImageViewFlashLight.setImageResource(R.drawable.widget_camera_flash_auto_selector);
            } else if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_ON) == 0) {
                mImageViewFlashLight.setImageResource(R.drawable.widget_camera_flash_on_selector);
            } else if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_OFF) == 0) {
                mImageViewFlashLight.setImageResource(R.drawable.widget_camera_flash_off_selector);
            }
        }
    }
    
    /**
     * Builds pribetroDir/IMG_yyyyMMdd_HHmmss.jpg from the current time. Uri.encode leaves letters,
     * digits, underscore and dot unchanged, so this name passes through as is. Any exception,
     * including a failed cast, makes the method return null.
     */
    private String getFullNameCapturedImage() {
        String fullFileName = null;
        
        try {
            SharedPreferencesConfig spConfig = ((BaseFragmentActivity) mContext).mSharedPreferencesConfig;
            String pribetroDirPath = spConfig.getPribetroDirPath();
            
            String fileName = "IMG_"+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString() + ".jpg";
            String encodedFileName = Uri.encode(fileName, "UTF-8");
            
            fullFileName = pribetroDirPath + File.separator + encodedFileName;
        } catch (Exception ex) {}
        
        return fullFileName;
    }
    
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {}
    };
    
    /**
     * Camera invokes the shutter, raw and JPEG callbacks in that order, so the buttons are
     * clickable again before the JPEG result is handled.
     */
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mImageViewSwitchCamera.setClickable(true);
            mImageViewFlashLight.setClickable(true);
            mImageViewCancelCamera.setClickable(true);
            mImageViewGalleryButton.setClickable(true);
            mImageViewCameraButton.setClickable(true);
        }
    };

    /**
     * Camera shots always use fileDate -1 and the preview's output orientation, in contrast with
     * the gallery path.
     */
    Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            String fullFileName = getFullNameCapturedImage();
            
            mFileDate = -1;
            Data capturedPhotoData = initializeFragmentData(UIConfig.FRAGMENT_CAPTURED_PHOTO, data, mFlashMode, fullFileName, mFileDate, false);
            ((MediaFragmentActivity) mContext).addFragmentToStack(UIConfig.FRAGMENT_CAPTURED_PHOTO, capturedPhotoData);
        }
    };
    
    /**
     * Only FRAGMENT_CAPTURED_PHOTO fills the map; any other type yields a Data with an empty map.
     * The consumer must read the key spelled "isSelectedFromGalery" exactly as written.
     */
    private Data initializeFragmentData(int fragmentType, byte[] imageData, String flashMode, String fullFileName, long fileDate, boolean isSelectedFromGallery) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        
        switch (fragmentType) {
            case UIConfig.FRAGMENT_CAPTURED_PHOTO:
                dataMap.put("imageData", imageData);
                // Gallery images get -1 because the preview's orientation does not apply to them.
                dataMap.put("outputOrientation", isSelectedFromGallery ? -1 : mCameraPreview.getOutputOrientation());
                dataMap.put("flashMode", flashMode);
                dataMap.put("fullFileName", fullFileName);
                dataMap.put("fileDate", fileDate);
                dataMap.put("isSelectedFromGalery", isSelectedFromGallery);
                break;
            default:
                break;
        }
        
        Data data = new Data(dataMap);
        
        return data;
    }

    /**
     * Rotates from mDegrees to toDegrees and shifts the end by 360 when the gap exceeds 180, so
     * the rotation takes the short way. From 270 to 0: the gap is 270, so the compensation is -360
     * and the end is 360, a 90° turn. From 0 to 270: the end is -90. The pivot is the view centre,
     * the run is 250 ms, and fillAfter keeps the final angle.
     */
    private RotateAnimation getRotateAnimation(float toDegrees) {
        float compensation = 0f;
        
        if (Math.abs(mDegrees - toDegrees) > 180) {
            compensation = 360f;
        }
        
        if (toDegrees == 0) {
            compensation = -compensation;
        }
        
        RotateAnimation ra = new RotateAnimation(mDegrees, toDegrees - compensation, Animation.RELATIVE_TO_SELF,
                                                      0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        ra.setDuration(250);
        ra.setFillAfter(true);
        return ra;
    }

    /**
     * When the end time has already passed, zeros are shown and no timer is created, so
     * mMissionEndTimer keeps its previous value.
     */
    private void createMissionEndCountdown() {
        long currentTimeMillis = System.currentTimeMillis();
        long millisLeft = this.mMissionEndTime - currentTimeMillis;
        
        if (millisLeft <= 0) {
            updateTimerTime(0);
        } else {
            mMissionEndTimer = new CountDownTimer(millisLeft, 1000){
                @Override
                public final void onTick(final long millisLeft) {
                    System.err.println("Timer tick: " + millisLeft);
                    // The label update is posted to the UI thread through the activity.
                    getActivity().runOnUiThread(new Runnable(){
                        public void run() {
                            updateTimerTime(millisLeft);
                        }
                    });
                }
           
                @Override
                public final void onFinish() { System.err.println("Timer finished"); }
            };
            mMissionEndTimer.start();
        }
    }

    /**
     * Splits the milliseconds into days:hours:minutes:seconds, with hours taken modulo 24. For
     * 90061000 ms the result is days 1, hours 25 % 24 = 1, minutes 1501 % 60 = 1 and seconds 90061
     * % 60 = 1, giving "01:01:01:01".
     */
    private void updateTimerTime(long remaining) {
        if (remaining > 0) {
            short hours = (short) ((remaining / (1000*60*60)) % 24);
            short minutes = (short) ((remaining / (1000 * 60)) % 60);
            short seconds = (short) ((remaining / 1000) % 60);
            int days = (int) ((remaining / (1000*60*60*24)));
            String newText = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
            System.err.println("Remaining text: " + newText);
            mMissionTimerText.setText(mTimerStartText + " " + newText);
            mMissionTimerText.postInvalidate();
        } else {
            // Zero or negative time shows a fixed all-zero value rather than a negative count.
            mMissionTimerText.setText(mTimerStartText + " 00:00:00:00");
        }
    }
}
