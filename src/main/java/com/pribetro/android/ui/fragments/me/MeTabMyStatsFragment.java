/*
 * Builds the "my stats" list for a profile screen by turning one user's profile data into rows for
 * a ListView. Data comes either from a serialized profile response passed in through newInstance,
 * or, when none is passed, from the host BaseFragmentActivity. onCreate picks the source, and
 * onHiddenChanged re-reads it each time the fragment is shown. updateStats then rebuilds the whole
 * row list through four section builders, in a fixed order, and hands it to one StatsAdapter.
 * formatUnits and getNumericExtension turn raw counts and ranks into short display text.
 */
package com.pribetro.android.ui.fragments.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pribetro.android.R;
import com.pribetro.android.adapter.StatsAdapter;
import com.pribetro.android.data.model.local.StatsItem;
import com.pribetro.android.data.model.pribetro.Category;
import com.pribetro.android.data.model.pribetro.Ranks;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.Win;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MeTabMyStatsFragment extends Fragment {
    private static final String LOG_TAG = MeTabMyStatsFragment.class.getSimpleName();
    /**
     * Suffix per thousand step, indexed by the recursion depth in formatUnits: 0 gives k, 1 gives
     * m, 2 gives g.
     */
    private static final char[] units = new char[]{'k', 'm', 'g'};
    private static final String KEY_PROFILE_RESPONSE = "key_profile_response";
    private View mFragmentView;

    private ListView mListView;
    private StatsAdapter mStatsAdapter;
    private List<StatsItem> mStatsList;
    private User mUserData;
    /**
     * Holds whichever response was passed in or taken from the activity; section builders skip
     * their section while it or its parts are null.
     */
    private GetProfileResponse mProfileResponse;
    /**
     * True when no response was passed in, so the data belongs to the signed-in user and must be
     * re-read from the activity.
     */
    private boolean mIsUserOwnData;


    public static MeTabMyStatsFragment newInstance(GetProfileResponse profileResponse){
        MeTabMyStatsFragment fragment = new MeTabMyStatsFragment();
        Bundle bundle = new Bundle();
        // Stores the response even when it is null; onCreate reads a null as "show the activity's
        // own user".
        bundle.putSerializable(KEY_PROFILE_RESPONSE, profileResponse);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatsList = new ArrayList<>();
        // getArguments() is only set by newInstance, so creating the fragment any other way fails
        // here.
        mProfileResponse = (GetProfileResponse)getArguments().getSerializable(KEY_PROFILE_RESPONSE);
        mIsUserOwnData = (mProfileResponse == null);
        if(mIsUserOwnData){
            // The cast requires the host activity to be a BaseFragmentActivity.
            mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
            mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
        }else{
            mUserData = mProfileResponse.getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_tab_me_my_stats, container, false);
        mListView = (ListView)mFragmentView.findViewById(R.id.list_stats);
        return mFragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stats are only built here, so the list stays empty until the fragment is made visible
        // through hide and show. Own data is re-read from the activity each time, which picks up
        // changes made while the fragment was hidden.
        if(!hidden){
            if(mIsUserOwnData){
                mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
                mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
            }else{
                mUserData = mProfileResponse.getUser();
            }
            updateStats();
        }
    }

    @Override
    public void onDestroy() {
        mFragmentView = null;
        mListView = null;
        mUserData = null;
        mProfileResponse = null;
        mStatsList = null;
        mStatsAdapter = null;
        super.onDestroy();
    }

    //===============================================================================
    // Methods
    //===============================================================================

    private void updateStats(){
        try {
            // Starts from a fresh list on every refresh so rows never pile up across repeated
            // shows.
            mStatsList = new ArrayList<>();
            addSnapsSection();
            addRankingSection();
            addCitizenship();
            addCareerWins();
            // The first refresh creates the adapter and binds it to the list; later refreshes swap
            // the list into the same adapter.
            if(mStatsAdapter == null){
                mStatsAdapter = new StatsAdapter(getActivity(), R.layout.list_item_stats, mStatsList);
                mListView.setAdapter(mStatsAdapter);
            }else{
                mStatsAdapter.setList(mStatsList);
                mStatsAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            // Any exception leaves the previous adapter contents on screen, because the adapter is
            // only touched after all four sections are built.
            CADMLog.e(LOG_TAG, e.getMessage());
        }

    }

    private void addSnapsSection(){
        StatsItem itemTitle = new StatsItem(StatsItem.StatsItemType.SectionTitle);
        itemTitle.setSectionTitle(getResources().getString(R.string.tab_me_stats_header_snaps));
        mStatsList.add(itemTitle);
        // Parses the stored creation date with the pattern from the date_format resource, then
        // formats it in the device's locale date style. mUserData is not null-checked, so it must
        // already be set.
        String dateStr = DateFormat.getDateFormat(getActivity()).format(Utils.convertStringToDate(mUserData.getCreatedDate(), getResources().getString(R.string.date_format)));
        StatsItem snaps = new StatsItem(StatsItem.StatsItemType.Snaps);
        snaps.setLeftText(formatUnits(mUserData.getTotalSnaps(), 0));
        snaps.setRightText("posted since " + dateStr);
        mStatsList.add(snaps);

        // The "Loved by others" row appears only when the response carries stats; the title and
        // total-snaps rows always appear.
        if(mProfileResponse != null && mProfileResponse.getStats() != null) {
            StatsItem favSnaps = new StatsItem(StatsItem.StatsItemType.Snaps);
            favSnaps.setLeftText(formatUnits(mProfileResponse.getStats().getFavoritedByOthers(), 0));
            favSnaps.setRightText("Loved by others");
            mStatsList.add(favSnaps);
        }
    }

    private void addRankingSection(){
        // Without ranks the whole ranking section is skipped, category rows included, even if
        // categories are present.
        if(mProfileResponse == null || mProfileResponse.getRanks() == null) return;
        //section title
        StatsItem itemTitle = new StatsItem(StatsItem.StatsItemType.SectionTitle);
        itemTitle.setSectionTitle(getResources().getString(R.string.tab_me_stats_header_ranking));
        mStatsList.add(itemTitle);

        Ranks rankings = mProfileResponse.getRanks();
        // Filled as rank then population, e.g. rank 3 among 12345 users gives "3rd of 12k".
        String format = "%s of %s";
        //world ranking
        if(rankings.getWorld() != null) {
            StatsItem worldRanking = new StatsItem(StatsItem.StatsItemType.Ranking);
            worldRanking.setLeftText("World");
            worldRanking.setRightText(String.format(format, getNumericExtension(rankings.getWorld().getUserRank()), formatUnits(rankings.getWorld().getUsersCount(),0)));
            mStatsList.add(worldRanking);
        }
        //country ranking
        if(rankings.getCountry() != null && !TextUtils.isEmpty(mUserData.getCountry())) {
            StatsItem countryRanking = new StatsItem(StatsItem.StatsItemType.Ranking);
            countryRanking.setLeftText(mUserData.getCountry());
            countryRanking.setRightText(String.format(format, getNumericExtension(rankings.getCountry().getUserRank()), formatUnits(rankings.getCountry().getUsersCount(),0)));
            mStatsList.add(countryRanking);
        }
        //state ranking
        if(rankings.getState() != null && !TextUtils.isEmpty(mUserData.getState())) {
            StatsItem stateRanking = new StatsItem(StatsItem.StatsItemType.Ranking);
            stateRanking.setLeftText(mUserData.getState());
            stateRanking.setRightText(String.format(format, getNumericExtension(rankings.getState().getUserRank()), formatUnits(rankings.getState().getUsersCount(),0)));
            mStatsList.add(stateRanking);
        }
        //skill ranking
        if(rankings.getSkillLevel() != null && !TextUtils.isEmpty(mUserData.getSkillLevel())) {
            StatsItem skillRanking = new StatsItem(StatsItem.StatsItemType.Ranking);
            skillRanking.setLeftText(mUserData.getSkillLevel());
            skillRanking.setRightText(String.format(format, getNumericExtension(rankings.getSkillLevel().getUserRank()), formatUnits(rankings.getSkillLevel().getUsersCount(),0)));
            mStatsList.add(skillRanking);
        }
        //category rankings
        if(mProfileResponse.getCategories() != null) {
            for (Category category : mProfileResponse.getCategories()) {
                StatsItem categoryRanking = new StatsItem(StatsItem.StatsItemType.Ranking);
                categoryRanking.setLeftText(category.getCategory_name());
                categoryRanking.setRightText(String.format(format, getNumericExtension(category.getUser_rank()), formatUnits(category.getUsers_count(),0)));
                mStatsList.add(categoryRanking);
            }
        }
    }

    private void addCitizenship(){
        // Both ranks and stats must be present; the rows themselves read only stats.
        if(mProfileResponse == null || mProfileResponse.getRanks() == null || mProfileResponse.getStats() == null) return;
        //section title
        StatsItem itemTitle = new StatsItem(StatsItem.StatsItemType.SectionTitle);
        itemTitle.setSectionTitle(getResources().getString(R.string.tab_me_stats_header_citizenship));
        mStatsList.add(itemTitle);
        //comments helpful
        StatsItem helpfulItem = new StatsItem(StatsItem.StatsItemType.Citizenship);
        helpfulItem.setLeftText(formatUnits(mProfileResponse.getStats().getCommentsRankedHelpful(), 0));
        helpfulItem.setRightText("helpful comments");
        mStatsList.add(helpfulItem);
        //comments hurtful
        StatsItem hurtfulItem = new StatsItem(StatsItem.StatsItemType.Citizenship);
        hurtfulItem.setLeftText(formatUnits(mProfileResponse.getStats().getCommentsRankedHurtful(), 0));
        hurtfulItem.setRightText("hurtful comments");
        mStatsList.add(hurtfulItem);
    }

    private void addCareerWins(){
        if(mProfileResponse == null || mProfileResponse.getWins() == null) return;

        //section title
        StatsItem itemTitle = new StatsItem(StatsItem.StatsItemType.SectionTitle);
        itemTitle.setSectionTitle(getResources().getString(R.string.tab_me_stats_header_career_wins));
        mStatsList.add(itemTitle);

        // One row per win: category on the left, localized win date on the right, mission title
        // below, and the win's rank drawn over the orange badge.
        for (Win win: mProfileResponse.getWins()){
            StatsItem winsItem = new StatsItem(StatsItem.StatsItemType.CareerWins);
            winsItem.setLeftText(win.getCategory_name());
            String dateStr = DateFormat.getDateFormat(getActivity()).format(Utils.convertStringToDate(win.getCreated_date(), getResources().getString(R.string.date_format)));
            winsItem.setRightText(dateStr);
            winsItem.setBottomText(win.getMission_title());
            winsItem.setImageResource(R.drawable.rank_orange);
            winsItem.setImageText(win.getRank());
            mStatsList.add(winsItem);
        }
    }

    // Shortens a number to one decimal with a k/m/g suffix, recursing per thousand
    private static String formatUnits(double number, int iter){
        // Numbers below 1000, negatives included, are truncated to an int with no suffix.
        if (number < 1000) {
            return String.valueOf((int)number);
        } else {
            // Truncates to the hundreds, then scales to thousands with one decimal, e.g. 1234
            // becomes 12 and then 1.2.
            double i = (long) number / 100 / 10.0;
            // Marks a whole value such as 2.0, which prints with no decimal, so 2000 gives "2k".
            boolean round = ((i * 10) %10 == 0);
            // Below 1000 the value prints with a decimal only if it is under 10 and not whole:
            // 1234 gives "1.2k", 12345 gives "12k". Otherwise the code recurses one unit higher,
            // e.g. 1234567 becomes 1234.5 and then "1.2m". With three units, values must stay
            // below 1000 g.
            return (i < 1000)
                    ? "" + ((i > 99.9 || round || (!round && i > 9.99))
                    ? (int) i * 10 / 10 : i + "" ) + ""
                    + units[iter]
                    : formatUnits(i, iter+1);
        }
    }

    private static String getNumericExtension(int value) {
        // 11, 12 and 13 take "th" even though they end in 1 to 3, e.g. 112 gives "112th" but 101
        // gives "101st".
        int hundredRemainder = value % 100;
        switch(hundredRemainder) {
            case 11:
            case 12:
            case 13:
                return value + "th";
            default:
                // value must be non-negative, since a negative remainder would index outside the
                // suffix table.
                int tenRemainder = value % 10;
                String[] suffixes = {
                        "th",  // 0
                        "st",  // 1
                        "nd",  // 2
                        "rd",  // 3
                        "th",  // 4
                        "th",  // 5
                        "th",  // 6
                        "th",  // 7
                        "th",  // 8
                        "th"  //9
                };
                return value + suffixes[tenRemainder];
        }
    }
}
