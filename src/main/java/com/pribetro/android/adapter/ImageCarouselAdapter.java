/*
 * Binds each Snap in a list to a recycled row that shows its image and its rating to two decimals.
 * The image is loaded asynchronously through the supplied ImageLoader with the caller's display
 * options. getView inflates a row only when no recycled view is offered, and keeps the image and
 * rating views in a holder stored as the view's tag. A tap on the image passes the row position
 * and the full list given at construction to a listener set through setSnapItemClickedListener.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Snap;

import java.util.List;

public class ImageCarouselAdapter extends ArrayAdapter<Snap> {
    private int mLayoutResourceId;
    private OnSnapItemClickedListener mSnapClickedListener;
    /**
     * This is the same list instance handed to ArrayAdapter, so the click listener receives
     * exactly the list the adapter reads from.
     */
    private List<Snap> mSnapsList = null;
    private DisplayImageOptions displayImageOptions;

    private ImageLoader mImageLoader;

    public ImageCarouselAdapter(Context context, int layoutResourceId, List<Snap> objects, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        super(context, layoutResourceId, objects);
        mLayoutResourceId = layoutResourceId;
        mImageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
        mSnapsList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SnapsViewHolder viewHolder;

        Snap snapItem = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(mLayoutResourceId, null);

            viewHolder = new SnapsViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.snapRating = (TextView) view.findViewById(R.id.snap_rating);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (SnapsViewHolder) convertView.getTag();
        }

        // With a null URL no load starts, and the image from a recycled row's previous binding is
        // cleared.
        String imageUrl = snapItem.getUrl_tl();
        if (imageUrl != null) {
            mImageLoader.displayImage(imageUrl, viewHolder.image, displayImageOptions);
        } else {
            mImageLoader.cancelDisplayTask(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        final int snapPosition = position;
        // A new listener is attached on every bind, so a recycled row reports the position it
        // shows now, not the one it was first created for.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSnapClickedListener != null) {
                    mSnapClickedListener.onSnapItemClick(snapPosition, mSnapsList);
                }
            }
        });

        // getRating must hold numeric text, because parseDouble throws on null or non-numeric
        // input. With the default locale, "3.14159" displays as "3.14" and "4" as "4.00".
        double averageRating = Double.parseDouble(snapItem.getRating());
        viewHolder.snapRating.setText(String.format("%.2f", averageRating));

        return view;
    }

    private static class SnapsViewHolder {
        public ImageView image;

        public TextView snapRating;
    }

    public void setSnapItemClickedListener(OnSnapItemClickedListener listeners) {
        mSnapClickedListener = listeners;
    }


    public interface OnSnapItemClickedListener {
        void onSnapItemClick(int id, List<Snap> list);
    }

}
