/*
 * Shows a photo just taken or picked from the gallery, saves it to disk and offers retake, edit
 * and use actions. onCreate reads the image bytes, flash mode, target file name, date and gallery
 * flag from the Data argument. Building the view starts SaveDataToFileTask, which writes, scales
 * and rotates the image through the application's shared mCurrent and mPrevious bitmaps, rewrites
 * it as JPEG with EXIF data and records the file name in shared preferences. A finished task
 * displays the file and sets mIsCapturedPhotoPlaceHolderLoaded, which gates every button. An
 * edited result from FeatherActivity is written over the same file by a second task.
 */
package com.pribetro.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pribetro.android.R;
import com.pribetro.android.PribetroApplication;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.local.Data;
import com.pribetro.android.service.PribetroLocationListener;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.LoginFragmentActivity;
import com.pribetro.android.ui.activity.MediaFragmentActivity;
import com.pribetro.android.util.FileUtils;
import com.pribetro.android.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The hosting activity must be both a BaseFragmentActivity and a MediaFragmentActivity, because
 * mContext is cast to each of them in different methods and a wrong host fails with
 * ClassCastException.
 */
public class CapturedPhotoFragment extends Fragment implements View.OnClickListener {
	
	private static final String LOG_TAG =  CapturedPhotoFragment.class.getSimpleName();
	
	private Context mContext;
	
	private RelativeLayout mRelativeLayoutRetake;
	private TextView mTextViewRetake;
	private RelativeLayout mRelativeLayoutEdit;
	private TextView mTextViewEdit;
	private RelativeLayout mRelativeLayoutUse;
	private TextView mTextViewUse;
	
	private ImageView mImageViewCapturedPhotoPlaceHolder;
	private ProgressBar mProgressBarLoading;
	
	private int mScreenWidth;
	private int mScreenHeight;
	private Data mData;
	
	/**
	 * Raw photo bytes from the arguments. If they are null, setViewsData shows the corrupted-photo
	 * toast. If the array is empty, no save starts and the buttons stay locked behind the wait
	 * toast.
	 */
	private byte[] mImageData;
	private String mFlashMode;
	
	private boolean mIsSelectedFromGallery;
	private long mFileDate;
	
	/**
	 * Preference value that scaleAndSaveExif replaced with mFullFileName. Retake writes it back so
	 * the stored name no longer points at the file it deletes.
	 */
	private String mLastCapturedImageFullFileName;
	private String mFullFileName;
	/**
	 * Gate for all three buttons. It is false from onCreate and while either task runs, and only a
	 * task's onPostExecute sets it to true.
	 */
	private boolean mIsCapturedPhotoPlaceHolderLoaded;
	
	private SaveDataToFileTask mSaveDataToFileTask;
	private SaveDataToFileAfterReturnsFromAviaryTask mSaveDataToFileAfterReturnsFromAviaryTask;
	
	// Constants
	private static final int REQUEST_CODE_PICK_FROM_AVIARY = 4112;
	
	// Image Loader
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	
	/**
	 * The Data map must carry the keys that initializeFragmentData reads: imageData, flashMode,
	 * fullFileName, fileDate and isSelectedFromGalery.
	 */
	public static CapturedPhotoFragment newInstance(int fragmentType, Data data) {
		CapturedPhotoFragment capturedPhotoFragment = new CapturedPhotoFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("fragmentType", fragmentType);
		arguments.putSerializable("data", data);
		capturedPhotoFragment.setArguments(arguments);
		
		return capturedPhotoFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read first because initializeFragmentData works from mData. Both run in
		// onCreate, where getActivity already returns the host needed by initializeOnCreateData.
		initializeFragmentArguments();
		initializeOnCreateData();
		initializeFragmentData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = setFragmentView(inflater, container, savedInstanceState);
		
		// initializeUserControls ends in setViewsData, so each new view starts a fresh save of
		// mImageData. onStart then sees a task that is not cancelled and starts nothing more.
		initializeUserControls(fragmentView);
		
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE_PICK_FROM_AVIARY:
			// An intent without data, or with no data URI, leaves the saved file and the display
			// as they are.
			if (data != null) {
				// Set the URI back
				Uri mImageUri = data.getData();
				
				if (mImageUri != null) {
					Uri.Builder ub = new Uri.Builder();
					// Keeps only the path of the returned URI and gives it the file scheme, so the
					// bytes are read from that local path.
					ub.scheme("file").appendEncodedPath(mImageUri.getPath());
					Uri tempUri = ub.build();
					
					mImageUri = tempUri;
					
					// Check if image is changed
					Bundle extra = data.getExtras();
					
					if (extra != null) {
						// The edited image is saved only when the editor reports "bitmap-changed".
						// An unchanged result keeps the file already on disk.
						boolean changed = extra.getBoolean("bitmap-changed");
						
						if (changed) {
							// This is the newly updated bitmap
							byte[] imgData = Utils.readBytes(mContext, mImageUri);
							
							// The bytes are read on the main thread and written in the background.
							// The task keeps them in its data field so onStart can rerun it after
							// a cancel.
							mSaveDataToFileAfterReturnsFromAviaryTask = new SaveDataToFileAfterReturnsFromAviaryTask(imgData);
							mSaveDataToFileAfterReturnsFromAviaryTask.execute();
						}
					}
				}
			}
			break;
			
		default: break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A save that onStop cancelled starts again, so the photo comes and the buttons work.
		if (mSaveDataToFileTask != null && mSaveDataToFileTask.isCancelled()) {
			// setViewsData recreates the file and builds a new SaveDataToFileTask from the
			// untouched mImageData, so the whole scale, rotate and EXIF pass runs again.
			setViewsData();
		}
		if (mSaveDataToFileAfterReturnsFromAviaryTask != null && mSaveDataToFileAfterReturnsFromAviaryTask.isCancelled()) {
			// A new instance is needed because an AsyncTask can be executed only once. The
			// cancelled task's bytes are passed on to it.
			mSaveDataToFileAfterReturnsFromAviaryTask = new SaveDataToFileAfterReturnsFromAviaryTask(mSaveDataToFileAfterReturnsFromAviaryTask.data);
			mSaveDataToFileAfterReturnsFromAviaryTask.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so
		// mIsCapturedPhotoPlaceHolderLoaded stays false and the buttons keep showing the wait
		// toast until onStart saves again.
		if (mSaveDataToFileTask != null) {			
			if (mSaveDataToFileTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSaveDataToFileTask.cancel(true);
			}			
		}
		
		if (mSaveDataToFileAfterReturnsFromAviaryTask != null) {			
			if (mSaveDataToFileAfterReturnsFromAviaryTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSaveDataToFileAfterReturnsFromAviaryTask.cancel(true);
			}			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on each layout are forwarded to its text view with performClick, so the text view
		// branch handles both.
		if (v.equals(mRelativeLayoutRetake)) {
			mTextViewRetake.performClick();
		} else if (v.equals(mTextViewRetake)) {			
			if (mIsCapturedPhotoPlaceHolderLoaded) {
				Toast.makeText(mContext, "RETAKE - GO BACK TO CAMERA !", Toast.LENGTH_SHORT).show();
				
				FileUtils fileUtils = new FileUtils(mContext);
				
				// Retake deletes the saved file, restores the previous preference value and
				// rescans the path so the media store drops it. If mFullFileName is null, it only
				// returns to the camera.
				if (mFullFileName != null) {
					fileUtils.deleteFile(new File(mFullFileName));
	                
	                if (!TextUtils.isEmpty(mLastCapturedImageFullFileName)) {
	                	// Assign back the mLastCapturedImageFullFileName into mCapturedImageFullFileName so 
	                	// the next time you want to open the gallery, the gallery will not show the delete
	                	// picture from this fragment again
	                	((BaseFragmentActivity) mContext).mSharedPreferencesConfig.setCapturedFullFileName(mLastCapturedImageFullFileName);
	                }
	                 
	                refreshGalleryAfterSavingAPicture();
				}
				
				((MediaFragmentActivity)mContext).goBackToCamera();							
			} else {
				Toast.makeText(mContext, "Image loading please wait...", Toast.LENGTH_LONG).show();
			}			
			
		} else if (v.equals(mRelativeLayoutEdit)) {
			mTextViewEdit.performClick();
		} else if (v.equals(mTextViewEdit)) {			
			if (mIsCapturedPhotoPlaceHolderLoaded) {
				Toast.makeText(mContext, "EDIT - GO TO AVIARY !", Toast.LENGTH_SHORT).show();
				
				Intent newIntent = new Intent(mContext, FeatherActivity.class);
				// The editor receives the same file path that the save task wrote and that
				// ImageLoader displays.
				newIntent.setData(Uri.parse(mFullFileName));
				newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
				// Names the editor tools offered to the user for this photo.
				newIntent.putExtra("tools-list", new String[] { "SHARPNESS",
																   		"REDEYE",
																   		"CROP",
																   		"WHITEN",
																   		"DRAW",
																   		"TEXT",
																   		"BLEMISH",
																   		"MEME",
																   		"ORIENTATION",
																   		"ENHANCE",
																   		"SPLASH",
																   		"FOCUS",
																   		"BLUR",
																   		"VIGNETTE",
																   		"LIGHTING",
																   		"COLOR" } );

				// Started from the fragment so the result is routed back to this fragment's
				// onActivityResult under REQUEST_CODE_PICK_FROM_AVIARY.
				startActivityForResult(newIntent, REQUEST_CODE_PICK_FROM_AVIARY);
				
			} else {
				Toast.makeText(mContext, "Image loading please wait...", Toast.LENGTH_LONG).show();
			}
			
		} else if (v.equals(mRelativeLayoutUse)) {
			mTextViewUse.performClick();
		} else if (v.equals(mTextViewUse)) {
			if (mIsCapturedPhotoPlaceHolderLoaded) {
				
					// Test if user is logged on or not
				if (SharedPreferencesConfig.from(getActivity()).getIsUserLogged()) {
					// Go to directly share page					
					Fragment frg = ShareFragment.newInstance(mFullFileName);
				    // ShareFragment replaces this one in media_container and the transaction goes
				    // on the back stack, so Back returns to this preview.
				    getFragmentManager().beginTransaction().replace(R.id.media_container, frg, ShareFragment.TAG)
				    		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();	
				    
				} else {
					// Goto to login page
					Intent loginActivity = new Intent(mContext, LoginFragmentActivity.class);
					// Both flags are false, so the login screen opens in neither its sign-up nor
					// its Facebook mode.
					loginActivity.putExtra("key_extra_start_from_sign_up", false);
					loginActivity.putExtra("key_extra_start_from_facebook", false);
					startActivity(loginActivity);
					getActivity().overridePendingTransition(R.anim.login_enter, R.anim.login_exit);
				}
			} else {
				Toast.makeText(mContext, "Image loading please wait...", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * This method will initialize the fragment activity arguments
	 */
	private void initializeFragmentArguments() {
		// mData may be null here. initializeFragmentData checks it before reading the map.
		mData = (Data) getArguments().getSerializable("data");
	}
	
	/**
	 * This method will initialize the on create data
	 */
	private void initializeOnCreateData() {
		// Fails with ClassCastException unless the host is a BaseFragmentActivity. The image
		// loader and display options are taken from that host rather than created here.
		mContext = (BaseFragmentActivity) getActivity();
		mImageLoader = ((BaseFragmentActivity)mContext).mImageLoader;
		mDisplayImageOptions = ((BaseFragmentActivity)mContext).mDisplayImageOptions;
		mIsCapturedPhotoPlaceHolderLoaded = false;
		// The screen size is the target size later passed to Utils.loadScaledDownBitmap when the
		// photo is decoded.
		mScreenWidth = Utils.getDisplayWidth(mContext);
		mScreenHeight = Utils.getDisplayHeight(mContext);
		// Locks the host activity to portrait while this fragment is created.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * This method will initialize the fragment activity data
	 */
	private void initializeFragmentData() {
		// A null or empty map leaves every field at its default. mImageData then stays null, and
		// setViewsData reports a corrupted photo.
		if (mData != null) {
			Map<String, Object> data = mData.getData();
			
			if (data != null) {
				if (!data.isEmpty()) {
					mImageData = (byte[]) data.get("imageData");
					mFlashMode = (String) data.get("flashMode");
					mFullFileName = (String) data.get("fullFileName");
					// When the map is not empty, both fileDate and isSelectedFromGalery must be
					// present, because unboxing a null Long or Boolean throws
					// NullPointerException.
					mFileDate = (Long) data.get("fileDate");
					mIsSelectedFromGallery = (Boolean) data.get("isSelectedFromGalery");
				}
			}
		}
	}
	
	/**
	 * This method will set the fragment view
	 */
	private View setFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_captured_photo, container, false);

		return fragmentView;
	}
	
	/**
	 * This method will initialize the user controls
	 */
	private void initializeUserControls(View fragmentView) {
		initializeViews(fragmentView);
		setViewsListeners();
		setViewsFont();
		setViewsData();
	}
	
	/**
	 * This method will initialize the views
	 */
	private void initializeViews(View fragmentView) {
		mRelativeLayoutRetake = (RelativeLayout) fragmentView.findViewById(R.id.relative_layout_captured_photo_navigation_bar_retake);
		mTextViewRetake = (TextView) fragmentView.findViewById(R.id.text_view_captured_photo_navigation_bar_retake);
		mRelativeLayoutEdit = (RelativeLayout) fragmentView.findViewById(R.id.relative_layout_captured_photo_navigation_bar_edit);
		mTextViewEdit = (TextView) fragmentView.findViewById(R.id.text_view_captured_photo_navigation_bar_edit);
		mRelativeLayoutUse = (RelativeLayout) fragmentView.findViewById(R.id.relative_layout_captured_photo_navigation_bar_use);
		mTextViewUse = (TextView) fragmentView.findViewById(R.id.text_view_captured_photo_navigation_bar_use);
		mImageViewCapturedPhotoPlaceHolder = (ImageView) fragmentView.findViewById(R.id.image_view_captured_photo_place_holder);
		mProgressBarLoading = (ProgressBar) fragmentView.findViewById(R.id.progress_bar_captured_photo_loading);
	}
	
	/**
	 * This method will initialize the views listeners
	 */
	private void setViewsListeners() {
		mRelativeLayoutRetake.setOnClickListener(this);
		mTextViewRetake.setOnClickListener(this);
		mRelativeLayoutEdit.setOnClickListener(this);
		mTextViewEdit.setOnClickListener(this);
		mRelativeLayoutUse.setOnClickListener(this);
		mTextViewUse.setOnClickListener(this);
	}
	
	/**
	 * This method will set the views font
	 */
	private void setViewsFont() {
	}
	
	/**
	 * This method will set the views data
	 */
	private void setViewsData() {
		// Three cases: null bytes show an error toast; an empty array does nothing; any other
		// array creates the file and starts the save.
		if (mImageData != null) {
			if (mImageData.length > 0) {
				File file = new File(mFullFileName);
				
				try {
					// createNewFile only creates the file if it is absent. An IOException is
					// logged and the save still proceeds.
					file.createNewFile();
				} catch (IOException e) {
					Log.e(LOG_TAG, e.getMessage());
				}
				
				mSaveDataToFileTask = new SaveDataToFileTask(file);
				mSaveDataToFileTask.execute();
			}
		} else {
			Toast.makeText(mContext, "CORRUPTED CAPTURED PHOTO ERROR!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * This method will scale down the image size and also write the image data to the file along with exif tags
	 */
	private void scaleAndSaveExif(File savePicturePath) {
		// Runs on the background thread and uses the application-wide mCurrent and mPrevious slots
		// as scratch space, so no other code should rely on them during a save.
		PribetroApplication application = ((MediaFragmentActivity)mContext).mApplication;
		
		// The raw bytes are written first because the bitmap is decoded back from the file path
		// rather than from the array.
		Utils.writeDataToFile(savePicturePath, mImageData);
		
		application.mCurrent = Utils.loadScaledDownBitmap(mFullFileName, mScreenWidth, mScreenHeight);
		
		// A camera shot goes through Utils.transform and then rotateBitmap. A gallery pick is only
		// passed through rotateBitmap.
		if (!mIsSelectedFromGallery) {
			application.mPrevious = Utils.transform(mContext, application.mCurrent, application.mCurrent.getWidth(), application.mCurrent.getHeight(), true, true);
			
			// The old bitmap is recycled only when transform returned a different object, so the
			// bitmap still held in mPrevious is never recycled.
			if (application.mCurrent != null && application.mCurrent != application.mPrevious) {
				if (!application.mCurrent.isRecycled()) {
					application.mCurrent.recycle();
					application.mCurrent = null;
				}				
			}
			
			// rotateBitmap is given the file path as well as the bitmap, and its result becomes
			// the final mCurrent.
			application.mCurrent = Utils.rotateBitmap(mContext, mFullFileName, application.mPrevious);
		} else {
			// Selecting image directly from gallery
			application.mPrevious = application.mCurrent;
			
			application.mCurrent = Utils.rotateBitmap(mContext, mFullFileName, application.mPrevious);
		}
		
		// The same rule applies here: mPrevious is recycled only when rotation produced a new
		// bitmap. In the gallery branch both slots may hold one object, and recycling it would
		// break the later compress.
		if (application.mPrevious != null && application.mPrevious != application.mCurrent) {
			if (!application.mPrevious.isRecycled()) {
				application.mPrevious.recycle();
				application.mPrevious = null;
			}				
		}
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Re-encodes the final bitmap as JPEG at quality 100. The next line overwrites the raw
		// bytes in the file with this result.
		application.mCurrent.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		
		Utils.writeDataToFile(savePicturePath, bytes.toByteArray());
		
		// The old preference value is read before it is overwritten with this file, so retake can
		// restore it.
		mLastCapturedImageFullFileName = ((MediaFragmentActivity)mContext).mSharedPreferencesConfig.getCapturedFullFileName();
		((MediaFragmentActivity)mContext).mSharedPreferencesConfig.setCapturedFullFileName(mFullFileName);
		
		// EXIF tags are written after the JPEG rewrite, because Bitmap.compress writes none. The
		// width and height come from the final rotated bitmap.
		Utils.saveExifDataToFile(mContext, mFullFileName, application.mCurrent.getWidth(), application.mCurrent.getHeight(), mFlashMode, mFileDate);
		
		// The bitmap is recycled only at the end, after compress and the EXIF step have used its
		// size. The display step in onPostExecute loads the file, not this bitmap.
		if (application.mCurrent != null) {
			if (!application.mCurrent.isRecycled()) {
				application.mCurrent.recycle();
				application.mCurrent = null;
			}				
		}
	}
	
	/**
	 * This method will refresh gallery after saving a picture
	 */
	private void refreshGalleryAfterSavingAPicture() {
		// Scanning the path lets the media store add a new file or drop a deleted one. The retake
		// branch relies on the second case.
		File file = new File(mFullFileName);
		 
		// Refresh gallery afterwards
		new MyMediaScannerConnectionClient(mContext, file, null);
	}
	
	/**
	 * This method will set the progress visibility state
	 */
	private void setProgressBarVisibilityState(int visibility) {		
		((BaseFragmentActivity)mContext).setViewVisibilityState(mProgressBarLoading, visibility);
	}
	
	/**
	 * Saves mImageData into savePicturePath off the main thread. The progress bar and the button
	 * gate change only on the main-thread callbacks.
	 */
	private class SaveDataToFileTask extends AsyncTask<Void, Void, Void> {
		private File savePicturePath;
		                
		public SaveDataToFileTask(File savePicturePath) {
			this.savePicturePath = savePicturePath; 
		}
	
		@Override
        protected  void onPreExecute() {
			super.onPreExecute();
			setProgressBarVisibilityState(View.VISIBLE);
			// Clears the flag so the buttons show the wait toast during a rerun started by
			// onStart.
			mIsCapturedPhotoPlaceHolderLoaded = false;
			
			// Start the location service
			PribetroLocationListener locationListener = PribetroLocationListener.getInstance(mContext);
			// Location updates run only while the save is in progress. They are stopped again in
			// onPostExecute, or in onCancelled.
			locationListener.startLocationService(mContext);
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			scaleAndSaveExif(savePicturePath);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {		    	
			refreshGalleryAfterSavingAPicture();
			
			PribetroLocationListener locationListener = PribetroLocationListener.getInstance(mContext);
			locationListener.stopLocationService();
			
			mImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(mFullFileName), mImageViewCapturedPhotoPlaceHolder, mDisplayImageOptions);
			
			setProgressBarVisibilityState(View.INVISIBLE);
			// Set last, after the display request, so the buttons unlock only once the save has
			// finished.
			mIsCapturedPhotoPlaceHolderLoaded = true;
		}

		@Override
		protected void onCancelled() {
			// A cancelled save stops the location updates that onPreExecute started.
			PribetroLocationListener.getInstance(mContext).stopLocationService();
		}
	}
	
	/**
	 * Writes the edited bytes over mFullFileName as they are, with no scaling, rotation or EXIF
	 * pass and no preference update.
	 */
	private class SaveDataToFileAfterReturnsFromAviaryTask extends AsyncTask<Void, Void, Void> {
		private byte[] data;
		                
		public SaveDataToFileAfterReturnsFromAviaryTask(byte[] imageData) {
			this.data = imageData; 
		}
	
		@Override
        protected  void onPreExecute() {
			// Both caches are cleared because the edited image keeps the same file URI. Otherwise
			// ImageLoader could show the cached pre-edit picture.
			mImageLoader.clearDiscCache();
			mImageLoader.clearMemoryCache();			
			
			setProgressBarVisibilityState(View.VISIBLE);
			mIsCapturedPhotoPlaceHolderLoaded = false;
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
			    File ff = new File(mFullFileName);
			    // Creates the file if the editor's output replaced or removed it. Any IOException
			    // is dropped and onPostExecute still runs.
			    ff.createNewFile();
			    
				Utils.writeDataToFile(ff, data);
			} catch (IOException e) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {		    	
			// After the write, the file is rescanned and redisplayed, and the buttons are
			// unlocked, in the same order as in SaveDataToFileTask.
			refreshGalleryAfterSavingAPicture();
			
			mImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(mFullFileName), mImageViewCapturedPhotoPlaceHolder, mDisplayImageOptions);
			
			setProgressBarVisibilityState(View.INVISIBLE);
			mIsCapturedPhotoPlaceHolderLoaded = true;
		}
	}
	
	/**
	 * Each instance scans one file: it connects when constructed, asks for the scan once connected
	 * and disconnects when the scan reports completion.
	 */
	final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
	    private MediaScannerConnection mConn;
	    private String mFilename;
	    private String mMimetype;

	    public MyMediaScannerConnectionClient(Context ctx, File file, String mimetype) {
	        mFilename = file.getAbsolutePath();
	        // The connection holds this client as its callback, which keeps the instance in use
	        // after the constructor's caller drops it.
	        mConn = new MediaScannerConnection(ctx, this);
	        mConn.connect();
	    }

	    @Override
	    public void onMediaScannerConnected() {
	        mConn.scanFile(mFilename, mMimetype);
	    }

	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        mConn.disconnect();
	    }
	}
}
