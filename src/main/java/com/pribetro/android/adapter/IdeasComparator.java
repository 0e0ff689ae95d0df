/*
 * Orders ideas for sorting, chosen by CompareField. Latest parses each created date with the
 * date_format resource and puts newer ideas first. Leading puts a higher average rating first, and
 * equal ratings compare as 0.
 */
package com.pribetro.android.adapter;

import android.content.Context;

import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Idea;
import com.pribetro.android.util.Utils;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares ideas either by latest or leading, depending on the field chosen.
 * Invert the sort order by multiplying by -1, -1 => latest on top
 *
 */

public class IdeasComparator implements Comparator<Idea>{
	
	private Context mContext;
	private CompareField mCompareField;

	public IdeasComparator(Context context, CompareField field) {
		
		this.mContext = context;
		this.mCompareField = field;
	}

	@Override
	public int compare(Idea ideaA, Idea ideaB) {
		
		int result = 0;
		
		switch(mCompareField){
		
		case Latest:
				Date creationDateA = Utils.convertStringToDate(ideaA.getCreatedDate(), mContext.getResources().getString(R.string.date_format));
				Date creationDateB = Utils.convertStringToDate(ideaB.getCreatedDate(), mContext.getResources().getString(R.string.date_format));
				
				// The sign is inverted, so if A is newer, compareTo gives 1 and the result -1 puts
				// A first.
				result = creationDateA.compareTo(creationDateB) * -1;
			break;
		case Leading:
			// For example, ratings 4.5 and 3.0 give -1, so the 4.5 idea sorts ahead.
			if(ideaA.getAverageRating() > ideaB.getAverageRating()){
				result = -1;
			}
			else if(ideaA.getAverageRating() < ideaB.getAverageRating()){
				
				result = 1;
			}
			break;
		default:
			break;
		
		}
			
		return result;
	}
	
	public enum CompareField{
		
		Latest, Leading
	}
	

}
