/*
 * Holds an invite reply as three strings: the invited network, a social network value and an error
 * text. Gson fills each one from its annotated key and leaves it null when that key is absent.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;

public class InviteUserResponse extends BaseResponse{
	@SerializedName("invited_social_network")
	private String invited_social_network;
	@SerializedName("social_network")
	private String social_network;
	/**
	 * Mapped by its annotation only, so the mixed accessor naming here has no effect on parsing.
	 */
	@SerializedName("request_error")
    private String request_error;

	public String getInvited_social_network() {
		return invited_social_network;
	}

	public void setInvited_social_network(String invited_social_network) {
		this.invited_social_network = invited_social_network;
	}

    public String getRequest_error() {return request_error;}

    public void setRequest_error(String request_error) { this.request_error = request_error; }

    public String getSocial_network() {
        return social_network;
    }

    public void setSocial_network(String social_network) {
        this.social_network = social_network;
    }
}
