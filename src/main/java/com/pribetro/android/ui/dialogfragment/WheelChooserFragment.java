/*
 * Shows an AlertDialog with a scrolling wheel of WheelItem entries and reports the chosen item's
 * text and value when the positive button is pressed. newInstance stores the list and labels as
 * arguments, and onCreate reads them back and preselects the first item. onCreateDialog binds the
 * list to a WheelView through WheelAdapter. The wheel's change listener keeps mSelectedText and
 * mSelectedValue current as it turns, and the positive button hands that pair to
 * OnItemChosenListener. The negative button only closes the dialog.
 */
package com.pribetro.android.ui.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.pribetro.android.R;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.ui.widgets.wheel.AbstractWheelTextAdapter;
import com.pribetro.android.ui.widgets.wheel.OnWheelChangedListener;
import com.pribetro.android.ui.widgets.wheel.WheelView;

import java.io.Serializable;
import java.util.List;

public class WheelChooserFragment extends DialogFragment {

    private static final String KEY_LIST = "key_list";
    private static final String KEY_DIALOG_TITLE = "key_dialog_title";
    private static final String KEY_POSITIVE_TEXT = "key_positive_text";
    private static final String KEY_NEGATIVE_TEXT = "key_negative_text";

    private List<WheelItem> mList;
    private String mDialogTitle;
    private String mPositiveText;
    private String mNegativeText;

    /**
     * Current selection, kept up to date by mWheelChangedListener. Both stay null for a missing or
     * empty list, and the positive button then passes nulls.
     */
    private String mSelectedValue;
    private String mSelectedText;

    private OnItemChosenListener mOnItemChosenListener;

    public interface OnItemChosenListener {
        public void onItemChosen(String selectedText, String selectedValue);
    }

    /**
     * Creates WheelChooserFragment object and return reference it.
     */
    public static WheelChooserFragment newInstance(List<WheelItem> list, String dialogTitle, String positiveText, String negativeText) {
        WheelChooserFragment fragment = new WheelChooserFragment();

        Bundle args = new Bundle();
        // The cast requires a list class that implements Serializable, such as ArrayList, or it
        // throws here; its WheelItem elements must also be serializable for the Bundle to be
        // saved.
        args.putSerializable(KEY_LIST, (Serializable) list);
        args.putString(KEY_DIALOG_TITLE, dialogTitle);
        args.putString(KEY_POSITIVE_TEXT, positiveText);
        args.putString(KEY_NEGATIVE_TEXT, negativeText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mList = (List<WheelItem>) getArguments().getSerializable(KEY_LIST);
        mDialogTitle = getArguments().getString(KEY_DIALOG_TITLE);
        mPositiveText = getArguments().getString(KEY_POSITIVE_TEXT);
        mNegativeText = getArguments().getString(KEY_NEGATIVE_TEXT);

        // Preselects item 0 so the positive button has a result even if the wheel never reports a
        // change.
        if (mList != null && mList.size() > 0) {
            mSelectedText = mList.get(0).getText();
            mSelectedValue = mList.get(0).getValue();
        }

        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wheel_chooser, null);

        WheelView ranks = (WheelView) view.findViewById(R.id.wheel);
        ranks.setViewAdapter(new WheelAdapter(getActivity(), mList));
        ranks.addChangingListener(mWheelChangedListener);

        return new AlertDialog.Builder(getActivity())
                .setTitle(mDialogTitle)
                .setView(view)
                .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Without a listener the positive button just closes the dialog. The
                        // listener lives only in a field and is lost if the fragment is recreated.
                        if (mOnItemChosenListener != null) {
                            mOnItemChosenListener.onItemChosen(mSelectedText, mSelectedValue);
                        }
                    }
                })
                .setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing!
                    }
                })
                .create();
    }

    /**
     * Sets listener to handle onItemChosen events
     */
    public void setOnItemChosenListener(final OnItemChosenListener onItemChosenListener) {
        this.mOnItemChosenListener = onItemChosenListener;
    }

    // Wheel changed listener
    private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // Looks up the new position in the adapter; turning from 0 to 2, for example, stores
            // the third item's text and value. Both fields are updated only when the text is
            // non-null.
            CharSequence item = ((WheelAdapter)wheel.getViewAdapter()).getItemText(newValue);
            CharSequence value = ((WheelAdapter)wheel.getViewAdapter()).getItemValue(newValue);

            if (item != null) {
                mSelectedText = item.toString();
                mSelectedValue = value.toString();
            }
        }
    };


    // Adapter over the wheel items
    private static class WheelAdapter extends AbstractWheelTextAdapter {

        /**
         * The same list the fragment holds; wheel positions index straight into it, from 0 to size
         * minus 1.
         */
        private List<WheelItem> mList;


        /**
         * Wheel adapter
         */
        public WheelAdapter(Context context, List<WheelItem> list) {
            super(context);

            this.mList = list;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemsCount() {
            return mList.size();
        }

        @Override
        protected CharSequence getItemText(int pos) {
            return mList.get(pos).getText();
        }

        @Override
        public CharSequence getItemValue(int pos) {
            return mList.get(pos).getValue();
        }
    }

}
