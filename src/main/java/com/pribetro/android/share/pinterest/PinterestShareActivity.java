/*
 * Opens the Pinterest pin-creation page in a WebView for one photo and closes itself when the
 * page's close button is clicked. onCreate needs a serializable Snap and a caption, URL-encodes
 * them into the share link, enables JavaScript, cookies and a bridge named Android, and loads the
 * link. After each page load, the WebClient hides the progress layout and injects a script that
 * wires close buttons to JSInterface.shareClose, which finishes the activity. onResume and onPause
 * forward the lifecycle to the WebView.
 */
package com.pribetro.android.share.pinterest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Snap;

import java.util.Locale;

public class PinterestShareActivity extends Activity {

    public static final String TAG = PinterestShareActivity.class.getSimpleName();

    public static final String B_SHARE_SNAP = "bShareSnap";
    public static final String B_SNAP_CAPTION = "bSnapCaption";

    /**
     * The two %s slots take the Uri.encode results for the image URL and the caption. A caption
     * such as a b goes in as a%20b.
     */
    private static final String SHARE_LINK =
            "http://pinterest.com/pin/create/button/?url=photoapp.example/&media=%s&description=%s";
    /**
     * Runs as a javascript: URL inside the loaded page. Every element carrying all of the listed
     * class names gets a click listener that calls Android.shareClose, the name under which
     * JSInterface is registered.
     */
    private static final String JS_CLOSE_LISTENER = "javascript: (function master() {"
            + "var classname = document.getElementsByClassName(\"rounded Button hasText Module ajax close btn\");"
            + "var closeActivityFunction = function() {Android.shareClose()};"
            + "for(var i=0;i<classname.length;i++){classname[i].addEventListener('click', closeActivityFunction, false);}})()";


    private WebView mWebView;
    private View mProgressLayout;

    @SuppressLint("NewApi")
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinterest_share_activity);

        final Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null
                && intentExtras.containsKey(B_SHARE_SNAP)
                && intentExtras.containsKey(B_SNAP_CAPTION)) {

            final Snap shareSnap =
                    (Snap) intentExtras.getSerializable(B_SHARE_SNAP);
            final String snapCaption = intentExtras.getString(B_SNAP_CAPTION);

            mProgressLayout = findViewById(R.id.progress_layout);

            mWebView = (WebView) findViewById(R.id.webview);
            mWebView.setWebViewClient(new WebClient());
            final WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            CookieManager.getInstance().setAcceptCookie(true);
            mWebView.addJavascriptInterface(new JSInterface(), "Android");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }

            mWebView.loadUrl(String.format(
                    Locale.US,
                    SHARE_LINK,
                    Uri.encode(shareSnap.getUrl_l()),
                    Uri.encode(snapCaption)));
        }
        else {
            // Without both the snap and the caption there is nothing to share, so the activity
            // closes without loading anything.
            finish();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        mWebView.onPause();
    }


    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            mProgressLayout.setVisibility(View.GONE);
            view.loadUrl(JS_CLOSE_LISTENER);
        }
    }

    private class JSInterface {
        /**
         * The annotation exposes this method to page JavaScript on newer Android versions. The
         * injected script calls it when a close button is clicked.
         */
        @JavascriptInterface
        public void shareClose() {
            finish();
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public final boolean onConsoleMessage(ConsoleMessage cm) {
            if (cm != null) {
                System.err.println(cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
            }
            return true;
        }
    }
}
