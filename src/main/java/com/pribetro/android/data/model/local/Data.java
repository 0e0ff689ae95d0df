package com.pribetro.android.data.model.local;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries either a map or a Bundle. Each constructor sets only one of them and leaves the other
 * null, so readers must check which is present.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> data;
    private Bundle bundleData;

    public Data(Map<String, Object> data) {
        this.data = data;
    }

    public Data(Bundle bundleData) {
        this.bundleData = bundleData;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Bundle getBundleData() {
        return bundleData;
    }

    public void setBundleData(Bundle bundleData) {
        this.bundleData = bundleData;
    }
}
