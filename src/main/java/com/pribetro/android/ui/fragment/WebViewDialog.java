/*
 * Dialog that shows the URL given to newInstance in an embedded WebView, with a close button. The
 * URL travels in the arguments under B_URL. onCreateView only finds the views, and
 * onActivityCreated sizes the window, enables JavaScript and starts loading. The web client keeps
 * followed links inside the same WebView, and pause and resume are passed on to it.
 */
package com.pribetro.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;

import com.pribetro.android.R;

public class WebViewDialog extends DialogFragment implements View.OnClickListener{
	public static final String TAG = WebViewFragment.class.getName();

	public static final String B_URL = "url";
	private WebView mWebView;

	/**
	 * Creates a new WebViewDialog that shows the given url.
	 * @param url will be shown on fragment
	 */
	public static WebViewDialog newInstance(String url) {
		WebViewDialog frg = new WebViewDialog();
		Bundle args = new Bundle();
		args.putString(B_URL, url);
		frg.setArguments(args);
		return frg;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame is drawn around the dialog; the layout supplies its own close button.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Dialog);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frgView = inflater.inflate(R.layout.web_view_dialog, container, false);

		mWebView = (WebView) frgView.findViewById(R.id.webview);
		View view =  frgView.findViewById(R.id.close);
		view.setOnClickListener(this);
		return frgView;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The window takes 90% of the display in each direction, cut to whole pixels. Example: a
		// 1080x1920 display gives a 972x1728 window.
		getDialog().getWindow().setLayout((int)(displaymetrics.widthPixels*0.9f), (int)(displaymetrics.heightPixels*0.9f));
		mWebView.setWebViewClient(new PribetroWebClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getArguments().getString(B_URL));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Passing resume and pause on lets the WebView pause and resume its work along with the
		// dialog.
		mWebView.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		mWebView.onPause();
	}
	
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.close:
			dismiss();
			break;
		}
	}
	
	private class PribetroWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this dialog rather
			// than handing the link to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
