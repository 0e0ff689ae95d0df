/*
 * Shows one card per WinningSnapsMission: a header with the mission's category name and title,
 * then a grid of square snap tiles rebuilt on every bind. Tile size is fixed in the constructor
 * from the screen width. The image loader and display options are taken from the hosting activity.
 * Tapping a tile reports its index and the mission's whole snap list to the
 * OnSnapItemClickedListener. setSnaps swaps the list without notifying, so redraws depend on the
 * caller.
 */
package com.pribetro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.WinningSnapsMission;
import com.pribetro.android.ui.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class WinningSnapsTilesAdapter extends BaseAdapter {
    public static final String TAG = "SnapsTilesAdapter";

    public Animation animationEnlarge;
    public Animation animationShrink;

    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<WinningSnapsMission> mSnapsMissions;
    private int mTileSize = 0;
    private int mTilePadding = 0;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private OnSnapItemClickedListener mSnapClickedListener;

    /**
     * The activity must be a BaseFragmentActivity, because its loader and options are read through
     * a cast; any other activity makes this constructor throw ClassCastException.
     */
    public WinningSnapsTilesAdapter(Activity activity, List<WinningSnapsMission> snapsMissions) {
        this.mActivity = activity;
        this.mContext = mActivity.getApplicationContext();

        mTilePadding = mContext.getResources().getDimensionPixelSize(R.dimen.app_margin);

        int iconsMargin = mContext.getResources().getDimensionPixelSize(R.dimen.app_margin);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Fits three tiles per row with four margins, at both edges and between tiles. For
        // example, a 1080 px wide screen with a 16 px margin gives (1080 - 64) / 3 = 338 px after
        // integer division.
        int tileSize = (width - (iconsMargin * 4)) / 3;

        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTileSize = tileSize;
        this.mSnapsMissions = snapsMissions;

        this.mImageLoader = ((BaseFragmentActivity) mActivity).mImageLoader;
        this.mDisplayImageOptions = ((BaseFragmentActivity) mActivity).mDisplayImageOptions;

    }

    @Override
    public int getCount() {
        return mSnapsMissions != null ? mSnapsMissions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSnapsMissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the mission id; a null list, null entry or null mission yields -1 through
        // the short-circuited checks.
        return mSnapsMissions != null && mSnapsMissions.get(position) != null && mSnapsMissions.get(position).getMission() != null ? Long
                .valueOf(mSnapsMissions.get(position).getMission().getMission_id()) : -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WinningSnapsMission snapsMission = (WinningSnapsMission) getItem(position);

        ViewHolder viewHolder;

        // Reuse the view if one already exists
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_winning_snap_tile, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.headerTitle = (TextView) convertView.findViewById(R.id.snap_header_title);
            viewHolder.headerBody = (TextView) convertView.findViewById(R.id.snap_header_body);
            viewHolder.gridSnaps = (GridLayout) convertView.findViewById(R.id.snaps_grid_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Remove previous snaps
        viewHolder.gridSnaps.removeAllViews();

        viewHolder.headerTitle.setText(snapsMission.getMission().getPrimary_category_name());
        viewHolder.headerBody.setText(snapsMission.getMission().getTitle());

        // The counter gives each tile its index in getSnaps(), and it is copied into a final local
        // so each click handler keeps its own value.
        int snapItemId = 0;
        for (final Snap snap : snapsMission.getSnaps()) {

            final int snapPosition = snapItemId;
            snapItemId++;
            // A new child view is inflated for every snap on every bind, so the work per bind
            // grows with the mission's snap count.
            RelativeLayout childView = (RelativeLayout) mInflater.inflate(R.layout.snap_item_view, null, false);
            // Left and bottom padding only, spacing each tile from its neighbours in the grid.
            childView.setPadding(mTilePadding, 0, 0, mTilePadding);
            final ImageView imageSnap = (ImageView) childView.findViewById(R.id.snap_view_tile_image);

            imageSnap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mSnapClickedListener != null) {
                        // Passes the tapped index together with the whole list, so the receiver
                        // can start from that snap within the mission's snaps.
                        mSnapClickedListener.onSnapItemClick(snapPosition, snapsMission.getSnaps());
                    }
                }
            });

            TextView ratingTextView = (TextView) childView.findViewById(R.id.rating);
            final ProgressBar imageProgress = (ProgressBar) childView.findViewById(R.id.progressBar);
            // Keeps at most three characters, so "3.75" becomes "3.7".
            if (snap.getRating().length() > 3) {
                ratingTextView.setText(snap.getRating().substring(0, 3));
            } else {
                ratingTextView.setText(snap.getRating());
            }

            // The size goes on the image rather than the child root, which was inflated without a
            // parent and so has no layout params yet.
            imageSnap.getLayoutParams().width = mTileSize;
            imageSnap.getLayoutParams().height = mTileSize;

            // Only completion hides the spinner; start, failure and cancel leave it as the layout
            // set it.
            mImageLoader.displayImage(snap.getUrl_tl(), imageSnap, mDisplayImageOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            viewHolder.gridSnaps.addView(childView);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView headerTitle;
        public TextView headerBody;
        public GridLayout gridSnaps;
    }

    /**
     * Null becomes an empty list, and no notify call is made here.
     */
    public void setSnaps(List<WinningSnapsMission> snapsMissions) {
        if (snapsMissions != null)
            this.mSnapsMissions = snapsMissions;
        else
            this.mSnapsMissions = new ArrayList<>();
    }

    /**
     * Returns the live field, not a copy, so changes made through it affect what getView reads.
     */
    public List<WinningSnapsMission> getWinningSnapsMissions() {
        return mSnapsMissions;
    }

    public interface OnSnapItemClickedListener {

        public void onSnapItemClick(int snapPosition, List<Snap> snaps);
    }

    public void setSnapItemClickedListener(OnSnapItemClickedListener onSnapItemClicked) {
        this.mSnapClickedListener = onSnapItemClicked;
    }

}
