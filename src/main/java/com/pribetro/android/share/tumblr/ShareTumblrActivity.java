/*
 * Shares a snap's photo to one of the user's Tumblr blogs, running an OAuth authorization first
 * when no token and secret are saved. onCreate reads the snap and title extras and loads the saved
 * token pair. With both present, it either shares at once (autopost) or fetches user info to fill
 * the blog spinner and caption. Without them, it starts the OAuth task once; the callback URI then
 * arrives through onNewIntent and onResume, and its verifier goes to the token task, whose
 * completion triggers the user-info fetch. Every path here that finishes the activity first
 * records RESULT_OK with the application.
 */
package com.pribetro.android.share.tumblr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pribetro.android.R;
import com.pribetro.android.PribetroApplication;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.pribetro.Snap;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Activity used to share photo on tumblr
 *
 */
public class ShareTumblrActivity extends Activity implements
        GetOAuthTokenTask.OnOauthDone, SharePhotoTask.OnShareDone, GetUserInfoTask.OnGetUserInfo,
        android.view.View.OnClickListener {
    public static final String TAG = ShareTumblrActivity.class.getSimpleName();

    /** photo description bundle extra name */
    public static final String B_PHOTO_TITLE = "bPhotoTitle";
    /** share snap bundle extra name */
    public static final String B_SHARE_SNAP = "bShareSnap";

    /**
     * Instance-state key under which mAuthIsCalled is saved, so it survives recreation such as a
     * rotation.
     */
    private static final String B_AUTH_CALLED = "bAuthCalled";
    private static final String CONSUMER_KEY = "YOUR_TUMBLR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TUMBLR_CONSUMER_SECRET";
    private static final String REQUEST_URL = "https://www.tumblr.com/oauth/request_token";
    private static final String ACCESS_URL = "https://www.tumblr.com/oauth/access_token";
    private static final String AUTHORIZE_URL = "https://www.tumblr.com/oauth/authorize";
    private static final String OAUTH_CALLBACK_SCHEME = "tumblr-pribetro-oauth";
    private static final String OAUTH_CALLBACK_HOST = "callback";
    private static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

    /**
     * Static, so every instance in the process reuses the same consumer and provider. The verifier
     * exchange in onResume therefore works on the objects the authorization task was given, even
     * if the activity was recreated in between.
     */
    private static CommonsHttpOAuthConsumer mConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
    private static CommonsHttpOAuthProvider mProvider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTHORIZE_URL);

    private PribetroApplication mApp;
    /** Snap data for sharing */
    public Snap mShareSnap;
    /**
     * Read from preferences only in onCreate. onResume relies on their null state to decide
     * whether a callback still needs exchanging.
     */
    private String mTumblrToken;
    private String mTumblrTokenSecret;
    /**
     * Set to true once OAuthTask has been started, then saved and restored, so a recreated
     * activity does not launch the authorization a second time.
     */
    private volatile boolean mAuthIsCalled;
    public String mPhotoName;
    private View mProgressLayout;
    private View mInfoForShareLayout;
    private Spinner mBlogSpinner;
    private EditText mCaptionInput;
    private EditText mShareTagsInput;
    private Spinner mPublishTypeSpinner;
    private CheckBox mAutoshareCheckbox;

    @Override
    public final void onOauthDone() {
        getUserInfo();
    }

    @Override
    public final void onUserInfoReceived(final TumblrUser user) {
        Log.d(TAG, "Tumblr user info received: " + user.getName());
        mProgressLayout.setVisibility(View.GONE);
        mInfoForShareLayout.setVisibility(View.VISIBLE);


        List<TumblrBlogs> blogs = user.getBlogsList();
        String[] blogArray = new String[blogs.size()];
        for (int i = 0; i < blogArray.length; i++)
            blogArray[i] = blogs.get(i).getName();

        mBlogSpinner.setAdapter(new ArrayAdapter<String>(
                ShareTumblrActivity.this, android.R.layout.simple_spinner_item, blogArray));

        // Pre-fills the caption with the photo name followed by the share_link string formatted
        // with the snap's url id. Parsing it as HTML turns markup in the resource into styled
        // text.
        mCaptionInput.setText(Html.fromHtml(mPhotoName + " " +
                getResources().getString(R.string.share_link, mShareSnap.getSnap_url_id())));
    }

    @Override
    public final void onUserInfoReceiveError() {
                Toast.makeText(
                        ShareTumblrActivity.this,
                        R.string.get_tumblr_user_info_failed,
                        Toast.LENGTH_SHORT).show();
                mApp.setShareActivityResult(Activity.RESULT_OK);
                ShareTumblrActivity.this.finish();
    }

    @Override
    public final void onShareDone() {
                mApp.setShareActivityResult(Activity.RESULT_OK);
                ShareTumblrActivity.this.finish();
    }

    @Override
    public final void onShareError() {
                Toast.makeText(
                        ShareTumblrActivity.this,
                        R.string.share_tublr_failed,
                        Toast.LENGTH_SHORT).show();
                mApp.setShareActivityResult(Activity.RESULT_OK);
                ShareTumblrActivity.this.finish();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                performShare();
                break;

            case R.id.cancel:
                mApp.setShareActivityResult(Activity.RESULT_OK);
                ShareTumblrActivity.this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblr_share_activity);

        mApp = (PribetroApplication) ShareTumblrActivity.this.getApplication();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null
                || !bundle.containsKey(B_SHARE_SNAP)
                || !bundle.containsKey(B_PHOTO_TITLE)) {
            mApp.setShareActivityResult(Activity.RESULT_OK);
            ShareTumblrActivity.this.finish();
            return;
        }

        mShareSnap = (Snap)bundle.getSerializable(B_SHARE_SNAP);
        mPhotoName = bundle.getString(B_PHOTO_TITLE);

        mProgressLayout = this.findViewById(R.id.progress_layout);
        mInfoForShareLayout = this.findViewById(R.id.share_layout);


        mBlogSpinner = (Spinner) this.findViewById(R.id.blogs);
        mCaptionInput = (EditText) this.findViewById(R.id.caption);
        mShareTagsInput = (EditText) this.findViewById(R.id.tag);
        mPublishTypeSpinner = (Spinner) this.findViewById(R.id.publish_type);

        mAutoshareCheckbox = (CheckBox) this.findViewById(R.id.autoshare);

        View btn = this.findViewById(R.id.cancel);
        btn.setOnClickListener(this);

        btn = this.findViewById(R.id.share);
        btn.setOnClickListener(this);

        // try to get saved token and secret
        SharedPreferencesConfig spConfig = SharedPreferencesConfig.from(this);
        mTumblrToken = spConfig.getTumblrToken();
        mTumblrTokenSecret = spConfig.getTumblrTokenSecret();

        /* if token and secret are saved - get user info if autopost is turned off
          share photo otherwise

          else if we just want to get token and secret - call OAuth workflow */
        if (savedInstanceState != null)
            mAuthIsCalled = savedInstanceState.getBoolean(B_AUTH_CALLED, false);

        // Both values must be non-null and non-empty to skip authorization. With autopost saved,
        // the form is bypassed and the stored blog and publish type are used.
        if (mTumblrToken != null
                && !mTumblrToken.isEmpty()
                && mTumblrTokenSecret != null
                && !mTumblrTokenSecret.isEmpty()) {
            // if autopost turned on - immediately share photo
            if (spConfig.getTumblrAutopost())
                performShare();
            else getUserInfo();
        } else if (!mAuthIsCalled) {
            // The flag is set before the task starts, so a state save that happens during the
            // browser round trip already records that authorization is underway.
            mAuthIsCalled = true;
            new OAuthTask(this, mProvider, mConsumer, OAUTH_CALLBACK_URL).execute();
        }

    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected final void onResume() {
        super.onResume();

        /* catch the oauth callback result */
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri != null)
            Log.d(TAG, "Intent uri: " + uri.toString());

        // Three conditions must hold: a URI is present, it begins with the callback URL, and no
        // token was loaded in onCreate. The last check keeps an already-authorized session from
        // exchanging the verifier again.
        if (uri != null
                && uri.toString().startsWith(OAUTH_CALLBACK_URL)
                /* means that token and secret was not found - oauth workflow
                   was not called before */
                && (mTumblrToken == null || mTumblrTokenSecret == null)) {
            // Reads the "oauth_verifier" query parameter and passes it to the task that trades it
            // for the access token; onOauthDone follows on success.
            String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);

            new GetOAuthTokenTask(this, mConsumer, mProvider, this).execute(verifier);
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(B_AUTH_CALLED, mAuthIsCalled);
    }

    @Override
    public final void onBackPressed() {
        mApp.setShareActivityResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Results come back through onUserInfoReceived or onUserInfoReceiveError.
     */
    private void getUserInfo() {
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(this, mConsumer, this);
        getUserInfoTask.execute();
    }

    /**
     * Hides the form and shows progress first, so the user cannot submit again while the upload
     * task runs.
     */
    private void performShare() {
        SharedPreferencesConfig spConfig = SharedPreferencesConfig.from(this);

        mInfoForShareLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);

        String blogName, publishType, tags, caption;

        if (!spConfig.getTumblrAutopost()) {
            // For example, a selected blog "myblog" becomes "myblog.tumblr.com".
            blogName = mBlogSpinner.getSelectedItem() + ".tumblr.com";

            int spItemPosition = mPublishTypeSpinner.getSelectedItemPosition();

            // Maps spinner positions to Tumblr post states: 0 published, 1 draft, 2 queue, 3
            // private. Any other value, including -1 when nothing is selected, falls back to
            // draft.
            switch (spItemPosition) {
                case 0:
                    publishType = "published";
                    break;
                case 1:
                    publishType = "draft";
                    break;
                case 2:
                    publishType = "queue";
                    break;
                case 3:
                    publishType = "private";
                    break;
                default:
                    publishType = "draft";
                    break;
            }

            Log.d(TAG, "Selected post type:" + publishType);

            tags = mShareTagsInput.getText().toString();

            caption = mCaptionInput.getText().toString();

            // When checked, the chosen blog and publish type are stored with autopost on, so later
            // launches take the else branch and skip the form.
            if (mAutoshareCheckbox.isChecked()) {
                spConfig.saveTumblrAutopost(true);
                spConfig.saveTumblrBlogName(blogName);
                spConfig.saveTumblrPublishType(publishType);
            }
        } else {
            // Autopost: uses the stored blog and publish type with no tags. The caption is built
            // exactly as the form's default, then converted to a plain String, which drops any
            // styling.
            blogName = spConfig.getTumblrBlogName();
            publishType = spConfig.getTumblrPublishType();
            tags = "";
            caption = Html.fromHtml(mPhotoName + " " +
                    getResources().getString(R.string.share_link, mShareSnap.getSnap_url_id())).toString();
        }

        sharePhoto(blogName, publishType, tags, caption);
    }

    /**
     * Arguments reach the task in the order blogName, publishType, tags, caption; the outcome
     * returns through onShareDone or onShareError.
     */
    private void sharePhoto(final String blogName, final String publishType, final String tags, final String caption) {
                SharePhotoTask sharePhotoTask = new SharePhotoTask(ShareTumblrActivity.this, mShareSnap, mConsumer, ShareTumblrActivity.this);
                sharePhotoTask.execute(blogName, publishType, tags, caption);
    }
}
