/*
 * Binds a list of Comment objects to list rows showing the avatar, user name, comment text, a
 * reformatted date, and report, thumb-up and thumb-down icons. The host Activity must be a
 * BaseFragmentActivity, because the constructor and every click cast it to one; the login prompt
 * and points handling also cast it to MainFragmentActivity. A thumb click records the rating on
 * the comment's Viewer, sends a rate request through the activity's RequestManager and redraws the
 * list. When that request succeeds, the adapter awards points for the mission id it was given at
 * construction. A report click is passed to the listener set through setOnReportClickedListener.
 */
package com.pribetro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.Comment;
import com.pribetro.android.data.model.pribetro.Viewer;
import com.pribetro.android.data.model.pribetro.response.BaseResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.ReportFragment;
import com.pribetro.android.util.Utils;

import java.util.List;
import java.util.Map;

public class CommentsAdapter extends BaseAdapter implements View.OnClickListener,
		RequestListener {

	/* Inner class for Comments List adapter */
	private static class ViewHolder {
		/**
		 * Cached row views, filled once per inflated row so that recycled rows skip findViewById.
		 */
		public ImageView userImage, report, thumbUp, thumbDown;
		public TextView userName, comment, date;
	}

	private String mMissionId;
	/**
	 * May stay null, in which case report clicks only mark the icon as selected.
	 */
	private OnReportClickedListener mReportClickedListener;

	private LayoutInflater mInflater;
	private List<Comment> mComments;
	private Activity mActivity;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoader mImageLoader;

	/**
	 * Instantiates an CommentsAdapter.
	 */
	public CommentsAdapter(List<Comment> myComments,
			Activity activity, String missionId) {
		super();
		mComments = myComments;
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMissionId = missionId;
		// Throws ClassCastException if the activity is not a BaseFragmentActivity; the image
		// loader and display options are shared with that activity.
		mImageLoader = ((BaseFragmentActivity) mActivity).mImageLoader;
		mDisplayImageOptions = ((BaseFragmentActivity) mActivity).mDisplayImageOptions;
	}

	public int getCount() {
		return mComments.size();
	}

	public Comment getItem(int index) {
		return mComments.get(index);
	}

	public long getItemId(int index) {
		// Comment ids are strings, so a non-numeric id makes Long.valueOf throw
		// NumberFormatException here.
		return Long.valueOf(mComments.get(index).getComment_id());
	}

	@Override
	public View getView(final int position, View cvView, ViewGroup parent) {
		View v;
		ViewHolder holder;

		/**
		 * Create a new view holder (for its first call only) and we use this to
		 * hold the references to the UI elements for each model item view which
		 * get attached/recycled to a row. This in turn saves the resource
		 * usage, allocation and processing time when requesting a new view.
		 */
		if (cvView == null) {
			v = mInflater.inflate(R.layout.list_item_comments, parent, false);

			holder = new ViewHolder();

			holder.userImage = (ImageView) v.findViewById(R.id.comm_user_image);

			holder.userName = (TextView) v.findViewById(R.id.comm_username);

			holder.comment = (TextView) v.findViewById(R.id.comm_comment);
			holder.date = (TextView) v.findViewById(R.id.comm_date);

			holder.report = (ImageView) v.findViewById(R.id.report);

			holder.thumbDown = (ImageView) v.findViewById(R.id.thumb_down);
			holder.thumbUp = (ImageView) v.findViewById(R.id.thumb_up);

			v.setTag(holder);
		} else {
			v = cvView;
			holder = (ViewHolder) v.getTag();
		}

		mImageLoader.displayImage(getItem(position).getAvatar_url_m(),
				holder.userImage, mDisplayImageOptions, null);

		holder.userName.setText(getItem(position).getUsername());

		holder.comment.setText(mActivity.getResources().getString(
				R.string.comments_comment, getItem(position).getComment()));

		// The created date must have at least 10 characters, with the year at 0-3, the month at
		// 5-6 and the day at 8-9; "YYYY-MM-DD..." becomes "MM/DD/YYYY", and a shorter string
		// throws StringIndexOutOfBoundsException.
		String oldDate = getItem(position).getCreated_date();

		String year = oldDate.substring(0, 4);
		String month = oldDate.substring(5, 7);
		String day = oldDate.substring(8, 10);

		holder.date.setText(month + "/" + day + "/" + year);

		// Listeners and tags are rewritten on every bind because recycled rows carry the previous
		// item's tags. The report icon holds its Comment under object_tag, while each thumb holds
		// its position as the plain tag and its Comment under object_tag.
		holder.report.setOnClickListener(this);
		holder.report.setTag(R.id.object_tag, getItem(position));
		holder.thumbDown.setOnClickListener(this);
		holder.thumbUp.setOnClickListener(this);
		holder.thumbUp.setTag(Integer.valueOf(position));
		holder.thumbDown.setTag(Integer.valueOf(position));

		// setOnClickListener makes a view clickable again, so the clickable flags below must be
		// set after the listeners above. A rating of 1 or -1 selects that thumb and locks both
		// thumbs, so a comment is rated only once; a missing viewer or any other rating clears and
		// unlocks both.
		Viewer viewer = getItem(position).getViewer();
		// Set the "selected" state for thumb up and down
		// Set the "clickable" state for thumb up and down

		if (viewer != null && viewer.getComment_rating() == 1) {

			holder.thumbUp.setSelected(true);
			holder.thumbDown.setSelected(false);
			holder.thumbDown.setClickable(false);
			holder.thumbUp.setClickable(false);
		} else if (viewer != null && viewer.getComment_rating() == -1) {

			holder.thumbUp.setSelected(false);
			holder.thumbDown.setSelected(true);

			holder.thumbDown.setClickable(false);
			holder.thumbUp.setClickable(false);

		} else {

			holder.thumbUp.setSelected(false);
			holder.thumbDown.setSelected(false);
			holder.thumbDown.setClickable(true);
			holder.thumbUp.setClickable(true);
		}

		holder.thumbDown.setTag(R.id.object_tag, getItem(position));
		holder.thumbUp.setTag(R.id.object_tag, getItem(position));
		return v;
	}

	/**
	 * Rows themselves take no clicks or selection; only the icons inside them respond.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public final void onClick(View v) {
		// handle clicking
		switch (v.getId()) {

		// Reporting needs a logged-in user; otherwise the login chooser is shown instead. The
		// selected state set here is not reset by getView.
		case R.id.report:
			if (((BaseFragmentActivity) mActivity).isUserLoggedIn()) {
				Comment comment = (Comment) v.getTag(R.id.object_tag);
				if (mReportClickedListener != null)
					mReportClickedListener.onReportClicked(
							ReportFragment.ReportType.comment, comment.getComment(),
							comment.getComment_id());
				v.setSelected(true);
			} else {
				((MainFragmentActivity) mActivity).displayLoginChooserDialog();
			}
			break;

		// The rating is stored on the model before the request is sent, so the redraw at the end
		// shows the thumb selected and both thumbs locked straight away, whatever the server
		// answers.
		case R.id.thumb_up:
			if (((BaseFragmentActivity) mActivity).isUserLoggedIn()) {
				// The position tag and the object tag are set from the same item, so pos and
				// comment refer to the same Comment.
				int pos = ((Integer) v.getTag()).intValue();
				// rate the comment +1; a comment answered without a viewer gets one
				if (getItem(pos).getViewer() == null)
					getItem(pos).setViewer(new Viewer());
				getItem(pos).getViewer().setComment_rating(1);

				String api_key = ((BaseFragmentActivity) mActivity).getUserData()
						.getApiKey();
				Comment comment = (Comment) v.getTag(R.id.object_tag);
				String commentId = comment.getComment_id();
				String rate = "1";
				performRateCommentRequest(api_key, commentId, rate);

				notifyDataSetChanged();
			} else {
				((MainFragmentActivity) mActivity).displayLoginChooserDialog();
			}
			break;

		// Mirrors thumb_up with a rating of -1; the server receives the string "-1".
		case R.id.thumb_down:
			if (((BaseFragmentActivity) mActivity).isUserLoggedIn()) {
				int pos = ((Integer) v.getTag()).intValue();
				// rate the comment -1; a comment answered without a viewer gets one
				if (getItem(pos).getViewer() == null)
					getItem(pos).setViewer(new Viewer());
				getItem(pos).getViewer().setComment_rating(-1);

				String api_key = ((BaseFragmentActivity) mActivity).getUserData()
						.getApiKey();
				Comment comment = (Comment) v.getTag(R.id.object_tag);
				String commentId = comment.getComment_id();
				String rate = "-1";
				performRateCommentRequest(api_key, commentId, rate);

				notifyDataSetChanged();
			} else {
				((MainFragmentActivity) mActivity).displayLoginChooserDialog();
			}
			break;
		}
	}

	/**
	 * Sends the rate request through the activity's shared RequestManager and queue, with no
	 * request params and this adapter as the listener, so the result arrives in onRequestFinished.
	 */
	private void performRateCommentRequest(String apiKey, String commentId,
			String rate) {
		RequestManager rm = ((BaseFragmentActivity) mActivity).mRequestManager;
		RequestQueue queue = rm.getRequestQueue();

		Request<BaseResponse> request = RequestFactory.buildRateCommentRequest(
				apiKey, commentId, rate);

		rm.performRequest(null, request, queue, this);

	}

	/**
	 * Only a completed rate-comment request is handled; it reports the CommentRating event for
	 * mMissionId, which requires a MainFragmentActivity.
	 */
	@Override
	public <T> void onRequestFinished(Map<String, Object> requestParams,
			int requestType, T object) {

		switch (requestType) {
		// rate comment request
		case WSConfig.REQUEST_TYPE_RATE_COMMENT: {
			/*
			 * check for new badges - points earned for rating a comment
			 */
			Utils.pointsEarnedWithEvent((MainFragmentActivity) mActivity,
					GlobalEnum.PointsAwardedEvent.CommentRating, mMissionId);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Failures are ignored, so the local rating set on click stays in place and the thumbs remain
	 * locked.
	 */
	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object,
			String message) {

	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType,
			T object, String message) {

	}

	@Override
	public void onRequestConnectionError(int requestType, String message) {

	}
	
	public void setOnReportClickedListener(OnReportClickedListener reportListener){
		mReportClickedListener = reportListener;
	}
	
	/**
	 * Implemented by the host to open reporting for a comment, given its text and id.
	 */
	public interface OnReportClickedListener{
		public void onReportClicked(ReportFragment.ReportType reportType, String comment, String commentId);
	}

}
