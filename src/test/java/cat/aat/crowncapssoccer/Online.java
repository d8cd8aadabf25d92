package cat.aat.crowncapssoccer;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

import gameserver.GameServer;

/**
 * The online side of the tests: the game-server stand-in started in-process, accounts made on
 * it by plain HTTP calls as another phone would, and this device signed in to one of them.
 */
final class Online {
	final GameServer server;
	final InternetConnection http = new InternetConnection();

	Online() throws Exception {
		server = new GameServer(0);
		System.setProperty("ccs.server.url", server.url());
		http.base_url = server.url();
	}

	void stop() {
		server.stop();
		System.clearProperty("ccs.server.url");
	}

	/** Registers a user with the password "secret" and answers its id. */
	int register(String username) throws Exception {
		http.userRegister(username, username + "@example.org", md5("secret"), username);
		return Integer.parseInt(http.getUserIdByUsername(username));
	}

	/** Stores this device's login as OnlineMenuLogin does. */
	void signIn(Context context, String username) throws Exception {
		String[] values = http.loginUser(username, md5("secret")).split(";;");
		DataLayer d = new DataLayer(context);
		d.setOption("online_username", username);
		d.setOption("online_password", md5("secret"));
		d.setOption("online_hash", values[1]);
		d.setOption("online_user_id", values[0]);
	}

	static String md5(String text) throws Exception {
		MessageDigest m = MessageDigest.getInstance("MD5");
		String hex = new BigInteger(1, m.digest(text.getBytes())).toString(16);
		while (hex.length() < 32) hex = "0" + hex;
		return hex;
	}
}
