package com.pribetro.android.ui.fragments.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.widget.TitleBar;

/**
 * The Me tab: a player's profile section above one of the tabs About, Snaps, Ideas, Stats, Friends
 * and, for the user's own profile, Settings. Without a profile it shows the logged-in user's own
 * data; with one it shows that player read-only. The tab fragments are its children: all are added
 * hidden, and choosing a tab shows one and hides the others.
 */
public class MeTabMainFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_PROFILE_RESPONSE = "key_profile_response";
	private static final String KEY_TAB_TO_DISPLAY = "key_tab_to_display";
	private static final String KEY_SOCIAL_FRIENDS_TAB = "key_social_friends_tab";

	/** The tabs, in the order of their ordinals. */
	public enum MeTabs {
		About, Snaps, Ideas, Stats, Friends, Settings
	}

	/** A tab that the next Me tab opens on, whatever it is asked for; -1 for none. */
	private static int sForcedTab = -1;

	private GetProfileResponse mProfileResponse;
	private int mTabToDisplay;
	private int mSocialFriendsTab;
	private View mFragmentView;

	public static MeTabMainFragment newInstance(GetProfileResponse profileResponse, int tabToDisplay,
			int socialFriendsTab) {
		MeTabMainFragment fragment = new MeTabMainFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_PROFILE_RESPONSE, profileResponse);
		args.putInt(KEY_TAB_TO_DISPLAY, tabToDisplay);
		args.putInt(KEY_SOCIAL_FRIENDS_TAB, socialFriendsTab);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Makes the next Me tab that opens show this tab.
	 */
	public static void forceTabToShow(int tab) {
		sForcedTab = tab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProfileResponse = (GetProfileResponse) getArguments().getSerializable(KEY_PROFILE_RESPONSE);
		mTabToDisplay = getArguments().getInt(KEY_TAB_TO_DISPLAY);
		mSocialFriendsTab = getArguments().getInt(KEY_SOCIAL_FRIENDS_TAB);
		if (sForcedTab >= 0) {
			mTabToDisplay = sForcedTab;
			sForcedTab = -1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_tab_me_main, container, false);

		TitleBar titleBar = new TitleBar(inflater);
		((FrameLayout) mFragmentView.findViewById(R.id.topbar_container)).addView(titleBar.getTitleBarView());
		titleBar.setTitle(isOwnProfile() ? "Me" : mProfileResponse.getUser().getUsername());
		titleBar.setLeftButton(View.GONE, -1);
		titleBar.setRightButton(View.GONE, -1);

		LinearLayout tabs = (LinearLayout) mFragmentView.findViewById(R.id.me_tabs);
		for (MeTabs tab : getTabs()) {
			Button button = new Button(getActivity());
			button.setText(tab.name());
			button.setTag(tab);
			button.setTextColor(0xFFFFFFFF);
			// Six names share the row, each whole on one line.
			button.setPadding(0, 0, 0, 0);
			button.setTextSize(12);
			button.setBackgroundResource(R.drawable.selector_tab_button);
			button.setOnClickListener(this);
			tabs.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		refreshUserData();
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			for (MeTabs tab : getTabs()) {
				Fragment fragment = createTabFragment(tab);
				ft.add(R.id.me_tab_container, fragment, tab.name()).hide(fragment);
			}
			ft.commit();
			getChildFragmentManager().executePendingTransactions();
			showTab(mTabToDisplay < getTabs().length ? getTabs()[mTabToDisplay] : MeTabs.About);
		}
	}

	@Override
	public void onClick(View view) {
		showTab((MeTabs) view.getTag());
	}

	/**
	 * Opens another player's profile over this one.
	 */
	public void displayUserProfileScreen(GetProfileResponse profileResponse) {
		getChildFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit,
						R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
				.addToBackStack(null)
				.replace(R.id.full_screen_container_user_profile,
						newInstance(profileResponse, MeTabs.About.ordinal(), mSocialFriendsTab),
						MainFragmentActivity.PROFILE_FRAGMENT)
				.commit();
	}

	/**
	 * Shows the player's current name, place and avatar in the profile section; the user's own
	 * data is read again from the activity, where a profile update stores it.
	 */
	public void refreshUserData() {
		User user = isOwnProfile() ? ((BaseFragmentActivity) getActivity()).getUserData() : mProfileResponse.getUser();
		if (user == null || mFragmentView == null) {
			return;
		}
		((TextView) mFragmentView.findViewById(R.id.me_username)).setText(user.getUsername());
		String place = user.getLocationName();
		if (!TextUtils.isEmpty(user.getCountry())) {
			place = TextUtils.isEmpty(place) ? user.getCountry() : place + ", " + user.getCountry();
		}
		((TextView) mFragmentView.findViewById(R.id.me_location)).setText(place);
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		activity.mImageLoader.displayImage(user.getAvatarUrlM(), (ImageView) mFragmentView.findViewById(R.id.me_avatar),
				activity.mDisplayImageOptions);
	}

	/**
	 * Shows or hides the profile section above the tabs.
	 */
	public void setProfileSection(boolean show) {
		if (mFragmentView != null) {
			mFragmentView.findViewById(R.id.me_profile_section).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isOwnProfile() {
		return mProfileResponse == null;
	}

	/** Settings belong to the user's own profile only. */
	private MeTabs[] getTabs() {
		MeTabs[] all = MeTabs.values();
		if (isOwnProfile()) {
			return all;
		}
		MeTabs[] tabs = new MeTabs[all.length - 1];
		System.arraycopy(all, 0, tabs, 0, tabs.length);
		return tabs;
	}

	private Fragment createTabFragment(MeTabs tab) {
		switch (tab) {
		case About:
			return MeTabAboutMeFragment.newInstance(mProfileResponse);
		case Snaps:
			return MeTabMySnapsFragment.newInstance(mProfileResponse);
		case Ideas:
			return MeTabMyIdeasFragment.newInstance(mProfileResponse);
		case Stats:
			return MeTabMyStatsFragment.newInstance(mProfileResponse);
		case Friends:
			return MeTabMyFriendsFragment.newInstance(mProfileResponse, mSocialFriendsTab);
		default:
			return MeTabSettingsFragment.newInstance();
		}
	}

	private void showTab(MeTabs shown) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		LinearLayout tabs = (LinearLayout) mFragmentView.findViewById(R.id.me_tabs);
		for (MeTabs tab : getTabs()) {
			Fragment fragment = getChildFragmentManager().findFragmentByTag(tab.name());
			if (tab == shown) {
				ft.show(fragment);
			} else if (fragment != null && !fragment.isHidden()) {
				ft.hide(fragment);
			}
			tabs.findViewWithTag(tab).setSelected(tab == shown);
		}
		ft.commit();
	}
}
