package com.pribetro.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.pribetro.android.R;

/**
 * A RatingBar widget for 5 stars ideas rating, built from 5 toggle buttons.
 * The layout XML is not used; all drawables and views are instantiated
 * programmatically.
 */
public class IdeasRatingBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /*
     * Create the respective view ids for each toggle button
     */
    private static final int STAR1_ID = 101;
    /**
     * The star ids must stay distinct, because onCheckedChanged tells the stars apart only by id.
     */
    private static final int STAR2_ID = 102;
    private static final int STAR3_ID = 103;
    private static final int STAR4_ID = 104;
    private static final int STAR5_ID = 105;

    private OnIdeasRatingBarChangeListener mChangeListener;

    private ToggleButton mStar1;
    private ToggleButton mStar2;
    private ToggleButton mStar3;
    private ToggleButton mStar4;
    private ToggleButton mStar5;

    public IdeasRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IdeasRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IdeasRatingBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Update the callback listener
     *
     * @param listener Listener object
     */
    public void setOnIdeasRatingBarChangeListener(OnIdeasRatingBarChangeListener listener) {
        this.mChangeListener = listener;
    }

    /*
     * Enabling or disabling only toggles the star listeners and clickability.
     */
    @Override
    public void setEnabled(boolean enable) {
        // super.setEnabled is not called, so isEnabled() keeps its earlier value and only the
        // stars change.
        if (enable) {
            enableCheckListeners();
        } else {
            disableCheckListeners();
        }
    }

    /**
     * Valid ratings are 0 to 5; 0 unchecks every star. Anything else throws before any star is
     * touched.
     */
    public void setRating(int rating) {
        if (rating > 5 || rating < 0) {
            throw new IllegalArgumentException("Rating is more than 5: " + rating);
        }

        // Listeners are detached so that the setChecked calls below neither cascade through
        // onCheckedChanged nor report to mChangeListener; setRating never notifies the listener.
        disableCheckListeners();

        // Slot 0 is null so that stars[i] is star number i. For rating 3, stars 1 to 3 end checked
        // and stars 4 and 5 unchecked.
        final ToggleButton[] stars = new ToggleButton[]{null, mStar1,
                mStar2, mStar3, mStar4, mStar5};

        for (int i = 1; i <= 5; i++) {
            if (i <= rating) {
                stars[i].setChecked(true);
            } else {
                stars[i].setChecked(false);
            }
        }

        // This always leaves the stars clickable, even if the bar was disabled before setRating
        // was called.
        enableCheckListeners();
    }

    /**
     * Callback function for any toggle button click events. When a star is
     * checked, the stars before it are checked as well; when it is unchecked,
     * the stars after it are unchecked. The resulting rating is reported to
     * the listener.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every branch changes the other stars with listeners detached, so those setChecked calls
        // do not re-enter this method. Listeners are reattached before the rating is reported.
        switch (buttonView.getId()) {
            case STAR1_ID:

                disableCheckListeners();

                // Tapping the first star clears all the others, so it always leaves a rating of 1,
                // or of 0 when the tap unchecked it.
                mStar2.setChecked(false);
                mStar3.setChecked(false);
                mStar4.setChecked(false);
                mStar5.setChecked(false);

                enableCheckListeners();

                if (mChangeListener != null) {
                    mChangeListener.ideasRatingBarChanged(this, isChecked ? 1 : 0);
                }

                break;

            case STAR2_ID:

                if (isChecked) {
                    disableCheckListeners();

                    mStar1.setChecked(true);
                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 2);
                    }
                } else {
                    // Unchecking star N clears the stars after it and reports N - 1. Here that is
                    // 1.
                    disableCheckListeners();

                    mStar3.setChecked(false);
                    mStar4.setChecked(false);
                    mStar5.setChecked(false);

                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 1);
                    }
                }

                break;

            case STAR3_ID:

                if (isChecked) {
                    disableCheckListeners();

                    mStar1.setChecked(true);
                    mStar2.setChecked(true);

                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 3);
                    }
                } else {
                    disableCheckListeners();

                    mStar4.setChecked(false);
                    mStar5.setChecked(false);

                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 2);
                    }
                }

                break;

            case STAR4_ID:

                if (isChecked) {
                    disableCheckListeners();

                    mStar1.setChecked(true);
                    mStar2.setChecked(true);
                    mStar3.setChecked(true);

                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 4);
                    }
                } else {
                    disableCheckListeners();

                    mStar5.setChecked(false);

                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 3);
                    }
                }

                break;
            case STAR5_ID:

                if (isChecked) {
                    disableCheckListeners();

                    mStar1.setChecked(true);
                    mStar2.setChecked(true);
                    mStar3.setChecked(true);
                    mStar4.setChecked(true);

                    enableCheckListeners();

                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 5);
                    }
                } else {
                    if (mChangeListener != null) {
                        mChangeListener.ideasRatingBarChanged(this, 4);
                    }
                }
                break;
        }
    }

    /**
     * Initialize the layout and view objects.
     *
     * @param context context
     */
    private void init(Context context) {
        // The stars form one horizontal row, centred vertically.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Fetch the XML dimen values to programmatic adjust toggle button
        // layout parameters later on
        final Resources resources = context.getResources();
        // The margin is in pixels, already converted from the dimension resource.
        final int margin = resources.getDimensionPixelSize(R.dimen.ideas_rating_bar_stars_margin);

        // Create 5 toggle buttons, one for each star
        mStar1 = addStar(context, resources.getDrawable(R.drawable.irb_star_1), STAR1_ID, margin);
        // The stars are laid out in call order. All five fields must be set before
        // enableCheckListeners, which uses every one of them.
        mStar2 = addStar(context, resources.getDrawable(R.drawable.irb_star_2), STAR2_ID, margin);
        mStar3 = addStar(context, resources.getDrawable(R.drawable.irb_star_3), STAR3_ID, margin);
        mStar4 = addStar(context, resources.getDrawable(R.drawable.irb_star_4), STAR4_ID, margin);
        mStar5 = addStar(context, resources.getDrawable(R.drawable.irb_star_5), STAR5_ID, margin);

        // Attach a checked listener to each toggle button for handling states
        enableCheckListeners();
    }

    /**
     * Add a single star. A star is a toggle button sized to its background
     * drawable.
     */
    private ToggleButton addStar(Context context, Drawable normalStateDrawable, int starViewID, int margin) {
        // A drawable with no intrinsic size returns -1, which LayoutParams reads as MATCH_PARENT.
        final LinearLayout.LayoutParams lp = new LayoutParams(normalStateDrawable.getIntrinsicWidth(), normalStateDrawable.getIntrinsicHeight());

        // Add some margin after each star
        lp.setMargins(0, 0, margin, 0);

        final ToggleButton tb = new ToggleButton(context);
        tb.setBackgroundDrawable(normalStateDrawable);
        // onCheckedChanged dispatches on this id.
        tb.setId(starViewID);

        /*
         * Clear the texts so that only the background is shown
         */
        tb.setText("");
        // ToggleButton replaces its text with textOn or textOff when its state changes, so both
        // must be cleared as well, not only the current text.
        tb.setTextOff("");
        tb.setTextOn("");

        addView(tb, lp);

        return tb;
    }

    /**
     * Enable each of the toggle button check changed listeners
     */
    private synchronized void enableCheckListeners() {
        // The listener and clickability are switched together. While detached, taps are ignored
        // rather than changing a star without a callback.
        mStar1.setOnCheckedChangeListener(this);
        mStar1.setClickable(true);

        mStar2.setOnCheckedChangeListener(this);
        mStar2.setClickable(true);

        mStar3.setOnCheckedChangeListener(this);
        mStar3.setClickable(true);

        mStar4.setOnCheckedChangeListener(this);
        mStar4.setClickable(true);

        mStar5.setOnCheckedChangeListener(this);
        mStar5.setClickable(true);
    }

    /**
     * Disable each of the toggle button check changed listeners
     */
    private synchronized void disableCheckListeners() {
        mStar1.setOnCheckedChangeListener(null);
        mStar1.setClickable(false);

        mStar2.setOnCheckedChangeListener(null);
        mStar2.setClickable(false);

        mStar3.setOnCheckedChangeListener(null);
        mStar3.setClickable(false);

        mStar4.setOnCheckedChangeListener(null);
        mStar4.setClickable(false);

        mStar5.setOnCheckedChangeListener(null);
        mStar5.setClickable(false);
    }

    /**
     * Listener for outside classes to subscribe to events.
     */
    public interface OnIdeasRatingBarChangeListener {
        /**
         * rating is 0 to 5, the number of stars left checked.
         */
        public void ideasRatingBarChanged(IdeasRatingBar ratingBar, int rating);
    }
}
