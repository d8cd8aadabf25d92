package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the old Google Cloud Messaging client library (gcm.jar, not served by any package
 * registry). There is no push service here: register gives the app a new local registration id,
 * keeps it, so getRegistrationId answers it from then on, and hands it to the app's service.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** The manifest needs no receiver for the local registration: the app's service gets it. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	/** Keeps a new id and hands it to the app's GCMIntentService, as the library does. */
	public static void register(Context context, String... senderIds) {
		String id = UUID.randomUUID().toString();
		preferences(context).edit().putString(REGISTRATION_ID, id).commit();
		Intent registration = new Intent(GCMBaseIntentService.REGISTRATION).putExtra(GCMBaseIntentService.REGISTRATION_ID, id);
		context.startService(registration.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
