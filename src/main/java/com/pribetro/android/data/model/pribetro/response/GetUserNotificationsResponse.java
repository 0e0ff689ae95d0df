/*
 * Reads a notification reply as a MyMessage list plus the count from "notifications_count". Gson
 * fills both fields, and the count is kept as sent rather than taken from the list size.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.MyMessage;

import java.util.List;

public class GetUserNotificationsResponse extends BaseResponse {
    @SerializedName("notifications_count")
    private int mNotificationsCount;
    /**
     * Null when the key is absent, not an empty list.
     */
    @SerializedName("notifications")
    private List<MyMessage> mNotifications;

    public int getNotificationsCount() {
        return mNotificationsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        mNotificationsCount = notificationsCount;
    }

    public List<MyMessage> getNotifications() {
        return mNotifications;
    }

    public void setNotifications(List<MyMessage> notifications) {
        mNotifications = notifications;
    }
}
