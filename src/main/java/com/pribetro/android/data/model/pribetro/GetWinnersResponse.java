/*
 * Response model that extends BaseResponse with a list of winners and a separate viewer entry,
 * both typed as Leader, filled by Gson and Serializable. A missing key leaves the list or the
 * viewer null rather than empty, so callers check before iterating.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetWinnersResponse extends BaseResponse implements Serializable
{
	private static final long serialVersionUID = 9170169899286157965L;

	@SerializedName("winners")
	private List<Leader> winners;
	@SerializedName("viewer")
	private Leader viewer;

	public Leader getViewer() {
		return viewer;
	}
	public void setViewer(Leader viewer) {
		this.viewer = viewer;
	}
	
	public List<Leader> getWinners() 
	{
		return winners;
	}
	public void setWinners(List<Leader> winners) 
	{
		this.winners = winners;
	}

}
