/*
 * Gson fills a country list and a separate count from the "countries" and "countries_count" keys;
 * the count is not derived from the list and nothing here checks that they agree.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Country;

import java.util.List;

public class GetCountriesResponse extends BaseResponse {

    @SerializedName("countries")
    private List<Country> countries;

    @SerializedName("countries_count")
    private int countries_count;

    public List<Country> getCountries() {
        return countries;
    }

    public int getCountriesCount() {
        return countries_count;
    }

    public void setCountriesCount(int countries_count) {
        this.countries_count = countries_count;
    }
}
