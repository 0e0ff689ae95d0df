/*
 * Holds winning snaps grouped by mission: a WinningSnapsMission list and its count, filled by Gson
 * from the "missions" and "missions_count" keys.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.WinningSnapsMission;

import java.util.List;

public class GetWinningSnapsResponse extends BaseResponse{
	/**
	 * Stays 0 if the key is missing; it is not checked against the list size.
	 */
	@SerializedName("missions_count")
	private int missions_count;
	@SerializedName("missions")
	private List<WinningSnapsMission> missions;



	public List<WinningSnapsMission> getMissions() {
		return missions;
	}

	public void setMissions(List<WinningSnapsMission> missions) {
		this.missions = missions;
	}

	public int getMissions_count() {
		return missions_count;
	}

	public void setMissions_count(int missions_count) {
		this.missions_count = missions_count;
	}


}
