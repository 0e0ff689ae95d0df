package com.pribetro.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads its image from a URL through a Volley ImageLoader and tells a listener when
 * the load starts, fails and completes. Setting another URL cancels the load of the previous one.
 */
public class ImprovedNetworkImageView extends ImageView {

    private ImageLoader.ImageContainer mImageContainer;

    public interface OnLoadComplete {
        void onLoadStart();

        void onLoadError();

        void onLoadComplete();
    }

    public ImprovedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, final OnLoadComplete listener) {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        setImageBitmap(null);
        listener.onLoadStart();
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    listener.onLoadComplete();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onLoadError();
            }
        });
    }
}
