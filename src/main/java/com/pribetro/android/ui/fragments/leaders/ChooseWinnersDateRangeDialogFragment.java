/*
 * Lets the user pick a leaderboard period, either a single day on a DatePicker or a week from a
 * wheel whose items belong to the parent LeadersTabMainFragment. newInstance packs the starting
 * mode, the last chosen day and the wheel index into arguments. onCreate reads them, onCreateView
 * sets up both pickers, and onClick switches between them or confirms. Every outcome, cancel
 * included, goes through sendChosenDateRange, which dismisses the dialog and calls the parent's
 * dateRangeChosen. The dialog must be shown as a child of LeadersTabMainFragment; otherwise the
 * casts throw and the exception is only logged.
 */
package com.pribetro.android.ui.fragments.leaders;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.pribetro.android.R;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.widgets.wheel.AbstractWheelTextAdapter;
import com.pribetro.android.ui.widgets.wheel.OnWheelChangedListener;
import com.pribetro.android.ui.widgets.wheel.WheelView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ChooseWinnersDateRangeDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String LOG_TAG = ChooseWinnersDateRangeDialogFragment.class.getSimpleName();

	/**
	 * Argument keys shared by newInstance and onCreate; the type is stored as a DateType ordinal.
	 */
	private static final String KEY_EXTRA_DATE_TYPE = "key_extra_date_type";
	private static final String KEY_EXTRA_DATE_OF_DAY = "key_extra_date_of_day";
	private static final String KEY_EXTRA_WEEK_INDEX = "key_extra_week_index";

	private Button mBtnDay;
	private Button mBtnWeek;
	private Button mBtnOk;
	private WheelView mWheelWeeks;
	private DatePicker mDatePicker;

	/**
	 * Decides which picker the OK button reads; set from the arguments and then by the Day and
	 * Week buttons.
	 */
	private DateType mDateType;
	/**
	 * Starts from the arguments and follows the wheel's changing listener. It is passed to the
	 * parent in both modes, so a Day confirmation keeps the last week choice.
	 */
	private int mChosenWheelIndex;
	/**
	 * The parent's own list reference, not a copy, so the wheel shows whatever that list holds
	 * when the adapter reads it.
	 */
	private List<WheelItem> mListSaturdays;
	private Calendar mPreviousChosenDate;

	public enum DateType {
		Day,
		Week
	}

	public ChooseWinnersDateRangeDialogFragment() {
	}

	/**
	 * Any dateType other than DateType.Week.ordinal() becomes Day: 1 gives Week, while 0 or 7 give
	 * Day. A negative chosenWeekIndex makes the wheel start on its last item.
	 */
	public static ChooseWinnersDateRangeDialogFragment newInstance(int dateType, Calendar previousChosenDate, int chosenWeekIndex) {
		ChooseWinnersDateRangeDialogFragment fragment = new ChooseWinnersDateRangeDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_EXTRA_DATE_TYPE, dateType);
		args.putSerializable(KEY_EXTRA_DATE_OF_DAY, previousChosenDate);
		args.putInt(KEY_EXTRA_WEEK_INDEX, chosenWeekIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.actionDialogStyleTransparent);
		setCancelable(true);

		try {
			// Taken from the parent at creation so the wheel adapter can be built in onCreateView.
			mListSaturdays = ((LeadersTabMainFragment)getParentFragment()).mListSaturdays;
			int dateType = getArguments().getInt(KEY_EXTRA_DATE_TYPE);
			mChosenWheelIndex = getArguments().getInt(KEY_EXTRA_WEEK_INDEX);
			if(dateType == DateType.Week.ordinal()) {
				mDateType = DateType.Week;
			}
			else {
				mDateType = DateType.Day;
			}
			// With no previous date the DatePicker keeps its default of today.
			if(getArguments().getSerializable(KEY_EXTRA_DATE_OF_DAY) != null) {
				mPreviousChosenDate = (Calendar)getArguments().getSerializable(KEY_EXTRA_DATE_OF_DAY);
			}
		}
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}

		final View fragmentView = inflater.inflate(R.layout.fragment_tab_leaders_choose_date_range, container, false);
		mBtnDay = (Button)fragmentView.findViewById(R.id.date_day);
		mBtnWeek = (Button)fragmentView.findViewById(R.id.date_week);
		mBtnOk = (Button)fragmentView.findViewById(R.id.ok_button);
		mWheelWeeks = (WheelView)fragmentView.findViewById(R.id.wheel_weeks);
		mDatePicker = (DatePicker)fragmentView.findViewById(R.id.date_picker);

		mDatePicker.setCalendarViewShown(false);
		// The lower bound is 1 January 2012 at the current time of day in the default zone; the
		// upper bound is the current instant.
		Calendar minDate = Calendar.getInstance();
		minDate.set(Calendar.YEAR, 2012);
		minDate.set(Calendar.MONTH, Calendar.JANUARY);
		minDate.set(Calendar.DAY_OF_MONTH, 1);

		Calendar maxDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		mDatePicker.setMinDate(minDate.getTimeInMillis());
		mDatePicker.setMaxDate(maxDate.getTimeInMillis());

		if(mPreviousChosenDate != null) {
			mDatePicker.updateDate(mPreviousChosenDate.get(Calendar.YEAR), mPreviousChosenDate.get(Calendar.MONTH), mPreviousChosenDate.get(Calendar.DAY_OF_MONTH));
		}

		mBtnDay.setOnClickListener(this);
		mBtnWeek.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		// Week goes through performClick so onClick hides the date picker and shows the wheel. Day
		// only marks the button and leaves visibility as the layout sets it.
		if(mDateType == DateType.Day) {
			mBtnDay.setSelected(true);
		}
		else if(mDateType == DateType.Week) {
			mBtnWeek.performClick();
		}



		// Must run after the views are found, because it fills mWheelWeeks.
		setWheelData();

		return fragmentView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Tells the parent the dialog was dismissed without a choice: null type, null date, index
		// -1.
		sendChosenDateRange(null, null, -1);
	}

	@Override
	public void onDestroy() {

		mListSaturdays = null;
		mDateType = null;
		mPreviousChosenDate = null;
		mBtnDay = null;
		mBtnWeek = null;
		mBtnOk = null;
		mWheelWeeks = null;
		mDatePicker = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		Calendar calendar;

		try {
			switch (v.getId()) {
				case R.id.date_day:
					mDateType = DateType.Day;
					v.setSelected(true);
					mBtnWeek.setSelected(false);
					mWheelWeeks.setVisibility(View.GONE);
					mDatePicker.setVisibility(View.VISIBLE);
					break;
				case R.id.date_week:
					mDateType = DateType.Week;
					v.setSelected(true);
					mBtnDay.setSelected(false);
					mDatePicker.setVisibility(View.GONE);
					mWheelWeeks.setVisibility(View.VISIBLE);
					break;
				case R.id.ok_button:
					if(mDateType == DateType.Day) {
						calendar = Calendar.getInstance();
						// Only year, month and day come from the picker; the time fields stay at
						// the current time.
						calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
						sendChosenDateRange(DateType.Day, calendar, mChosenWheelIndex);
					}
					else if(mDateType == DateType.Week) {
						// Week mode sends back the date it was opened with, unchanged; the week
						// itself is identified by mChosenWheelIndex.
						sendChosenDateRange(DateType.Week, mPreviousChosenDate, mChosenWheelIndex);
					}
					break;
			}
		}
		catch(Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	private void sendChosenDateRange(DateType dateType, Calendar calendar, int chosenWeekIndex) {

		try {
			// The dialog is dismissed before the callback, so a failed cast to the parent is
			// logged after the dialog has already closed.
			dismiss();
			((LeadersTabMainFragment)getParentFragment()).dateRangeChosen(dateType, calendar, chosenWeekIndex);
		}
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	private void setWheelData() {

		try {
			WheelAdapter adapter = new WheelAdapter(getActivity(), mListSaturdays);
			adapter.setTextSize(18);
			adapter.setTextGravity(Gravity.LEFT);

			mWheelWeeks.setViewAdapter(adapter);
			mWheelWeeks.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Tracks every wheel movement, so OK reads the latest position without
					// querying the wheel.
					mChosenWheelIndex = newValue;
				}
			});

			// Example: index -1 with 10 Saturdays selects item 9, the last one. A null list throws
			// on size() and is logged, leaving the wheel without a current item.
			if(mChosenWheelIndex >= 0) {
				mWheelWeeks.setCurrentItem(mChosenWheelIndex);
			}
			else {
				mWheelWeeks.setCurrentItem(mListSaturdays.size() - 1);
			}
		}
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/************************************
	 * OTHER CLASSES
	 ***********************************/

	private static class WheelAdapter extends AbstractWheelTextAdapter {

		private List<WheelItem> mList;

		public WheelAdapter(Context context, List<WheelItem> list) {
			super(context);
			mList = list;
		}

		@Override
		public int getItemsCount() {
			// A null list shows an empty wheel instead of throwing.
			return mList != null ? mList.size() : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mList != null ? mList.get(index).getText() : null;
		}

		@Override
		protected CharSequence getItemValue(int index) {
			return mList != null ? mList.get(index).getValue() : null;
		}
	}
}
