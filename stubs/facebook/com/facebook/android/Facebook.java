package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the old Facebook Android SDK (com.facebook.android, not served by any package
 * registry). The sign-in service is not rebuilt: this signs in the one local account that this
 * machine's settings name, as Java system properties:
 * facebook.account.id, facebook.account.name, facebook.account.email and
 * facebook.account.friends ("id:Name,id:Name"). With no account set the sign-in is cancelled.
 * The graph paths the app asks ("me", "me/friends", "me/feed" with POST) are answered from that
 * account.
 */
public class Facebook {
	private static int posts = 0;

	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
	}

	/** Signs in the local account at once; cancels when this machine names none. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String id = System.getProperty("facebook.account.id");
		if (id == null || id.isEmpty()) {
			listener.onCancel();
			return;
		}
		accessToken = "local-" + id;
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** The local sign-in completes in authorize, so no result comes back here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A local token never needs extending. */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return false;
	}

	/** Answers a graph path from the local account. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		String id = System.getProperty("facebook.account.id", "");
		try {
			if (!isSessionValid() || id.isEmpty() || !accessToken.equals("local-" + id)) {
				return new JSONObject().put("error", new JSONObject().put("message", "not signed in")).toString();
			}
			if (graphPath.equals("me")) {
				return new JSONObject().put("id", id)
						.put("name", System.getProperty("facebook.account.name", ""))
						.put("email", System.getProperty("facebook.account.email", "")).toString();
			}
			if (graphPath.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (String friend : System.getProperty("facebook.account.friends", "").split(",")) {
					String[] f = friend.split(":", 2);
					if (f.length == 2) data.put(new JSONObject().put("id", f[0]).put("name", f[1]));
				}
				return new JSONObject().put("data", data).toString();
			}
			if (graphPath.equals("me/feed") && "POST".equals(httpMethod)) {
				synchronized (Facebook.class) {
					posts++;
					return new JSONObject().put("id", id + "_" + posts).toString();
				}
			}
			return new JSONObject().put("error", new JSONObject().put("message", "unknown path " + graphPath)).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}
}
