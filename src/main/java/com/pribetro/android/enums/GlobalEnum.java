/*
 * Holds two nested enums of named constants, one listing friendship states and one listing events
 * tied to point awards.
 */
package com.pribetro.android.enums;

public class GlobalEnum {

    /**
     * Enum for status of friends
     */
    public enum FriendsStatus {
        Friend,
        Following,
        Follow,
        Invited,
        Invite
    }

    public enum PointsAwardedEvent{
        SnapRating,
        SnapPosting,
        CommentRating,
        CommentPosting,
        IdeaRating,
        IdeaPosting
    }
}
