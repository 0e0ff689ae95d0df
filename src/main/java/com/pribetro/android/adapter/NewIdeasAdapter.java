/*
 * Renders a feed of ideas and missions from a list held by the caller. Each row shows the author's
 * avatar, name and address, an idea-type icon, category, title, average score, a follow button, a
 * rating bar and a report checkbox. getView rebinds recycled rows through a ViewHolder, and reads
 * login state and the current user from the owning MainFragmentActivity to decide how the follow
 * button and rating bar behave. Profile taps, follow taps, ratings and reports go to four optional
 * listeners registered through setters, and each is skipped while its listener is null. Rating and
 * flag changes are also written onto the Idea, so a rebind shows them.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.bitmap.RoundedImageTransformation;
import com.pribetro.android.data.model.local.FriendStatusItem;
import com.pribetro.android.data.model.pribetro.Idea;
import com.pribetro.android.data.model.pribetro.IdeasViewer;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.ReportFragment;
import com.pribetro.android.ui.widget.IdeasRatingBar;
import com.pribetro.android.util.Utils;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class NewIdeasAdapter extends BaseAdapter {
    private MainFragmentActivity mActivity;
    private final LayoutInflater mLayoutInflater;
    private final RoundedImageTransformation mRoundedImageTransformation;

    private List<Idea> mIdeaList;

    private OnProfileClickedListener mProfileClickedListener;
    private OnFollowButtonClickedListener mFollowButtonClickedListener;
    private OnIdeasRatingClickedListener mIdeasRatingClickedListener;
    private OnReportClickedListener mReportClickedListener;
    /**
     * Always prints two decimals, so 3.456 shows as "3.46" and 4 as "4.00".
     */
    private final DecimalFormat mAvgNumberFormat;


    public NewIdeasAdapter(MainFragmentActivity activity, List<Idea> objects) {
        mActivity = activity;
        mIdeaList = objects;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoundedImageTransformation = new RoundedImageTransformation(activity.getResources().getDimension(R.dimen.ideas_list_avatar_rounded_corner_size));
        mAvgNumberFormat = new DecimalFormat("0.00");
    }

    @Override
    public final int getCount() {
        return mIdeaList.size();
    }

    @Override
    public final Object getItem(int position) {
        return mIdeaList.get(position);
    }

    /**
     * The position serves as the ID, so an ID follows the slot and not the Idea when the list
     * changes.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list by reference instead of copying it, so later changes to that list
     * appear on the next redraw. The notify call makes the list redraw now.
     */
    public final void updateAllItems(List<Idea> updatedIdeasList) {
        mIdeaList = updatedIdeasList;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;
        if (itemView == null) {
            itemView = mLayoutInflater.inflate(R.layout.new_ideas_list_item, parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        final Idea item = mIdeaList.get(position);
        final String missionId = item.getMissionId();

        // User
        final User user = item.getUser();

        IdeasViewer viewer = item.getViewer();
        // Any failure, including a null viewer or non-numeric rating text, leaves 0, which the
        // code below treats as no earlier rating.
        int formerRating = 0;
        try{
            formerRating = Integer.valueOf(viewer.getRating());
        } catch (Exception e) {
            formerRating = 0;
        }

        // The listener is recreated on every bind, so the captured user matches the row's current
        // item.
        holder.rlProfileSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfileClickedListener != null) {
                    mProfileClickedListener.onProfileClicked(user.getUserId());
                }
            }
        });

        // The old listener is detached first. Otherwise setChecked below would fire the listener
        // left from the row's previous item and report that item again.
        holder.cbFlag.setOnCheckedChangeListener(null);
        int flag;
        // A missing viewer or a flag of 0 leaves the box unchecked, and any positive flag checks
        // it.
        try {
            if(item.getViewer() == null)
                flag = 0;
            else {
                flag = item.getViewer().getFlag();
            }
            if(flag > 0)
                holder.cbFlag.setChecked(true);
            else
                holder.cbFlag.setChecked(false);
        }
        catch (Exception ignore) {
        }
        // Only checking the box reports. When logged out, the local flag is still set and then the
        // box is unchecked again.
        holder.cbFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the viewer flag to 1 makes the next bind of this item show the box
                // checked.
                if(isChecked && mReportClickedListener != null) {
                    mReportClickedListener.onReportClicked(ReportFragment.ReportType.mission, item.getTitle(), item.getMissionId());
                    if(item.getViewer() != null)
                        item.getViewer().setFlag(1);
                }
                if (!mActivity.isUserLoggedIn()) {
                    buttonView.setChecked(false);
                }
            }
        });


        // Idea type
        setIdeaType(holder, item);

        // User name
        holder.tvUserName.setText(user.getUsername());
        holder.tvUserAddress.setText(getUserAddress(user));

        holder.tvCategoryName.setText(item.getPrimaryCategoryName());

        holder.tvTitle.setText(item.getTitle());

        holder.tvAverageScore.setText(mAvgNumberFormat.format(item.getAverageRating()));
        // On the logged-in user's own ideas the follow button is hidden with INVISIBLE, which
        // keeps its space. For other authors, its text and background come from the follow state
        // between the two users. When logged out, the button gets the plain follow text and
        // selector.
        if (mActivity.isUserLoggedIn()) {
            if (TextUtils.equals(mActivity.getUserData().getUserId(), user.getUserId())) {
                holder.btnFollow.setVisibility(View.INVISIBLE);
            } else {
                holder.btnFollow.setVisibility(View.VISIBLE);
                // The button text is the friend-status enum constant's name, not a string
                // resource.
                final FriendStatusItem friendStatusItem = Utils.getImageResourceForFollowButton(user.getFollowingMe(), user.getFollowedUser(), user.getUserId(), 0);
                holder.btnFollow.setText(friendStatusItem.getFriendsStatus().name());
                holder.btnFollow.setBackgroundResource(friendStatusItem.getImageResourceId());
            }
        } else {
            holder.btnFollow.setText(R.string.follow);
            holder.btnFollow.setBackgroundResource(R.drawable.selector_follow_button);
        }
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mFollowButtonClickedListener != null) {
                    mFollowButtonClickedListener.onFollowButtonClicked(user);
                }
            }
        });


        // Detached for the same reason as the checkbox, so that setRating below cannot trigger the
        // previous item's rating listener.
        holder.rbRating.setOnIdeasRatingBarChangeListener(null);

        // A rating from the server overwrites the local one. With none, the bar shows whatever
        // local rating was last stored on this Idea.
        if(formerRating > 0) {
            item.setLocal_rating(formerRating);
        }
        holder.rbRating.setRating(item.getLocal_rating());

        // True when the logged-in user wrote this idea. On such rows the bar is shown empty and
        // stays active.
        final boolean isLoggedUserRating = mActivity.isUserLoggedIn() && TextUtils.equals(mActivity.getUserData().getUserId(), user.getUserId());

        if (isLoggedUserRating) {
            holder.rbRating.setRating(0);
        }
        // The bar accepts input only on the user's own ideas or when there is no earlier rating.
        // For example, formerRating 3 on another author's idea disables it. After a rating with a
        // listener set, the bar resets to 0 on one's own idea and is disabled on others. It also
        // resets to 0 when the user is not logged in after the listener runs.
        if (isLoggedUserRating || formerRating <= 0) {
            holder.rbRating.setOnIdeasRatingBarChangeListener(new IdeasRatingBar.OnIdeasRatingBarChangeListener() {
                @Override
                public void ideasRatingBarChanged(IdeasRatingBar ratingBar, int rating) {
                    // The value is stored before the listener check, so it survives a rebind even
                    // when no listener is set.
                    item.setLocal_rating(rating);
                    if (mIdeasRatingClickedListener != null) {
                        if (isLoggedUserRating) {
                            ratingBar.setRating(0);
                        } else {
                            ratingBar.setEnabled(false);
                        }
                        mIdeasRatingClickedListener.onIdeasRatingClicked(user, missionId, rating);

                        if (!mActivity.isUserLoggedIn()) {
                            ratingBar.setRating(0);
                        }
                    }
                }
            });
        } else {
            holder.rbRating.setEnabled(false);
        }
        // Without a large avatar URL no load starts, and the view keeps its current image.
        if (user.getAvatarUrlL() != null && !user.getAvatarUrlL().isEmpty()) {
            Picasso.with(mActivity)
                    .load(user.getAvatarUrlL())
                    .resizeDimen(R.dimen.ideas_list_avatar_size, R.dimen.ideas_list_avatar_size)
                    .centerInside()
                    .transform(mRoundedImageTransformation)
                    .into(holder.ivAvatar);
        }

        return itemView;
    }

    /**
     * A null type shows the idea icon. Any type other than Idea or Mission clears the icon.
     */
    private static void setIdeaType(ViewHolder holder, Idea item) {
        if (item.getIdeaType() == null) {
            holder.ivIdeaType.setImageResource(R.drawable.idea);
        } else {
            switch (item.getIdeaType()) {
                case Idea:
                    holder.ivIdeaType.setImageResource(R.drawable.idea);
                    break;
                case Mission:
                    holder.ivIdeaType.setImageResource(R.drawable.mission_blue);
                    break;
                default:
                    holder.ivIdeaType.setImageDrawable(null);
                    break;
            }
        }
    }

    /**
     * Joins city, state and country with ", " and skips null or empty parts. Unlike the
     * leaderboard location, the text "(null)" is not filtered out. State "CA" and country "USA"
     * with no city give "CA, USA".
     */
    private static String getUserAddress(final User user) {
        String address = "";
        String tmp = user.getCity();
        if (tmp != null && !tmp.isEmpty()) {
            address += tmp;
        }
        tmp = user.getState();
        if (tmp != null && !tmp.isEmpty()) {
            if (address.isEmpty()) {
                address = tmp;
            } else {
                address += ", " + tmp;
            }
        }
        tmp = user.getCountry();
        if (tmp != null && !tmp.isEmpty()) {
            if (address.isEmpty()) {
                address = tmp;
            } else {
                address += ", " + tmp;
            }
        }
        return address;
    }

    public void setOnReportClickedListener(OnReportClickedListener listener) {
        mReportClickedListener = listener;
    }

    public void setOnProfileClickedListener(OnProfileClickedListener listener) {
        mProfileClickedListener = listener;
    }

    public void setOnFollowButtonClickedListener(OnFollowButtonClickedListener listener) {
        mFollowButtonClickedListener = listener;
    }

    public void setOnIdeasRatingClickedListener(OnIdeasRatingClickedListener listener) {
        mIdeasRatingClickedListener = listener;
    }

    public interface OnReportClickedListener {
        void onReportClicked(ReportFragment.ReportType type, String sTitle, String sId);
    }

    public interface OnProfileClickedListener {
        void onProfileClicked(String userId);
    }

    public interface OnFollowButtonClickedListener {
        void onFollowButtonClicked(User user);
    }

    public interface OnIdeasRatingClickedListener {
        void onIdeasRatingClicked(User user, String missionId, int rating);
    }

    /**
     * Caches each child view of an inflated row, so a rebind does no further view lookups.
     */
    private static class ViewHolder {
        public final ImageView ivIdeaType;
        public final Button btnFollow;
        public final RelativeLayout rlProfileSection;

        public final ImageView ivAvatar;
        public final TextView tvUserName;
        public final TextView tvUserAddress;

        public final TextView tvCategoryName;

        public final TextView tvTitle;
        public final TextView tvAverageScore;
        public final IdeasRatingBar rbRating;

        public final android.widget.CheckBox cbFlag;

        public ViewHolder(View itemView) {
            this.ivIdeaType = (ImageView) itemView.findViewById(R.id.idea_type);
            this.btnFollow = (Button) itemView.findViewById(R.id.follow);
            this.rlProfileSection = (RelativeLayout) itemView.findViewById(R.id.profile_section);

            this.ivAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            this.tvUserName = (TextView) itemView.findViewById(R.id.username);
            this.tvUserAddress = (TextView) itemView.findViewById(R.id.user_address);

            this.tvCategoryName = (TextView) itemView.findViewById(R.id.category_name);

            this.tvTitle = (TextView) itemView.findViewById(R.id.title);
            this.tvAverageScore = (TextView) itemView.findViewById(R.id.average_score);
            this.rbRating = (IdeasRatingBar) itemView.findViewById(R.id.rate_idea);

            this.cbFlag = (android.widget.CheckBox) itemView.findViewById(R.id.flag);
        }
    }
}
