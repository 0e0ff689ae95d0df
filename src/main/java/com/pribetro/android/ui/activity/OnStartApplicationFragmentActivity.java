/*
 * Start screen that adds a splash fragment to its container and keeps a reference to it, so a
 * dialog callback can ask it to continue to the main screen. It also records back presses in a
 * flag that is readable from other threads.
 */
package com.pribetro.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pribetro.android.R;
import com.pribetro.android.config.UIConfig;
import com.pribetro.android.ui.fragment.SplashFragment;

/**
 * Application start activity, showing the {@link SplashFragment}.
 */
public class OnStartApplicationFragmentActivity extends BaseFragmentActivity
{
	/**
	 * volatile so a read on another thread sees the write made in onBackPressed. The flag is set
	 * only after the superclass has handled the press.
	 */
	public volatile boolean mIsBackPressed = false;
	
	SplashFragment mSplashFragment = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.fragment_activity_on_start_application );
		
		sCurrActivity = this;
		
		initializeFirstFragmentView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		sCurrActivity = this;		
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Mark flag.
		mIsBackPressed = true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cleared here so that alertDialogInSplashClicked ignores any click arriving after
		// destruction.
		mSplashFragment = null;
	}

	private void initializeFirstFragmentView()
	{
		mSplashFragment = SplashFragment.newInstance( UIConfig.FRAGMENT_SPLASH );
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add( R.id.on_start_application_container, mSplashFragment ).commit();
		
	}

	/**
	 * On {@link SplashFragment} alert dialog clicked.
	 */
	public void alertDialogInSplashClicked()
	{
		// With no splash fragment held, for example after onDestroy, the click does nothing.
		if ( mSplashFragment != null )
			mSplashFragment.startMainFragmentActivity();
	}
}
