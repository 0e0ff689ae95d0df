/*
 * Shows a sectioned list of snaps passed in through the fragment arguments. Each snap has a header
 * row for its owner and a content row for the image, rating bar, counters and action buttons. A
 * single SectionAdapter binds both kinds of row and stores the Snap, owner User, section index and
 * follow status as view tags, which onClick reads back to learn which snap a tap belongs to.
 * Actions that need the server go through the perform...Request methods, which hand a Request and
 * an extraData map to the activity's RequestManager with this fragment as listener; the
 * onRequestFinished family reads that map back to update the snaps list and refresh the adapter.
 * Rating plays a chain of four ObjectAnimators that every row shares, retargeted at the tapped row
 * before each start.
 */
package com.pribetro.android.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.config.UIConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.FriendStatusItem;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.Viewer;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.dialogfragment.HowToRateDialogFragment;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;
import com.pribetro.android.ui.widget.SlidingLinearLayout;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.ui.widget.TouchHighlightImageButton;
import com.pribetro.android.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the click listener for every row and header view and the listener for every
 * request it sends. Views with the same id repeat across rows, so onClick dispatches on the id and
 * then finds the snap through tags on the view or its ancestors.
 */
public class SnapViewFragment extends Fragment implements View.OnClickListener, RequestListener {

    /**
     * Extra key that carries the removed snap's id in the SNAP_DELETED_INTENT broadcast sent after
     * a delete succeeds.
     */
    public static final String DELETED_SNAP_ID = "bDeletedSnapId";
    /**
     * Local broadcast action sent once a snap has been deleted on the server and removed from this
     * list.
     */
    public static final String  SNAP_DELETED_INTENT = "snapDeletedIntent";
    private static final String LOG_TAG = SnapViewFragment.class.getSimpleName();

    /**
     * Argument key for the index of the snap to open on. It is also the index used for the title
     * bar text.
     */
    private static final String POSITION = "position";

    /**
     * extraData key telling the profile response handler whether the requested profile belongs to
     * the signed-in user; the value is TRUE or an empty string.
     */
    private static final String IS_ME = "is_me";

    private static final String TRUE = "true";
    /**
     * extraData key for the mission id sent with a rating request, so the response handler can
     * award points for that mission.
     */
    private static final String SNAP_MISSION_ID = "snap_mission_id";

    private View fragmentView;
    private HeaderListView mHeaderListView;
    private int position;
    /**
     * Width in pixels of each snap image: screen width minus the list margin on both sides. Row
     * heights are scaled from it.
     */
    private int mImageTileWidth;
    /**
     * Backing list for the adapter, one section per element. Deletions, follow changes and new
     * ratings are written into it before the adapter is notified.
     */
    private List<Snap> snaps ;
    private ImageLoader mImageLoader;
    /**
     * Display options taken from the activity and used for the snap images. The
     * displayImageOptions field below is built locally for owner avatars.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Avatar options: the pic_avatar drawable stands in while loading, for an empty URI and on
     * failure, and images are cached in memory and on disc as RGB_565.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * Time of the last accepted tap on an image tile, used to ignore repeat taps; null until the
     * first tap.
     */
    private Long imageTilePressedTimeStamp = null;
    /**
     * Time of the last delete tap, used the same way with a longer window.
     */
    private Long deleteButtonPressedTimeStamp = null;
    /**
     * Kept as a field so the delete response and each error callback can dismiss it.
     */
    private ProgressDialog pdDeleteSnap;
    /**
     * Shown after a follow or unfollow tap and cancelled when the matching add or delete
     * followed-user response arrives.
     */
    private ProgressDialog pdHeaderViewFollow;
    /**
     * The four rating animators are fragment-wide, not per row. Each start method retargets one at
     * the tapped row's view and replaces its listeners.
     */
    private ObjectAnimator ratedSlideOutAnim;
    private ObjectAnimator ratedSlideInAnim;
    private ObjectAnimator starsSlideOutAnim;
    private ObjectAnimator starsSlideInAnim;
    /**
     * Offsets, in xFraction units, for moving the rated panel and the star bar off their rest
     * position. Each is the negative of the bar's getWidthFraction, and 0 is the rest position.
     * They stay 0 until the first row is measured.
     */
    private float ratingBarRatedXFraction;
    private float ratingBarXFraction;


    /**
     * Receives the local login-state broadcast and forwards it to refreshSnapViewData with false.
     * Exceptions are logged so a failed refresh does not escape onReceive.
     */
    private BroadcastReceiver mLoginStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshSnapViewData(false);
            } catch (Exception ex) {
                CADMLog.e(LOG_TAG, ex.getMessage());
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginStateChangedReceiver, new IntentFilter("broadcase_user_login_state_changed"));

        // Without arguments the position falls back to -1. initializeTitleBar indexes snaps with
        // it, so callers are expected to pass a valid index.
        position = getArguments() != null ? getArguments().getInt(POSITION) : -1;
        // The list arrives as a Serializable under "snaps_list". Each Snap gets prep() here,
        // before any row is bound from it.
        snaps = (List<Snap> ) (getArguments() != null ? getArguments().getSerializable("snaps_list") : null);
        for(Snap snap : snaps) {
            snap.prep();
        }
        // The image loader and snap display options are shared with the hosting activity, which
        // must be a BaseFragmentActivity.
        mImageLoader = ((BaseFragmentActivity) getActivity()).mImageLoader;
        mDisplayImageOptions = ((BaseFragmentActivity) getActivity()).mDisplayImageOptions;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int imageTileSpacing = getResources().getDimensionPixelSize(R.dimen.snap_view_list_margin);
        // Example: a 1080 px wide screen with a 24 px margin gives tiles 1080 - 48 = 1032 px wide.
        mImageTileWidth = screenWidth-(imageTileSpacing * 2);


        // The Handler is created on the thread running onCreate, the main thread, so the loader's
        // display callbacks for avatars come back on it.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_avatar)
                .showImageForEmptyUri(R.drawable.pic_avatar)
                .showImageOnFail(R.drawable.pic_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .handler(new Handler())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        fragmentView = inflater.inflate(R.layout.snap_view_list, null);
        initializeTitleBar(fragmentView, inflater);
        mHeaderListView = (HeaderListView) fragmentView
                .findViewById(R.id.headerListView1);
        super.onCreate(savedInstanceState);
        // One section per snap, each with a single content row and a header. getRowItem ignores
        // the row index because a section never has more than one row.
        mHeaderListView.setAdapter(new SectionAdapter() {

            @Override
            public int numberOfSections() {
                return snaps.size();
            }

            @Override
            public int numberOfRows(int section) {
                return 1;
            }

            @Override
            public Snap getRowItem(int section, int row) {
                return snaps.get(section);
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return true;
            }

            @Override
            public View getRowView(final int section, final int row,
                                   View convertView, ViewGroup parent) {

                // Both the Snap and its owner User are needed: the owner decides whether the
                // own-snap rating rules and the delete button apply.
                final Snap snap = getRowItem(section, row);
                final User snapUser = snap.getUser();
                final ViewHolderRow holder;
                // A fresh row view gets its ViewHolderRow and its per-view click listeners here.
                // Recycled rows reuse the holder stored in the view's tag and are only rebound
                // below.
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.list_item_snap_view, parent, false);
                    holder = new ViewHolderRow();
                    holder.imageTile = (TouchHighlightImageButton) convertView
                            .findViewById(R.id.snap_view_tile_image);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.snap_view_tile_progressBar);
                    // Stars, image tile and the other buttons all route to this fragment's
                    // onClick, which tells them apart by view id.
                    holder.imageTile.setOnClickListener(SnapViewFragment.this);
                    holder.ratingBar = (SlidingLinearLayout) convertView.findViewById(R.id.tile_image_rating2);

                    holder.ratingBarRated = (SlidingLinearLayout) convertView.findViewById(R.id.tile_image_rating2_rated);
                    holder.ratingRatedNumber = (TextView) convertView.findViewById(R.id.ratingRatedNumber);
                    holder.star1 = (ImageView) convertView
                            .findViewById(R.id.tile_image_star1);
                    holder.star2 = (ImageView) convertView
                            .findViewById(R.id.tile_image_star2);
                    holder.star3 = (ImageView) convertView
                            .findViewById(R.id.tile_image_star3);
                    holder.star4 = (ImageView) convertView
                            .findViewById(R.id.tile_image_star4);
                    holder.star5 = (ImageView) convertView
                            .findViewById(R.id.tile_image_star5);
                    holder.star1.setOnClickListener(SnapViewFragment.this);
                    holder.star2.setOnClickListener(SnapViewFragment.this);
                    holder.star3.setOnClickListener(SnapViewFragment.this);
                    holder.star4.setOnClickListener(SnapViewFragment.this);
                    holder.star5.setOnClickListener(SnapViewFragment.this);
                    holder.location = (TextView) convertView
                            .findViewById(R.id.location);
                    holder.alarm = (TextView) convertView
                            .findViewById(R.id.alarm);
                    holder.status = (TextView) convertView
                            .findViewById(R.id.status);
                    holder.categoryText = (TextView) convertView.findViewById(R.id.category_text);
                    holder.missionText = (TextView) convertView.findViewById(R.id.mission_text);
                    holder.textRatingValue = (TextView) convertView.findViewById(R.id.text_rating_value);
                    holder.textViewsValue = (TextView) convertView.findViewById(R.id.text_views_value);
                    holder.textVotesValue = (TextView) convertView.findViewById(R.id.text_votes_value);
                    holder.favorite = (ImageView) convertView
                            .findViewById(R.id.favorite);
                    holder.share = (ImageView) convertView
                            .findViewById(R.id.share);
                    holder.report = (ImageView) convertView
                            .findViewById(R.id.report);
                    holder.comment = (TextView) convertView
                            .findViewById(R.id.comment);
                    holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                    // The row root itself is disabled, so tapping empty row space is not treated
                    // as a list item click; only the child buttons react.
                    convertView.setEnabled(false);
                    final View tempConvertView = convertView;
                    // The pre-draw listener reads measured widths from this row's bars, so it
                    // holds onto the holder of the row being created.
                    final ViewHolderRow row1 = holder;
                    // Build the rating bar animators once the row has been measured
                    tempConvertView.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override public boolean onPreDraw() {
                                    // The listener removes itself on its first pass, so each newly
                                    // created row view builds the animators exactly once. The last
                                    // row view created overwrites the shared fields.
                                    tempConvertView.getViewTreeObserver().removeOnPreDrawListener(this);

                                    // getWidthFraction is only meaningful after measurement.
                                    // Negating it gives the offset that moves the bar fully aside,
                                    // while 0 returns it to its rest position.
                                    ratingBarXFraction = -row1.ratingBar.getWidthFraction();
                                    ratingBarRatedXFraction = -row1.ratingBarRated.getWidthFraction();

                                    starsSlideOutAnim = ObjectAnimator.ofFloat(row1.ratingBar, "xFraction", ratingBarXFraction);
                                    starsSlideOutAnim.setDuration(500)
                                            .setInterpolator(new AccelerateInterpolator());

                                    CADMLog.i(LOG_TAG, "ratingBarXFraction = " + ratingBarXFraction);
                                    CADMLog.i(LOG_TAG, "ratingBarRatedXFraction = " + ratingBarRatedXFraction);

                                    starsSlideInAnim = ObjectAnimator.ofFloat(row1.ratingBar, "xFraction", 0f);
                                    starsSlideInAnim.setDuration(500)
                                            .setInterpolator(new DecelerateInterpolator());

                                    ratedSlideOutAnim = ObjectAnimator.ofFloat(row1.ratingBarRated, "xFraction", ratingBarRatedXFraction);
                                    ratedSlideOutAnim.setDuration(500)
                                            .setInterpolator(new AccelerateInterpolator());

                                    ratedSlideInAnim = ObjectAnimator.ofFloat(row1.ratingBarRated, "xFraction", 0f);
                                    ratedSlideInAnim.setDuration(500)
                                            .setInterpolator(new DecelerateInterpolator());

                                    // Rows bound before this point used fraction offsets of 0, so
                                    // the adapter is re-notified to rebind every visible row with
                                    // the measured offsets. Returning true lets the current frame
                                    // draw.
                                    notifyDataSetChanged();
                                    return true;
                                }
                            });
                    // The holder is stored in the untagged slot. The snap and section go in keyed
                    // tags further down, so they do not clash.
                    convertView.setTag(holder);
                }else{
                    // Recycled view: the holder is reused and every field below is rebound,
                    // because the view may have shown a different snap.
                    holder = (ViewHolderRow) convertView.getTag();
                }
                int widthOriginal = snap.getOriginalWidth();
                int heightOriginal = snap.getOriginalHeight();
                // Height keeps the original aspect ratio at the tile width. Example: a 1032 px
                // tile for an 800 x 600 original gives 1032 * 600 / 800 = 774 px. The original
                // width must be non-zero for the integer division.
                int imageTileHeight = (mImageTileWidth*heightOriginal)/widthOriginal;
                holder.imageTile.getLayoutParams().height = imageTileHeight;
                holder.imageTile.setOnClickListener(SnapViewFragment.this);

                final ViewHolderRow row1 = holder;
                // The listener only toggles the row's progress spinner: visible while loading,
                // hidden on success, failure or cancel.
                mImageLoader.displayImage(getRowItem(section,row).getUrl_m(),holder.imageTile, mDisplayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        row1.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        row1.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        row1.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        row1.progressBar.setVisibility(View.GONE);
                    }
                });


                mImageLoader.displayImage(snap.getUrl_m(),holder.imageTile, mDisplayImageOptions, null);

                // The signed-in user from the activity, null when nobody is signed in. It decides
                // the own-snap branch below.
                final User user = ((BaseFragmentActivity) getActivity()).getUserData();

                // Three rating states. If the viewer already has a rating or the user rated in
                // this session, the stars move aside and the read-only rated panel shows the
                // average. If the snap belongs to the signed-in user, the rated panel shows but
                // tapping it explains you cannot rate your own snap. Otherwise the stars show
                // unselected and the rated panel moves aside.
                if ((snap.getViewer() != null  && !snap.getViewer().getRating().isEmpty()) || snap.isRatedByUser()) {
                    holder.ratingBar.setXFraction(ratingBarXFraction);
                    // calculateNewRating with 0 stars returns the current average trimmed to three
                    // characters, for example "4.25" becomes "4.2".
                    holder.ratingRatedNumber.setText(calculateNewRating(getRowItem(section,row), 0));
                    holder.ratingBarRated.setXFraction(0);
                    holder.ratingBarRated.setOnClickListener(null);
                    holder.ratingBarRated.setTag(false);
                } else if (user != null && (snapUser.getUserId().equals(user.getUserId()))) {
                    // A snap with no votes gives 0 * 0 / 0, which is NaN in double arithmetic and
                    // prints as "NaN". The check below replaces it with "0.0".
                    holder.ratingBar.setXFraction(ratingBarXFraction);
                    String newRating = calculateNewRating(getRowItem(section,row), 0);
                    if ( newRating.equalsIgnoreCase("nan") ) {
                        newRating = "0.0";
                    }
                    holder.ratingRatedNumber.setText(newRating);
                    holder.ratingBarRated.setXFraction(0);
                    holder.ratingBarRated.setOnClickListener(SnapViewFragment.this);
                    // The Boolean tag drives the rated-panel branch in onClick: true shows the
                    // "cannot rate your snap" dialog, false starts the slide-out.
                    holder.ratingBarRated.setTag(true);
                } else {
                    // The snap goes on the star bar itself because toggleRatingBar reads it from
                    // the tapped star's parent.
                    holder.ratingBar.setXFraction(0);
                    holder.ratingBar.setTag(R.id.snap_object_tag, snap);
                    // Integer tags 1 to 5 let toggleRatingBar find each star with findViewWithTag
                    // and select the first n of them. Unselecting clears the state left by a
                    // previous binding.
                    holder.star1.setTag(1);
                    holder.star1.setSelected(false);
                    holder.star2.setTag(2);
                    holder.star2.setSelected(false);
                    holder.star3.setTag(3);
                    holder.star3.setSelected(false);
                    holder.star4.setTag(4);
                    holder.star4.setSelected(false);
                    holder.star5.setTag(5);
                    holder.star5.setSelected(false);
                    holder.ratingBarRated.setXFraction(ratingBarRatedXFraction);
                    holder.ratingBarRated.setOnClickListener(SnapViewFragment.this);
                    holder.ratingBarRated.setTag(true);
                }

                // The server sends the count as a string. "0" is shown as an empty label, and any
                // other value is shown as is.
                if (!snap.getTotal_comments().equalsIgnoreCase("0")){
                    holder.comment.setText(snap.getTotal_comments());
                }else{
                    holder.comment.setText("");
                }

                // The signed-in user rides on the comment button so the comments screen can be
                // opened with that user's id, or with an empty id when the value is null.
                holder.comment.setTag(R.id.user_object_tag, ((MainFragmentActivity)getActivity()).getUserData());
                holder.comment.setOnClickListener(SnapViewFragment.this);

                holder.location.setText(snap.getLocationText());
                holder.alarm.setText(snap.getAlarmText());
                holder.status.setText(snap.getTitle());
                holder.categoryText.setText(snap.getPrimary_category_name());
                holder.missionText.setText(snap.getMission_title());
                holder.textRatingValue.setText(snap.getTextRatingValue());
                holder.textViewsValue.setText(snap.getView_count());
                holder.textVotesValue.setText(snap.getTotal_ratings());

                // The signed-in user is read from the shared-preferences config here. Share,
                // favorite, report and delete state is only set when there is both a signed-in
                // user and viewer data for the snap.
                User loggedInUser = ((BaseFragmentActivity) getActivity()).mSharedPreferencesConfig
                        .getUserData();

                if (loggedInUser != null && snap.getViewer() != null) {
                    if(!snap.getViewer().getShared_with().isEmpty()) {
                        holder.share.setSelected(true);
                        holder.share.setOnClickListener(SnapViewFragment.this);
                    } else {
                        holder.share.setSelected(false);
                        holder.share.setOnClickListener(SnapViewFragment.this);
                    }

                    // A positive favorite count marks the heart as selected for this viewer.
                    if (snap.getViewer().getFavorite() > 0) {
                        holder.favorite.setSelected(true);
                        holder.favorite.setOnClickListener(null);
                    } else {
                        holder.favorite.setSelected(false);
                        holder.favorite.setOnClickListener(SnapViewFragment.this);
                    }

                    // The owner of a snap gets a delete button in place of report. The section
                    // index goes on the delete button, because the delete handler reads the
                    // position from the button rather than from the row.
                    if (loggedInUser.getUserId().equalsIgnoreCase(snapUser.getUserId())) {
                        holder.report.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.delete.setTag(R.id.object_position, section);
                        holder.delete.setOnClickListener(SnapViewFragment.this);
                    } else {
                        holder.report.setVisibility(View.VISIBLE);
                        holder.delete.setVisibility(View.GONE);
                        if(snap.getViewer().getFlag() > 0) {
                            holder.report.setSelected(true);
                            holder.delete.setOnClickListener(SnapViewFragment.this);
                        }
                    }
                }

                // These listeners are attached on every bind, whatever the branches above did.
                // onClick then checks sign-in before acting.
                holder.favorite.setOnClickListener(SnapViewFragment.this);
                holder.share.setOnClickListener(SnapViewFragment.this);
                holder.report.setOnClickListener(SnapViewFragment.this);
                holder.report.setTag(R.id.snap_object_tag, snap);
                // The row root carries the snap and its section so that handlers for direct
                // children (comment, favorite, share, delete) can find them through v.getParent(),
                // and stars through three getParent() steps.
                convertView.setTag(R.id.snap_object_tag, snap);
                convertView.setTag(R.id.object_position, section);
                return convertView;
            }

            @Override
            public int getSectionHeaderViewTypeCount() {
                return 1;
            }

            @Override
            public int getSectionHeaderItemViewType(int section) {
                return 0;
            }

            @Override
            public View getSectionHeaderView(final int section,
                                             View convertView, ViewGroup parent) {
                // Headers are built from row 0 of the section, the only row a section has.
                Snap rowSnap = getRowItem(section,0);
                final User userRow = rowSnap.getUser();
                ViewHolderHeader holderHeader;

                // One header view type is declared, so any recycled header view already has the
                // ViewHolderHeader layout.
                if (convertView == null) {

                    RelativeLayout headerView = (RelativeLayout) inflater
                            .inflate(getResources().getLayout(
                                    R.layout.list_item_snap_view_header), null);

                    holderHeader = new ViewHolderHeader();
                    holderHeader.headerUserImage = (ImageView) headerView.findViewById(R.id.snap_view_user_image);
                    holderHeader.headerTopText =(TextView) headerView.findViewById(R.id.headerTopText);
                    holderHeader.headerBottomText = (TextView) headerView.findViewById(R.id.headerBottomText);
                    holderHeader.headerFollowBtn = (TextView) headerView.findViewById(R.id.headerFollowBtn);
                    holderHeader.headerView = (RelativeLayout) headerView.findViewById(R.id.headerView);
                    convertView = headerView;
                    convertView.setTag(holderHeader);

                }else{
                    //Header View inflated already
                    holderHeader = (ViewHolderHeader)convertView.getTag();
                }

                // The avatar uses the local displayImageOptions, so a missing or failed avatar
                // shows the pic_avatar placeholder.
                mImageLoader.displayImage(userRow.getAvatarUrlM(),holderHeader.headerUserImage,displayImageOptions, null);
                holderHeader.headerTopText.setText(userRow.getUsername());
                // Location is shown as "name, state, country". An empty name gives an empty line,
                // and a null name leaves the text view unchanged.
                if(userRow.getLocationName() != null) {
                    holderHeader.headerBottomText.setText(!userRow.getLocationName().isEmpty() ? userRow.getLocationName()+", "+
                            userRow.getState()+", "+userRow.getCountry() : "");
                }
                // Utils maps the two follow flags to a FriendStatusItem holding the button
                // background and a FriendsStatus value. That status is stored on the header below
                // so the follow handler knows which request to send.
                FriendStatusItem friendStatusItem = Utils.getImageResourceForFollowButton(userRow.getFollowingMe(), userRow.getFollowedUser(),
                        userRow.getUserId(), 0);

                //Remove follow button on logged user profile
                if(((BaseFragmentActivity) getActivity()).getUserData() != null &&
                        ((BaseFragmentActivity) getActivity()).getUserData().getUserId().equalsIgnoreCase(userRow.getUserId()))
                    holderHeader.headerFollowBtn.setVisibility(View.GONE);
                else {
                    holderHeader.headerFollowBtn.setBackgroundResource(friendStatusItem.getImageResourceId());
                    holderHeader.headerFollowBtn.setText(friendStatusItem.getFriendsStatus().toString());
                    holderHeader.headerFollowBtn.setOnClickListener(SnapViewFragment.this);
                    holderHeader.headerFollowBtn.setVisibility(View.VISIBLE);
                }

                holderHeader.headerView.setOnClickListener(SnapViewFragment.this);

                holderHeader.headerView.setTag(R.id.user_object_tag, userRow);

                // These keyed tags on the header root are what the follow handler reads from the
                // button's parent: status, user and section index.
                convertView.setTag(R.id.friend_status_object, friendStatusItem.getFriendsStatus());
                convertView.setTag(R.id.user_object_tag, userRow);
                convertView.setTag(R.id.object_position, section);

                return convertView;
            }

        });
        // Every snap occupies a header row and a content row in the list
        if (position >0)
            mHeaderListView.getListView().setSelection(position*2);

        // Shown on each creation of the view unless the user has disabled it in shared
        // preferences.
        displayHowToRateDialog();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set to null after unregistering.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginStateChangedReceiver);
        mLoginStateChangedReceiver = null;
    }

    @Override
    public void onClick(View v) {
        // Every listener set by the adapter lands here. Actions that touch the account check
        // sign-in first and open the login chooser when nobody is signed in.
        switch (v.getId()) {
            case R.id.headerView:
                // Header tap: when signed in, the user's profile is fetched with isMe set to
                // "true" for one's own profile and "" otherwise. The response handler either
                // switches to the Me tab or pushes a profile screen.
                User user = (User)v.getTag(R.id.user_object_tag) ;
                if(((BaseFragmentActivity) getActivity()).isUserLoggedIn()){
                    ProgressDialog pdHeaderView = new ProgressDialog(getActivity());
                    pdHeaderView.setMessage("Loading Profile...");
                    pdHeaderView.show();

                    if(!user.getUserId().equalsIgnoreCase(((BaseFragmentActivity) getActivity()).getUserData().getUserId())) {
                        performGetProfileRequest(((BaseFragmentActivity) getActivity()).getUserData().getApiKey(), user.getUserId(),"", pdHeaderView);
                    }else {
                        //this MeTabMainFragment is for logged user profile display
                        performGetProfileRequest(((BaseFragmentActivity) getActivity()).getUserData().getApiKey(), user.getUserId(),TRUE, pdHeaderView);
                    }
                }else{
                    ((MainFragmentActivity)getActivity()).displayLoginChooserDialog();
                }
                break;
            case R.id.headerFollowBtn:
                if(((BaseFragmentActivity) getActivity()).isUserLoggedIn()){
                    // The header root is the follow button's parent and holds the user, section
                    // and FriendsStatus tags set in getSectionHeaderView.
                    View parentView = (View) v.getParent();
                    User userFollow = (User)parentView.getTag(R.id.user_object_tag);
                    int positionToUpdate = (Integer) parentView.getTag(R.id.object_position);
                    GlobalEnum.FriendsStatus friendsStatus = (GlobalEnum.FriendsStatus) parentView.getTag(R.id.friend_status_object);

                    // The progress dialog created just after this call is the one the add or
                    // delete followed-user response cancels.
                    onFollowClicked(friendsStatus,userFollow.getUserId(), positionToUpdate);

                    pdHeaderViewFollow = new ProgressDialog(getActivity());
                    pdHeaderViewFollow.show();
                    pdHeaderViewFollow.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }else{
                    ((MainFragmentActivity)getActivity()).displayLoginChooserDialog();
                }
                break;
            case R.id.report:
                if (((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                    // The reported snap comes from the report button's own tag. The report screen
                    // is pushed into the child container on the back stack, and the button is
                    // marked selected at once.
                    Snap reportedSnap = (Snap) v.getTag(R.id.snap_object_tag);
                    ReportFragment reportFragment = ReportFragment.newInstance(ReportFragment.ReportType.snap, reportedSnap.getUrl_m(), null, reportedSnap.getSnap_id());
                    FragmentTransaction reportFt = getChildFragmentManager().beginTransaction();
                    reportFt.setCustomAnimations(R.anim.slide_and_show_bottom_enter,R.anim.slide_and_show_bottom_exit,R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
                            .addToBackStack(null)
                            .replace(R.id.full_screen_container_snap_view, reportFragment, "report_fragment")
                            .commit();
                    v.setSelected(true);
                } else {
                    ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
                }
                break;
            case R.id.snap_view_tile_image:
                // The tile sits two levels below the row root, whose tag holds the snap.
                Snap snapTile = (Snap)((View)v.getParent().getParent()).getTag(R.id.snap_object_tag);
                Long currentTimeStamp = System.currentTimeMillis();
                // Taps within 750 ms of the previous tap are ignored, and each ignored tap also
                // resets the timer. Example: taps at 0, 600 and 1200 ms open the image only once,
                // because each tap falls within 750 ms of the one before it.
                if(imageTilePressedTimeStamp != null && ((currentTimeStamp-imageTilePressedTimeStamp) <= 750l)) {
                    Log.e("SnapViewFragment","ImageTileOverPressed");
                    imageTilePressedTimeStamp = currentTimeStamp;
                    break;
                }
                imageTilePressedTimeStamp = currentTimeStamp;
                ImageFragment imageFragment = ImageFragment.newInstance(UIConfig.FRAGMENT_IMAGE,snapTile.getUrl_l());
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_and_show_bottom_enter,R.anim.slide_and_show_bottom_exit,R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
                        .addToBackStack(null)
                        .replace(R.id.full_screen_container_snap_view, imageFragment, "profile_fragment")
                        .commit();
                break;
            case R.id.tile_image_star1:
                // Stars sit three levels below the row root (star bar, its container, row), which
                // holds the section index. That index lets the animation end write the new rating
                // back into snaps.
                int positionInList1 = (int)((View)v.getParent().getParent().getParent()).getTag(R.id.object_position);
                toggleRatingBar(v, 1, positionInList1);
                break;
            case R.id.tile_image_star2:
                int positionInList2 = (int)((View)v.getParent().getParent().getParent()).getTag(R.id.object_position);
                toggleRatingBar(v, 2, positionInList2);
                break;
            case R.id.tile_image_star3:
                int positionInList3 = (int)((View)v.getParent().getParent().getParent()).getTag(R.id.object_position);
                toggleRatingBar(v, 3, positionInList3);
                break;
            case R.id.tile_image_star4:
                int positionInList4 = (int)((View)v.getParent().getParent().getParent()).getTag(R.id.object_position);
                toggleRatingBar(v, 4, positionInList4);
                break;
            case R.id.tile_image_star5:
                int positionInList5 = (int)((View)v.getParent().getParent().getParent()).getTag(R.id.object_position);
                toggleRatingBar(v, 5, positionInList5);
                break;
            case R.id.tile_image_rating2_rated:
                // The Boolean tag is set when binding and by toggleRatingBar; see the rated-panel
                // states in getRowView.
                if ((boolean)v.getTag()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.you_cannot_rate_your_snap)
                            .setPositiveButton(R.string.ok_text, null)
                            .create()
                            .show();
                } else {
                    startRatedSlideOutAnimation(v);
                }
                break;
            case R.id.comment:
                // The comment button is a direct child of the row root, which holds the snap.
                Snap snapComment = (Snap) ((View)v.getParent()).getTag(R.id.snap_object_tag);

                CommentsFragment shareFragment;
                User userComment = (User) v.getTag(R.id.user_object_tag) ;
                // The user tag comes from the activity's signed-in user and can be null, in which
                // case the comments screen gets an empty user id.
                if(userComment != null)
                    shareFragment = CommentsFragment.newInstance(snapComment, userComment.getUserId());
                else
                    shareFragment = CommentsFragment.newInstance(snapComment, "");

                FragmentTransaction ftr = getChildFragmentManager().beginTransaction();
                ftr.setCustomAnimations(R.anim.login_enter,R.anim.login_exit,R.anim.login_enter, R.anim.login_exit)
                        .addToBackStack(null)
                        .replace(R.id.full_screen_container_snap_view, shareFragment, "comments_fragment")
                        .commit();
                break;
            case R.id.favorite:
                Snap snapFavorite = (Snap) ((View)v.getParent()).getTag(R.id.snap_object_tag);
                // The position comes from the row root and indexes snaps, so the favorite flag is
                // set on the list element and survives rebinding.
                int positionToAddFavorite = (int) ((View)v.getParent()).getTag(R.id.object_position);

                if (((BaseFragmentActivity) getActivity()).isUserLoggedIn() && snaps !=null) {
                    // The heart is updated before the request is sent: the viewer's favorite
                    // becomes 1 and the adapter rebinds. The request goes out with no extraData,
                    // and onRequestFinished has no favorite case.
                    Snap snapToFav = snaps.get(positionToAddFavorite);
                    if (snapToFav != null) {
                        Viewer viewer = snapToFav.getViewer();
                        if(viewer != null)
                            viewer.setFavorite(1);
                    } else {
                        Log.e("Favorite Button","viewer was null");
                        Viewer viewer = new Viewer();
                        viewer.setFavorite(1);
                    }

                    mHeaderListView.getSectionAdapter().notifyDataSetChanged();

                    if (snapFavorite != null) {
                        performAddFavoriteRequest(
                                ((BaseFragmentActivity) getActivity()).getUserData().getApiKey(),
                                snapFavorite.getSnap_id());
                    }

                } else {
                    ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();

                }
                break;

            case R.id.share:
                if(((BaseFragmentActivity)getActivity()).getUserData() != null) {
                    Snap snap = (Snap) ((View) v.getParent()).getTag(R.id.snap_object_tag);

                    // The image shared is whatever bitmap the tile currently shows. The cast
                    // expects the tile's drawable to be a BitmapDrawable. Utils turns the bitmap
                    // into a Uri for the share screen.
                    Bitmap bitmap = ((BitmapDrawable)((TouchHighlightImageButton)((View)v.getParent()).findViewById(R.id.snap_view_tile_image)).getDrawable()).getBitmap();
                    Uri imageUri = Utils.getImageUri(getActivity(), bitmap);

                    ShareFragment shareFragment2 = ShareFragment.newInstance(snap, imageUri);
                    // Unlike the other sub-screens, share goes to the outer fragment manager and
                    // the activity-level full_screen_container.
                    FragmentManager fm2 = getFragmentManager();
                    fm2.beginTransaction().setCustomAnimations(R.anim.login_enter,R.anim.login_exit,R.anim.login_enter, R.anim.login_exit)
                            .addToBackStack(null)
                            .replace(R.id.full_screen_container, shareFragment2, "share_fragment")
                            .commit();
                }else {
                    ((MainFragmentActivity)getActivity()).displayLoginChooserDialog();
                 }

                break;

            case R.id.delete:
                currentTimeStamp = System.currentTimeMillis();
                // Same repeat-tap guard as the image tile, with a 2500 ms window, so a second
                // delete within 2.5 s of the last tap does nothing.
                if(deleteButtonPressedTimeStamp != null && ((currentTimeStamp- deleteButtonPressedTimeStamp) <= 2500l)) {
                    Log.e("SnapViewFragment","DeleteButtonOverPressed");
                    deleteButtonPressedTimeStamp = currentTimeStamp;
                    break;
                }
                deleteButtonPressedTimeStamp = currentTimeStamp;

                Snap snap = (Snap) ((View)v.getParent()).getTag(R.id.snap_object_tag);
                // The position comes from the delete button's own tag, set when binding, and
                // travels in extraData so the response can remove that element from snaps.
                int positionToDelete = (int)v.getTag(R.id.object_position);

                if (((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                    pdDeleteSnap = new ProgressDialog(getActivity());
                    pdDeleteSnap.setMessage(getString(R.string.deleting_snap));
                    pdDeleteSnap.show();
                    // The dialog shown here is dismissed by the success handler or by any of the
                    // three error callbacks for REQUEST_TYPE_DELETE_SNAP.
                    performDeleteSnapRequest(((BaseFragmentActivity) getActivity()).getUserData().getApiKey(), snap.getSnap_id(),positionToDelete);

                } else {
                    ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();

                }
                break;
            default:
                break;
        }
    }

    private void initializeTitleBar(View view, LayoutInflater inflater) {

        TitleBar titleBar = new TitleBar(inflater);
        FrameLayout topBarContainer = (FrameLayout)view.findViewById(R.id.topbar_container);
        topBarContainer.addView(titleBar.getTitleBarView());

        // The title is the mission title of the snap at the opening position, so position must
        // index into snaps.
        titleBar.setTitle(snaps.get(position).getMission_title());
        titleBar.setLeftButton(View.GONE,-1);
        titleBar.setRightButton(View.GONE,-1);

    }

    private String calculateNewRating(Snap snap, int starClicked) {
        // Rating and vote count are strings on the Snap and are parsed here. A non-numeric value
        // throws NumberFormatException.
        double currentRating = Double.valueOf(snap.getRating());
        int votes = Integer.valueOf(snap.getTotal_ratings());

        // Folds a new vote into the average; with starClicked 0 the divisor stays at votes and the
        // average is unchanged. Example: rating 4.0 over 3 votes plus a 5-star tap gives (12 + 5)
        // / 4 = 4.25.
        double newRating = (currentRating * votes + starClicked) / (votes + ((starClicked>0)?1:0));
        // The first three characters keep one decimal place for averages below 10, so 4.25 becomes
        // "4.2" and NaN stays "NaN".
        return String.valueOf(newRating).substring(0,3);
    }

    /**
     * Handles a star tap when signed in. It selects stars 1 to position, disables the rated panel,
     * starts the slide-out chain that shows the new average, and sends the rating request. The
     * position parameter is the star count and shadows the field.
     */
    private void toggleRatingBar(View v, int position, int positionInList) {
        Activity activity = getActivity();
        if (activity != null) {
            if (((BaseFragmentActivity)activity).isUserLoggedIn()) {
                Snap snap = (Snap) ((View) v.getParent()).getTag(R.id.snap_object_tag);
                User user = ((BaseFragmentActivity) activity).getUserData();
                if (snap != null) {
                    SlidingLinearLayout parentLayout = (SlidingLinearLayout) v.getParent();
                    // Stars are found by their Integer tags 1 to 5 within the star bar, so stars
                    // up to and including the tapped one become selected.
                    for (int i = 1; i <= 5; i++) {
                        if (i <= position ) {
                            parentLayout.findViewWithTag(i).setSelected(true);
                        } else {
                            parentLayout.findViewWithTag(i).setSelected(false);
                        }
                    }
                    // The rated panel is a sibling of the star bar under the same parent. Its tag
                    // becomes false and its click listener is removed, so it does not react to
                    // taps after a rating.
                    View ratedView = ((ViewGroup)parentLayout.getParent()).findViewById(R.id.tile_image_rating2_rated);
                    if (ratedView != null) {
                        ratedView.setTag(false);
                        ratedView.setOnClickListener(null);
                    }
                    // The animation end handler, not this method, updates the snaps list and shows
                    // the new average. The request below is sent at the same time, without waiting
                    // for the animation.
                    startStarsSlideOutAnimation(v.getParent(), position, positionInList);

                    String apiKey = user.getApiKey();
                    String snapId = snap.getSnap_id();
                    String snapMissionId = snap.getMission_id();
                    // The star count is sent as a string. The mission id goes into extraData for
                    // awarding points when the response arrives.
                    performAddSnapRatingRequest(apiKey, snapId, String.valueOf(position), snapMissionId);
                }
            } else {
                ((MainFragmentActivity)activity).displayLoginChooserDialog();
            }
        }
    }

    /**
     * Friend and Following both send an unfollow and Follow sends a follow. Any other status sends
     * nothing.
     */
    public void onFollowClicked(GlobalEnum.FriendsStatus friendStatus, String userId, int position){
        String apiKey=((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
        switch(friendStatus){
            case Friend:
                performDeleteFollowedUserRequest(apiKey,userId, position);
                break;
            case Follow:
                performAddFollowedUserRequest(apiKey,userId, position);
                break;
            case Following:
                performDeleteFollowedUserRequest(apiKey,userId, position);
                break;
        }
    }

    private void displayHowToRateDialog() {
        try {
            // The disabled flag is read from the activity's shared-preferences config. Any
            // exception is logged so that failing to show the dialog never breaks onCreateView.
            boolean isHowToRateDialogDisabled = ((BaseFragmentActivity) getActivity()).mSharedPreferencesConfig.getIsHowToRateDisabled();

            if (!isHowToRateDialogDisabled) {
                String dialogTag = "dialog_tag";
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                Fragment prev = getChildFragmentManager().findFragmentByTag(dialogTag);

                // Removing an earlier instance with the same tag in the same transaction keeps at
                // most one copy shown. Adding to the back stack lets Back close it.
                if (prev != null)
                    ft.remove(prev);
                ft.addToBackStack(null);

                HowToRateDialogFragment howToRateFragment = HowToRateDialogFragment.newInstance();
                howToRateFragment.show(ft, dialogTag);
            }
        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * The adapter is only notified when passed true.
     */
    private void refreshSnapViewData(boolean isRefreshNeeded) {
        if (isRefreshNeeded) {
            mHeaderListView.getSectionAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Moves the star bar back to xFraction 0, retargeted at the given bar.
     */
    public void startStarsSlideInAnimation(ViewParent v) {
        starsSlideInAnim.setTarget(v);
        starsSlideInAnim.start();
    }

    public void startRatedSlideInAnimation(ViewParent v) {
        // The animators are shared by all rows, so an earlier row's listener goes first.
        ratedSlideInAnim.removeAllListeners();
        ratedSlideInAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        ratedSlideInAnim.setTarget(v);
        ratedSlideInAnim.start();
    }

    /**
     * Moves the rated panel aside, then brings back the star bar of the same row when the
     * animation ends.
     */
    public void startRatedSlideOutAnimation(View  v) {
        ratedSlideOutAnim.removeAllListeners();
        ratedSlideOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The star bar is looked up in the rated panel's FrameLayout parent, so the
                // slide-in hits the same row that was tapped.
                SlidingLinearLayout notRated = (SlidingLinearLayout)((FrameLayout)v.getParent()).findViewById(R.id.tile_image_rating2);

                startStarsSlideInAnimation(notRated);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        ratedSlideOutAnim.setTarget(v);
        ratedSlideOutAnim.start();
    }

    /**
     * First step of the rating chain. It moves the star bar aside, then in onAnimationEnd shows
     * the new average in the rated panel, records it in snaps, and slides the panel in.
     */
    public void startStarsSlideOutAnimation(ViewParent v, int starClickedNumber, int positionInList) {
        CADMLog.i(LOG_TAG, "startStarsSlideOutAnimation");
        // The listener captures this call's view, star count and list position, so the listener
        // from an earlier tap must not fire as well.
        starsSlideOutAnim.removeAllListeners();
        starsSlideOutAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The rated panel is the star bar's sibling inside the same FrameLayout.
                SlidingLinearLayout rated = (SlidingLinearLayout)((FrameLayout)v.getParent()).findViewById(R.id.tile_image_rating2_rated);

                TextView ratingRatedNumber = (TextView) rated.findViewById(R.id.ratingRatedNumber);
                // The snap is read from the row root, two levels above the rated panel. It still
                // holds the rating and vote count from before this vote, so calculateNewRating
                // counts the new star once.
                Snap snap = (Snap) ((RelativeLayout)((FrameLayout)rated.getParent()).getParent()).getTag(R.id.snap_object_tag);
                String newRating = calculateNewRating(snap, starClickedNumber);
                ratingRatedNumber.setText(newRating);

                // Writing back the rating and the rated flag makes later bindings of this row take
                // the already-rated branch. That branch recalculates with 0 stars and keeps the
                // stored value, for example "4.2" over 3 votes stays "4.2".
                snaps.get(positionInList).setRating(newRating);
                snaps.get(positionInList).setRatedByUser(true);

                startRatedSlideInAnimation(rated);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        starsSlideOutAnim.setTarget(v);
        starsSlideOutAnim.start();
    }

    /**
     * Caches a content row's child views, stored in the row's untagged slot when it is first
     * inflated.
     */
    private static class ViewHolderRow {
        public TouchHighlightImageButton imageTile;
        public ProgressBar progressBar;
        public SlidingLinearLayout ratingBar, ratingBarRated;
        public TextView ratingRatedNumber;
        public ImageView star1,star2,star3,star4,star5;
        public TextView location, alarm , status, categoryText, missionText, textRatingValue, textViewsValue, textVotesValue;
        public ImageView favorite, share, report, delete;
        public TextView comment;
    }

    /**
     * Caches a header's child views, stored in the header's untagged slot.
     */
    private static class ViewHolderHeader {
        public ImageView headerUserImage;
        public TextView headerTopText;
        public TextView headerBottomText;
        public TextView headerFollowBtn;
        public RelativeLayout headerView;
    }

    /**
     * Sends a profile request for userId. The isMe flag and the progress dialog travel in
     * extraData so the response handler can cancel the dialog and choose where to show the
     * profile.
     */
    public void performGetProfileRequest(String apiKey, String userId, String isMe, ProgressDialog pd) {

        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        Request request = RequestFactory.buildGetProfileRequest(apiKey, userId,null, null, null, null);

        Map<String, Object> extraData = new HashMap<String, Object>();
        // The value is TRUE or "". The handler compares it with equalsIgnoreCase, so it must not
        // be null.
        extraData.put(IS_ME, isMe);
        extraData.put("pd", pd);

        requestManager.performRequest(extraData,request, queue, this);

    }

    /**
     * The list position goes with the request so the response knows which element of snaps to
     * remove.
     */
    public void performDeleteSnapRequest(String apiKey, String snapId, int positionToDelete) {
        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        Request request = RequestFactory.buildDeleteSnapRequest(apiKey, snapId);
        Map<String, Integer> extraData = new HashMap<String, Integer>();
        extraData.put("position", positionToDelete);
        // The raw Map cast lets the typed map pass as extraData. Handlers read the value back as
        // an int.
        requestManager.performRequest((Map) extraData, request, queue, this);
    }

    /**
     * Sent with null extraData, so the response needs no context.
     */
    public void performAddFavoriteRequest(String apiKey, String snapId) {
        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        Request request = RequestFactory.buildAddFavoriteRequest(apiKey, snapId);
        requestManager.performRequest(null,request, queue, this);
    }

    /**
     * Unfollow request. The section index travels in extraData so the response can clear the
     * followed flag on that snap's owner. Failures while building or queuing are logged.
     */
    private void performDeleteFollowedUserRequest(String apiKey, String followedUserId, int positionToUpdate) {
        try {
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue queue = requestManager.getRequestQueue();

            Request request = RequestFactory.buildDeleteFollowedUserRequest(apiKey, followedUserId);
            Map<String, Integer> extraData = new HashMap<String, Integer>();
            extraData.put("position", positionToUpdate);
            requestManager.performRequest((Map) extraData, request, queue, this);

        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Follow request, the counterpart of the unfollow request. The response sets the followed flag
     * to 1 for the user at the given position.
     */
    private void performAddFollowedUserRequest(String apiKey, String followedUserId, int positionToUpdate) {
        try {
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue queue = requestManager.getRequestQueue();

            Request request = RequestFactory.buildAddFollowedUserRequest(apiKey, followedUserId);
            Map<String, Integer> extraData = new HashMap<String, Integer>();
            extraData.put("position", positionToUpdate);
            requestManager.performRequest((Map) extraData, request, queue, this);

        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Sends the star count as the rating. The mission id travels in extraData for the points
     * award.
     */
    private void performAddSnapRatingRequest(String apiKey, String snapId, String rating, String snapMissionId) {
        Log.d(LOG_TAG, "Perform rate api request for snap id "+ snapId + " and new rating " + rating);
        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        Request request = RequestFactory.buildAddSnapRatingRequest(apiKey, snapId, rating);
        Map<String, String> extraData = new HashMap<String, String>();
        extraData.put(SNAP_MISSION_ID, snapMissionId);
        requestManager.performRequest((Map) extraData, request, queue, this);
    }

    /**
     * Successful responses, dispatched by request type. Each case reads back the extraData map
     * that its perform method put together.
     */
    @Override
    public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
        switch (requestType) {

            case WSConfig.REQUEST_TYPE_GET_PROFILE:
                try {

                    GetProfileResponse profileResponse = (GetProfileResponse) object;

                    // Own profile: the dialog is cancelled, this fragment's back-stack entry is
                    // popped, and the activity switches to the Me tab. Any other profile is pushed
                    // into the child container as a profile screen built from the response.
                    if (((String) extraData.get(IS_ME)).equalsIgnoreCase(TRUE)) {
                        ((ProgressDialog) extraData.get("pd")).cancel();
                        getFragmentManager().popBackStack();
                        if (((MainFragmentActivity) getActivity()) != null)
                            ((MainFragmentActivity) getActivity()).onTabItemMeClicked(0, MeTabMyFriendsFragment.SocialFriends.facebook);//TODO hardcoded

                    } else {
                        ProgressDialog pd = (ProgressDialog) extraData.get("pd");
                        pd.cancel();
                        //this MeTabMainFragment is for other people profile display
                        final MeTabMainFragment meTabMainFragment = MeTabMainFragment.newInstance(profileResponse, 0, MeTabMyFriendsFragment.SocialFriends.facebook.ordinal());//TODO hardcoded
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
                                .addToBackStack(null)
                                .replace(R.id.full_screen_container_snap_view, meTabMainFragment, "profile_fragment")
                                .commit();
                    }
                } catch (Exception ex) {
                    CADMLog.e(LOG_TAG, ex.getMessage());
                }
                break;

            case WSConfig.REQUEST_TYPE_DELETE_SNAP:

                // The dialog is only dismissed if still showing. The same check appears in each
                // error callback for this request type.
                if ( pdDeleteSnap.isShowing() ) {
                    pdDeleteSnap.dismiss();
                }
                // The position recorded when delete was tapped. remove(int) shifts later snaps
                // down by one, and the next bind re-tags rows with their new sections.
                int position = (int)extraData.get("position");

                // The removed Snap is kept for the broadcast and for removal from the saved
                // mission snaps.
                Snap deletedSnap =  snaps.remove(position);

                Context context = getActivity();
                if (context != null) {
                    // Other screens can drop the snap from their own lists by listening for this
                    // action and reading DELETED_SNAP_ID.
                    Intent removeIntent = new Intent(SNAP_DELETED_INTENT);
                    removeIntent.putExtra(DELETED_SNAP_ID, deletedSnap.getSnap_id());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(removeIntent);

                    SharedPreferencesConfig spConfig = SharedPreferencesConfig.from(getActivity());
                    // The snap is also removed from the mission snaps saved in shared preferences.
                    // List.remove(Object) matches by equals, and the list is saved back even when
                    // it was null.
                    List<Snap> missionSnaps = spConfig.getCurrentMissionSnaps();
                    if (missionSnaps != null)
                        missionSnaps.remove(deletedSnap);
                    spConfig.saveCurrentMissionSnaps(missionSnaps);
                }

                // When the last snap is gone there is nothing left to show, so the fragment pops
                // itself and the activity runs its slide-in animation. Otherwise the adapter
                // rebinds the remaining snaps.
                if (snaps.isEmpty()) {
                    getFragmentManager().popBackStack();
                    ((MainFragmentActivity)getActivity()).startSlideInAnimation();
                } else {
                    mHeaderListView.getSectionAdapter().notifyDataSetChanged();
                }
                break;

            case WSConfig.REQUEST_TYPE_ADD_FOLLOWED_USER_ID:
                // Cancels the dialog opened by the follow tap, then marks the owner at that
                // position as followed. The header's follow button is rebuilt from the updated
                // flag on the next bind.
                pdHeaderViewFollow.cancel();

                int positionToUpdate = (int) extraData.get("position");
                // Only the snap at the tapped section is updated, even if the same user owns other
                // snaps in the list.
                snaps.get(positionToUpdate).getUser().setFollowedUser(1);
                mHeaderListView.getSectionAdapter().notifyDataSetChanged();

                break;

            case WSConfig.REQUEST_TYPE_DELETE_FOLLOWED_USER_ID:

                pdHeaderViewFollow.cancel();

                int positionToUpdateFollow = (int) extraData.get("position");
                snaps.get(positionToUpdateFollow).getUser().setFollowedUser(0);
                mHeaderListView.getSectionAdapter().notifyDataSetChanged();

                break;
            case WSConfig.REQUEST_TYPE_ADD_SNAP_RATING:
                Log.d(LOG_TAG, "Request add snap rating finished");
                // The mission id saved when the rating was sent, passed on to Utils to award
                // SnapRating points for that mission.
                String missionIdStr = (String)extraData.get(SNAP_MISSION_ID);

                Utils.pointsEarnedWithEvent((MainFragmentActivity)getActivity(), GlobalEnum.PointsAwardedEvent.SnapRating, missionIdStr);
                break;
        }
    }

    /**
     * Server-reported errors: only the delete dialog needs closing here. Other request types fall
     * through to default, leaving any follow or profile dialog open.
     */
    @Override
    public <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {
        switch (requestType) {
            case WSConfig.REQUEST_TYPE_DELETE_SNAP:
                if ( pdDeleteSnap.isShowing() ) {
                    pdDeleteSnap.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unknown errors are handled the same way: only a showing delete dialog is dismissed.
     */
    @Override
    public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {
        switch (requestType) {
            case WSConfig.REQUEST_TYPE_DELETE_SNAP:
                if ( pdDeleteSnap.isShowing() ) {
                    pdDeleteSnap.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Connection failures are handled the same way: only a showing delete dialog is dismissed.
     */
    @Override
    public void onRequestConnectionError(int requestType, String errorMessage) {
        switch (requestType) {
            case WSConfig.REQUEST_TYPE_DELETE_SNAP:
                if ( pdDeleteSnap.isShowing() ) {
                    pdDeleteSnap.dismiss();
                }
                break;
            default:
                break;
        }
    }

}
