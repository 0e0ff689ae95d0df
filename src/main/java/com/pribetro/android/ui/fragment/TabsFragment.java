/*
 * Bottom tab bar with four selectable tabs and a separate snap button. Each press is reported to
 * an OnTabItemClickListener, which the host must set before the first click. onCreateView inflates
 * the layout, finds and wires the views, selects the missions tab and starts a pulsing alpha
 * animation on the snap overlay. onClick handles both taps and changeTabTo: it notifies the
 * listener, starts the pulse for missions or stops it for the other tabs, then, if that tab is
 * allowed, records it and makes it the only selected tab.
 */
package com.pribetro.android.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribetro.android.R;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TabsFragment extends Fragment implements View.OnClickListener{
	/**
	 * In tutorial mode a click on the tab that is already selected still fires its listener and
	 * pulse logic. Otherwise a repeat click skips straight to toggleTabs.
	 */
	private boolean mIsTutorialMode = false;
	private boolean mAllowMissionTabClick = true;
	private boolean mAllowIdeasTabClick = true;
	private boolean mAllowLeadersTabClick = true;
	/**
	 * Starts false, so the me tab notifies the listener and stops the pulse, but stays unselected
	 * until setAllowMeTabClick(true) is called.
	 */
	private boolean mAllowMeTabClick = false;
	
	/**
	 * Stores the type under the key fragmentType in the arguments bundle, which the framework
	 * keeps when it recreates the fragment.
	 */
	public static TabsFragment newInstance(int fragmentType){ 
		TabsFragment mainFragment = new TabsFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("fragmentType", fragmentType);
		mainFragment.setArguments(arguments);
		return mainFragment;
	} 

	public enum TabName {
		MISSIONS, NEW_IDEAS, LEADERS, ME
	};

	/**
	 * Null until the first allowed tab click, even though the missions view is shown selected from
	 * the start.
	 */
	private TabName mSelectedTab;
	
	private ImageView mImageViewMissions;
	private ImageView mImageViewNewIdeas;
	private ImageView mImageViewSnapIt;
	private ImageView mImageViewLeaders;
	private ImageView mImageViewMe;

	private ImageView mSnapItBgClicked;

	private OnTabItemClickListener onTabItemClickListener;

	private List<View> tabsList;

	private ObjectAnimator cameraBtnObjectAnimator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeFragmentArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = setFragmentView(inflater, container, savedInstanceState);
		initializeUserControls(fragmentView);
		return fragmentView;
	}

	public void onClick(View v) {
		if (v.equals(mImageViewMissions)) {
			// The listener and pulse run before the allow check, so a blocked tab is still
			// reported. The early return then skips selection and toggleTabs, which leaves the
			// previous tab highlighted.
			if (!v.isSelected() || mIsTutorialMode) {
				onTabItemClickListener.onTabItemMissionsClicked();
				startFlickerAnimation();
				if (!mAllowMissionTabClick)
					return;
				mSelectedTab = TabName.MISSIONS;
				v.setSelected(true);
			}
		} else if (v.equals(mImageViewNewIdeas)) {
			if (!v.isSelected() || mIsTutorialMode) {
				onTabItemClickListener.onTabItemNewIdeasClicked();
				cancelFlickerAnimation();
				if (!mAllowIdeasTabClick)
					return;
				mSelectedTab = TabName.NEW_IDEAS;
				v.setSelected(true);
			}
		} else if (v.equals(mImageViewSnapIt)) {
			// The snap button has no selected state. It only notifies the listener, and the check
			// below keeps it out of toggleTabs.
			onTabItemClickListener.onTabItemSnapItClicked();
		} else if (v.equals(mImageViewLeaders)) {
			if (!v.isSelected() || mIsTutorialMode) {
				onTabItemClickListener.onTabItemLeadersClicked();
				cancelFlickerAnimation();
				if (!mAllowLeadersTabClick)
					return;
				mSelectedTab = TabName.LEADERS;
				v.setSelected(true);
			}
		} else if (v.equals(mImageViewMe)) {
			if (!v.isSelected() || mIsTutorialMode) {
				// The me tab is always opened on page 0, with facebook as the default friends
				// page.
				onTabItemClickListener.onTabItemMeClicked(0, MeTabMyFriendsFragment.SocialFriends.facebook);
				cancelFlickerAnimation();
				if (!mAllowMeTabClick)
					return;
				mSelectedTab = TabName.ME;
				v.setSelected(true);
			}
		}

		if (!v.equals(mImageViewSnapIt)) {
			toggleTabs(v);
		}
	}

	public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
		this.onTabItemClickListener = onTabItemClickListener;
	}

	private void initializeFragmentArguments() {
	}

	private View setFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_tabs, container, false);
		return fragmentView;
	}

	@SuppressWarnings("unused")
	private void initializeUserControls(View fragmentView) {
		initializeViews(fragmentView);
		setViewsListeners();
		setViewsData();
		// The views must be found first because the animator targets mSnapItBgClicked. The
		// animator must exist before startFlickerAnimation, which uses it without a null check.
		initFlickerAnimations();
		startFlickerAnimation();
	}

	private void initializeViews(View fragmentView) {
		mImageViewMissions = (ImageView) fragmentView.findViewById(R.id.missions);
		mImageViewNewIdeas = (ImageView) fragmentView.findViewById(R.id.newIdeas);
		mImageViewSnapIt = (ImageView) fragmentView.findViewById(R.id.snapIt);
		mImageViewLeaders = (ImageView) fragmentView.findViewById(R.id.leaders);
		mImageViewMe = (ImageView) fragmentView.findViewById(R.id.me);
		mSnapItBgClicked = (ImageView) fragmentView.findViewById(R.id.snapItBgClicked);
	}

	private void setViewsListeners() {
		mImageViewMissions.setOnClickListener(this);
		mImageViewNewIdeas.setOnClickListener(this);
		mImageViewSnapIt.setOnClickListener(this);
		mImageViewLeaders.setOnClickListener(this);
		mImageViewMe.setOnClickListener(this);
		// Missions starts selected, in step with the pulse that initializeUserControls starts and
		// that onClick ties to the missions tab.
		mImageViewMissions.setSelected(true);

		// The snap button is left out of this list, so toggleTabs never changes its selection.
		tabsList = new ArrayList<View>();
		tabsList.add(mImageViewMissions);
		tabsList.add(mImageViewNewIdeas);
		tabsList.add(mImageViewLeaders);
		tabsList.add(mImageViewMe);
	}

	private void setViewsData() {
	}

	private void toggleTabs(View v) {
		// Example: for v = leaders, leaders stays or becomes selected, while missions, new ideas
		// and me are cleared.
		for (View iv : tabsList) {
			if (iv == v) {
				if (iv.isSelected() == false)
					iv.setSelected(true);
			} else
				iv.setSelected(false);
		}
	}

	/**
	 * Goes through onClick, so the same listener calls, allow flags and pulse changes apply as for
	 * a tap. Call it only after onCreateView has created the views.
	 */
	public void changeTabTo(TabName tabName) {
		switch (tabName) {
		case MISSIONS:
			this.onClick(mImageViewMissions);
			break;
		case NEW_IDEAS:
			this.onClick(mImageViewNewIdeas);
			break;
		case LEADERS:
			this.onClick(mImageViewLeaders);
			break;
		case ME:
			this.onClick(mImageViewMe);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// The endless pulse goes with the view it fades; onCreateView makes a new one.
		cameraBtnObjectAnimator.cancel();
		super.onDestroyView();
	}

	public void initFlickerAnimations() {
		// Fades the overlay from 0 to 1 over 1000 ms, then back, without end, so one full pulse
		// takes 2 seconds.
		cameraBtnObjectAnimator = ObjectAnimator.ofFloat(mSnapItBgClicked, "alpha", 0f, 1f).setDuration(1000);
		cameraBtnObjectAnimator.setRepeatMode(ValueAnimator.REVERSE);
		cameraBtnObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
	}

	public void cancelFlickerAnimation() {
		if (cameraBtnObjectAnimator.isRunning()) {
			// After end(), alpha is forced to 0 so the overlay is hidden whatever value ending
			// leaves. If the animator is not running, nothing changes.
			cameraBtnObjectAnimator.end();
			mSnapItBgClicked.setAlpha(0f);
		}
	}

	public void startFlickerAnimation() {
		cameraBtnObjectAnimator.start();
	}

	public void setAllowMissionTabClick(boolean allow){
		mAllowMissionTabClick = allow;
	}
	
	public void setAllowIdeasTabClick(boolean allow){
		mAllowIdeasTabClick = allow;
		// In tutorial mode, allowing the tab also switches to it at once, which fires its
		// listener. Disallowing only blocks later clicks.
		if (mIsTutorialMode && allow)
			changeTabTo(TabName.NEW_IDEAS);
	}
	
	public void setAllowLeadersTabClick(boolean allow){
		mAllowLeadersTabClick = allow;
	}
	
	public void setAllowMeTabClick(boolean allow){
		mAllowMeTabClick = allow;
		if (mIsTutorialMode && allow)
			changeTabTo(TabName.ME);
	}
	
	public void setTutorialMode(boolean isTutorialMode){
		mIsTutorialMode = isTutorialMode;
	}
	
	public TabName getCurrentSelectedTab(){
		return mSelectedTab;
	}
	
	public interface OnTabItemClickListener {
		void onTabItemMissionsClicked();

		void onTabItemNewIdeasClicked();
		
		void onTabItemLeadersClicked();

		void onTabItemMeClicked(int switchTo, MeTabMyFriendsFragment.SocialFriends defaultPage);

		void onTabItemSnapItClicked();
	}
}
