/*
 * Shows a share page in a WebView for one photo. onCreate reads a serializable Snap and a title
 * from the intent extras and fills the HTML template with them: the photo URL and title are
 * escaped for JavaScript string literals, and the photo URL is HTML-encoded again as an image
 * source. The result is loaded as inline data, and a progress bar stays visible until the
 * WebClient reports the page finished. Navigating to a promote.orkut.com address shows a sharing
 * dialog, and missing extras or the back button end the activity with RESULT_OK.
 */
package com.pribetro.android.share.orkut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Snap;

public class ShareOrkutActivity extends Activity {

    public static final String B_SNAP = "bSnap";
    public static final String B_SNAP_TITLE = "bSnapTitle";

    /**
     * Three %s slots are filled in order: the URL and the title inside single-quoted JavaScript
     * strings, then the img src attribute. Each slot needs its own escaping, which onCreate
     * applies before formatting.
     */
    private static final String ORKUT_SHARE_HTML =
            "<html><body>" +
                "<p align=\"center\">" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                    "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; user-scalable=0;maximun-scale=1.0;\" />" +
                    "<script>var orkutShare = { url : '%s', title: '%s' }</script> " +
                    "<script src=\"http://orkut-share.googlecode.com/svn/trunk/orkutShare.js\"> </script>" +
                    "<p align=\"center\"><img width=\"300\" height = \"220\" src=\"%s\"></img></p>" +
                    "</body></html>";

    private ProgressBar mProgress;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orkut_share_activity);

        final Bundle intentExtras = getIntent().getExtras();
        // Both keys are required. Without either one, the activity closes with RESULT_OK before
        // any view is looked up or any page is loaded.
        if (intentExtras == null
                || !intentExtras.containsKey(B_SNAP_TITLE)
                || !intentExtras.containsKey(B_SNAP)) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        mProgress = (ProgressBar) findViewById(R.id.progress);

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClient());
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        final Snap shareSnap = (Snap) intentExtras.getSerializable(B_SNAP);

        // Escaping has to happen before formatting because String.format inserts each argument
        // verbatim into the template.
        final String htmlData = String.format(
                ORKUT_SHARE_HTML,
                escapeJsString(shareSnap.getUrl_l()),
                escapeJsString(intentExtras.getString(B_SNAP_TITLE)),
                TextUtils.htmlEncode(String.valueOf(shareSnap.getUrl_l())));
        webView.loadData(htmlData, "text/html", "UTF-8");
        mProgress.setVisibility(View.VISIBLE);
    }

    private static String escapeJsString(final String value) {
        final String text = String.valueOf(value);
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    @Override
    public final void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    private class WebClient extends WebViewClient {

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // The dialog appears only for promote.orkut.com URLs. The superclass return value
            // leaves the WebView to load every URL itself.
            if (url.contains("promote.orkut.com")) {
                final ProgressDialog progressDialog = new ProgressDialog(ShareOrkutActivity.this);
                progressDialog.setMessage(getString(R.string.sharing));
                progressDialog.show();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
