// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here): a plain key/value object.
package com.gigya.socialize;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class GSObject implements Serializable {

    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public Object get(String key, Object defaultValue) {
        return mValues.containsKey(key) ? mValues.get(key) : defaultValue;
    }

    public String getString(String key) throws GSKeyNotFoundException {
        if (!mValues.containsKey(key)) {
            throw new GSKeyNotFoundException(key);
        }
        Object value = mValues.get(key);
        return value == null ? null : value.toString();
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public GSArray getArray(String key) throws GSKeyNotFoundException {
        if (!(mValues.get(key) instanceof GSArray)) {
            throw new GSKeyNotFoundException(key);
        }
        return (GSArray) mValues.get(key);
    }

    @Override
    public String toString() {
        // Gives the map's {key=value} text, while the SDK's GSObject gives JSON.
        return mValues.toString();
    }
}
