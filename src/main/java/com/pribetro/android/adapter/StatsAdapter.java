/*
 * Shows a mixed list of StatsItem rows through one layout that holds four panels: a section title,
 * a snaps/citizenship panel, a ranking panel and a career-wins panel. Each bind hides all four,
 * then reveals only the one matching the item's type and fills its texts from the item. The list
 * passed in is the one the ArrayAdapter superclass displays, and setList refills it in place.
 */
package com.pribetro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.data.model.local.StatsItem;

import java.util.List;

public class StatsAdapter extends ArrayAdapter<StatsItem> {
    private int mLayoutResourceId;
    private List<StatsItem> mStatsList;

    public StatsAdapter(Context context, int layoutResourceId, List<StatsItem> statsList) {
        super(context, layoutResourceId, statsList);
        this.mLayoutResourceId = layoutResourceId;
        this.mStatsList = statsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatsViewHolder holder;

        if (convertView == null) {
            // Every row inflates the same layout; the item type alone decides which panel is
            // visible.
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, null);
            holder = new StatsViewHolder();

            holder.section_title = (TextView) convertView.findViewById(R.id.my_stats_header);

            holder.snaps_citizenship_panel = (RelativeLayout) convertView.findViewById(R.id.my_stats_panel_snaps_citizenship);
            holder.snaps_citizenship_left_text = (TextView) convertView.findViewById(R.id.snaps_left_text);
            holder.snaps_citizenship_right_text = (TextView) convertView.findViewById(R.id.snaps_right_text);

            holder.ranking_panel = (RelativeLayout) convertView.findViewById(R.id.my_stats_panel_rankings);
            holder.ranking_left_text = (TextView) convertView.findViewById(R.id.ranking_left_text);
            holder.ranking_right_text = (TextView) convertView.findViewById(R.id.ranking_right_text);

            holder.career_wins_panel = (RelativeLayout) convertView.findViewById(R.id.my_stats_panel_career_wins);
            holder.career_wins_image = (ImageView) convertView.findViewById(R.id.career_wins_image);
            holder.career_wins_image_text = (TextView) convertView.findViewById(R.id.career_wins_image_text);
            holder.career_wins_left_text = (TextView) convertView.findViewById(R.id.career_wins_left_text);
            holder.career_wins_right_text = (TextView) convertView.findViewById(R.id.career_wins_right_text);
            holder.career_wins_bottom_text = (TextView) convertView.findViewById(R.id.career_wins_bottom_text);
            // Child views are looked up once per inflated row and kept in the tag for reuse on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (StatsViewHolder) convertView.getTag();
        }

        // Resetting every panel first stops a recycled row from still showing the panel of its
        // previous item.
        holder.section_title.setVisibility(View.GONE);
        holder.snaps_citizenship_panel.setVisibility(View.GONE);
        holder.ranking_panel.setVisibility(View.GONE);
        holder.career_wins_panel.setVisibility(View.GONE);

        StatsItem currentItem = getItem(position);

        // A type with no case leaves the row with every panel hidden, as set just above.
        switch (currentItem.getItemType()) {
            case SectionTitle:
                holder.section_title.setVisibility(View.VISIBLE);
                holder.section_title.setText(currentItem.getSectionTitle());
                break;

            // Snaps and Citizenship share one panel and differ only in the texts the item carries.
            case Snaps:
            case Citizenship:
                holder.snaps_citizenship_panel.setVisibility(View.VISIBLE);
                holder.snaps_citizenship_left_text.setText(currentItem.getLeftText());
                holder.snaps_citizenship_right_text.setText(currentItem.getRightText());
                break;

            case Ranking:
                holder.ranking_panel.setVisibility(View.VISIBLE);
                holder.ranking_left_text.setText(currentItem.getLeftText());
                holder.ranking_right_text.setText(currentItem.getRightText());
                break;

            // Only career-wins rows use an image resource, an image caption and a bottom text, in
            // addition to the left and right texts.
            case CareerWins:
                holder.career_wins_panel.setVisibility(View.VISIBLE);
                holder.career_wins_image.setImageResource(currentItem.getImageResource());
                holder.career_wins_image_text.setText(currentItem.getImageText());
                holder.career_wins_left_text.setText(currentItem.getLeftText());
                holder.career_wins_right_text.setText(currentItem.getRightText());
                holder.career_wins_bottom_text.setText(currentItem.getBottomText());
                break;
        }

        return convertView;
    }

    private static class StatsViewHolder {
        public TextView section_title;

        public RelativeLayout snaps_citizenship_panel;
        public TextView snaps_citizenship_left_text;
        public TextView snaps_citizenship_right_text;

        public RelativeLayout ranking_panel;
        public TextView ranking_left_text;
        public TextView ranking_right_text;

        public RelativeLayout career_wins_panel;
        public ImageView career_wins_image;
        public TextView career_wins_image_text;
        public TextView career_wins_left_text;
        public TextView career_wins_right_text;
        public TextView career_wins_bottom_text;

    }

    /**
     * Refills the shared list in place, so the superclass sees the new rows, and null empties
     * them. No notify call is made here, so a caller must notify for the list view to redraw.
     */
    public void setList(List<StatsItem> statsList) {
        if (statsList == null) {
            this.mStatsList.clear();
        } else {
            this.mStatsList.clear();
            this.mStatsList.addAll(statsList);
        }
    }

}
