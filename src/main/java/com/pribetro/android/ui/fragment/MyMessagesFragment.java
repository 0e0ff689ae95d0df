/*
 * Shows the user's notifications in a pull-to-refresh list backed by a copy kept in shared
 * preferences. On start, the stored list is shown and a fetch of new notifications is sent. Each
 * fetch result is put in front of the stored list, cut to a fixed maximum, saved, redisplayed and
 * counted on a badge in MainFragment. Tapping a row opens the commented snap or broadcasts a
 * new-game id and then goes back. The settings footer switches to the Me tab.
 */
package com.pribetro.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.adapter.MyMessagesAdapter;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.MyMessage;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetUserNotificationsResponse;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.widget.PullToRefreshListView;
import com.pribetro.android.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMessagesFragment extends Fragment implements PullToRefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener, View.OnClickListener, RequestListener {

    public static final String TAG = MyMessagesFragment.class.getSimpleName();
    /**
     * Local broadcast action and extra key sent when a new-game notification with a mission id is
     * tapped.
     */
    public static final String NEW_GAME_BROADCAST = "new_game_broadcast";
    public static final String NEW_GAME_ID = "new_game_id";
    /**
     * Upper bound on how many notifications stay stored and listed after new ones are added.
     */
    private static final int MAX_NOTIFICATIONS_COUNT = 50;

    private PullToRefreshListView mPullToRefreshListView;
    private MyMessagesAdapter mAdapter;
    private SharedPreferencesConfig mSPConfig;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSPConfig = SharedPreferencesConfig.from(getActivity());
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.list, container, false);
        initializeTitleBar(view, inflater);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);

        // The footer is inflated without a parent and gets this fragment as its click listener,
        // handled in onClick.
        View footerView = inflater.inflate(R.layout.messages_list_footer, null, false);
        footerView.setOnClickListener(this);
        mPullToRefreshListView.addFooterView(footerView);
        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts empty. The stored notifications are shown at once, and the fetch
        // result, when it arrives, goes in front of them.
        mAdapter = new MyMessagesAdapter(getActivity(), new ArrayList<MyMessage>());
        mPullToRefreshListView.setAdapter(mAdapter);
        requestNewUserMessages();
        clearAndAddNewNotifications(mSPConfig.getUserNotifications());
    }

    @Override
    public final void onRefresh() {
        requestNewUserMessages();
    }

    @Override
    public final void onItemClick(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {

        MyMessage messageItem = mAdapter.getItem(position);
        MyMessage.MessageType messageType = messageItem.getType();

        // Only the first snap of the message is opened, after its user is set to the current
        // user's data.
        if (messageItem.isSnapType() && messageType == MyMessage.MessageType.SNAP_COMMENT) {
            List<Snap> snapList = new ArrayList<Snap>(1);
            Snap itemSnap = messageItem.getSnap().get(0);
            User snapUser = ((BaseFragmentActivity) getActivity()).getUserData();
            itemSnap.setUser(snapUser);
            snapList.add(itemSnap);

            ((MainFragmentActivity) getActivity()).openSnapViewFragment(0, snapList);
            getActivity().onBackPressed();
        } else if (messageItem.isSnapType() && messageType == MyMessage.MessageType.MISSION_WIN) {
            // Mission win messages have no action
        } else if (messageItem.isSnapType() && messageType == MyMessage.MessageType.NEW_GAME) {
            String missionId = messageItem.getMissionId();
            // Without a mission id the tap does nothing, including not closing the screen.
            if (missionId != null) {
                Intent intent = new Intent();
                intent.setAction(NEW_GAME_BROADCAST);
                intent.putExtra(NEW_GAME_ID, missionId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.settings:
                // The Me tab is told which inner tab to show before the tab switch, and then this
                // screen is closed.
                MeTabMainFragment.forceTabToShow(5);
                ((MainFragmentActivity)getActivity()).
                        mTabsFragment.changeTabTo(TabsFragment.TabName.ME);
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public <T> void onRequestFinished(
            final Map<String, Object> extraData,
            final int requestType,
            final T object) {

        // Each of the four callbacks stops the refresh indicator. The null check covers a result
        // arriving when the view has not been created.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }

        if (requestType == WSConfig.REQUEST_TYPE_GET_NOTIFICATIONS) {
            GetUserNotificationsResponse response = (GetUserNotificationsResponse)object;
            // A null response or a null list leaves the stored and shown notifications as they
            // were.
            if (response != null && response.getNotifications() != null) {
                addToHeadNewNotifications(response.getNotifications());
            }
        }
    }

    @Override
    public <T> void onRequestFinishedWithErrors(
            final int requestType,
            final T object,
            final String errorMessage) {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public <T> void onRequestFinishedWithUnknownError(
            final int requestType,
            final T object,
            final String errorMessage) {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestConnectionError(final int requestType,
                                         final String errorMessage) {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Marks every stored notification read, stores them so and shows the list again. With nothing
     * stored, nothing changes.
     */
    public void markAllRead(){
        List<MyMessage> notificationList = mSPConfig.getUserNotifications();
        if (notificationList!=null){
            for (MyMessage message : notificationList){
                message.setReaded(true);
            }
            mSPConfig.saveCurrentUserNotifications(notificationList);
            clearAndAddNewNotifications(notificationList);
        }
    }

    private void initializeTitleBar(View view, LayoutInflater inflater) {
        TitleBar titleBar = new TitleBar(inflater);
        FrameLayout anchor = (FrameLayout) view.findViewById(R.id.topbar_container);
        anchor.addView(titleBar.getTitleBarView());
        titleBar.setTitle(getActivity().getResources().getString(R.string.my_messages_title));
    }

    private void requestNewUserMessages() {
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
        RequestQueue queue = baseFragmentActivity.mRequestManager.getRequestQueue();
        User userData = baseFragmentActivity.getUserData();
        // Without user data no request is sent.
        if (userData != null) {
            Request<GetUserNotificationsResponse> request =
                    RequestFactory.buildGetUserNotificationsRequest(userData.getApiKey());
            baseFragmentActivity.mRequestManager.performRequest(null, request, queue, this);
        }
    }

    private void clearAndAddNewNotifications(List<MyMessage> newNotifications){
        if (newNotifications != null){
            mAdapter.clear();
            mAdapter.addAll(newNotifications);
        }
    }

    /**
     * Example: with 45 stored and 10 new, the list grows to 55 with the new ones first. It is cut
     * to the first 50, so the 5 oldest are dropped before saving and showing.
     */
    private void addToHeadNewNotifications(List<MyMessage> newNotifications){
        List<MyMessage> currentNotifications = mSPConfig.getUserNotifications();
        if (currentNotifications == null){
            currentNotifications = new ArrayList<>();
        }
        currentNotifications.addAll(0, newNotifications);
        if (currentNotifications.size() > MAX_NOTIFICATIONS_COUNT){
            currentNotifications = currentNotifications.subList(0, MAX_NOTIFICATIONS_COUNT);
        }

        mSPConfig.saveCurrentUserNotifications(currentNotifications);
        clearAndAddNewNotifications(currentNotifications);
        // The badge gets the number received in this response, even when the cut dropped some of
        // them.
        showNewNotificationsCount(newNotifications.size());
    }

    private void showNewNotificationsCount(int newNotificationsCount){
        // The badge lives on the fragment found under MainFragment.TAG in this fragment's manager;
        // if either is absent, the count is not shown.
        if (getFragmentManager()!=null){
            MainFragment frg = (MainFragment)getFragmentManager().
                    findFragmentByTag(MainFragment.TAG);
            if (frg!=null){
                frg.setNewNotificationsBadgeCount(newNotificationsCount);
            }
        }
    }
}
