/*
 * Shows a horizontal wheel of two-line items, with invisible strips at the left and right edges
 * that step the wheel one item back or forward when tapped. init builds the children in order: the
 * wheel with a white background, margins and an empty adapter, then the two edge strips, and an
 * overlay view only once a drawable is supplied. Callers swap in item lists through setAdapter and
 * read the selection through the current-item methods, which cast the wheel's adapter back to
 * SpinnerItemsAdapter. A tap on the wheel itself reaches the adapter's sponsored-item listener
 * only when the current item is sponsored.
 */
package com.pribetro.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.AbstractWheelAdapter;

import com.pribetro.android.R;
import com.pribetro.android.data.model.local.Mission;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclass of {@link FrameLayout} that displays a horizontal wheel of items
 * with left and right buttons to move between them.
 */
public class TabSpinnerView extends FrameLayout {

    /**
     * Margin in dp around the wheel; init converts it to pixels with the display density.
     */
    private static final int SPINNER_MARGIN = 4;
    /**
     * Negative ids for the two edge strips, matched in mButtonClickListener.
     */
    private static final int LEFT_BUTTON_ID = -1;
    private static final int RIGHT_BUTTON_ID = -2;

    private WheelHorizontalView mHorizontalList;
    private View mOverlayView;
    /**
     * Drawable for the overlay child; while it is null the overlay is not attached.
     */
    private Drawable mOverlayDrawable;


    public TabSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor init is skipped, so no children are created and the wheel field
        // stays null.
        if (!isInEditMode()) init(context);
    }

    public TabSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context);
    }

    public TabSpinnerView(Context context) {
        super(context);
        if (!isInEditMode()) init(context);
    }

    /**
     * Methods that read items cast the wheel's adapter back to SpinnerItemsAdapter, so the adapter
     * must be set through here.
     */
    public void setAdapter(SpinnerItemsAdapter newAdapter) {
        mHorizontalList.setViewAdapter(newAdapter);
    }

    /**
     * Undo with removePageChangedCallback, passing the same listener instance.
     */
    public void setPageChangedCallback(OnWheelChangedListener onWheelChangedListener) {
        mHorizontalList.addChangingListener(onWheelChangedListener);
    }

    public void setScrollingListener(OnWheelScrollListener onWheelScrollListener) {
        mHorizontalList.addScrollingListener(onWheelScrollListener);
    }

    public void removePageChangedCallback(OnWheelChangedListener onWheelChangedListener) {
        mHorizontalList.removeChangingListener(onWheelChangedListener);
    }

    /**
     * Stores the drawable, then attaches or detaches the overlay child to match; passing null
     * removes it.
     */
    public void setOverlayDrawable(Drawable overlayDrawable) {
        mOverlayDrawable = overlayDrawable;
        setOverlayDrawable();
    }

    public void setCurrentItem(int index, boolean isNeedAnimation) {
        mHorizontalList.setCurrentItem(index, isNeedAnimation);
    }

    /**
     * With an empty adapter any position is out of range, so getItem throws
     * IllegalArgumentException.
     */
    public SpinnerItem getCurrentItem() {
        SpinnerItemsAdapter adapter = (SpinnerItemsAdapter) mHorizontalList.getViewAdapter();
        SpinnerItem item = adapter.getItem(mHorizontalList.getCurrentItem());

        return item;
    }

    /**
     * Returns -1 when no Mission in the adapter has the given id.
     */
    public int getMissionIndexById (String mission_id) {
        SpinnerItemsAdapter adapter = (SpinnerItemsAdapter) mHorizontalList.getViewAdapter();
        return adapter.getMissionIndexById(mission_id);
    }

    public int getCurrentItemIndex() {
        return mHorizontalList.getCurrentItem();
    }

    private void init(Context context) {
        FrameLayout.LayoutParams lpSpinner = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Converts 4 dp to pixels; at a density of 2.0 this is 8 pixels on each side.
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPINNER_MARGIN, context.getResources().getDisplayMetrics());
        lpSpinner.setMargins(pxValue, pxValue, pxValue, pxValue);

        mHorizontalList = new WheelHorizontalView(context);
        mHorizontalList.setBackgroundResource(android.R.color.white);
        mHorizontalList.setSelectorDividerDrawable(null);
        mHorizontalList.setSeparatorsPaintAlpha(0);
        mHorizontalList.setItemsPadding(0);
        mHorizontalList.setEnableSeparators(false);
        // Starts with an empty item list and no sponsored-click listener until setAdapter replaces
        // the adapter.
        mHorizontalList.setViewAdapter(new SpinnerItemsAdapter(context, new ArrayList<SpinnerItem>(), null));
        mHorizontalList.setOnClickListener(mListClickListener);

        addView(mHorizontalList, lpSpinner);

        mOverlayView = new View(context);
        // Here the drawable is still null, so this only removes a view that was never added.
        setOverlayDrawable();

        // The strips are 40 raw pixels wide, not dp, and span the full height; added after the
        // wheel, they lie over its edges and take taps there.
        FrameLayout.LayoutParams lpButtonLeft = new FrameLayout.LayoutParams(40, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams lpButtonRight = new FrameLayout.LayoutParams(40, LayoutParams.MATCH_PARENT);

        View leftButton = new View(context);
        leftButton.setId(LEFT_BUTTON_ID);
        leftButton.setOnClickListener(mButtonClickListener);
        addView(leftButton, lpButtonLeft);

        View rightButton = new View(context);
        rightButton.setId(RIGHT_BUTTON_ID);
        rightButton.setOnClickListener(mButtonClickListener);

        // Right gravity pins the second strip to the right edge; the first keeps the default left
        // position.
        lpButtonRight.gravity = Gravity.RIGHT;
        addView(rightButton, lpButtonRight);
    }

    /**
     * Moves the wheel one item with animation; from item 0 the left strip asks for position -1,
     * and the wheel decides how an out-of-range index is handled.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case LEFT_BUTTON_ID:
                    int curPos = mHorizontalList.getCurrentItem();
                    mHorizontalList.setCurrentItem(curPos - 1, true);
                    break;
                case RIGHT_BUTTON_ID:
                    // curPos was declared in the previous case; all switch cases share one scope,
                    // so it is only reassigned here.
                    curPos = mHorizontalList.getCurrentItem();
                    mHorizontalList.setCurrentItem(curPos + 1, true);
                    break;
            }
        }
    };

    private final OnClickListener mListClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            SpinnerItemsAdapter adapter = (SpinnerItemsAdapter) mHorizontalList.getViewAdapter();
            // The clicked item is taken to be the wheel's current item, not the view under the
            // touch.
            int position = mHorizontalList.getCurrentItem();
            SpinnerItem item = adapter.getItem(position);

            SpinnerItemsAdapter.OnSponsoredItemClick listener = adapter.getSponsoredClickListener();
            // Without a listener, or for a non-sponsored item, the tap does nothing.
            if (listener != null && item.isSponsored()) {
                listener.onSponsoredItemClick(position, item);
            }
        }
    };

    private void setOverlayDrawable() {
        if (mOverlayDrawable != null) {
            mOverlayView.setBackgroundDrawable(mOverlayDrawable);
            // Added as the last child, so the overlay draws over the wheel and both button strips;
            // a second drawable moves it there again rather than adding it twice.
            removeView(mOverlayView);
            addView(mOverlayView);
        } else {
            removeView(mOverlayView);
        }
    }

    /**
     * Wheel adapter that renders the spinner items.
     */
    public static class SpinnerItemsAdapter<T extends SpinnerItem> extends AbstractWheelAdapter{

        /**
         * Used for Picasso image loads in getItem.
         */
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * The caller's list is kept and changed in place by the add and remove methods, each of
         * which then notifies the wheel.
         */
        private List<T> adapterItems;
        private final OnSponsoredItemClick mSponsoredClickListener;


        /**
         * Called from the wheel's click listener with the current position and its item.
         */
        public interface OnSponsoredItemClick {

            void onSponsoredItemClick(final int position, final SpinnerItem item);
        }

        public SpinnerItemsAdapter(Context context, List<T> adapterItems, final OnSponsoredItemClick listener) {
            this.adapterItems = adapterItems;
            this.mContext = context;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mSponsoredClickListener = listener;
        }

        /**
         * Adds the specified collection at the end of the array.
         * 
         * @param items The items to add at the end of the array.
         */
        public boolean addAll(Collection<T> items) {
            // The wheel is notified even when addAll reports no change.
            boolean result = adapterItems.addAll(items);
            notifyDataChangedEvent();
            return result;
        }

        /**
         * Removes all of the elements from the array.
         */
        public void clear() {
            adapterItems.clear();
            notifyDataChangedEvent();
        }

        /**
         * Adds item at the given position in the array.
         */
        public void add(int index, T item) {
            adapterItems.add(index, item);
            notifyDataChangedEvent();
        }
        
        /**
         * Removes the item at the given position in the list.
         * 
         * @param index The zero-based index of the item to be
         *            removed.
         * @return The item that was at the given position.
         */
        public T removeItem(int index) {
            // An index out of range throws from List.remove before any notification is sent.
            T result =  adapterItems.remove(index);
            notifyDataChangedEvent();
            return result;
        }
        
        /**
         * Removes the SpinnerItem from the list.
         * 
         * @param item The SpinnerItem to be removed.
         * @return True if the given SpinnerItem was removed, false
         *         otherwise
         */
        public boolean removeItem(T item) {
            // Matches by equals; the wheel is notified even when nothing was removed.
            boolean result =  adapterItems.remove(item);
            notifyDataChangedEvent();
            return result;
        }

        @Override
        public int getItemsCount() {
            return adapterItems.size();
        }

        /**
         * Returns an element from the given position.
         * 
         * @param position An index of the element to get.
         * @return the element at the specified position.
         * @throws IllegalArgumentException if the position is wrong.
         */
        public SpinnerItem getItem(int position) {
            // Checked here so a bad position raises IllegalArgumentException; for example position
            // 3 on a 3-item list fails, as does -1.
            if (position < 0 || position >= adapterItems.size()) {
                throw new IllegalArgumentException("Position is wrong: " + position);
            }
            return adapterItems.get(position);
        }

        public OnSponsoredItemClick getSponsoredClickListener() {
            return mSponsoredClickListener;
        }

        /**
         * Linear search that stops at the first match, returning its index, or -1 if none matches.
         */
        public int getMissionIndexById(String mission_id) {
            int index = -1;
            for (int i = 0; i < adapterItems.size(); i++) {
                T object = adapterItems.get(i);
                // Compares simple class names ignoring case, so only items whose runtime class is
                // named Mission are checked, and their mission ids are then compared ignoring
                // case.
                if (object.getClass().getSimpleName().equalsIgnoreCase(Mission.class.getSimpleName())) {
                    Mission mission = (Mission) object;
                    if (mission.getMission_id().equalsIgnoreCase(mission_id)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup itemsContainer) {
            // The wheel may pass a recycled view, so each field below is reset for every item, not
            // only set.
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.tab_spinner_view_item, itemsContainer, false);
            }
            SpinnerItem item = adapterItems.get(index);

            View lastDivider = view.findViewById(R.id.last_divider);
            // Only the last item shows the trailing divider; with 4 items only index 3 shows it.
            if(index == adapterItems.size() - 1) {
                lastDivider.setVisibility(View.VISIBLE);
            } else {
                lastDivider.setVisibility(View.GONE);
            }

            TextView tv = (TextView) view.findViewById(R.id.top_text);
            setTextViewText(tv, item.getFirstLineText());
            Drawable leftDrawable = item.getFirstLineTextLeftDrawable();
            // A null drawable clears any left icon that a recycled view still carries.
            tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            int firstLineColor = item.getFirstLineTextColor();
            // A color of 0 means no override, so the view's current text color is kept.
            if (firstLineColor != 0) {
                tv.setTextColor(firstLineColor);
            }
            int textStyle = item.getFirstLineTextStyle();
            // A negative style means no override; 0 or more is applied as a Typeface style.
            if (textStyle >= 0) {
                tv.setTypeface(null, textStyle);
            }

            tv = (TextView) view.findViewById(R.id.bottom_text);
            setTextViewText(tv, item.getSecondLineText());

            tv = (TextView) view.findViewById(R.id.sponsored_text);
            ImageView iv = (ImageView) view.findViewById(R.id.sponsor_image);
            // The sponsor label and image are shown together, only for sponsored items.
            if (item.isSponsored()) {
                iv.setVisibility(View.VISIBLE);
                String imageUrl = item.getSponsorImageUrl();
                // The sponsor image is loaded only for a non-null, non-empty URL; otherwise a
                // recycled view's earlier sponsor is cleared.
                if (!(imageUrl == null || imageUrl.isEmpty())) {
                    Picasso.with(mContext).load(imageUrl).into(iv);
                } else {
                    Picasso.with(mContext).cancelRequest(iv);
                    iv.setImageDrawable(null);
                }
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Null text hides the view; an empty string still shows it.
         */
        private void setTextViewText(TextView tv, String text) {
            if (text != null) {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Contract for the items the adapter renders; a color of 0 and a negative text style leave the
     * view's existing values in place.
     */
    public interface SpinnerItem {

        String getFirstLineText();

        Drawable getFirstLineTextLeftDrawable();

        String getSecondLineText();

        boolean isSponsored();

        String getSponsorImageUrl();

        String getSponsorUrl();

        int getFirstLineTextStyle();

        int getFirstLineTextColor();
    }
}
