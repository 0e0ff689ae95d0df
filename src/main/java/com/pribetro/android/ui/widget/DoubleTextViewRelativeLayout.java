/*
 * Lays out two TextViews in one RelativeLayout, one pinned to the left edge and one to the right,
 * with setters for text, size, width, margins, style and color. Both constructors create the views
 * and add them through addViews, which gives them fixed ids and alignment rules; the XML
 * constructor first reads text and sizes from styled attributes. The fields are cleared on detach
 * and found again by id on attach, so accessors act on the children currently in the layout.
 */
package com.pribetro.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;

public class DoubleTextViewRelativeLayout extends RelativeLayout{
	private static final String LOG_TAG = DoubleTextViewRelativeLayout.class.getSimpleName();

	protected TextView mLeftText;
	protected TextView mRightText;

	/**
	 * Both texts start empty at the default size.
	 */
	public DoubleTextViewRelativeLayout(Context context) {
		super(context);
		this.mLeftText = new TextView(this.getContext());
		this.mRightText = new TextView(this.getContext());
		this.addViews();
	}

	public DoubleTextViewRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = null;
		try {
			// If reading fails the error is only logged; the finally block recycles the TypedArray
			// in every case.
			typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DoubleTextViewRelativeLayout, 0, 0);
			// Missing sizes default to 0.
			String leftHandText = typedArray.getString(R.styleable.DoubleTextViewRelativeLayout_leftText);
			String rightHandText = typedArray.getString(R.styleable.DoubleTextViewRelativeLayout_rightText);
			int leftHandTextSize = typedArray.getInt(R.styleable.DoubleTextViewRelativeLayout_leftTextSize, 0);
			int rightHandTextSize = typedArray.getInt(R.styleable.DoubleTextViewRelativeLayout_rightTextSize, 0);

			this.mLeftText = new TextView(this.getContext());
			this.mRightText = new TextView(this.getContext());
			this.mLeftText.setText(leftHandText);
			this.mRightText.setText(rightHandText);
			// setTextSize takes scaled pixels; a 0 from a missing attribute is passed as it is.
			this.mLeftText.setTextSize(leftHandTextSize);
			this.mRightText.setTextSize(rightHandTextSize);

			this.addViews();
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	/**
	 * Ids are set before adding because onAttachedToWindow finds the views by them. Rules come
	 * after addView, since a new TextView has no layout params until addView gives it
	 * RelativeLayout ones.
	 */
	private void addViews() {
		this.mLeftText.setId(R.id.double_text_view_relative_layout_left_text);
		this.mRightText.setId(R.id.double_text_view_relative_layout_right_text);
		this.addView(this.mLeftText);
		this.addView(this.mRightText);
		RelativeLayout.LayoutParams leftTextlayoutParams = (RelativeLayout.LayoutParams) this.mLeftText.getLayoutParams();
		RelativeLayout.LayoutParams rightTextlayoutParams = (RelativeLayout.LayoutParams) this.mRightText.getLayoutParams();
		leftTextlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rightTextlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Returns null while the view is detached.
	 */
	public String getLeftText() {
	    if (this.mLeftText != null) {
	        return this.mLeftText.getText().toString();
	    }

	    return null;
	}

	public void setLeftText(String textLabel) {
		if (this.mLeftText != null) {
			this.mLeftText.setText(textLabel);
		}
	}

	public String getRightText() {
	    if (this.mRightText != null) {
            return this.mRightText.getText().toString();
        }

        return null;
	}

    public void setRightText(String textLabel) {
        if (this.mRightText != null) {
            this.mRightText.setText(textLabel);
        }
    }

    /**
     * These setters use the views directly, so they need them set, that is, not detached.
     */
    public void setLeftViewTextSize(float size) {
		this.mLeftText.setTextSize(size);
	}

	public void setRightViewTextSize(float size) {
		this.mRightText.setTextSize(size);
	}

	/**
	 * Width is in pixels; centering and single-line ellipsizing are only turned on here, never
	 * off.
	 */
	public void setLeftViewWidth(int width, boolean centerText, boolean singleLine) {
		this.mLeftText.setWidth(width);
		if (centerText) {
			this.mLeftText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		if (singleLine) {
			this.mLeftText.setSingleLine();
			this.mLeftText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public void setRightViewWidth(int width, boolean centerText, boolean singleLine) {
		this.mRightText.setWidth(width);
		if (centerText) {
			this.mRightText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		if (singleLine) {
			this.mRightText.setSingleLine();
			this.mRightText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * Passing 0 as the anchor removes ALIGN_PARENT_LEFT, so the margin counts from the default
	 * position; setLayoutParams makes the change take effect.
	 */
	public void setLeftViewMarginLeft(int marginLeft, boolean resetOldRule) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mLeftText.getLayoutParams();
		if (resetOldRule) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
		layoutParams.leftMargin = marginLeft;
		this.mLeftText.setLayoutParams(layoutParams);
	}

	public void setLeftViewMarginRight(int marginRight, boolean resetOldRule) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mLeftText.getLayoutParams();
		if (resetOldRule) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
		layoutParams.rightMargin = marginRight;
		this.mLeftText.setLayoutParams(layoutParams);
	}

	/**
	 * Same pattern for the right view, where a reset removes ALIGN_PARENT_RIGHT.
	 */
	public void setRightViewMarginLeft(int marginLeft, boolean resetOldRule) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mRightText.getLayoutParams();
		if (resetOldRule) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		layoutParams.leftMargin = marginLeft;
		this.mRightText.setLayoutParams(layoutParams);
	}

	public void setRightViewMarginRight(int marginRight, boolean resetOldRule) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mRightText.getLayoutParams();
		if (resetOldRule) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		layoutParams.rightMargin = marginRight;
		this.mRightText.setLayoutParams(layoutParams);
	}

	/**
	 * Style is a Typeface style constant such as bold, applied to the default family because the
	 * typeface argument is null.
	 */
	public void setLeftViewStyle(int style) {
		this.mLeftText.setTypeface(null, style);
	}

	public void setRightViewStyle(int style) {
		this.mRightText.setTypeface(null, style);
	}

	public void setLeftViewColor(int color) {
		this.mLeftText.setTextColor(color);
	}

	public void setRightViewColor(int color) {
		this.mRightText.setTextColor(color);
	}

	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    // A reattached view finds its two texts again by their fixed ids.
	    this.mLeftText = (TextView) findViewById(R.id.double_text_view_relative_layout_left_text);
	    this.mRightText = (TextView) findViewById(R.id.double_text_view_relative_layout_right_text);
	}

	@Override
	protected void onDetachedFromWindow() {
	    // While detached, the text getters return null; onAttachedToWindow sets the views again.
	    this.mLeftText = null;
	    this.mRightText = null;
	    super.onDetachedFromWindow();
	}
}
