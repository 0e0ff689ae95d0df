/*
 * Shows a leaderboard in which each Leader becomes a row with a rank badge, the rank number, an
 * avatar loaded through the supplied ImageLoader, the username and a comma-joined location. The
 * badge background marks the viewer's own entry. Rows are recycled through a holder kept as the
 * view's tag. The Leader itself is attached under a separate tag key, so handlers can read it back
 * from the row. setList changes the contents of the list that was also handed to ArrayAdapter, so
 * both see the same items.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Leader;

import java.util.List;

public class LeadersAdapter extends ArrayAdapter<Leader> {
    private int mLayoutResourceId;
    private List<Leader> mLeadersList;


    private ImageLoader mImageLoader;
    private DisplayImageOptions displayImageOptions;

    public LeadersAdapter(Context context, int layoutResourceId, List<Leader> objects, ImageLoader imageLoader) {
        super(context, layoutResourceId, objects);
        mLayoutResourceId = layoutResourceId;
        mLeadersList = objects;
        mImageLoader = imageLoader;
        // Loading, an empty URL and a failed load all fall back to the same avatar placeholder.
        // RGB_565 uses half the memory per pixel of ARGB_8888. new Handler() binds to the
        // constructing thread's Looper, so the adapter must be built on a thread that has one.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_avatar)
                .showImageForEmptyUri(R.drawable.pic_avatar)
                .showImageOnFail(R.drawable.pic_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler())
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of being passed on to ArrayAdapter.
        if(mLeadersList == null)
            return 0;
        else
            return  mLeadersList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(mLayoutResourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.rank_image = (ImageView) view.findViewById(R.id.rank_image);
            viewHolder.rank_image_text = (TextView) view.findViewById(R.id.rank_image_text);
            viewHolder.image_user = (ImageView) view.findViewById(R.id.image_user);
            viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
            viewHolder.user_location = (TextView) view.findViewById(R.id.user_location);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Leader leader = getItem(position);
        if(leader.getIsViewer()) {
            viewHolder.rank_image.setBackgroundResource(R.drawable.rank_orange);
        } else {
            viewHolder.rank_image.setBackgroundResource(R.drawable.rank_blue);
        }
        // A negative rank, such as -1 for an unranked entry, leaves the badge text blank.
        if(leader.getRank() < 0) {
            viewHolder.rank_image_text.setText("");
        } else {
            viewHolder.rank_image_text.setText(String.valueOf(leader.getRank()));
        }
        mImageLoader.displayImage(leader.getAvatar_url_m(), viewHolder.image_user, displayImageOptions);
        viewHolder.user_name.setText(leader.getUsername());
        // A part is skipped when it is empty or holds the literal text "(null)", and a comma is
        // added only when an earlier part is present. City "Austin", state "(null)" and country
        // "US" give "Austin, US". A state "TX" alone gives "TX".
        String location = "";
        String city = leader.getLocationName();
        if(!TextUtils.isEmpty(city) && !TextUtils.equals(city, "(null)")) location = city;
        String state = leader.getState();
        if(!TextUtils.isEmpty(state) && !TextUtils.equals(state, "(null)")) {
            if(TextUtils.isEmpty(location)) location += state;
            else {
                location += ", " + state;
            }
        }
        String country = leader.getCountry();
        if(!TextUtils.isEmpty(country) && !TextUtils.equals(country, "(null)")) {
            if(TextUtils.isEmpty(location)) location += country;
            else {
                location += ", " + country;
            }
        }
        viewHolder.user_location.setText(location);

        // A keyed tag stores the Leader next to the ViewHolder set with setTag(Object) instead of
        // replacing it.
        view.setTag(R.id.user_object_tag, leader);

        return view;
    }

    /**
     * Changes the shared list in place, which also changes what ArrayAdapter returns from getItem.
     * A null argument just empties it.
     */
    public void setList(List<Leader> list) {
        if(list == null) {
            mLeadersList.clear();
        }
        else {
            mLeadersList.clear();
            mLeadersList.addAll(list);
        }
    }

    private static class ViewHolder {
        public ImageView image_user;
        public ImageView rank_image;
        public TextView rank_image_text;

        public TextView user_name;
        public TextView user_location;
    }
}
