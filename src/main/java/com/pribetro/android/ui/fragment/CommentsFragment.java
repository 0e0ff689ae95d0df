/*
 * Shows the comments on one snap and lets a logged-in user post a new one. newInstance packs the
 * snap and a user id into the arguments, and onCreate unpacks them. onActivityCreated then loads
 * the comment list through performAddGetRequest. The send button goes through the same method in
 * its other mode. onRequestFinished fills the list or, after a post, awards points and leaves the
 * screen. The error callbacks hide the progress dialog and make the send button usable again. The
 * progress dialog and the send button are shared by the load and send paths.
 */
package com.pribetro.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.adapter.CommentsAdapter;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.response.GetSnapCommentsResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CommentsFragment extends Fragment implements RequestListener,
        View.OnClickListener, CommentsAdapter.OnReportClickedListener {

    public static final String TAG = CommentsFragment.class.getName();
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String SNAP_OBJECT = "snap_object";
    private static final String USER_ID = "user_id";
    /**
     * Key under which the snap's mission id travels with the add-comment request and comes back in
     * onRequestFinished's extra data.
     */
    private static final String EXTRA_DATA_KEY_MISSION_ID =
            "extra_data_key_mission_id";

    private ListView commentsListView;
    private EditText note;
    private Button sendBtn;
    private ProgressDialog progressDialog;

    private Snap snap;
    private String userId;


    /**
     * Use this factory rather than the constructor, because onCreate reads both values from the
     * arguments bundle it fills.
     */
    public static CommentsFragment newInstance(Snap snap, String userId) {

        CommentsFragment frg = new CommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(SNAP_OBJECT, snap);
        args.putString(USER_ID, userId);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The arguments must have been set, which newInstance does; otherwise getArguments()
        // returns null and this line throws.
        snap = (Snap) this.getArguments().get(SNAP_OBJECT);
        userId = (String) this.getArguments().get(USER_ID);
        // Created here so the load path and every error callback can cancel the same dialog.
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View frgView = inflater.inflate(
                R.layout.fragment_comments, container, false);

        // The title bar is built in code and placed inside the layout's anchor frame instead of
        // being part of fragment_comments.
        TitleBar titleBar = new TitleBar(inflater);
        FrameLayout anchor = (FrameLayout) frgView
                .findViewById(R.id.topbar_container_anchor);
        anchor.addView(titleBar.getTitleBarView());
        titleBar.setTitle(getString(R.string.comments));

        note = (EditText) frgView.findViewById(R.id.note);
        sendBtn = (Button) frgView.findViewById(R.id.send_btn);

        commentsListView = (ListView) frgView.
                findViewById(R.id.comments_list);

        sendBtn.setOnClickListener(this);

        return frgView;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Passing true to performAddGetRequest selects the comment-list request, with the user id
        // given in the API key position. The dialog stays up until a result or error callback
        // cancels it.
        progressDialog.setMessage("Loading Comments...");
        progressDialog.show();
        performAddGetRequest(true,
                userId,
                snap.getSnap_id(),
                null,
                null);
    }

    @Override
    public final void onClick(final View view) {

        switch (view.getId()) {
            case R.id.send_btn:

                // Disabling the button blocks double sends while a request is pending. Closing the
                // empty-text dialog, the login chooser and the three error callbacks re-enable it.
                // After a successful send the screen is popped instead.
                view.setClickable(false);

                // Only a completely empty field counts as empty here, so a note made of spaces is
                // still sent.
                if (note.getText().toString().equalsIgnoreCase("")) {
                    Dialog dialog = new AlertDialog.
                            Builder(getActivity()).setMessage(getActivity().
                            getResources().getString(R.string.
                                    share_button_add_comment)).setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.setClickable(true);
                                }
                            }).create();
                    // Closed with Back or outside it, the dialog gives the button back too.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            view.setClickable(true);
                        }
                    });
                    dialog.show();
                } else if (((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                    // Passing false builds the add-comment request with the logged-in user's API
                    // key. The mission id rides along in the extra data for the points award on
                    // success.
                    performAddGetRequest(false,
                            ((BaseFragmentActivity) getActivity())
                                    .getUserData().getApiKey(),
                            snap.getSnap_id(), note.getText().toString(), snap.getMission_id());
                } else {
                    // The button is freed at once because no request is pending while the login
                    // chooser is shown.
                    view.setClickable(true);
                    ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> void onRequestFinished(
            final Map<String, Object> extraData,
            final int requestType, final T object) {

        // Results can arrive after the activity has gone or is closing, so both result branches
        // are skipped then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            switch (requestType) {
                case WSConfig.REQUEST_TYPE_GET_SNAP_COMMENTS:

                    progressDialog.cancel();
                    GetSnapCommentsResponse commentsResponse =
                            (GetSnapCommentsResponse) object;
                    // The adapter gets the mission id, and this fragment as report listener, so
                    // that a report tap in a row reaches onReportClicked.
                    CommentsAdapter commentsAdapter =
                            new CommentsAdapter(
                                    commentsResponse.getComments(),
                                    getActivity(),
                                    snap.getMission_id());
                    commentsAdapter.setOnReportClickedListener(this);
                    commentsListView.setAdapter(commentsAdapter);
                    break;
                case WSConfig.REQUEST_TYPE_ADD_COMMENT:
                    // This value is the mission id put in by performAddGetRequest for the add
                    // request.
                    String missionId =
                            (String) extraData.get(EXTRA_DATA_KEY_MISSION_ID);
                    Utils.pointsEarnedWithEvent(
                            (MainFragmentActivity) getActivity(),
                            GlobalEnum.PointsAwardedEvent.CommentPosting, missionId);
                    // This pops the parent fragment's child back stack, so the fragment must be
                    // nested in a parent fragment; getParentFragment() returns null otherwise.
                    this.getParentFragment().getChildFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final <T> void onRequestFinishedWithErrors(
            final int requestType,
            final T object, final String errorMessage) {

        // Any failed request ends the same way, whether it was a load or a send: the dialog closes
        // and sending is possible again.
        progressDialog.cancel();
        sendBtn.setClickable(true);
    }

    @Override
    public final <T> void onRequestFinishedWithUnknownError(
            final int requestType,
            final T object, final String errorMessage) {

        progressDialog.cancel();
        sendBtn.setClickable(true);
    }

    @Override
    public final void onRequestConnectionError(final int requestType,
                                               final String errorMessage) {

        progressDialog.cancel();
        sendBtn.setClickable(true);
    }

    @Override
    public void onReportClicked(
            ReportFragment.ReportType reportType,
            String reportedText,
            String externalId) {

        // The report screen is added as a child of this fragment, with the back stack entry
        // letting Back remove it with the exit animation.
        ReportFragment reportFragment = ReportFragment.newInstance(reportType, null,
                reportedText, externalId);
        FragmentTransaction reportFt = getChildFragmentManager().beginTransaction();

        reportFt.setCustomAnimations(R.anim.slide_and_show_bottom_enter,
                R.anim.slide_and_show_bottom_exit,
                R.anim.slide_and_show_bottom_enter,
                R.anim.slide_and_show_bottom_exit).addToBackStack(null).add(
                R.id.full_screen_container_report,
                reportFragment, "report_fragment").commit();
    }

    /**
     * When add is true it builds the comments-list request from apiKey and snapId. When add is
     * false it builds the add-comment request with text and records missionId in the extra data.
     * Both go to the host activity's RequestManager, which reports back to this fragment's
     * RequestListener methods.
     */
    public void performAddGetRequest(boolean add, String apiKey, String snapId,
                                     String text, String missionId) {

        RequestManager requestManager =
                ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();
        Request request;
        Map<String, String> extraData = new HashMap<String, String>();
        if (add) {
            request = RequestFactory
                    .buildGetSnapCommentsRequest(apiKey, snapId);
        } else {
            request = RequestFactory
                    .buildAddCommentRequest(apiKey, snapId, text);
            extraData.put(EXTRA_DATA_KEY_MISSION_ID, missionId);
        }
        // The raw Map cast lets the String-valued map pass where the request manager expects a map
        // of objects.
        requestManager.performRequest((Map) extraData, request, queue, this);
    }
}
