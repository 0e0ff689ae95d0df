/*
 * Holds one notice read by Gson and classifies it from its notice_type string. getType maps known
 * strings to MessageType, isUserMessage groups four of those types, and isSnapType tests its own
 * list of six strings. All three read mNoticeType directly, so each needs it non-null or throws
 * NullPointerException. mSenderId and mMissionId have getters but no setters, so only Gson fills
 * them.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyMessage {
	
	@SerializedName("mission_id")
	private String mMissionId;
	
	@SerializedName("sender_id")
	private String mSenderId;
	
	@SerializedName("message")
	private String mMessage;

	@SerializedName("notice_type")
	private String mNoticeType;

	@SerializedName("sender")
	private User mSender;
	
	@SerializedName("snap")
	private List<Snap> mSnap;

	/**
	 * Gson binds this to the key spelled exactly isReaded; a missing key leaves false.
	 */
	@SerializedName("isReaded")
	private boolean mIsReaded;

	public MyMessage() {
		
	}

    /**
     * Leaves mMissionId and mSenderId null, since neither is a parameter.
     */
    public MyMessage(String mMessage, String mNoticeType, User mSender,
                     List<Snap> mSnap, boolean mIsReaded) {
        this.mMessage = mMessage;
        this.mNoticeType = mNoticeType;
        this.mSender = mSender;
        this.mSnap = mSnap;
        this.mIsReaded = mIsReaded;
    }

    public	 String getSenderId()  {
		return mSenderId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getNoticeType() {
		return mNoticeType;
	}

	public void setNoticeType(String noticeType) {
		this.mNoticeType = noticeType;
	}

	public User getSender() {
		return mSender;
	}

	public void setSender(User sender) {
		this.mSender = sender;
	}
	
	public List<Snap> getSnap() {
		return mSnap;
	}

	public void setSnap(List<Snap> snap) {
		this.mSnap = snap;
	}

    public boolean isReaded() {
        return mIsReaded;
    }

    public void setReaded(boolean mIsReaded) {
        this.mIsReaded = mIsReaded;
    }

    /**
     * Returns true for MISSION_PLACE, MISSION_WIN, LEADER_WIN and NEW_GAME, and false for
     * SNAP_COMMENT and UNKNOWN. So "snap_comment" gives false here while isSnapType gives true for
     * it.
     */
    public boolean isUserMessage() {
        switch (getType()) {
        case MISSION_PLACE:
        case MISSION_WIN:
        case LEADER_WIN:
        case NEW_GAME:
            return true;
        default:
            return false;
        }
    }

    /**
     * Separate exact, case-sensitive string list that does not go through getType. It includes
     * "favorite_added", which getType maps to UNKNOWN, so such a notice is a snap type without
     * being a user message.
     */
    public boolean isSnapType() {
        return mNoticeType.equals("mission_place") || mNoticeType.equals("mission_win")
                || mNoticeType.equals("leader_win") || mNoticeType.equals("favorite_added")
                || mNoticeType.equals("snap_comment") || mNoticeType.equals("new_game");

    }

    /**
     * The ternaries are tested top to bottom and the first exact match wins; any other text, for
     * example "Mission_Win" with different case or "favorite_added", falls through to UNKNOWN.
     */
    public MessageType getType() {
        return mNoticeType.equals("mission_place") ? MessageType.MISSION_PLACE :
               mNoticeType.equals("mission_win") ? MessageType.MISSION_WIN :
               mNoticeType.equals("leader_win") ? MessageType.LEADER_WIN :
               mNoticeType.equals("new_game") ? MessageType.NEW_GAME :
               mNoticeType.equals("snap_comment") ? MessageType.SNAP_COMMENT :
               MessageType.UNKNOWN;
     }

    public String getMissionId() {
        return mMissionId;
    }

    /**
     * UNKNOWN is what getType returns for every notice string outside its five known values.
     */
    public enum MessageType {
        SNAP_COMMENT,
        MISSION_PLACE,
        MISSION_WIN,
        LEADER_WIN,
        NEW_GAME,
        UNKNOWN
    }
}
