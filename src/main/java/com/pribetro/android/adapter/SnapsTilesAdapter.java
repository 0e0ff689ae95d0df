/*
 * Binds a list of Snap objects to square grid tiles. Each tile shows a remotely loaded image, a
 * spinner while it loads, and a rating cut to three characters. The list is held by reference:
 * setSnaps swaps it (never leaving it null) and invalidates the view, remove drops one snap by id
 * and notifies, and getView reads whichever list is current. Tiles are recycled through a
 * ViewHolder kept in the view tag, so every bind must reset each shown field.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.widget.ImprovedNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SnapsTilesAdapter extends BaseAdapter implements View.OnClickListener {
    public static final String TAG = "SnapsTilesAdapter";

    private LayoutInflater mInflater;
    /**
     * Null only if the constructor received null; getCount then reports zero rows, and setSnaps
     * replaces null with an empty list.
     */
    private List<Snap> mSnaps;
    /**
     * Pixel edge length applied to both the width and the height of every tile in getView.
     */
    private int mTileSize = 0;
    private ImageLoader mImageLoader;

    public SnapsTilesAdapter(Context context, int imageTileSize, List<Snap> snaps, ImageLoader imageLoader) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSnaps = snaps;
        this.mTileSize = imageTileSize;
        this.mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mSnaps != null ? mSnaps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSnaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The snap id is turned into the row id through Long.valueOf.
        return Long.valueOf(mSnaps.get(position).getSnap_id());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CADMLog.i("SnapsTilesAdapter", "############## getView ###################");

        Snap snap = (Snap) getItem(position);
        final ViewHolder tileHolder;

        // Reuse the view if one already exists
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_home_tile, parent, false);
            tileHolder = new ViewHolder();
            tileHolder.imageTile = (ImprovedNetworkImageView) convertView.findViewById(R.id.snap_view_tile_image);
            tileHolder.rating = (TextView) convertView.findViewById(R.id.rating);
            tileHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(tileHolder);
        } else {
            tileHolder = (ViewHolder) convertView.getTag();
        }

        // The callback shows the spinner when loading starts and hides it on completion, while an
        // error leaves the spinner unchanged.
        tileHolder.imageTile.setImageUrl(snap.getUrl_tl(), mImageLoader, new ImprovedNetworkImageView.OnLoadComplete() {

            @Override
            public void onLoadStart() {
                tileHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadError() {
            }

            @Override
            public void onLoadComplete() {
                tileHolder.progressBar.setVisibility(View.GONE);
            }
        });
        tileHolder.imageTile.setBackgroundResource(R.color.color_black_twenty_opacity);
        // Keeps at most the first three characters, so a rating of "4.567" shows as "4.5" and "4"
        // shows unchanged.
        if (snap.getRating().length() > 3) {
            tileHolder.rating.setText(snap.getRating().substring(0, 3));
        } else {
            tileHolder.rating.setText(snap.getRating());
        }
        // Layout params exist here because the tile was inflated against parent; setting them on
        // every bind keeps recycled tiles square at mTileSize.
        convertView.getLayoutParams().width = mTileSize;
        convertView.getLayoutParams().height = mTileSize;

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    private static class ViewHolder {
        public ImprovedNetworkImageView imageTile;
        public TextView rating;
        public ProgressBar progressBar;
    }

    public void setSnaps(List<Snap> snapsMissions) {
        if (snapsMissions != null)
            this.mSnaps = snapsMissions;
        else
            this.mSnaps = new ArrayList<>();
        // Invalidated rather than changed, since the whole backing list has been replaced.
        notifyDataSetInvalidated();
    }

    public List<Snap> getSnaps() {
        return mSnaps;
    }

    public boolean remove(String snapId) {
        // List.remove drops the first element equal to this probe Snap, which carries only the id,
        // so whether anything is removed depends on how Snap defines equals.
        Snap cSnap = new Snap();
        cSnap.setSnap_id(snapId);
        mSnaps.remove(cSnap);
        notifyDataSetChanged();
        // Returns true when no snaps remain, so the caller can react to an emptied grid.
        return mSnaps.size() == 0 ? true : false;
    }

}
