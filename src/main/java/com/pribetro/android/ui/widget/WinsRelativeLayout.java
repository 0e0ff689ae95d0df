/*
 * Extends a two-text relative layout with one more text view to the left of the inherited left
 * text and another beneath that text, so a row reads icon text, then left text, with bottom text
 * under the left text. The constructor builds both views and addViews places them by id-based
 * rules. The public methods then read or style one of the two views.
 */
package com.pribetro.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetro.android.R;

/*********************************************************************************************
 *  WinsRelativeLayout is a special implementation of RelativeLayout. Next to the left text it
 *  adds a left icon text view and, beneath the left text, a bottom text view. It supports
 *  text size, text color, text style, gravity, padding and margin to setup.
 *********************************************************************************************/
public class WinsRelativeLayout extends DoubleTextViewRelativeLayout {

    /**
     * Pinned to the parent's left edge; both the inherited left text and the bottom text are laid
     * out to its right.
     */
    private TextView mLeftIconTextView;
    private TextView mBottomTextView;
    
    /**
     * Both views must exist before addViews runs, since it gives them ids and layout rules.
     */
    public WinsRelativeLayout(Context context) {
        super(context);
        
        mLeftIconTextView = new TextView(context);
        mBottomTextView = new TextView(context);
        
        addViews();
    }

    /**
     * Ids are set before any rule refers to them. addView must come before the casts:
     * RelativeLayout gives a child without layout params default RelativeLayout.LayoutParams on
     * addView, so getLayoutParams is null until then. Passing 0 as the anchor clears the left
     * text's ALIGN_PARENT_LEFT rule, so it can sit RIGHT_OF the icon instead.
     */
    private void addViews() {
        mLeftIconTextView.setId(R.id.wins_relative_layout_left_icon_text_view);  // Giving ID
        mBottomTextView.setId(R.id.wins_relative_layout_bottom_text_view);
        addView(mLeftIconTextView);
        addView(mBottomTextView);
        
        ((RelativeLayout.LayoutParams) mLeftText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        
        // Left Icon Text View
        ((RelativeLayout.LayoutParams) mLeftIconTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        // Left Text View
        ((RelativeLayout.LayoutParams) mLeftText.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, mLeftIconTextView.getId());
        
        // Bottom Text View
        ((RelativeLayout.LayoutParams) mBottomTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, mLeftText.getId());
        ((RelativeLayout.LayoutParams) mBottomTextView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, mLeftIconTextView.getId());
    }
    
    /**
     * Converts the current CharSequence to a String; returns null only when the view is absent.
     */
    public String getLeftIconText() {
        return (mLeftIconTextView != null) ? mLeftIconTextView.getText().toString() : null;
    }
    
    public void setLeftIconText(String text) {
    	if (mLeftIconTextView != null) mLeftIconTextView.setText(text);
    }
    
    public String getBottomText() {
        return (mBottomTextView != null) ? mBottomTextView.getText().toString() : null;
    }
    
    public void setBottomText(String text) {
        if (mBottomTextView != null) {
            mBottomTextView.setText(text);
        }
    }

    /**
     * Margins are pixel values written into the existing LayoutParams object in place, so they
     * apply at the next layout pass.
     */
    public void setLeftIconMargin(int left, int top, int right, int bottom) {
    	if (mLeftIconTextView != null) {
            ((RelativeLayout.LayoutParams) mLeftIconTextView.getLayoutParams()).setMargins(left, top, right, bottom);
        }
    }
    
    public void setLeftIconPadding(int left, int top, int right, int bottom) {
    	if (mLeftIconTextView != null) {
            mLeftIconTextView.setPadding(left, top, right, bottom);
        }
    }
    
    public void setLeftIconGravity(int gravity) {
    	if (mLeftIconTextView != null) {
            mLeftIconTextView.setGravity(gravity);
        }
    }
    
    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so 14 means 14sp.
     */
    public void setLeftIconTextSize(int textSize) {
        if (mLeftIconTextView != null) {
            mLeftIconTextView.setTextSize(textSize);
        }
    }

    public void setBottomTextSize(int textSize) {
        if (mBottomTextView != null) {
            mBottomTextView.setTextSize(textSize);
        }
    }
    
    public void setLeftIconTextColor(int color) {
        if (mLeftIconTextView != null) {
            mLeftIconTextView.setTextColor(color);
        }
    }
    
    public void setBottomTextColor(int color) {
        if (mBottomTextView != null) {
            mBottomTextView.setTextColor(color);
        }
    }
    
    /**
     * With a null typeface TextView uses the default family in the given style, for example
     * Typeface.BOLD, replacing any custom typeface set earlier.
     */
    public void setLeftIconTextStyle(int textType) {
    	if(mLeftIconTextView != null) {
    		mLeftIconTextView.setTypeface(null, textType);
    	}
    }
    
    public void setBottomTextStyle(int textType) {
    	if(mBottomTextView != null) {
    		mBottomTextView.setTypeface(null, textType);
    	}
    }
    
    /**
     * When true, a long text is cut to one line ending in an ellipsis. When false, ellipsize is
     * cleared so the text wraps over several lines.
     */
    public void setBottomTextSingleLine(boolean isSingleLine) {
    	mBottomTextView.setSingleLine(isSingleLine);
    	if(isSingleLine) {
    		mBottomTextView.setEllipsize(TextUtils.TruncateAt.END);
    	} else {
    		mBottomTextView.setEllipsize(null);
    	}
    }
   
    /**
     * The resource replaces the icon view's whole background drawable.
     */
    public void setLeftIconBackgroundResource(int resId) {
        if (mLeftIconTextView != null) {
        	mLeftIconTextView.setBackgroundResource(resId);
        }
    }
    
}
