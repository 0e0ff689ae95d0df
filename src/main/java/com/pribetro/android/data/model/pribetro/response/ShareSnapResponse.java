/*
 * Holds a share reply: a Shares object and a count from "share_count", each set by Gson from its
 * key.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Shares;

public class ShareSnapResponse extends BaseResponse {
	@SerializedName("shares")
	private Shares shares;
	/**
	 * Stored as received; nothing here computes it from the Shares object.
	 */
	@SerializedName("share_count")
    private int share_count;

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

    public Shares getShares() {return shares;}

    public void setShares(Shares shares) { this.shares = shares; }

}
