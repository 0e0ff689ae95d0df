/*
 * Adds no fields, so an invite reply is read purely as a BaseResponse.
 */
package com.pribetro.android.data.model.pribetro.response;

public class AddInviteResponse extends BaseResponse {

}
