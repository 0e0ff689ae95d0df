/*
 * Reads a leaderboard reply: a Leader list with its count and a separate Leader entry for the
 * viewer. Instances can also go through Java serialization.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Leader;

import java.io.Serializable;
import java.util.List;

public class GetLeadersResponse extends BaseResponse implements Serializable {

    /**
     * Keep this fixed so instances serialized earlier still deserialize; serializing also requires
     * Leader to be serializable, or writeObject throws NotSerializableException.
     */
    private static final long serialVersionUID = 1152063911762670076L;

    @SerializedName("leaders")
	private List<Leader> leaders;
	@SerializedName("leaders_count")
	private int leaders_count;
	@SerializedName("viewer")
	private Leader viewer;

	public List<Leader> getLeaders() { return leaders; }

	public void setLeaders(List<Leader> leaders) { this.leaders = leaders; }

	public int getLeaders_count() { return leaders_count; }

	public void setLeaders_count(int leaders_count) { this.leaders_count = leaders_count; }

	public Leader getViewer() { return viewer; }

	public void setViewer(Leader viewer) { this.viewer = viewer; }
}
