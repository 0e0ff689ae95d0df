/*
 * Lets a map, a Bundle or both travel through Java serialization. writeObject writes the map
 * through default serialization and then appends the Bundle flattened to Parcel bytes; readObject
 * must read the two parts back in that same order.
 */
package com.pribetro.android.data.model.local;

import android.os.Bundle;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Default serialization writes this map with its entries, so the map and every value in it
     * must be Serializable, or writing throws NotSerializableException.
     */
    private Map<String, Object> data;
    /** Bundle is not Serializable, so it is written as the bytes of a Parcel. */
    private transient Bundle bundleData;

    public Data(Map<String, Object> data) {
        this.data = data;
    }

    public Data(Bundle bundleData) {
        this.bundleData = bundleData;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundleData);
        out.writeObject(parcel.marshall());
        parcel.recycle();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the Parcel's position after the copied bytes. Rewinding to 0 lets
        // readBundle start at the first byte.
        parcel.setDataPosition(0);
        bundleData = parcel.readBundle(Data.class.getClassLoader());
        parcel.recycle();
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
