/*
 * Shows one help or legal page in an embedded WebView under a title bar, picked by the view id
 * that opened the screen. newInstance stores that id in the arguments, onCreate reads it back, and
 * onCreateView inflates the layout and hands it to init. init maps the id to a title and a page
 * address, builds the title bar and loads the page. A left tap on the title bar goes back through
 * the host activity.
 */
package com.pribetro.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.widget.TitleBar;

public class OptionsPageFragment extends Fragment implements TitleBar.OnTitleBarItemClickListener {
	
	private static final String LOG_TAG = OptionsPageFragment.class.getSimpleName();
	
	private static final String KEY_OPTIONS_ITEM_ID = "key_options_item_id";
	private int mOptionsItemId;

	public static OptionsPageFragment newInstance(int optionsItemId) {
		OptionsPageFragment optionsPageFragment = new OptionsPageFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_OPTIONS_ITEM_ID, optionsItemId);
		optionsPageFragment.setArguments(args);
		return optionsPageFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the id is -1, which matches no case in init, so the title and address
		// both stay empty strings.
		mOptionsItemId = (getArguments() != null) ? getArguments().getInt(KEY_OPTIONS_ITEM_ID) : -1;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_options_page, container, false);
        init(fragmentView, inflater);
        return fragmentView;
    }

	@Override
	public void onTitleBarItemClick(boolean isLeftClicked) {
		// Only the left button is handled; a right tap does nothing.
		if (isLeftClicked) {
			Toast.makeText(getActivity(), "Left Clicked", Toast.LENGTH_SHORT).show();	
			getActivity().onBackPressed();
		}
	}
	
	private void init(View view, LayoutInflater inflater) {
		String title = "";
		String uri = "";
		// The cases are resource ids of menu actions and of the sign-up button, so callers pass
		// the id of the view that was clicked. SignupFragment passes R.id.signup_button, which
		// selects the short rules page.
		switch (mOptionsItemId) {
			case R.id.signup_button:
				title = "Rules & TOU";
				uri = "http://beta.photoapp.example/global/tou_short.html";
				break;
			case R.id.action_terms_of_use:
				title = "Terms of Use";
				uri = "http://docs.photoapp.example/global/tou_full.html";
				break;
			case R.id.action_how_to_play:
				title = "How to Play";
				uri = "http://docs.photoapp.example/global/howtoplay_full.html";
				break;
			case R.id.action_privacy_policy:
				title = "Privacy Policy";
				uri = "http://docs.photoapp.example/global/privacy.html";
				break;
			case R.id.action_about:
				title = "About";
				uri = "http://docs.photoapp.example/global/about.html";
				break;
		}																					   
		
		try {
			TitleBar titleBar =  new TitleBar(inflater);
			((FrameLayout)view.findViewById(R.id.topbar_container)).addView(titleBar.getTitleBarView());
			// Registering this fragment routes title-bar taps to onTitleBarItemClick.
			titleBar.setOnTitleBarItemClickListener(this);
			titleBar.setTitle(title);
			WebView webView = (WebView)view.findViewById(R.id.options_web_view);
			// Setting a plain WebViewClient makes links open inside this WebView rather than in
			// another app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(uri);
		} catch (Exception e) {
			// A failure here is logged with its message, and onCreateView still returns the
			// inflated layout.
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

}
