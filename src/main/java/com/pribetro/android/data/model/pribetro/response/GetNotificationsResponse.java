/*
 * Reads only a notification count from "notifications_count", beyond what BaseResponse holds.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;

public class GetNotificationsResponse extends BaseResponse{

	@SerializedName("notifications_count")
	private int notificationsCount;
	
}
