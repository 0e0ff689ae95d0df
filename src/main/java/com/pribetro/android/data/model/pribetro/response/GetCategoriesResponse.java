/*
 * Adds the "categories" list to the fields of BaseResponse; Gson leaves it null when the reply has
 * no such key.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Category;

import java.util.List;

/**
 * The mission categories.
 */
public class GetCategoriesResponse extends BaseResponse {

    @SerializedName("categories")
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
