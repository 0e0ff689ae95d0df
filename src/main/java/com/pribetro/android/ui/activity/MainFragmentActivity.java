/*
 * Runs the app's main screen: a tab bar in a sliding container, a main container whose fragment
 * each tab click replaces, a full-screen container for snap views and profiles stacked over it,
 * and a right-side drawer holding messages. Full-screen overlays go on the back stack and slide
 * the tab bar out, and onBackPressed pops nested child fragments before default back handling,
 * sliding the tabs back in on some paths. Profile requests carry an IS_ME flag in their extra
 * data, so the shared callbacks can either store the user's own profile or open another user's
 * profile. Login and logout update the stored user and profile, toggle whether the Me tab may be
 * clicked, and send a local login-state broadcast. The tab slide animators are only built at the
 * tabs container's first pre-draw, so slideInAnim and slideOutAnim stay null until then.
 */
package com.pribetro.android.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pribetro.android.R;
import com.pribetro.android.config.UIConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;
import com.pribetro.android.ui.dialogfragment.InviteFriendsDialogFragment;
import com.pribetro.android.ui.dialogfragment.LoginChooserDialogFragment;
import com.pribetro.android.ui.fragment.MainFragment;
import com.pribetro.android.ui.fragment.MyMessagesFragment;
import com.pribetro.android.ui.fragment.NewIdeasFragment;
import com.pribetro.android.ui.fragment.OptionsPageFragment;
import com.pribetro.android.ui.fragment.SnapViewFragment;
import com.pribetro.android.ui.fragment.TabsFragment;
import com.pribetro.android.ui.fragment.TutorialFragment;
import com.pribetro.android.ui.fragments.leaders.LeadersTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;
import com.pribetro.android.ui.widget.SlidingFrameLayout;
import com.pribetro.android.util.GigyaManager;
import com.pribetro.android.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the request listener, the tab click listener, the login chooser listener and the
 * drawer close listener, so all of those callbacks arrive on this activity.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements RequestListener, TabsFragment.OnTabItemClickListener,LoginChooserDialogFragment.OnLoginChooserClickedListener,SlidingMenu.OnCloseListener{
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each one
	 * decides how the returned intent's extras are read.
	 */
	private static final int REQUEST_CODE_LOGIN_FRAGMENT_ACTIVITY_RESULT = 1;
	private static final int REQUEST_CODE_MEDIA_FRAGMENT_ACTIVITY_RESULT = 2;
	private static final int REQUEST_CODE_TUTORIAL_ACTIVITY = 888;
	/**
	 * Tags given when fragments are added or replaced; onBackPressed, onPrepareOptionsMenu and
	 * popOptionsFragment find fragments by these same strings, so any change must be made in both
	 * places.
	 */
	private static final String SNAP_VIEW_FRAGMENT = "snap_view_fragment";
	
	private static final String LEADERS_TAB_FRAGMENT = "leaders_tab_fragment";
	private static final String ME_TAB_FRAGMENT = "me_tab_fragment";
	private static final String OPTIONS_FRAGMENT_TAG = "options_fragment_tag";
	
	private static final String NEW_IDEAS_FRAGMENT_TAG = "new_ideas_fragment_tag";
	
    /**
     * Passed as the request code of the Play Services error PendingIntent built in
     * checkGooglePlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String GENERAL_ALERT_DIALOG_TAG = "general_alert_dialog_tag";
    private static final String LOG_TAG = MainFragmentActivity.class.getSimpleName();
    
    /**
     * Keys of the extraData map built in performGetProfileRequest; onRequestFinished reads IS_ME
     * back to tell the user's own profile from someone else's.
     */
    public static final String IS_ME = "is_me";
    public static final String API_KEY = "api_key";
    /**
     * Child fragment tags that onBackPressed looks up in each host fragment's child manager;
     * PROFILE_FRAGMENT also tags the full-screen profile overlay added by this activity.
     */
    public static final String PROFILE_FRAGMENT = "profile_fragment";
    public static final String REPORT_FRAGMENT = "report_fragment";
    public static final String IMAGE_FRAGMENT = "image_fragment";
    public static final String SHARE_FRAGMENT = "share_fragment";
    public static final String COMMENTS_FRAGMENT = "comments_fragment";
    public static final String ADD_NEW_IDEA_FRAGMENT = "add_new_idea_fragment";
    
    /**
     * Argument keys of the Bundle given to SnapViewFragment in openSnapViewFragment.
     */
    public static final String POSITION = "position";
    public static final String SNAPS_LIST = "snaps_list";
    
    /**
     * Millisecond timings of the award bubble: it grows and fades in over 1000, holds for 750,
     * then shrinks and fades out over 750, about 2500 ms in all.
     */
    private static final int AWARD_BUBBLE_ANIMATION_IN_DURATION = 1000;
    private static final int AWARD_BUBBLE_ANIMATION_OUT_DURATION = 750;
    private static final int AWARD_BUBBLE_ANIMATION_STAY_DURATION = 750;
    
	/**
	 * Set from the media activity's result and read in onResume, where the snap-posting award is
	 * granted and the field is cleared.
	 */
	public String mMissionIdForSnapPostingAward = null;
    
    /**
     * Compared case-insensitively with the IS_ME entry of the request extra data; onCreate passes
     * it for the user's own profile.
     */
    private static final String TRUE = "true";
    public volatile boolean mIsBackPressed = false;
    
	/**
	 * Right-side drawer built in initializeRightDrawer; onBackPressed closes it before handling
	 * anything else.
	 */
	public SlidingMenu menu;
	
	
	/**
	 * Built in setAnimations at the first pre-draw: slideOutAnim drives the tabs container's
	 * yFraction to 1, and slideInAnim drives it back to the measured tabsYFraction.
	 */
	private ObjectAnimator slideOutAnim;
	private ObjectAnimator slideInAnim;
	
	/**
	 * Scale and alpha animators for the award bubble, created in setAwardBubbleAnimation and
	 * grouped into the in and out sets below.
	 */
	private ObjectAnimator mAwardBubbleAnimXIn;
	private ObjectAnimator mAwardBubbleAnimXOut;
	private ObjectAnimator mAwardBubbleAnimYIn;
	private ObjectAnimator mAwardBubbleAnimYOut;
	private ObjectAnimator mAwardBubbleAnimFadeIn;
	private ObjectAnimator mAwardBubbleAnimFadeOut;
	
	/**
	 * The in set's end listener starts the out set after the stay delay, so only the in set has to
	 * be started by callers.
	 */
	private AnimatorSet mAwardInAnimationSet;
	private AnimatorSet mAwardOutAnimationSet;

	
	/**
	 * The tabs container's yFraction when it is first drawn; it is the resting position
	 * slideInAnim returns to.
	 */
	private float tabsYFraction;
	
	
	private TextView mAwardBubbleView;
	
	/**
	 * Exposes a yFraction property; ObjectAnimator animates it by name, using the container's
	 * getter and setter for it.
	 */
	private SlidingFrameLayout tabsContainer;
	
	/**
	 * Assigned in initializeTabsFragmentView and set back to null in onDestroy, which is why each
	 * use checks it for null first.
	 */
	public TabsFragment mTabsFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_main);
		
		// The bubble view has to be found before setAwardBubbleAnimation, because every bubble
		// animator targets it.
		mAwardBubbleView = (TextView) findViewById(R.id.points_earned_bubble);
		setAwardBubbleAnimation();
		
		tabsContainer =  (SlidingFrameLayout )findViewById(R.id.tabs_container);
		
		// Runs once, just before the first draw, when the container's yFraction reflects its
		// laid-out position; the listener removes itself so later frames don't rebuild the
		// animators, and returning true lets that frame draw.
		tabsContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			 {
			
			        tabsContainer.getViewTreeObserver().removeOnPreDrawListener(this);
			        
			        tabsYFraction = tabsContainer.getYFraction();
			        setAnimations();
			        return true;
			    }
		} );
		
		// set this activity as the current activity
		sCurrActivity = this;
		initializeRightDrawer();
		initializeFirstFragmentView();
		initializeTabsFragmentView();
	
		
		
		// A stored user starts a request for their own profile: null userId with isMe "true",
		// which sends the response to the own-profile branch of onRequestFinished.
		User user = mSharedPreferencesConfig.getUserData();
		setUserData(user);
		if(user != null)
		{
			performGetProfileRequest(user.getApiKey(), null, TRUE);
		}
		
		// The first-run flag is cleared before the check, so the Play Services dialog is offered
		// on the first launch only.
		if(mSharedPreferencesConfig.getIsAppFirstRun())
		{
			// Save in shared preferences that the APP is not anymore on first run
			mSharedPreferencesConfig.setIsAppFirstRun(false);
			// check if the device supports google play services and if not so and the APP is first run
			// display a First Run Dialog
			checkGooglePlayServices();
		}
		
		//  check if the tutorial 1 was not shown.
		if(!mSharedPreferencesConfig.getTutorialPartOneCompleted())
		{
			// The tutorial result comes back under REQUEST_CODE_TUTORIAL_ACTIVITY; RESULT_OK
			// switches the main fragment to the selfies mission.
			runTutorial(TutorialFragment.TutorialMode.Welcome);
		}
	}
	
	 
	 
	    @Override
	    protected void onResume() 
	    {
	        super.onResume();
	        
	        // set this activity as the current activity
			sCurrActivity = this;
	        
	        // When returning from the media activity, onActivityResult has already stored the
	        // mission id, so the award is granted here once; an exception is only logged, and the
	        // id is cleared in either case so it is never granted twice.
	        if(!TextUtils.isEmpty(mMissionIdForSnapPostingAward))
			{
				try
				{
					Utils.pointsEarnedWithEvent(MainFragmentActivity.this, GlobalEnum.PointsAwardedEvent.SnapPosting, mMissionIdForSnapPostingAward);
				} catch (Exception e) {
					CADMLog.e(LOG_TAG, e.getMessage());
				}
			}

	        mMissionIdForSnapPostingAward = null;
	    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first so each call rebuilds the menu; returning false hides it altogether.
		menu.clear();
		
		/**
		 * Don't display xml options menu if current fragment is not main fragment
		 */
		if(mTabsFragment != null 
			&& 
			mTabsFragment.getCurrentSelectedTab() != null 
			&&
			mTabsFragment.getCurrentSelectedTab() != TabsFragment.TabName.MISSIONS)
		{
			return false;
		}
		
		/**
		 *  Verify that snapview fragment or options fragment is not open and don't
		 *  display menu if it is.
		 *  Once options fragment closed the menu will be set again with the main content
		 */
		Fragment frg = getSupportFragmentManager().findFragmentByTag(SNAP_VIEW_FRAGMENT);
		if(frg!=null && frg.isVisible())
		{
			return false;
		}
		
		frg = getSupportFragmentManager().findFragmentByTag(OPTIONS_FRAGMENT_TAG);
		if(frg!=null && frg.isVisible())
		{
			return false;
		}
		
		// Stays empty if the package lookup fails, and is inserted into the disabled version
		// item's title.
		String app_ver = "";
		try {
		    app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    CADMLog.v(LOG_TAG, e.getMessage());
		}
		
		// Both menu resources must contain select_page_and_version, since findItem's result is
		// used below without a null check.
		if(mSharedPreferencesConfig.getIsUserLogged())
		{
			getMenuInflater().inflate(R.menu.main_logged, menu);
		}
		else
		{
			getMenuInflater().inflate(R.menu.main_anonymous, menu);
		}
		menu.findItem(R.id.select_page_and_version).setTitle(getResources().getString(R.string.select_page_and_version,app_ver));
		menu.findItem(R.id.select_page_and_version).setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Logout, login and invite are handled here; any other item id opens an options page built
		// from that id, and the item always counts as handled.
		if(item.getItemId() == R.id.action_logout)
		{
			performLogout();
		}
		else if (item.getItemId() == R.id.action_login)
		{			
			performLogin(false,false);
		}
		else if (item.getItemId() == R.id.action_invite)
		{			
			sendInvitationByMail();
		}
		else
		{
			addOptionsPageFragment(item.getItemId());	
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Any exception while reading the result, for example a null data intent, is logged;
	    // super.onActivityResult sits outside the try so it runs in every case.
	    try
	    {
	    	switch (requestCode)
	    	{
		    	case REQUEST_CODE_LOGIN_FRAGMENT_ACTIVITY_RESULT:
		    		if(resultCode == Activity.RESULT_OK)
		    		{
			    		// After a successful login the profile arrives in the result extras; it is
			    		// stored, the logged-in state is broadcast locally, and the Me tab becomes
			    		// clickable.
			    		GetProfileResponse profileResponse = (GetProfileResponse) data.getSerializableExtra("key_result_extra_profile_response");
		        		setProfileResponse(profileResponse);
		        		
		        		Intent intent = new Intent("broadcase_user_login_state_changed");
			    		intent.putExtra("broadcase_user_login_state_changed_extra_is_logged", true);
			    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		        		
		        		if(mTabsFragment != null)
		        		{
		        			mTabsFragment.setAllowMeTabClick(true);
		        		}
		    		}
		    		break;
		    	case REQUEST_CODE_MEDIA_FRAGMENT_ACTIVITY_RESULT:
		    		if(resultCode == Activity.RESULT_OK)
		    		{
		        		// Only stored here; onResume grants the award after this activity comes
		        		// back to the front.
		        		mMissionIdForSnapPostingAward = data.getStringExtra("key_result_extra_mission_id");
		    		}
		    		break;
		    	case REQUEST_CODE_TUTORIAL_ACTIVITY:
		    		if(resultCode == Activity.RESULT_OK)
		    		{
		        		// Switch the main fragment to the selfies mission
		    			MainFragment frg = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
		    			if(frg != null)
		    			{
		    				frg.changeToSelfiesMission();
		    			}
		    		}
		    		
					break;
				default:
					break;
	    	}
	    }
	    catch(Exception excep)
	    {
	    	CADMLog.e(LOG_TAG, excep.getMessage());
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	    
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is handled in a fixed order: close the drawer, then pop a visible child of New
		// Ideas, Me, snap view or Leaders, and only then fall back to default handling; each
		// branch that pops returns without calling super.
		if (menu.isMenuShowing())
		{
			menu.toggle();
		}
		else
		{
			
			// Check if NewIdea Fragment is visible
			Fragment newideasFragment = getSupportFragmentManager().findFragmentByTag(NEW_IDEAS_FRAGMENT_TAG);
			if(newideasFragment!=null && newideasFragment.isVisible())
			{
				Fragment reportFragmet = newideasFragment.getChildFragmentManager().findFragmentByTag(REPORT_FRAGMENT);
				Fragment profileFragmet = newideasFragment.getChildFragmentManager().findFragmentByTag(PROFILE_FRAGMENT);
				Fragment addNewIdeaFragment = newideasFragment.getChildFragmentManager().findFragmentByTag(ADD_NEW_IDEA_FRAGMENT);
				
				// && binds tighter than ||, so each pair reads as "exists and is visible"; one
				// visible child is enough to pop the child back stack.
				if (profileFragmet != null && profileFragmet.isVisible() || reportFragmet != null && reportFragmet.isVisible() ||
						addNewIdeaFragment !=null && addNewIdeaFragment.isVisible())
				{
					// This branch and the snap-view exit are the only back paths that slide the
					// tab bar back in.
					startSlideInAnimation();
					newideasFragment.getChildFragmentManager().popBackStack();
					return;
				}
			}
			
			// Check if Me Tab Fragment is visible
			Fragment meTabFragment = getSupportFragmentManager().findFragmentByTag(ME_TAB_FRAGMENT);
			if(meTabFragment!=null && meTabFragment.isVisible())
			{
				Fragment profileFragmet = meTabFragment.getChildFragmentManager().findFragmentByTag(PROFILE_FRAGMENT);
				if (profileFragmet != null && profileFragmet.isVisible())
				{
					meTabFragment.getChildFragmentManager().popBackStack();
					return;
				}
			}
			
			Fragment snapViewFragment = getSupportFragmentManager().findFragmentByTag(SNAP_VIEW_FRAGMENT);
			Fragment leadersFragment = getSupportFragmentManager().findFragmentByTag(LEADERS_TAB_FRAGMENT);
			if (snapViewFragment != null && snapViewFragment.isVisible()) 
			{
				// A report page opened over the snap view is popped before anything else in it.
				Fragment reportFragmnet = snapViewFragment.getChildFragmentManager().findFragmentByTag(REPORT_FRAGMENT);
				if (reportFragmnet != null && reportFragmnet.isVisible()) {
					
					
					
					snapViewFragment.getChildFragmentManager().popBackStack();

				} else {
					
					Fragment profileFragmet = snapViewFragment.getChildFragmentManager().findFragmentByTag(PROFILE_FRAGMENT);
					Fragment imageFragmet = snapViewFragment.getChildFragmentManager().findFragmentByTag(IMAGE_FRAGMENT);
					Fragment shareFragmet = snapViewFragment.getChildFragmentManager().findFragmentByTag(SHARE_FRAGMENT);
					Fragment commentsFragmet = snapViewFragment.getChildFragmentManager().findFragmentByTag(COMMENTS_FRAGMENT);
					
					
					
					if(profileFragmet != null && profileFragmet.isVisible() || 
						imageFragmet != null && imageFragmet.isVisible() ||
						shareFragmet != null && shareFragmet.isVisible() ||
						commentsFragmet != null && commentsFragmet.isVisible())
					{
						// A report page opened inside the comments page is popped from the
						// comments fragment's own child stack; otherwise the snap view's child
						// stack is popped, closing the comments page itself.
						if (commentsFragmet != null && commentsFragmet.isVisible())
						{
							Fragment reportFragmnetComments =  commentsFragmet.getChildFragmentManager().findFragmentByTag(REPORT_FRAGMENT);
							if (reportFragmnetComments != null && reportFragmnetComments.isVisible()) 
							{
								commentsFragmet.getChildFragmentManager().popBackStack();
								return;
							}
						}
						
						snapViewFragment.getChildFragmentManager().popBackStack();
					}
					else
					{
						// With no child page open, the snap view closes: the tabs slide back in
						// and default handling pops the back-stack entry that openSnapViewFragment
						// added.
						slideInAnim.start();
						
						super.onBackPressed();
					}
				}
			}
			else
			{
				if (leadersFragment != null && leadersFragment.isVisible())
				{
					Fragment profileFragmet = leadersFragment.getChildFragmentManager().findFragmentByTag(PROFILE_FRAGMENT);
					if (profileFragmet != null && profileFragmet.isVisible())
					{
						leadersFragment.getChildFragmentManager().popBackStack();
						return;
					}
				}
				
				// Set only when the default back handling leaves this screen; popping a page or a
				// dialog off the back stack leaves it unchanged.
				super.onBackPressed();
				mIsBackPressed = isFinishing();
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static current-activity reference keeps it from pointing at a destroyed
		// activity.
		super.onDestroy();

		mTabsFragment = null;
		sCurrActivity = null;
	}
	
	private void initializeFirstFragmentView()
	{	
		// Open as default missions tab fragment
		onTabItemMissionsClicked();
	}
	
	/**
	 * Replaces the main container and goes on the back stack, with the same enter and exit
	 * animations for pop; popOptionsFragment removes it again when a tab is chosen.
	 */
	private void addOptionsPageFragment(int optionsItemId)
	{
		Fragment optionsPageFragment = OptionsPageFragment.newInstance(optionsItemId);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations( R.anim.options_page_fragment_enter, R.anim.options_page_fragment_exit,
								R.anim.options_page_fragment_enter, R.anim.options_page_fragment_exit);
		ft.addToBackStack(null);
		ft.replace(R.id.main_container, optionsPageFragment, OPTIONS_FRAGMENT_TAG).commit();
	}
	
	private void initializeRightDrawer()
	{
	    // TOUCHMODE_NONE keeps swipes on the content from opening the drawer; the messages
	    // fragment fills its frame, and onClose marks those messages read when it closes.
	    menu = new SlidingMenu(this);
	    menu.setMode(SlidingMenu.RIGHT);
	    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	    menu.setShadowWidthRes(R.dimen.shadow_width);
	    menu.setShadowDrawable(R.drawable.shadowright);
	    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    menu.setFadeDegree(0.35f);
	    menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
	    menu.setMenu(R.layout.menu_frame);
	    menu.setOnCloseListener(this);
	    getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new MyMessagesFragment(), MyMessagesFragment.TAG)
				.commit();
	  
	}

	
	private void initializeTabsFragmentView()
	{	
		// This activity becomes the click listener before the tabs fragment is added; it is added
		// rather than replaced into tabs_container.
		mTabsFragment = TabsFragment.newInstance(UIConfig.FRAGMENT_TABS);
		mTabsFragment.setOnTabItemClickListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.tabs_container, mTabsFragment).commit();
	}
	
	/**
	 * Start the tutorial activity
	 * @param startMode
	 */
	public void runTutorial(TutorialFragment.TutorialMode startMode)
	{
		try
		{
			Intent tutorialActivity = new Intent(getApplicationContext(), TutorialActivity.class);
			// The mode is sent as its ordinal, so the tutorial side has to read it back with the
			// same enum order.
			tutorialActivity.putExtra("extra_key_tutorial_mode", startMode.ordinal());
			startActivityForResult(tutorialActivity, REQUEST_CODE_TUTORIAL_ACTIVITY);
		}
		catch(Exception excep)
		{
			CADMLog.e(LOG_TAG, excep.getMessage());
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
	 */
	private void checkGooglePlayServices()
	 {
		 try
		 {
        	// Only SERVICE_MISSING gets a dialog; any other non-success result is ignored.
        	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
           
	        if (resultCode != ConnectionResult.SUCCESS) 
	        {
	            if (resultCode == ConnectionResult.SERVICE_MISSING) 
	            {
	            	// The dialog's positive button sends this resolution intent; a cancelled
	            	// intent is ignored.
	            	final PendingIntent intent =  GooglePlayServicesUtil.getErrorPendingIntent(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
	            	Dialog dialog =  new AlertDialog.Builder(this)
														 .setTitle(getResources().getString(R.string.get_google_play_services_dialog_title))
														 .setMessage(getResources().getString(R.string.get_google_play_services_dialog_message))
														 .setPositiveButton(getResources().getString(R.string.get_google_play_services_dialog_button), new DialogInterface.OnClickListener()
			               																		{
			            																		   @Override
			            																		   public void onClick(DialogInterface dialog, int which)
			            																		   {
			            																			   try
			            																			   {
																									intent.send();
																								} 
			            																			   catch (PendingIntent.CanceledException e) 
																								{
			            																				   // do nothing
																								}
			            																		   }
			            																		})
														.create(); 
	            	// Any earlier dialog with the shared tag is removed in the same transaction,
	            	// so only one exists; show commits ft, including the back-stack entry.
	            	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    			Fragment prev = getSupportFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
	    			if (prev != null) 
	    			{
	    				ft.remove(prev);
	    			}
	    			ft.addToBackStack(null);
	    			     		    
	    			
	    			GeneralDialogHostDialogFragment fragment = new GeneralDialogHostDialogFragment();
	    			fragment.setDialog(dialog);
	    			fragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
	            }
	        }
		 }
		 catch(Exception excep)
		 {
			 CADMLog.e(LOG_TAG, excep.getMessage());
		 }
	 }
	
	private void startMediaFragmentActivity() 
	{
		// Both image caches are emptied before the media activity starts; its result returns under
		// REQUEST_CODE_MEDIA_FRAGMENT_ACTIVITY_RESULT.
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		Intent mediaFragmentActivity = new Intent(this,MediaFragmentActivity.class);
		startActivityForResult(mediaFragmentActivity,REQUEST_CODE_MEDIA_FRAGMENT_ACTIVITY_RESULT);
	}
	
	
    private void performLogout()
    {
    	// Only the positive button logs out, in order: stored user data, user and profile cleared,
    	// Facebook flag reset, logged-out broadcast, Me tab disabled, then GigyaManager.logout;
    	// the negative button just dismisses.
    	Dialog dialog =  new AlertDialog.Builder(this)
				 .setTitle(getResources().getString(R.string.logout_title))
				 .setMessage(getResources().getString(R.string.logout_confirm_message))
				 .setPositiveButton(getResources().getString(R.string.logout_ok), new DialogInterface.OnClickListener()
																						{
																							@Override
																							public void onClick(DialogInterface dialog, int which)
																							{
																								mSharedPreferencesConfig.removeUserData();
																								setUserData(null);
																								if(GigyaManager.isFBConnected())
											                                            		{
																									GigyaManager.setIsFBConnected(false);
											                                            		}
																								setProfileResponse(null);
																								
																								Intent intent = new Intent("broadcase_user_login_state_changed");
																								intent.putExtra("broadcase_user_login_state_changed_extra_is_logged", false);
													    										LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
													    										
													    										if(mTabsFragment != null)
																				        		{
																																mTabsFragment.setAllowMeTabClick(false);
																				        		}
													    										
													    										GigyaManager.logout();
																								
																							}
																						})
				  .setNegativeButton(getResources().getString(R.string.logout_cancel), null)										
				 .create();
    	
    	
    	// Same hosting pattern as the Play Services dialog: remove any dialog with the shared tag,
    	// add a back-stack entry, then show.
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
		if (prev != null) 
		{
			ft.remove(prev);
		}
		ft.addToBackStack(null);
    	GeneralDialogHostDialogFragment fragment = new GeneralDialogHostDialogFragment();
		fragment.setDialog(dialog);
		fragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
    }
    
    private void performLogin(boolean startFromSignup,boolean startFromFacebook)
    {
	    // The two flags choose where the login flow starts; overridePendingTransition must follow
	    // startActivityForResult to apply to this transition.
	    Intent loginActivity = new Intent(this, LoginFragmentActivity.class);
	    loginActivity.putExtra("key_extra_start_from_sign_up",startFromSignup);
	    loginActivity.putExtra("key_extra_start_from_facebook",startFromFacebook);
	    startActivityForResult(loginActivity ,REQUEST_CODE_LOGIN_FRAGMENT_ACTIVITY_RESULT);
	    overridePendingTransition(R.anim.login_enter, R.anim.login_exit);
    }

	
	@Override
	public final void onClose() 
	{
		// Closing the drawer marks its messages read and resets the main fragment's notification
		// badge to 0; either step is skipped if that fragment isn't present.
		MyMessagesFragment frg = (MyMessagesFragment)getSupportFragmentManager().findFragmentByTag(MyMessagesFragment.TAG);
		if(frg != null)
		{
			frg.markAllRead();
		}
		

		MainFragment frgMain = (MainFragment)getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
		if(frgMain != null)
		{
			frgMain.setNewNotificationsBadgeCount(0);
		}
	}

	/****************************************************
	 * 
	 * 			OnLoginChooserClickedListener
	 * 
	 *****************************************************/
	
	@Override
	public void onLoginChooserClicked(int id)
	{
		// Facebook calls performLogin(false, true), login calls (false, false) and create-new
		// calls (true, false); unknown ids do nothing.
		switch (id)
		{
			case R.id.login_chooser_facebook:
				performLogin(false,true); 
				break;
			case R.id.login_chooser_login:
				performLogin(false,false);
				break;
			case R.id.login_chooser_create_new:
				performLogin(true,false);	
				break;
	
			default:
				break;
		}		
	}
	
	/****************************************************
	 * 
	 * 			OnTabItemClickListener
	 * 
	 *****************************************************/
	
	@Override
	public void onTabItemMissionsClicked() 
	{	
		// Pop options fragment from backstark if it is open
		popOptionsFragment();
		// Replaced without a back-stack entry, so switching tabs never adds back steps; each tab
		// handler first pops a visible options page.
		Fragment newFragment = MainFragment.newInstance(UIConfig.FRAGMENT_MAIN);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_container, newFragment, MainFragment.TAG).commit();

	}

	@Override
	public void onTabItemNewIdeasClicked()
	{
		// Pop options fragment from backstark if it is open
		popOptionsFragment();

		Fragment frg = NewIdeasFragment.newInstance();

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_container, frg,NEW_IDEAS_FRAGMENT_TAG)
				.commit();
	}

	@Override
	public void onTabItemSnapItClicked() 
	{
		// Pop options fragment from backstark if it is open
		popOptionsFragment();
		// Changes no fragment; it only starts the media activity, whose result feeds the
		// snap-posting award.
		startMediaFragmentActivity();
	}

	@Override
	public void onTabItemLeadersClicked()
	{
		// Pop options fragment from backstark if it is open
		popOptionsFragment();
		
		LeadersTabMainFragment leadersTabMainFragment = LeadersTabMainFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, leadersTabMainFragment, LEADERS_TAB_FRAGMENT).commit();
	}

	@Override
	public void onTabItemMeClicked(int tabToDisplay,MeTabMyFriendsFragment.SocialFriends socialFriendsToDisplay) 
	{
		// Pop options fragment from backstark if it is open
		popOptionsFragment();
		
		// The Me tab needs both the logged-in flag and a non-null profile; otherwise the login
		// chooser opens and the main container is left as it was.
		if(mSharedPreferencesConfig.getIsUserLogged() && getProfileResponse() != null)
		{
			MeTabMainFragment meTabMainFragment = MeTabMainFragment.newInstance(null,tabToDisplay,socialFriendsToDisplay.ordinal());
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, meTabMainFragment, ME_TAB_FRAGMENT).commit();
		}
		else
		{
			displayLoginChooserDialog();
		}
	}

	/****************************************************
	 * 
	 * 				RequestListener
	 * 
	 *****************************************************/
	
	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData,int requestType, T object) 
	{
		switch (requestType) 
		{
			case WSConfig.REQUEST_TYPE_GET_PROFILE:
			{
				try
				{
					// Any exception here, such as a failed cast of the response or of the IS_ME
					// entry, is caught and logged, and the response is dropped.
					GetProfileResponse mProfileResponse = (GetProfileResponse) object;
					// isMe "true" (any case) means the user's own profile: it is stored and the Me
					// tab enabled, with no broadcast and no fragment change.
					if(((String)(extraData.get(IS_ME))).equalsIgnoreCase(TRUE))
					{
						setProfileResponse(mProfileResponse);
						if(mTabsFragment != null)
	        			{
							mTabsFragment.setAllowMeTabClick(true);
	        			}
					}
					else
					{
						// For another user's profile, success is broadcast, then a profile overlay
						// is placed over full_screen_container with a back-stack entry while the
						// tabs slide out.
						Intent intent = new Intent("broadcase_profile_request_finished");
						intent.putExtra("broadcase_profile_request_finished_extra_has_succeeded", true);
			    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			    		
						MeTabMainFragment meTabMainFragment = MeTabMainFragment.newInstance(mProfileResponse,0,MeTabMyFriendsFragment.SocialFriends.facebook.ordinal());
					    getSupportFragmentManager().beginTransaction().setCustomAnimations(
					    		  R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit,
					    		  R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit).addToBackStack(null).replace(R.id.full_screen_container, meTabMainFragment, PROFILE_FRAGMENT).commit();
					    
					    slideOutAnim.start();
					}
				}
				catch(Exception excep)
				{
					CADMLog.e(LOG_TAG, excep.getMessage());
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object,
			String message)
	{
		// Failures don't check IS_ME, so own and other profile requests both send the same failure
		// broadcast; the other two error callbacks below do the same.
		switch (requestType) 
		{
			case WSConfig.REQUEST_TYPE_GET_PROFILE:
			{
				// Notify the Profile fragment view that the request has been finished
				Intent intent = new Intent("broadcase_profile_request_finished");
				intent.putExtra("broadcase_profile_request_finished_extra_has_succeeded", false);
	    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				break;
			}
			default:
			{
				break;
			}
		}
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType, T object,
			String message) 
	{
		switch (requestType) 
		{
			case WSConfig.REQUEST_TYPE_GET_PROFILE:
			{
				// Notify the Profile fragment view that the request has been finished
				Intent intent = new Intent("broadcase_profile_request_finished");
				intent.putExtra("broadcase_profile_request_finished_extra_has_succeeded", false);
	    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	@Override
	public void onRequestConnectionError(int requestType, String message) 
	{
		switch (requestType) 
		{
			case WSConfig.REQUEST_TYPE_GET_PROFILE:
			{
				// Notify the Profile fragment view that the request has been finished
				Intent intent = new Intent("broadcase_profile_request_finished");
				intent.putExtra("broadcase_profile_request_finished_extra_has_succeeded", false);
	    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	
	/**
	 * Display the login or sign up option dialog
	 */
	public void displayLoginChooserDialog()
	{
		try
		{
			// Any open chooser is removed and the new one is shown in the same transaction; this
			// activity is set as its listener, so a choice reaches onLoginChooserClicked.
			final String loginChooserDialogTag = "loginChooserDialogTag";
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(loginChooserDialogTag);
			if (prev != null) 
			{
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			
			LoginChooserDialogFragment loginChooserFragment = LoginChooserDialogFragment.newInstance();
			loginChooserFragment.setOnLoginChooserClickedListener(this);
			loginChooserFragment.show(ft, loginChooserDialogTag);
		}
		catch(Exception excep)
		{
			CADMLog.e(LOG_TAG, excep.getMessage());
		}
	}
	
	public void openInviteDialogFragment(int from)
	{
		try
		{
			final String InviteDialogTag = "InviteDialogTag";
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(InviteDialogTag);
			if (prev != null) 
			{
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			// The from value is passed to the dialog unchanged; the previous invite dialog with
			// the same tag is removed first.
			InviteFriendsDialogFragment inviteFriendsDialogFragment = InviteFriendsDialogFragment.newInstance(from);
			inviteFriendsDialogFragment.show(ft, InviteDialogTag);
		}
		catch(Exception excep)
		{
			CADMLog.e(LOG_TAG, excep.getMessage());
		}
	}
	
	/**
	 * Perform requets to the server that will fill up the user data
	 * @param apiKey
	 * @param userId
	 * @param isMe
	 */
	public void performGetProfileRequest(String apiKey, String userId, String isMe) 
	{
		Request request = null;

		RequestManager requestManager = mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();

		// Only the api key and user id go into the request; onCreate passes a null userId for the
		// user's own profile.
		request = RequestFactory.buildGetProfileRequest(apiKey, userId, null, null, null, null);
		
		Map<String, String> extraData = new HashMap<String, String>();
		extraData.put(IS_ME, isMe);
		extraData.put(API_KEY, apiKey);
		
		// The raw Map cast lets the String map go where a Map<String, Object> is expected;
		// onRequestFinished casts the IS_ME value back to String.
		requestManager.performRequest((Map) extraData, request, queue, this);
	}
	

	
	public void openSnapViewFragment(int position, List<Snap> snaps)
	{
		Fragment newFragment = new SnapViewFragment();
		Bundle data = new Bundle();
		data.putInt(POSITION, position);
		// snaps must be a Serializable List implementation, such as ArrayList, or this cast
		// throws.
		data.putSerializable(SNAPS_LIST, (Serializable) snaps);
		newFragment.setArguments(data);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added rather than replaced, so the main content stays underneath; back handling later
		// pops this entry and slides the tabs back in.
		ft.setCustomAnimations(
		    		  R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit,
		    		  R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit).addToBackStack(null).add(R.id.full_screen_container, newFragment, SNAP_VIEW_FRAGMENT).commit();
	
		slideOutAnim.start();
	}

	private void setAwardBubbleAnimation()
	{
		// Scale show and hide animations
		mAwardBubbleAnimXIn = ObjectAnimator.ofFloat(mAwardBubbleView, "scaleX", 0f, 1f);
		mAwardBubbleAnimXIn.setDuration(AWARD_BUBBLE_ANIMATION_IN_DURATION);
		mAwardBubbleAnimXOut = ObjectAnimator.ofFloat(mAwardBubbleView, "scaleX", 1f, 0f);
		mAwardBubbleAnimXOut.setDuration(AWARD_BUBBLE_ANIMATION_OUT_DURATION);
		mAwardBubbleAnimYIn = ObjectAnimator.ofFloat(mAwardBubbleView, "scaleY", 0f, 1f);
		mAwardBubbleAnimYIn.setDuration(AWARD_BUBBLE_ANIMATION_IN_DURATION);
		mAwardBubbleAnimYOut = ObjectAnimator.ofFloat(mAwardBubbleView, "scaleY", 1f, 0f);
		mAwardBubbleAnimYOut.setDuration(AWARD_BUBBLE_ANIMATION_OUT_DURATION);
		
		// Alpha show and hide animations
		mAwardBubbleAnimFadeIn = ObjectAnimator.ofFloat(mAwardBubbleView, "alpha", 0f, 1f);
		mAwardBubbleAnimFadeIn.setDuration(AWARD_BUBBLE_ANIMATION_IN_DURATION);
		mAwardBubbleAnimFadeOut = ObjectAnimator.ofFloat(mAwardBubbleView, "alpha", 1f, 0f);
		mAwardBubbleAnimFadeOut.setDuration(AWARD_BUBBLE_ANIMATION_OUT_DURATION);
		
		mAwardInAnimationSet = new AnimatorSet();
		mAwardOutAnimationSet = new AnimatorSet();
		mAwardInAnimationSet.play(mAwardBubbleAnimXIn).with(mAwardBubbleAnimYIn).with(mAwardBubbleAnimFadeIn);
		mAwardOutAnimationSet.play(mAwardBubbleAnimXOut).with(mAwardBubbleAnimYOut).with(mAwardBubbleAnimFadeOut);
		
		mAwardInAnimationSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Delay for AWARD_BUBBLE_ANIMATION_STAY_DURATION and then start hide animation
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mAwardOutAnimationSet.start();
					}
				}, AWARD_BUBBLE_ANIMATION_STAY_DURATION);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		mAwardOutAnimationSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Clearing the text after the out animation leaves the bubble empty until
				// startAwardBubbleAnimation sets the next value.
				mAwardBubbleView.setText(null);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	/**
	 * Open user profile fragment.
	 * 
	 * @param getProfileResponse
	 * @param tabToDisplay
	 */
	public void openUserProfileFragment(GetProfileResponse getProfileResponse, int tabToDisplay)
	{
		Fragment frg = MeTabMainFragment.newInstance(getProfileResponse,tabToDisplay,MeTabMyFriendsFragment.SocialFriends.facebook.ordinal());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment sits in full_screen_container, such as an open snap
		// view; popping this back-stack entry brings it back.
		ft.setCustomAnimations(
	    		  R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit,
	    		  R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
	    .addToBackStack(null)
	    .replace(R.id.full_screen_container, frg, PROFILE_FRAGMENT).commit();
		
		slideOutAnim.start();
	
	}
	
	
	
	/*
	 * Instantiate the animations.
	 */
	private void setAnimations()
	{
		// Single-value ofFloat animates from the current value, so with a starting fraction of 0
		// slide-out goes 0 to 1 over 500 ms, accelerating, and slide-in goes 1 back to 0,
		// decelerating.
		slideOutAnim = ObjectAnimator.ofFloat(tabsContainer, "yFraction", 1);
		slideOutAnim.setDuration(500).setInterpolator(new AccelerateInterpolator());
		slideInAnim = ObjectAnimator.ofFloat(tabsContainer, "yFraction", tabsYFraction);
		slideInAnim.setDuration(500).setInterpolator(new DecelerateInterpolator());
	
	}
	

	
	/**
	 * Public so fragments can move the tab bar; both methods need setAnimations to have run at the
	 * first pre-draw, since the animators are null before that.
	 */
	public void startSlideInAnimation()
	{
		slideInAnim.start();
	}
	
	public void startSlideOutAnimation()
	{
		slideOutAnim.start();
	}
	
	public void startAwardBubbleAnimation(String value)
	{
		// The text is set before the in set starts, and the out set's end listener clears it;
		// without a bubble view or animator set nothing happens.
		if (mAwardBubbleView != null && mAwardInAnimationSet != null)
		{
			mAwardBubbleView.setText(value);
			mAwardInAnimationSet.start();
		}
	}
	
	/**
	 * Check if options fragment is currently open and 
	 * pop the fragment if it is not null
	 */
	private void popOptionsFragment()
	{
		Fragment optionsPageFragment = getSupportFragmentManager().findFragmentByTag(OPTIONS_FRAGMENT_TAG);
		if(optionsPageFragment != null && optionsPageFragment.isVisible())
		{
			// Pops only while the options page is visible; popBackStack is queued, so it takes
			// effect before the caller's later replace commits.
			getSupportFragmentManager().popBackStack();						
		}
	}

	/**
	 * Open a mail composer with the invitation subject and a body ending with the app package name
	 */
	private void sendInvitationByMail()
	{
		try
		{
		    // ACTION_VIEW with a mailto URI opens a mail composer; subject and body, with the
		    // package name at the end of the body, are placed straight into the query, and a
		    // missing handler's exception is caught and logged.
		    Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		    String subject = getResources().getString(R.string.invite_by_mail_subject);
		    String body = getResources().getString(R.string.invite_by_mail_body);
		    body+=getPackageName();
		    Uri data = Uri.parse("mailto:?subject=" + subject + "&body=" + body);
		    emailIntent.setData(data);
		    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(emailIntent);	
		}
		catch(Exception excep)
		{
			CADMLog.e(LOG_TAG, excep.getMessage());
		}
		
	}
}
