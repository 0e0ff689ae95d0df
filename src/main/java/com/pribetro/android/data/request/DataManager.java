/*
 * Keeps one lazily created instance that from() returns; the Context passed in is neither stored
 * nor used.
 */
package com.pribetro.android.data.request;

import android.content.Context;

public class DataManager {
	private static DataManager sDMInstance = null;

	private DataManager(Context context) {
	}

	public static DataManager from(Context context) {
		if (sDMInstance == null) {
			sDMInstance = new DataManager(context);
		}
		return sDMInstance;
	}

}
