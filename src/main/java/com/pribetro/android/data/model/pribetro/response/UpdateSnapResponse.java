/*
 * Adds no fields, so an update reply is read purely as a BaseResponse.
 */
package com.pribetro.android.data.model.pribetro.response;

public class UpdateSnapResponse extends BaseResponse {

}
