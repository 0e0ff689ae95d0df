package com.pribetro.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Idea;

import java.util.ArrayList;

/**
 * 
 * This Adapter uses a ViewHolder to improve performance. A ViewHolder is simply 
 * a class that contains references to your layout views and is used to avoid 
 * multiple calls to findViewById during list scrolling. 
 *
 */


public class IdeasAdapter extends ArrayAdapter<Idea> {
	
	private IdeasFilter mFilter;
    /**
     * Used only as a monitor so the filter's worker thread takes its snapshot of the original list
     * under a lock.
     */
    private final Idea mLock = new Idea();
    
	private int mLayoutResourceId;
	
	//Copies of original and filtered list
	private ArrayList<Idea> mFilteredIdeasList;
	private final ArrayList<Idea> mOriginalIdeasList;

	/**
	 * Instantiates an IdeasAdapter.
	 * 
	 * @param context The current context.
	 * @param layoutResId The id of the layout file that defines the layout for each row.
	 * @param ideasList The list of ideas.
	 */
	public IdeasAdapter(Context context, int layoutResId, ArrayList<Idea> ideasList) {
		super(context, layoutResId, ideasList);
		
		this.mLayoutResourceId = layoutResId;
        // ArrayAdapter displays this same list object, so changing it changes the rows. The
        // original is a separate copy, so filtering always starts from the full set.
        this.mFilteredIdeasList = ideasList;
        this.mOriginalIdeasList = new ArrayList<Idea>(ideasList);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		IdeasViewHolder holder = null;

		if (row == null) {
			// With a null parent, the row layout's root layout params are ignored.
			row = LayoutInflater.from(getContext()).inflate(mLayoutResourceId,
					null);
			holder = new IdeasViewHolder();

			holder.imageIdeaType = (ImageView) row
					.findViewById(R.id.image_idea_type);

			holder.textMission = (TextView) row.findViewById(R.id.text_mission);

			holder.textIdea = (TextView) row.findViewById(R.id.text_idea);

			holder.textRatingValue = (TextView) row
					.findViewById(R.id.text_rating_value);

			row.setTag(holder);

		} else {

			holder = (IdeasViewHolder) row.getTag();
		}

		Idea idea = getItem(position);

		if (idea.getIdeaType() == Idea.IdeaType.Mission) {

			holder.imageIdeaType.setImageResource(R.drawable.mission_blue);
		} else {

			holder.imageIdeaType.setImageResource(R.drawable.idea);
		}

		holder.textMission.setText(idea.getPrimaryCategoryName());

		holder.textIdea.setText(idea.getTitle());

		holder.textRatingValue.setText(String.valueOf(idea.getAverageRating()));
		
		return row;
	}

	/*******************************
	 *          FILTERING
	 ******************************/
	
	//Replaces original and filtered lists
	public void replaceList(ArrayList<Idea> originalList, ArrayList<Idea> filteredList){
		
		// The lists are cleared and refilled in place so the ArrayAdapter keeps displaying
		// mFilteredIdeasList. Passing the adapter's own lists as arguments would empty them before
		// the copy. The filter copies the original list under mLock, so they change under it too.
		synchronized (mLock) {
			mFilteredIdeasList.clear();
			mOriginalIdeasList.clear();

			mFilteredIdeasList.addAll(filteredList);
			mOriginalIdeasList.addAll(originalList);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter(){
		
		// One filter instance is created on first use and then reused.
		if(mFilter == null){
			mFilter = new IdeasFilter();
		}
		return mFilter;
	}
	
	
	/**
	 * This returns the displayed list itself, so changes to it alter the rows.
	 */
	public ArrayList<Idea> getFilteredList(){
		
		return mFilteredIdeasList;
	}
	
	public ArrayList<Idea> getOriginalList(){
		
		return mOriginalIdeasList;
	}
	
	public void sort(IdeasComparator.CompareField compareType){
		// This sorts only the displayed list. The original list keeps its order, so clearing the
		// filter brings back the unsorted order.
		sort(new IdeasComparator(getContext(), compareType));
		
		notifyDataSetChanged();
	}
	
	private class IdeasFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence searchChars) {
			// A null or empty constraint yields the full original list. Otherwise the trimmed text
			// must equal a primary category id exactly, so " abc " matches "abc" but "ab" does
			// not.
			FilterResults results = new FilterResults();
            
            // We implement here the filter logic
            if (searchChars == null || searchChars.length() == 0) {
                // No filter implemented we return all the list
                ArrayList<Idea> ideasList;
                // performFiltering runs on a worker thread, so the original list is copied under
                // the lock and then read without it.
                synchronized (mLock) {
                	
                    ideasList = new ArrayList<Idea>(mOriginalIdeasList);
                }
                results.values = ideasList;
                results.count = ideasList.size();
            }
            else {
                // We perform filtering operation
                String searchString = searchChars.toString().trim();
                
                ArrayList<Idea> ideasList;
                synchronized (mLock) {
                	
                    ideasList = new ArrayList<Idea>(mOriginalIdeasList);
                }
                
                final int count = ideasList.size();
                final ArrayList<Idea> newValues = new ArrayList<Idea>();

                for (int i = 0; i < count; i++) {
                	
                    Idea value = ideasList.get(i);
                    String catId = value.getPrimaryCategoryId();

                    // Match against the primary category id
                    if (TextUtils.equals(searchString, catId)) {
                    	
                        newValues.add(value);
                    }
                }

                // Set and return
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
          
		}

		@Override
		protected void publishResults(CharSequence value, FilterResults results) {
			//Clear current list and add filtered results
			mFilteredIdeasList.clear();
			// This runs on the main thread. Both filter branches store an ArrayList<Idea>, which
			// makes the cast hold.
			mFilteredIdeasList.addAll((ArrayList<Idea>)results.values);
			notifyDataSetChanged();
			
		}
		
	}
	
	
	//View holder helps to avoid lag due to call to findViewByID.
	private static class IdeasViewHolder {
		public ImageView imageIdeaType; 
		public TextView textMission; 
		public TextView textIdea;
		public TextView textRatingValue; 
	}
	
}
