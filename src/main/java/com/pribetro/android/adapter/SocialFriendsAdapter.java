/*
 * Renders Friend rows with an avatar, a display name and a follow button whose label and
 * background come from the follow relationship. getView tags each Friend with the adapter's
 * current social network and picks a status. It then wires the button to the registered
 * OnFollowClickedListener with that status, an id and the row position. setList refills the same
 * list given to the ArrayAdapter superclass, so new rows appear without a new adapter.
 * setFriendInvited flips one row to the invited state and redraws.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Friend;
import com.pribetro.android.enums.GlobalEnum;

import java.util.List;

public class SocialFriendsAdapter extends ArrayAdapter<Friend> {
    private int mLayoutResourceId;
    private List<Friend> mFriendsList;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mUseUserName;
    private ImageLoader mImageLoader;
    private OnFollowClickedListener mFollowClickListener;
    private String mSocialNetwork;
    /**
     * A row whose user id equals this value hides its follow button.
     */
    private final String mOwnUserId;

    public SocialFriendsAdapter(Context context, int layoutResourceId, List<Friend> friendsList, ImageLoader imageLoader, DisplayImageOptions displayImageOptions,
            boolean useUserName, String socialNetwork, String ownUserId) {
        super(context, layoutResourceId, friendsList);
        this.mOwnUserId = ownUserId;
        this.mLayoutResourceId = layoutResourceId;
        this.mFriendsList = friendsList;
        this.mUseUserName = useUserName;
        this.mImageLoader = imageLoader;
        this.mDisplayImageOptions = displayImageOptions;
        this.mSocialNetwork = socialNetwork;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendsViewHolder holder;
        final Friend friendItem = getItem(position);
        // Writes onto the model object itself, so each Friend carries whichever network the
        // adapter was last set to.
        friendItem.setSocialNetwork(mSocialNetwork);

        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout attributes are not turned into
            // layout params.
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, null);

            holder = new FriendsViewHolder();
            holder.imageUser = (ImageView) convertView.findViewById(R.id.image_user);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.buttonFollow = (TextView) convertView.findViewById(R.id.button_follow);
            convertView.setTag(holder);
        } else {
            holder = (FriendsViewHolder) convertView.getTag();
        }

        // Picture falls back from the small-with-logo URL to the medium avatar. If both are null,
        // no image is requested and the row's earlier one is cleared.
        String picUrl = friendItem.getPicSmallWithLogo();
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = friendItem.getAvatarUrlM();
        }
        if (picUrl != null) {
            mImageLoader.displayImage(picUrl, holder.imageUser, mDisplayImageOptions);
        } else {
            mImageLoader.cancelDisplayTask(holder.imageUser);
            holder.imageUser.setImageDrawable(null);
        }

        // mUseUserName chooses between the username and the first and last names joined by one
        // space.
        if (mUseUserName) {
            holder.userName.setText(friendItem.getUsername());
        } else {
            holder.userName.setText(friendItem.getFirstName() + " " + friendItem.getLastName());
        }

        if (TextUtils.equals(friendItem.getUserId(), mOwnUserId)) {
            holder.buttonFollow.setVisibility(View.GONE);
        } else {
            // recycled rows may have had the button hidden
            holder.buttonFollow.setVisibility(View.VISIBLE);
            final GlobalEnum.FriendsStatus friendStatus;
            final int statusResId;
            final String userId;
            // Status is chosen in this order. Both flags at 1 gives Friend, and followedUser alone
            // gives Following; both of these are gray. followingMe alone gives Follow. With
            // neither flag, a non-null userId gives Follow; otherwise invited 1 gives Invited and
            // any other value gives Invite. For example, followedUser 1 with followingMe 0 yields
            // Following.
            if (friendItem.getFollowedUser() == 1 && friendItem.getFollowingMe() == 1) {
                friendStatus = GlobalEnum.FriendsStatus.Friend;
                statusResId = R.drawable.selector_follow_button_gray;
            } else if (friendItem.getFollowedUser() == 1) {
                friendStatus = GlobalEnum.FriendsStatus.Following;
                statusResId = R.drawable.selector_follow_button_gray;
            } else if (friendItem.getFollowingMe() == 1) {
                friendStatus = GlobalEnum.FriendsStatus.Follow;
                statusResId = R.drawable.selector_follow_button;
            } else {
                if (friendItem.getUserId() != null) {
                    friendStatus = GlobalEnum.FriendsStatus.Follow;
                    statusResId = R.drawable.selector_follow_button;
                } else {
                    if (friendItem.getInvited() == 1) {
                        friendStatus = GlobalEnum.FriendsStatus.Invited;
                        statusResId = R.drawable.selector_follow_button;
                    } else {
                        friendStatus = GlobalEnum.FriendsStatus.Invite;
                        statusResId = R.drawable.selector_follow_button;
                    }
                }
            }

            // A contact without a user id is identified by its UID in the click callback.
            if (TextUtils.isEmpty(friendItem.getUserId())) {
                userId = friendItem.getUID();
            } else {
                userId = friendItem.getUserId();
            }

            // The button text is the enum constant's name itself, such as Following.
            holder.buttonFollow.setText(friendStatus.name());
            holder.buttonFollow.setBackgroundResource(statusResId);
            // Only rows that show the button get a click handler, and only they have the Friend
            // stored under user_object_tag, a separate key that leaves the ViewHolder tag intact.
            holder.buttonFollow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    if (mFollowClickListener != null) {
                        mFollowClickListener.onFollowClicked(friendStatus, userId, mSocialNetwork, position);
                    }
                }
            });
            // store user object
            convertView.setTag(R.id.user_object_tag, friendItem);
        }
        return convertView;
    }

    private static class FriendsViewHolder {
        private ImageView imageUser;
        private TextView userName;
        private TextView buttonFollow;
    }

    public interface OnFollowClickedListener {
        public void onFollowClicked(GlobalEnum.FriendsStatus previousFriendsStatus, String selectedUserId, String selectedSocialNetwork, int position);
    }

    public void setOnFollowClickedListener(OnFollowClickedListener followClickListener) {
        this.mFollowClickListener = followClickListener;
    }

    /**
     * Clears and refills the list shared with the superclass instead of replacing it, and a null
     * argument just empties the rows. No notify call is made here, so the caller must trigger a
     * redraw.
     */
    public void setList(List<Friend> friendsList, boolean useUserName, String socialNetwork) {
        if (friendsList == null) {
            this.mFriendsList.clear();
        } else {
            this.mFriendsList.clear();
            this.mFriendsList.addAll(friendsList);
        }
        this.mUseUserName = useUserName;
        this.mSocialNetwork = socialNetwork;
    }

    /**
     * Marks the friend at this position as invited; for a row with no follow flags and no user id,
     * getView then shows Invited.
     */
    public void setFriendInvited(int friendPosition) {
        mFriendsList.get(friendPosition).setInvited(1);
        notifyDataSetChanged();
    }
}
