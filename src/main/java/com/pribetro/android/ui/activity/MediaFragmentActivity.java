/*
 * Hosts a camera flow in a single container. On creation it makes sure camera settings exist in
 * shared preferences, then shows the camera fragment as the base screen. Later screens are pushed
 * over it with addFragmentToStack and popped by goBackToCamera through normal back handling.
 * setCameraProperties merges partial changes into the stored settings, and snapPosted sets the
 * result returned to the caller. The inherited static sCurrActivity points at this screen while it
 * is live.
 */
package com.pribetro.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pribetro.android.R;
import com.pribetro.android.config.UIConfig;
import com.pribetro.android.data.model.local.CameraProperties;
import com.pribetro.android.data.model.local.Data;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.fragment.CameraFragment;
import com.pribetro.android.ui.fragment.CapturedPhotoFragment;

public class MediaFragmentActivity extends BaseFragmentActivity
{
	private static final String LOG_TAG = MediaFragmentActivity.class.getSimpleName();

	public static final String KEY_RESULT_EXTRA_MISSION_ID = "key_result_extra_mission_id";
	protected static final int REQUEST_CODE_LOGIN_FRAGMENT_ACTIVITY_RESULT = 1;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.fragment_activity_media );
		
		// Set here and again in onResume so the static always names the screen most recently
		// shown.
		sCurrActivity = this;
		
		initializeFirstData();
		
		initializeFirstFragmentView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		sCurrActivity = this;		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The screen this one returns to has already made itself current by now.
		if (sCurrActivity == this) {
			sCurrActivity = null;
		}
	}

	private void initializeFirstData()
	{
		CameraProperties cameraProperties = mSharedPreferencesConfig.getCameraProperties();
		// Seeds defaults only when nothing is stored yet. setCameraProperties calls setters on the
		// stored object without a null check, so this seed must happen first.
		if ( cameraProperties == null )
		{
			CameraProperties newCameraProperties = new CameraProperties( "off", 0 );
			mSharedPreferencesConfig.setCameraProperties( newCameraProperties );
		}
	}
	
	private void initializeFirstFragmentView()
	{
		Fragment newFragment = CameraFragment.newInstance( UIConfig.FRAGMENT_CAMERA );
		
		// Added without a back stack entry, so the camera fragment stays at the bottom and back
		// from it leaves the activity.
		getSupportFragmentManager()
				.beginTransaction()
				.add( R.id.media_container, newFragment )
				.commit();
	}

	public void addFragmentToStack( int mediaFragmentType, Data data )
	{
		Fragment newFragment = null;
		FragmentTransaction ft = null;
		try
		{
			// Only the captured photo builds a fragment here.
			switch ( mediaFragmentType )
			{				
				case UIConfig.FRAGMENT_CAPTURED_PHOTO:
					newFragment = CapturedPhotoFragment.newInstance( mediaFragmentType, data );
					break;

				default:
					break;
			}
			
			ft = getSupportFragmentManager()
					.beginTransaction();
			
			// Replacing rather than adding leaves only one fragment visible in the container.
			ft.replace( R.id.media_container, newFragment );
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			// Recording the replace lets a back press reverse it and restore the camera fragment.
			ft.addToBackStack( null );
			
			ft.commit();
			
			return;
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Go back to {@link CameraFragment}.
	 */
	public void goBackToCamera()
	{
		// Relies on the back stack entry from addFragmentToStack; with no entry, back finishes the
		// activity instead.
		onBackPressed();
	}

	/**
	 * Set {@link CameraProperties} fields.
	 * @param flashMode The flash mode.
	 * @param hardwareCameraId The camera id.
	 */
	public void setCameraProperties( String flashMode, int hardwareCameraId )
	{
		CameraProperties cameraProperties = mSharedPreferencesConfig.getCameraProperties();
		// A null or empty flash mode, or an id of -1, leaves that field unchanged. For example,
		// setCameraProperties(null, 1) switches only the camera id and keeps the stored flash
		// mode.
		if ( !TextUtils.isEmpty( flashMode ) )
			cameraProperties.setFlashMode( flashMode );
		
		if ( hardwareCameraId != -1 )
			cameraProperties.setHardwareCameraId( hardwareCameraId );
		
		mSharedPreferencesConfig.setCameraProperties( cameraProperties );
	}
	
	public void snapPosted( String missionId )
	{
		try
		{
			Intent data = new Intent();
			data.putExtra( KEY_RESULT_EXTRA_MISSION_ID, missionId );
			// Only sets the result; the caller receives it when this activity later finishes.
			setResult( RESULT_OK, data );
		}
		catch( Exception e )
		{
			CADMLog.e( LOG_TAG, e.getMessage() );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// No request code is handled here, so every result goes to the superclass.
		switch ( requestCode )
		{
		default:
			super.onActivityResult( requestCode, resultCode, data );
			break;
		}
	} 
}
