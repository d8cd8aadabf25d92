package com.dalnonix.appszoomsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id the SDK sends with every request. It is made once, kept in the app's
 * SharedPreferences, and loaded from there on later starts.
 */
class AZOpenUDID {
	private static final String PREFS_NAME = "az_openudid";
	private static String openUDID = null;

	static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = prefs.getString(AZConstants.ADVERTUDID_KEY, null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(AZConstants.ADVERTUDID_KEY, openUDID).commit();
		}
	}

	static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	static synchronized String getOpenUDID() {
		return openUDID;
	}
}
