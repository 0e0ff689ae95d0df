/*
 * Plays the launch logo animation, makes sure the app's photo folder exists, and then opens
 * MainFragmentActivity after a fixed wait. onCreate creates the folder and stores its path.
 * onCreateView inflates the layout, hooks a pre-draw listener that starts the animations, and
 * launches SplashScreenLoader, which waits three seconds off the main thread. The loader then sets
 * mAllowStartMainActivity and calls startMainFragmentActivity, which also checks the host's push
 * dialog, so the main screen opens only after the wait and while no push dialog is showing.
 */
package com.pribetro.android.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pribetro.android.R;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.activity.OnStartApplicationFragmentActivity;
import com.pribetro.android.util.FileUtils;

import java.io.File;

public class SplashFragment extends Fragment {
	
	private static final String LOG_TAG = SplashFragment.class.getSimpleName();
	
	private Context mContext;

	/**
	 * Set only by SplashScreenLoader once the wait ends, so earlier calls to
	 * startMainFragmentActivity do nothing.
	 */
	private boolean mAllowStartMainActivity = false;
	
	private ImageView mImageViewFrontLogoAnim; 
		
    public static SplashFragment newInstance(int fragmentType) {
        SplashFragment splashFragment = new SplashFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("fragmentType", fragmentType);

        splashFragment.setArguments(arguments);

        return splashFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initializeOnCreateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = setFragmentView(inflater, container, savedInstanceState);
        initializeUserControls(fragmentView);

        return fragmentView;
    }
    
    private void initializeOnCreateData() {
    	// The host must be a BaseFragmentActivity, because createCapturedPhotosDirectory casts
    	// mContext back to it to reach the shared preferences.
    	mContext = (BaseFragmentActivity) getActivity();
    	createCapturedPhotosDirectory();
    }

    private View setFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_on_start_splash, container, false);
        return fragmentView;
    }

    private void initializeUserControls(View fragmentView) {
    	initializeViews(fragmentView);
        setViewsData();
    }

    private void initializeViews(View fragmentView) {
    	mImageViewFrontLogoAnim = (ImageView) fragmentView.findViewById(R.id.image_view_splash_lens);
    	
    	 
        // Start the animations only once the view is about to be drawn
    	mImageViewFrontLogoAnim.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        	
            @Override
            public boolean onPreDraw() {
            	// Removing the listener first makes the animations start once; returning true lets
            	// the frame draw.
            	mImageViewFrontLogoAnim.getViewTreeObserver().removeOnPreDrawListener(this);
                initializeAnimations();
                return true;
            }
        });
    	
    }


	private void setViewsData() {
		SplashScreenLoader splashScreenLoader = new SplashScreenLoader();
    	splashScreenLoader.execute();
	}


	/**
	 * Each check must pass: an attached activity of type OnStartApplicationFragmentActivity, no
	 * visible push dialog, and the elapsed wait. Otherwise it returns silently and nothing here
	 * retries, so another call is needed later.
	 */
	public void startMainFragmentActivity() {
		
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (activity instanceof OnStartApplicationFragmentActivity) {
				if(!((OnStartApplicationFragmentActivity) activity).isPushDialogVisible()) {
					if (mAllowStartMainActivity) {
						Intent mainFragmentActivity = new Intent(mContext, MainFragmentActivity.class);
				        startActivity(mainFragmentActivity);
						// Finishing the splash activity keeps back navigation from the main screen
						// from returning to it.
						getActivity().finish();
					}
				}
			}
		}
	}
	
	/**
	 * Creates the app's photo directory on external storage if needed
	 * and stores its path in the shared preferences.
	 */
	private String createCapturedPhotosDirectory() {
		FileUtils fileUtils = new FileUtils(mContext);

		/* Construct the path to the external storage root dir */
		String rootDirPath = Environment.getExternalStorageDirectory().getPath();

		/* Create the app dir in the root dir if it does not exist yet. */
		if (!fileUtils.isDirectoryExists(rootDirPath, "Pribetro")) {
			fileUtils.createDirectory("Pribetro");
		}

		// The same root used in the existence check with the app folder appended, for example
		// root/Pribetro.
		String pribetroDirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pribetro" ;
		// Store the path in the shared preferences
		if (!TextUtils.isEmpty(pribetroDirPath)) {
			((BaseFragmentActivity) mContext).mSharedPreferencesConfig.setPribetroDirPath(pribetroDirPath);
		}
		return pribetroDirPath;
	}
	
	
    private void initializeAnimations() {
    	// Start hidden so the logo can scale and fade in
        mImageViewFrontLogoAnim.setScaleX(0);
        mImageViewFrontLogoAnim.setScaleY(0);
        mImageViewFrontLogoAnim.setAlpha(0f);
        
        // Each pulse animator goes from the current value to its target and back: scale 1 to 0.7
        // and alpha 1 to 0.5, each leg lasting 1000 ms, repeating forever.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mImageViewFrontLogoAnim, "scaleX", 0.7f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mImageViewFrontLogoAnim, "scaleY", 0.7f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mImageViewFrontLogoAnim, "alpha", 0.5f);

        scaleDownX.setDuration(1000);
        scaleDownY.setDuration(1000);
        alpha.setDuration(1000);

        scaleDownX.setRepeatMode(ValueAnimator.REVERSE);
        scaleDownX.setRepeatCount(ValueAnimator.INFINITE);
        
        alpha.setRepeatMode(ValueAnimator.REVERSE);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        
        scaleDownY.setRepeatMode(ValueAnimator.REVERSE);
        scaleDownY.setRepeatCount(ValueAnimator.INFINITE);

  
        final AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY).with(alpha);
       

        // The intro runs for 1000 ms to full opacity and size, and its end listener starts the
        // endless pulse.
        mImageViewFrontLogoAnim.animate().alpha(1f).scaleX(1).scaleY(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
			// Guards against starting the pulse twice if the end is reported more than once.
			boolean ended = false;

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!ended) {
					ended = true;
					scaleDown.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();
    }
	
	private class SplashScreenLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A fixed 3000 ms delay; if the sleep is interrupted, the error is logged and the
				// wait ends early.
				Thread.sleep(3000);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the wait, so it can safely start the next activity.
			mAllowStartMainActivity = true;
			startMainFragmentActivity();
		}
	}
}
