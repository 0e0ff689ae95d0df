/*
 * Runs a guided tutorial over a tab bar. It reads the starting step from the intent extras, adds
 * the tab fragment in tutorial mode, and shows a TutorialFragment for that step. Each step enables
 * clicks on a single tab. Clicking that tab either advances to the next step or marks a tutorial
 * part complete in shared preferences and finishes. The tab container slides out after its first
 * layout, and a slide-in brings it back for later steps while an image fader covers the screen.
 * The tab callbacks check the shared state in mTutorialMode and mSuspendTabItemsClick.
 */
package com.pribetro.android.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.pribetro.android.R;
import com.pribetro.android.config.UIConfig;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.fragment.TabsFragment;
import com.pribetro.android.ui.fragment.TutorialFragment;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;
import com.pribetro.android.ui.widget.SlidingFrameLayout;

public class TutorialActivity extends BaseFragmentActivity implements TabsFragment.OnTabItemClickListener
{
	private static final String LOG_TAG = TutorialActivity.class.getSimpleName();

	private TabsFragment mTabsFragment;
	
	private boolean mSuspendTabItemsClick;
	private TutorialFragment.TutorialMode mTutorialMode;

	private ObjectAnimator slideOutAnim;
	private ObjectAnimator slideInAnim;
	private SlidingFrameLayout tabsContainer;
	private float tabsYFraction;	
	
	@Override
    protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_tutorial );
				
		// Checking extras.
		mTutorialMode = TutorialFragment.TutorialMode.values()[getIntent().getExtras().getInt( "extra_key_tutorial_mode", 0 )];
		
		// Slide the tabs container once its layout is known.
		tabsContainer = (SlidingFrameLayout)findViewById( R.id.tabs_container );
		tabsContainer.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// Removes itself so that the setup runs only on the first pre-draw, once the
				// layout is known.
				tabsContainer.getViewTreeObserver().removeOnPreDrawListener( this );
				
				// Stores the laid-out position as the slide-in target, so a later slide-in returns
				// the bar to where it started.
				tabsYFraction = tabsContainer.getYFraction();
				
				setAnimations();
				
				slideOutAnim.start();
				slideOutAnim.addListener( new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart( Animator animation )
					{					
					}
					
					@Override
					public void onAnimationRepeat( Animator animation )
					{
					}
					
					@Override
					public void onAnimationEnd( Animator animation )
					{
						tabsContainer.setVisibility( View.VISIBLE );					
					}
					
					@Override
					public void onAnimationCancel( Animator animation )
					{
					}
				} );
				
				// Returning true lets this frame draw.
				return true;
			}
		} );
		
		initializeTabsFragmentView();
		
		openTutorialFragment( mTutorialMode );
    }
	
	@Override
	protected void onDestroy()
	{
		// Takes the tab fragment back out of tutorial mode before teardown.
		if ( mTabsFragment != null )
			mTabsFragment.setTutorialMode( false );
		
		super.onDestroy();
	}
	
	@Override
    public void onTabItemMissionsClicked()
    {
		// The missions tab acts only in the WhatsAMission step. It ends part one with RESULT_OK
		// for the caller.
		if ( !mSuspendTabItemsClick && mTutorialMode == TutorialFragment.TutorialMode.WhatsAMission )
		{
			mSharedPreferencesConfig.setTutorialPartOneCompleted( true );
			
			setResult( RESULT_OK );
			finish();
		}
    }
    
	@Override
    public void onTabItemLeadersClicked()
    {
    }

	@Override
    public void onTabItemNewIdeasClicked()
    {
    	// In the Ideas step, the new ideas tab advances the tutorial to the Me step.
    	if ( !mSuspendTabItemsClick && mTutorialMode == TutorialFragment.TutorialMode.Ideas )
    		tutorialFragmentButtonClick( TutorialFragment.TutorialMode.Me );
    }

	@Override
    public void onTabItemSnapItClicked()
    {
    }

	/**
	 * @param tabToDisplay Trying to display which tab.
	 * @param socialFriendsToDisplay Trying to display which section of <u>My Friends</u>.
	 */
	@Override
    public void onTabItemMeClicked( int tabToDisplay, MeTabMyFriendsFragment.SocialFriends socialFriendsToDisplay )
    {
		// In the Me step, the me tab ends part two and finishes without setting a result, unlike
		// part one.
		if ( !mSuspendTabItemsClick && mTutorialMode == TutorialFragment.TutorialMode.Me )
		{
			mSharedPreferencesConfig.setTutorialPartTwoCompleted( true );
			finish();
		}
    }
	
	/**
	 * Initialize first instance of {@link TabsFragment}.
	 */
	private void initializeTabsFragmentView()
	{
		mTabsFragment = TabsFragment.newInstance( UIConfig.FRAGMENT_TABS );		
		// Tutorial mode is set before the fragment is added to the container.
		mTabsFragment.setTutorialMode( true );
		mTabsFragment.setOnTabItemClickListener( this );
		mTabsFragment.setOnTabItemClickListener( this );
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add( R.id.tabs_container, mTabsFragment ).commit();
	}
	
	private void setAnimations()
	{
		// With a single value, the animation runs from the current yFraction to 1. The "yFraction"
		// name requires SlidingFrameLayout to expose getYFraction and setYFraction.
		slideOutAnim = ObjectAnimator.ofFloat( tabsContainer, "yFraction", 1 );
		slideOutAnim.setDuration( 500 ).setInterpolator( new AccelerateInterpolator() );
		
		// Uses the tabsYFraction captured on pre-draw, so this must run after that value is read.
		slideInAnim = ObjectAnimator.ofFloat( tabsContainer, "yFraction", tabsYFraction );
		slideInAnim.setDuration( 500 ).setInterpolator( new DecelerateInterpolator() );
	}

	/**
	 * Initialize {@link TutorialFragment} during the tutorial mode.
	 * @param tutorialStep The tutorial mode.
	 */
	private void openTutorialFragment( TutorialFragment.TutorialMode tutorialStep )
	{
		try
		{
			// Set the TutorialMode.
			mTutorialMode = tutorialStep;
			
			// While changing the permissions, suspend all click actions of the tab items.
			mSuspendTabItemsClick = true;
			
			// Change Tab item click permission.
			setTabBarClickPermission( tutorialStep );
			
			// stop.
			mSuspendTabItemsClick = false;
			
			Fragment newTutorialFragment = new TutorialFragment();
			Bundle args = new Bundle();
			// Passes the step as an ordinal, the same encoding used by the intent extra this
			// activity reads.
			args.putInt( "extra_key_tutorial_mode", tutorialStep.ordinal() );
			newTutorialFragment.setArguments( args );
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The same enter and exit animations are used both for this replace and for a later
			// pop.
			ft.setCustomAnimations( R.anim.tutorial_fragment_enter, R.anim.tutorial_fragment_exit, R.anim.tutorial_fragment_enter, R.anim.tutorial_fragment_exit );

			ft.replace( R.id.main_container, newTutorialFragment ).commit();
		}
		catch( Exception e )
		{
			CADMLog.e( LOG_TAG, e.getMessage() );
		}	
	}
	
	/**
	 * Allows clicks only on the tab item that belongs to the given tutorial step.
	 * @param tutorialStep The current user tutorial step.
	 */
	private void setTabBarClickPermission( TutorialFragment.TutorialMode tutorialStep )
	{
		// First disable all.
		mTabsFragment.setAllowMissionTabClick( false );
		mTabsFragment.setAllowIdeasTabClick( false );
		mTabsFragment.setAllowLeadersTabClick( false );
		mTabsFragment.setAllowMeTabClick( false );
	
		// Then according to the tutorial step enable.
		if ( tutorialStep == TutorialFragment.TutorialMode.WhatsAMission )
		{
			mTabsFragment.setAllowMissionTabClick( true );
		}
		else if ( tutorialStep == TutorialFragment.TutorialMode.Ideas )
		{
			// For example, in the Ideas step this leaves the ideas tab as the only one enabled.
			mTabsFragment.setAllowIdeasTabClick( true );
		}
		else if ( tutorialStep == TutorialFragment.TutorialMode.Me )
		{
			// Any other step leaves all four tabs disabled.
			mTabsFragment.setAllowMeTabClick( true );
		}
	}
	
    /**
     * On {@link TutorialFragment} button click.
     * @param nextTutorialMode The next tutorial mode; if null nothing happens.
     */
    public void tutorialFragmentButtonClick( TutorialFragment.TutorialMode nextTutorialMode )
    {
    	if ( nextTutorialMode != null )
    	{
    		// Disable image fader.
    		ImageView imageFader = (ImageView)findViewById( R.id.image_fader );
    		// The fader is hidden before the switch, and only the three listed steps show it
    		// again; the default case leaves it hidden.
    		imageFader.setVisibility( View.GONE );

    		openTutorialFragment( nextTutorialMode );

    		switch ( nextTutorialMode )
			{
			case WhatsAMission:
				imageFader.setVisibility( View.VISIBLE );
				imageFader.setBackgroundResource( R.drawable.fader_whats_a_mission );
				// Slides the bar back in over the fader so the one enabled tab is reachable.
				slideInAnim.start();
				break;
	
			case Ideas:
				imageFader.setVisibility( View.VISIBLE );
				imageFader.setBackgroundResource( R.drawable.fader_ideas );
				slideInAnim.start();
				break;
				
			case Me:
				imageFader.setVisibility( View.VISIBLE );
				imageFader.setBackgroundResource( R.drawable.fader_me );
				// The Me step changes the fader image but does not replay the slide-in.
				break;
			
			default:
				break;
			}
    	}
    }
}
