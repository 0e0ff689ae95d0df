// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here): a list of GSObjects.
package com.gigya.socialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GSArray implements Iterable<Object>, Serializable {

    private final List<Object> mItems = new ArrayList<Object>();

    public void add(GSObject item) {
        mItems.add(item);
    }

    public GSObject getObject(int index) {
        return (GSObject) mItems.get(index);
    }

    public int length() {
        return mItems.size();
    }

    @Override
    public Iterator<Object> iterator() {
        return mItems.iterator();
    }

    @Override
    public String toString() {
        return mItems.toString();
    }
}
