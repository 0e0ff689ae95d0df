/*
 * Pairs a GlobalEnum.FriendsStatus value with an integer image resource id. The constructor sets
 * both, and either can be replaced later through its setter.
 */
package com.pribetro.android.data.model.local;

import com.pribetro.android.enums.GlobalEnum;

public class FriendStatusItem {

    private GlobalEnum.FriendsStatus friendsStatus;
    private int imageResourceId;

    public FriendStatusItem(GlobalEnum.FriendsStatus status, int resId) {
        friendsStatus = status;
        imageResourceId = resId;
    }

    public GlobalEnum.FriendsStatus getFriendsStatus() {
        return friendsStatus;
    }

    public void setFriendsStatus(GlobalEnum.FriendsStatus friendsStatus) {
        this.friendsStatus = friendsStatus;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
