/*
 * Shows a single image from a URL in a zoomable view, using the image loader and display options
 * owned by the host activity. onCreate reads the URL argument and takes the loader. onCreateView
 * inflates the layout and starts the load. The loading callbacks toggle a progress bar and turn
 * wide images upright before display.
 */
package com.pribetro.android.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pribetro.android.R;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.widget.TouchImageView;

public class ImageFragment extends Fragment {

    private ImageLoader mImageLoader = null;
    private DisplayImageOptions mDisplayImageOptions = null;
    private TouchImageView mImageViewExpanded = null;
    private ProgressBar mProgressBarLoadingImage = null;
    private String mImageUrl;

    /**
     * Only imageUrl is read back, by initializeFragmentArguments during onCreate.
     */
    public static ImageFragment newInstance(int fragmentType, String imageUrl) {

        ImageFragment imageFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        args.putString("imageUrl", imageUrl);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initializeFragmentArguments();
        initializeOnCreateData();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View fragmentView =
                setFragmentView(inflater, container, savedInstanceState);
        initializeUserControls(fragmentView);
        return fragmentView;
    }

    private void initializeFragmentArguments() {

        // With no arguments the URL becomes empty, and that empty string is still passed to the
        // loader.
        mImageUrl = getArguments() != null ?
                getArguments().getString("imageUrl") : "";
    }

    private void initializeOnCreateData() {

        // The host must be a BaseFragmentActivity. Its shared loader and options are fetched in
        // onCreate so they exist before onCreateView starts the load.
        mImageLoader = ((BaseFragmentActivity) getActivity()).mImageLoader;
        mDisplayImageOptions = ((BaseFragmentActivity) getActivity())
                .mDisplayImageOptions;
    }

    private View setFragmentView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(
                R.layout.fragment_image,
                container,
                false);
        return fragmentView;
    }

    private void initializeUserControls(final View fragmentView) {

        initializeViews(fragmentView);
        setViewsData();
    }

    private void initializeViews(final View fragmentView) {

        mImageViewExpanded = (TouchImageView) fragmentView
                .findViewById(R.id.image_view_expanded);
        mProgressBarLoadingImage = (ProgressBar) fragmentView
                .findViewById(R.id.expanded_image_progressbar);
        // The loader fetches asynchronously and reports through the listener below, which updates
        // the progress bar and the expanded view.
        mImageLoader.displayImage(mImageUrl,
                mImageViewExpanded, mDisplayImageOptions,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(final String imageUri,
                                                 final View view) {

                        mProgressBarLoadingImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri,
                                                final View view,
                                                final FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        // Landscape images are rotated to portrait
                        if (loadedImage.getHeight() < loadedImage.getWidth()) {
                            // A 90° rotation swaps the sides, so a 1200×800 bitmap becomes
                            // 800×1200. The final true asks createBitmap to filter while
                            // transforming.
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            Bitmap rotatedBitmap = Bitmap.
                                    createBitmap(loadedImage, 0, 0,
                                            loadedImage.getWidth(), loadedImage.
                                                    getHeight(),
                                            matrix, true);
                            ((ImageView) view).setImageBitmap(rotatedBitmap);
                        } else {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }

                        // Only a completed load hides the progress bar and makes the expanded
                        // image visible.
                        mProgressBarLoadingImage.setVisibility(View.GONE);
                        mImageViewExpanded.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {
                    }
                });
    }

    private void setViewsData() {

    }
}
