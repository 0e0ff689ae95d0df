/*
 * Lists the user's messages in rows built from R.layout.row. Each row has a Picasso-loaded
 * thumbnail, a title that depends on whether the message concerns a user or a snap, the message
 * text, a sender name and an unread marker. getView reuses recycled rows through a ViewHolder tag.
 * setupImage then picks the picture source, and setItemIsReaded applies the read or unread
 * styling. The system inflater is fetched once, in the constructor.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.MyMessage;
import com.pribetro.android.data.model.pribetro.User;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class MyMessagesAdapter extends ArrayAdapter<MyMessage> {
    private final LayoutInflater mLayoutInflater;

    public MyMessagesAdapter(Context context, List<MyMessage> objects) {
        super(context, R.layout.row, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder viewHolder;
        if (itemView == null) {
            // Passing the parent with attachToRoot false lets the row's layout params come from
            // the parent without adding the row to it; the list adds the row itself.
            itemView = mLayoutInflater.inflate(R.layout.row, parent, false);
            if (itemView == null)
                return null;

            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        MyMessage currentItem = getItem(position);
        setupImage(viewHolder, currentItem);
        setItemIsReaded(viewHolder, currentItem);

        // A message about a user gets the user title, and every other message gets the snap title.
        viewHolder.mTvName.setText(currentItem.isUserMessage() ? R.string.notification_user_title : R.string.notification_snap_title);
        viewHolder.mTvDetail.setText(currentItem.getMessage());

        return itemView;
    }

    /**
     * A message with at least one snap shows the first snap's image and a blank sender. Only when
     * there is no snap are the sender's name and extra-large avatar used. If the sender is null or
     * the URL is empty, the image view is left as it was, and with a null sender the sender text
     * is left as well.
     */
    private void setupImage(ViewHolder viewHolder, MyMessage currentItem) {
        if (currentItem.getSnap() != null && currentItem.getSnap().size() > 0) {
            viewHolder.mTvSender.setText("");

            String snapImageUrl = currentItem.getSnap().get(0).getUrl_tl();
            if (snapImageUrl != null && !snapImageUrl.isEmpty()) {
                // Both width and height come from the same dimension, which gives a square
                // thumbnail.
                Picasso.with(getContext())
                        .load(snapImageUrl)
                        .resizeDimen(R.dimen.notification_image_size, R.dimen.notification_image_size)
                        .into(viewHolder.mIvImage);
            }
        } else {
            User user = currentItem.getSender();
            if (user != null) {
                viewHolder.mTvSender.setText(user.getUsername());

                String userAvatar = user.getAvatarUrlXL();
                if (userAvatar != null && !userAvatar.isEmpty()) {
                    Picasso.with(getContext())
                            .load(userAvatar)
                            .resizeDimen(R.dimen.notification_image_size, R.dimen.notification_image_size)
                            .into(viewHolder.mIvImage);
                }
            }
        }
    }

    /**
     * Unread rows show the new-message icon and bold title and detail. Read rows hide the icon
     * with INVISIBLE, which keeps its space, so the text does not shift between the two states.
     */
    private void setItemIsReaded(ViewHolder holder, MyMessage currentItem) {
        if (currentItem.isReaded()) {
            holder.mNewMessageIcon.setVisibility(View.INVISIBLE);
            holder.mTvName.setTypeface(null, Typeface.NORMAL);
            holder.mTvDetail.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.mNewMessageIcon.setVisibility(View.VISIBLE);
            holder.mTvName.setTypeface(null, Typeface.BOLD);
            holder.mTvDetail.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public static class ViewHolder {
        public final ImageView mIvImage;
        public final TextView mTvName;
        public final TextView mTvDetail;
        public final TextView mTvSender;
        public final ImageView mNewMessageIcon;

        public ViewHolder(final View rowView) {
            this.mNewMessageIcon = (ImageView) rowView.findViewById(R.id.new_notification_icon);
            this.mIvImage = (ImageView) rowView.findViewById(R.id.image);
            this.mTvName = (TextView) rowView.findViewById(R.id.name);
            this.mTvDetail = (TextView) rowView.findViewById(R.id.detail);
            this.mTvSender = (TextView) rowView.findViewById(R.id.sender);
        }
    }
}
