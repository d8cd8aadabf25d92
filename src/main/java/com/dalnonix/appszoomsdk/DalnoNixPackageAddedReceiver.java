/*
 * Reacts to package broadcasts: on a fresh install, not an update, it starts the SDK from the
 * receiver and reports an app_install event with the package name, off the main thread.
 */
package com.dalnonix.appszoomsdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DalnoNixPackageAddedReceiver extends BroadcastReceiver {
	/**
	 * Set on each broadcast so the background task can reach a context.
	 */
	private static Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		PackageChangeAsyncTask asyncPackageChange = new PackageChangeAsyncTask(intent);
		asyncPackageChange.execute();
	}

	private class PackageChangeAsyncTask extends AsyncTask<Void, Void, Void> {
		private Intent mIntent;

		public PackageChangeAsyncTask(Intent mIntent) {
			this.mIntent = mIntent;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
			protected Void doInBackground(Void... params) {
				String receiverData = this.mIntent.getData().toString();
				// Strips the scheme, for example package:com.example.app becomes com.example.app.
				String pkg = receiverData.replaceAll("^.*?:", "");

				// EXTRA_REPLACING marks an update, which is skipped.
				if (this.mIntent.getAction().compareToIgnoreCase("android.intent.action.PACKAGE_ADDED") == 0 && !this.mIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { // Package Added (install)
					try {
						DalnoNix.startFromReceiver(DalnoNixPackageAddedReceiver.mContext);
						DalnoNix.trackEvent(DalnoNixPackageAddedReceiver.mContext, null, "app_install", new JSONObject().put("pkg", pkg));
						DalnoNix.Log("New app installed: " + pkg, 1);
					} catch (JSONException e) {
						DalnoNix.LogException(e);
					}
				}

				return null;
			}
	}
}
