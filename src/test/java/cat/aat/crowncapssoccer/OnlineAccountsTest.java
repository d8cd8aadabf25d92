/*
 * Tests account flows against a game server started in-process for each test: registration, login,
 * the online entry screen, Facebook sign-in and sharing, the profile, and push registration.
 * Screens are filled by setting their text fields directly and submitting. The tests then wait on
 * Host.until for the activity to finish or for the status bar to show a given message. Results are
 * checked both in stored DataLayer options and in what the server answers over plain HTTP through
 * Online.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnlineAccountsTest {
	private Online online;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		online = new Online();
	}

	@After
	public void tearDown() {
		online.stop();
		// The Facebook account property is set by only some tests and cleared here so it cannot
		// leak into the next one.
		System.clearProperty("facebook.account.id");
	}

	/**
	 * Sets the text directly instead of sending key events, so any listeners on typing are not
	 * exercised.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String message(Activity a) {
		return ((TextView) a.findViewById(R.id.status_bar_message)).getText().toString();
	}

	private OnlineMenuRegister register(String username, String email, String email2, String password, String password2) {
		OnlineMenuRegister register = Robolectric.buildActivity(OnlineMenuRegister.class).setup().get();
		type(register, R.id.register_username, username);
		type(register, R.id.register_email, email);
		type(register, R.id.register_email_confirm, email2);
		type(register, R.id.register_password, password);
		type(register, R.id.register_password_r, password2);
		register.findViewById(R.id.button_online_register_send).performClick();
		return register;
	}

	private OnlineMenuLogin login(String username, String password) {
		OnlineMenuLogin login = Robolectric.buildActivity(OnlineMenuLogin.class).setup().get();
		type(login, R.id.login_username, username);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.button_online_login_send).performClick();
		return login;
	}

	@Test
	public void registeringLogsTheNewUserIn() {
		OnlineMenuRegister register = register("alice", "a@example.org", "a@example.org", "secret", "secret");
		Host.until(register::isFinishing);
		assertTrue(register.isFinishing());
		assertEquals("alice", register.d.getOption("online_username"));
		assertNotEquals("", register.d.getOption("online_hash"));
		assertTrue(register.validateOnlineUser());
		assertFalse(GCMRegistrar.getRegistrationId(register).isEmpty());
	}

	@Test
	public void registrationMistakesShowTheirMessageAndSendNothing() throws Exception {
		// Each row gives the five form fields, then the name of the string resource expected in
		// the status bar.
		String[][] cases = {
				{ "bob", "b@example.org", "c@example.org", "secret", "secret", "emails_match_error" },
				{ "bob", "b@example.org", "b@example.org", "secret", "secreT", "passwords_match_error" },
				{ "bo", "b@example.org", "b@example.org", "secret", "secret", "username_short" },
				{ "bob", "b@example.org", "b@example.org", "abc", "abc", "password_short" },
				{ "bob", "", "", "secret", "secret", "complete_all_fields" },
				{ "b@b", "b@example.org", "b@example.org", "secret", "secret", "invalid_username" } };
		for (String[] c : cases) {
			OnlineMenuRegister register = register(c[0], c[1], c[2], c[3], c[4]);
			// getIdentifier turns the row's resource name into an id at run time; the row name is
			// also passed as the assertion message.
			int expected = register.getResources().getIdentifier(c[5], "string", register.getPackageName());
			assertEquals(c[5], register.getString(expected), message(register));
		}
		// "0" is the server's answer for an unknown name, so none of the rejected forms created
		// bob.
		assertEquals("0", online.http.getUserIdByUsername("bob"));
		OnlineMenuRegister taken = register("alice", "x@example.org", "x@example.org", "secret", "secret");
		Host.until(taken::isFinishing);
		OnlineMenuRegister again = register("alice", "y@example.org", "y@example.org", "secret", "secret");
		// The second attempt with the same name gets a message containing "taken" and the screen
		// stays open.
		Host.until(() -> message(again).contains("taken"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void loggingInStoresTheCredentialsAndAWrongPasswordIsRefused() throws Exception {
		online.register("carol");
		OnlineMenuLogin wrong = login("carol", "wrong1");
		// Waits on busy rather than on finishing, because a refused login keeps the screen open.
		Host.until(() -> !wrong.busy);
		assertEquals(wrong.getString(R.string.invalid_user_password_title), message(wrong));
		assertFalse(wrong.validateOnlineUser());

		OnlineMenuLogin login = login("carol", "secret");
		Host.until(login::isFinishing);
		assertTrue(login.validateOnlineUser());
		// The stored user id must equal the id the server gives for the same name.
		assertEquals(online.http.getUserIdByUsername("carol"), login.d.getOption("online_user_id"));
	}

	@Test
	public void aLoginSendsThePushRegistrationToTheServer() throws Exception {
		online.register("hugo");
		OnlineMenuLogin login = login("hugo", "secret");
		Host.until(login::isFinishing);
		String id = GCMRegistrar.getRegistrationId(login);
		// Starting the service sends the stored registration id; the wait ends once the server
		// holds the same id for hugo.
		Host.startService(GCMIntentService.class);
		Host.until(() -> id.equals(online.server.registrationId("hugo")));
		assertEquals(id, online.server.registrationId("hugo"));
	}

	@Test
	public void forgottenPasswordIsConfirmed() {
		OnlineMenuLogin login = Robolectric.buildActivity(OnlineMenuLogin.class).setup().get();
		type(login, R.id.login_username, "carol");
		login.findViewById(R.id.login_forget_password).performClick();
		Host.until(() -> message(login).equals(login.getString(R.string.login_forget_password_confirmation)));
		assertEquals(login.getString(R.string.login_forget_password_confirmation), message(login));
	}

	private Intent openOnline() {
		OnlineUser online = Robolectric.buildActivity(OnlineUser.class).setup().get();
		// The screen either forwards somewhere and finishes, or stays and hides its loading
		// message; the result is the started Intent in the first case and null in the second.
		Host.until(() -> online.isFinishing() || online.findViewById(R.id.online_loading_message).getVisibility() == View.GONE);
		return online.isFinishing() ? shadowOf(online).getNextStartedActivity() : null;
	}

	@Test
	public void theOnlineSectionChecksTheServerThenGoesOnByLoginState() throws Exception {
		// With nobody signed in, the screen stays open and starts nothing.
		assertEquals(null, openOnline());

		online.register("dave");
		Host.until(login("dave", "secret")::isFinishing);
		assertEquals(OnlineMenu.class.getName(), openOnline().getComponent().getClassName());

		online.server.stop();
		Intent page = openOnline();
		// With the server down, the screen forwards to a content page with page=server instead of
		// the menu.
		assertEquals(ContentScreen.class.getName(), page.getComponent().getClassName());
		assertEquals("server", page.getStringExtra("page"));
	}

	@Test
	public void facebookSignsInTheLocalAccount() throws Exception {
		System.setProperty("facebook.account.id", "1001");
		System.setProperty("facebook.account.name", "Erin & Example");
		System.setProperty("facebook.account.email", "erin@example.org");
		OnlineUser online = Robolectric.buildActivity(OnlineUser.class).setup().get();
		Host.until(() -> online.findViewById(R.id.online_loading_message).getVisibility() == View.GONE);
		online.findViewById(R.id.button_facebook_access).performClick();
		Host.until(online::isFinishing);
		assertEquals("facebook", online.d.getOption("online_password"));
		// The stored username is the Facebook name without its space and ampersand, and the
		// password is the word facebook.
		assertEquals("ErinExample", online.d.getOption("online_username"));
		assertTrue(online.validateOnlineUser());
		assertEquals(OnlineProfile.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theProfileShowsTheStatsAndSavesVisibilityAndPassword() throws Exception {
		int id = online.register("frank");
		Host.until(login("frank", "secret")::isFinishing);
		// Visibility 0 is set on the server first, so the toggle should load unchecked and be
		// saved back as 0.
		online.http.changeProfile(id, "", 0);

		ActivityController<OnlineProfile> shown = Robolectric.buildActivity(OnlineProfile.class).setup();
		OnlineProfile profile = shown.get();
		Host.until(() -> ((TextView) profile.findViewById(R.id.online_your_ranking)).getText().toString().contains("#"));
		// Back on screen (as from the share sheet) it loads again and shows each stat once.
		shown.pause().resume();
		Host.until(() -> !profile.busy);
		assertEquals(profile.getString(R.string.profile_ranking) + " #1",
				((TextView) profile.findViewById(R.id.online_your_ranking)).getText().toString());
		assertEquals(profile.getString(R.string.profile_matches_played) + " 0",
				((TextView) profile.findViewById(R.id.online_matches_played)).getText().toString());
		assertEquals(profile.getString(R.string.profile_goals_received) + " 0",
				((TextView) profile.findViewById(R.id.online_goals_received)).getText().toString());
		assertFalse(((ToggleButton) profile.findViewById(R.id.button_visible_online)).isChecked());

		profile.findViewById(R.id.profile_change_password_show).performClick();
		type(profile, R.id.register_password, "better");
		type(profile, R.id.register_password_r, "better");
		profile.findViewById(R.id.button_save_profile).performClick();
		Host.until(profile::isFinishing);
		assertTrue(online.http.getProfile(id).startsWith(id + ";;0;;"));
		// After the change, the old password gets "0" and the new one logs frank in.
		assertEquals("0", online.http.loginUser("frank", Online.md5("secret")));
		assertTrue(online.http.loginUser("frank", Online.md5("better")).startsWith(id + ";;"));
	}

	@Test
	public void aFacebookShareThatCannotReachTheServerSaysSo() throws Exception {
		online.register("ivy");
		Host.until(login("ivy", "secret")::isFinishing);
		System.setProperty("facebook.account.id", "1002");
		System.setProperty("facebook.account.email", "ivy@example.org");
		OnlineProfile profile = Robolectric.buildActivity(OnlineProfile.class).setup().get();
		Host.until(() -> !profile.busy);
		// A one-element array lets the lambda record an exception thrown on any thread; the old
		// handler is restored before the asserts.
		Throwable[] crash = { null };
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		online.server.stop();
		profile.findViewById(R.id.button_facebook_share).performClick();
		// The SDK answers on its own thread, which must leave the views to the UI thread.
		Host.until(() -> crash[0] != null || message(profile).equals(profile.getString(R.string.logging_problem)));
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
		assertEquals(profile.getString(R.string.logging_problem), message(profile));
	}

	@Test
	public void aProfileTheServerDoesNotKnowLeavesTheStatsEmpty() throws Exception {
		// Signed in as a user the server has not got: it answers "0".
		DataLayer d = new DataLayer(RuntimeEnvironment.getApplication());
		d.setOption("online_username", "ghost");
		d.setOption("online_password", Online.md5("secret"));
		d.setOption("online_user_id", "99");
		// The stored hash is built as md5 of the id, the hashed password, the username and a fixed
		// string.
		d.setOption("online_hash", Online.md5("99" + Online.md5("secret") + "ghost" + "YOUR_SECRET_SALT"));
		OnlineProfile profile = Robolectric.buildActivity(OnlineProfile.class).setup().get();
		Host.until(() -> !profile.busy);
		assertEquals(profile.getString(R.string.profile_ranking),
				((TextView) profile.findViewById(R.id.online_your_ranking)).getText().toString());
	}

	@Test
	public void theMainMenuRegistersForPushOnceAUserIsLoggedIn() throws Exception {
		// A logout leaves an empty stored username.
		new DataLayer(RuntimeEnvironment.getApplication()).setOption("online_username", "");
		Robolectric.buildActivity(StartMenu.class).setup();
		assertEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
		new DataLayer(RuntimeEnvironment.getApplication()).setOption("online_username", "gina");
		Robolectric.buildActivity(StartMenu.class).setup();
		// Setting a non-empty username is enough for the menu to obtain a push registration id.
		assertNotEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
	}
}
