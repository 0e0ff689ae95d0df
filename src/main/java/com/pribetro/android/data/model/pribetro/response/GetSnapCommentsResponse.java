/*
 * Adds the "comments" list to the fields of BaseResponse; Gson leaves it null when the reply has
 * no such key.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Comment;

import java.util.List;

/**
 * A snap's comments, oldest first.
 */
public class GetSnapCommentsResponse extends BaseResponse {

    @SerializedName("comments")
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
