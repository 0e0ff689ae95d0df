package com.pribetro.android.ui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetro.android.R;

/**
 * Class that manages the title bar.
 */
public class TitleBar implements View.OnClickListener {

    /**
     * View Properties
     */
    private View mView;
    
    /**
     * Most setters check these for null, because findViewById returns null for an id that is
     * absent from the layout.
     */
    private RelativeLayout mRelativeLayoutTopBar;
    private ImageView mImageButtonLeft;
    private ImageView mImageButtonRight;
    private TextView mTextViewCenterTitle;
    private TextView mTextViewCenterTop;
    private TextView mTextViewCenterBottom;
    private TextView mRightButtonBadge;
    
    private OnTitleBarItemClickListener onTitleBarItemClickListener;

    /**
     *
     * @param inflater Builds views from XML.
     */
    public TitleBar(LayoutInflater inflater) {
        initViews(inflater);
    }

    /**
     * Notify the listener on left or right button click.
     */
    @Override
    public void onClick(View v) {
        // A listener must be set before either button can be clicked, since it is called without a
        // null check. The left button reports true and the right button false.
        if (v.getId() == R.id.leftButton) {
            onTitleBarItemClickListener.onTitleBarItemClick(true);
        } else if (v.getId() == R.id.rightButton) {
            onTitleBarItemClickListener.onTitleBarItemClick(false);
        }
    }
    
    /**
     *
     * @param onTitleBarItemClickListener Interface to be used for propagating click handling.
     */
    public void setOnTitleBarItemClickListener(OnTitleBarItemClickListener onTitleBarItemClickListener) {
        this.onTitleBarItemClickListener=onTitleBarItemClickListener;
    }

    /**
     *
     * @param inflater Builds views from XML.
     */
    private void initViews(LayoutInflater inflater) {
        // Inflating with a null root ignores the layout_ attributes on the XML root until the view
        // is added to a parent.
        mView=inflater.inflate(R.layout.titlebar_layout, null);
        initializeViews();
        setViewsListeners();
    }

    /**
     * Find all views
     */
    private void initializeViews() {
        mRelativeLayoutTopBar = (RelativeLayout) mView.findViewById(R.id.topBar);
        mImageButtonLeft = (ImageView) mView.findViewById(R.id.leftButton);
        mImageButtonRight = (ImageView) mView.findViewById(R.id.rightButton);
        mTextViewCenterTitle = (TextView) mView.findViewById(R.id.centertitle);
        mTextViewCenterTop = (TextView) mView.findViewById(R.id.centertitle_top);
        mTextViewCenterBottom = (TextView) mView.findViewById(R.id.centertitle_bottom);
        mRightButtonBadge = (TextView) mView.findViewById(R.id.rightButtonBadge);
    }

    /**
     * Set views listeners
     */
    private void setViewsListeners() {
        mView.findViewById(R.id.leftButton).setOnClickListener(this);
        mView.findViewById(R.id.rightButton).setOnClickListener(this);
    }


    /**
     * Set page title.
     *
     * @param title usually the name of the activity/class.
     */
    public void setTitle(String title) {
        if (mTextViewCenterTitle != null && mRelativeLayoutTopBar!=null) {
            // A null or empty title shows the logo as the title view's background instead of text,
            // in place of any earlier title. The header background is not set on this path.
            if(!TextUtils.isEmpty(title)) {
                mTextViewCenterTitle.setVisibility(View.VISIBLE);
                mTextViewCenterTitle.setText(title);
                // This clears a logo background left by an earlier empty title.
                mTextViewCenterTitle.setBackgroundResource(0);
                mRelativeLayoutTopBar.setBackgroundResource(R.drawable.header_bg);
            } else {
                mTextViewCenterTitle.setVisibility(View.VISIBLE);
                mTextViewCenterTitle.setText(null);
                mTextViewCenterTitle.setBackgroundResource(R.drawable.icon_snap_logo_nav_bar);
            }
        }
        if (mTextViewCenterTop != null && mTextViewCenterBottom!=null) {
            // Any two-row title from setTwoRowsTitle is hidden.
            mTextViewCenterTop.setVisibility(View.GONE);
            mTextViewCenterBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Set a two rows page title.
     *
     * @param titleTop text of the top row.
     * @param titleBottom text of the bottom row.
     */
    public void setTwoRowsTitle(String titleTop, String titleBottom) {
        // If both rows are empty, nothing changes and the previous title stays.
        if (TextUtils.isEmpty(titleTop) && TextUtils.isEmpty(titleBottom)) {
            return;
        }

        if (mTextViewCenterTitle != null && mRelativeLayoutTopBar!=null &&
           mTextViewCenterTop != null && mTextViewCenterBottom!=null)
        {
            mTextViewCenterTitle.setVisibility(View.GONE);
            mTextViewCenterTitle.setText(null);
            mTextViewCenterTitle.setBackgroundResource(0);
            mRelativeLayoutTopBar.setBackgroundResource(R.drawable.header_bg);

            mTextViewCenterTop.setVisibility(View.VISIBLE);
            mTextViewCenterBottom.setVisibility(View.VISIBLE);
            mTextViewCenterTop.setText(titleTop);
            mTextViewCenterBottom.setText(titleBottom);
        }
    }

    /**
     * Set the left navigation bar button.
     *
     * @param use visibility of button, see the View.class for visibility constant
     * @param resIdImage button image res, pass -1 if you don't want to update it.
     */
    public void setLeftButton(int use, int resIdImage) {
        if(mImageButtonLeft!=null){
            mImageButtonLeft.setVisibility(use);
            // -1 keeps the current image; 0 would remove the background.
            if (resIdImage!=-1) mImageButtonLeft.setBackgroundResource(resIdImage);
        }
    }

    /**
     * Set the right navigation bar button.
     *
     * @param use visibility of button, see the View.class for visibility constant
     * @param resIdImage button image res, pass -1 if you don't want to update it.
     */
    public void setRightButton(int use, int resIdImage) {
        if (mImageButtonRight != null) {
            mImageButtonRight.setVisibility(use);
            if (resIdImage!=-1) mImageButtonRight.setBackgroundResource(resIdImage);
        }
    }

    /**
     *
     * @return root View of TitleBar.
     */
    public View getTitleBarView() {
        return mView;
    }

    /**
     * Right button badge
     * @param badgeVisibility Visibility of the badge or not
     */
    public void setRightButtonBadgeVisibility(int badgeVisibility) {
        mRightButtonBadge.setVisibility(badgeVisibility);
    }

    public void setRightButtonBadgeText(String newText) {
        mRightButtonBadge.setText(newText);
    }

    public interface OnTitleBarItemClickListener {
        public void onTitleBarItemClick(boolean isLeft);
    }
}
