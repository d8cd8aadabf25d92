/*
 * Checks the online menus against the server that Online runs. Each test registers alice and bob,
 * signs alice in, and sets up server state directly through online.http: requests, games, movement
 * uploads and deletes. It then opens OnlineMenu, OnlineMenuNewRequest or OnlineMenuViewRequest,
 * clicks views, and waits with Host.until for busy to clear before reading screen texts or server
 * state. The static click helper is also used by OnlineMatchTest.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineMenuTest {
	private Online online;
	private int alice, bob;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		online = new Online();
		alice = online.register("alice");
		bob = online.register("bob");
		online.signIn(RuntimeEnvironment.getApplication(), "alice");
	}

	@After
	public void tearDown() {
		online.stop();
		// Clears the account id that some tests set, so a later test does not start with it.
		System.clearProperty("facebook.account.id");
	}

	private void bobRequests(int coins) throws Exception {
		requestFrom(bob, coins);
	}

	/**
	 * Goal limit 3 and a grass field. coins is the stake each side pays when the request is
	 * accepted: at 100, bob's balance drops from 1000 to 900.
	 */
	private void requestFrom(int rival, int coins) throws Exception {
		online.http.sendMatchRequest(rival, alice, 3, true, "Grass", "BOB", "Plain", "FF0000", "", "FFFFFF", 1, 2, 3, 4, 5,
				Integer.toString(coins), 0, false);
	}

	/** Bob asks, Alice accepts: match 1, Bob at home. */
	private void matchWithBob() throws Exception {
		bobRequests(0);
		online.http.createGame(1, bob, alice, "ALI", "Plain", "0000FF", "", "FFFFFF", 1, 2, 3, 4, 5, false);
	}

	/** Bob's side of a match record, as his phone sends it. */
	private void bobPlays(int movement, int turn, int bobGoals, int aliceGoals) throws Exception {
		online.http.httpQuery(online.server.url() + "upload-movement.php?match_id=1&user=" + bob + "&match_movement=" + movement
				+ "&player_selected=1&ball_x=170&ball_y=296&ball_x_post=170&ball_y_post=300&actual_turn=" + turn
				+ "&remaining_moves=3&local_goals=" + bobGoals + "&visiting_goals=" + aliceGoals + "&goal=false&tactical=false&passive=false");
	}

	/**
	 * Waits for the first load to finish and the list to have rows, so tests can read it at once.
	 */
	private OnlineMenu openMenu() {
		OnlineMenu menu = Robolectric.buildActivity(OnlineMenu.class).setup().get();
		Host.until(() -> !menu.busy && ((LinearLayout) menu.findViewById(R.id.matches_layout)).getChildCount() > 0);
		return menu;
	}

	static java.util.List<String> texts(Activity a) {
		return TestViews.texts(a.getWindow().getDecorView());
	}

	/** Clicks the nearest clickable view that holds the given text. */
	static boolean click(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) return v.performClick();
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void theMenuListsMatchesRequestsTipAndCoinsAndRefreshes() throws Exception {
		matchWithBob();
		OnlineMenu menu = openMenu();
		assertTrue(texts(menu).contains("bob"));
		assertTrue(texts(menu).contains(menu.getString(R.string.set_your_tactic)));
		assertTrue(texts(menu).contains("Place your goalkeeper before the kick-off"));
		// A new account starts with 1000 coins.
		assertEquals("1000", ((TextView) menu.findViewById(R.id.online_coins)).getText().toString());

		requestFrom(online.register("carol"), 0);
		// This button toggles between the matches and the received requests, so clicking it a
		// second time shows the matches again.
		menu.findViewById(R.id.button_online_change_view).performClick();
		Host.until(() -> !menu.busy && ((LinearLayout) menu.findViewById(R.id.match_requests_received_layout)).getChildCount() > 0);
		assertTrue(texts(menu).contains("carol"));

		bobPlays(3, alice, 3, 1);
		menu.findViewById(R.id.button_online_change_view).performClick();
		// Bob reached 3 against alice's 1, so alice sees a loss.
		Host.until(() -> !menu.busy && texts(menu).contains(menu.getString(R.string.online_you_lose)));
		assertTrue(texts(menu).contains(menu.getString(R.string.online_you_lose)));

		online.http.deleteMatch(bob, 1);
		menu.findViewById(R.id.button_online_update).performClick();
		// A match deleted by the rival is still listed, marked as deleted, once the menu is
		// refreshed.
		Host.until(() -> !menu.busy && texts(menu).contains(menu.getString(R.string.match_deleted)));
		assertTrue(texts(menu).contains(menu.getString(R.string.match_deleted)));
	}

	private OnlineMenuNewRequest newRequest() {
		return Robolectric.buildActivity(OnlineMenuNewRequest.class).setup().get();
	}

	@Test
	public void theFaultsLabelShowsTheStoredChoice() {
		new DataLayer(RuntimeEnvironment.getApplication()).setOption("online_faults", "true");
		OnlineMenuNewRequest request = newRequest();
		// The label reads the stored option when the screen opens.
		assertEquals(request.getString(R.string.active), ((TextView) request.findViewById(R.id.match_faults_text)).getText().toString());
	}

	@Test
	public void newRequestsReachTheRival() throws Exception {
		OnlineMenuNewRequest byName = newRequest();
		byName.findViewById(R.id.button_request_match_username).performClick();
		OnlineAccountsTest.type(byName, R.id.visiting_user, "alice");
		byName.findViewById(R.id.button_request_match).performClick();
		// Alice's own name is refused before any server call, so no wait is needed here.
		assertEquals(byName.getString(R.string.invalid_username), OnlineAccountsTest.message(byName));
		OnlineAccountsTest.type(byName, R.id.visiting_user, "nobody");
		byName.findViewById(R.id.button_request_match).performClick();
		Host.until(() -> !byName.busy);
		// An unknown name takes a server lookup, hence the wait for busy to clear.
		assertEquals(byName.getString(R.string.user_not_found), OnlineAccountsTest.message(byName));
		OnlineAccountsTest.type(byName, R.id.visiting_user, "bob");
		byName.findViewById(R.id.button_request_match).performClick();
		Host.until(byName::isFinishing);
		assertEquals(1, online.http.getMatchRequests(bob).size());
		// Bob's single request starts with request id 1, alice's id and her name.
		assertTrue(online.http.getMatchRequests(bob).get(0).startsWith("1;;" + alice + ";;alice;;"));

		int carol = online.register("carol");
		OnlineMenuNewRequest random = newRequest();
		random.findViewById(R.id.button_request_match_random).performClick();
		random.findViewById(R.id.button_request_match).performClick();
		Host.until(random::isFinishing);
		// Carol is the only other user besides the requester's chosen rival bob, and here the
		// random request reaches her.
		assertEquals(1, online.http.getMatchRequests(carol).size());

		// A recent rival: one who played this user before.
		online.http.createGame(1, alice, bob, "BOB", "Plain", "0000FF", "", "FFFFFF", 1, 2, 3, 4, 5, false);
		online.http.deleteMatch(alice, 1);
		OnlineMenuNewRequest recent = newRequest();
		recent.findViewById(R.id.button_request_match_recent).performClick();
		Host.until(() -> !recent.busy && ((TextView) recent.findViewById(R.id.match_recent_text)).getText().toString().contains("bob"));
		recent.findViewById(R.id.button_request_match).performClick();
		Host.until(recent::isFinishing);
		// Bob sees the random request too.
		assertEquals(2, online.http.getMatchRequests(bob).size());

		// A Facebook friend who plays.
		System.setProperty("facebook.account.id", "500");
		// The friend id 700 matches the id that dora registers with below, which is how she is
		// found as a friend who plays.
		System.setProperty("facebook.account.friends", "700:Dora Example");
		online.http.userRegister("dora", "d@example.org", Online.md5("secret"), "dora", "700");
		int dora = Integer.parseInt(online.http.getUserIdByUsername("dora"));
		OnlineMenuNewRequest friend = newRequest();
		friend.findViewById(R.id.button_request_match_list).performClick();
		Host.until(() -> ((TextView) friend.findViewById(R.id.match_friend_text)).getText().toString().contains("dora"));
		friend.findViewById(R.id.button_request_match).performClick();
		Host.until(friend::isFinishing);
		// Dora sees the random request too.
		assertEquals(2, online.http.getMatchRequests(dora).size());
	}

	/**
	 * Switches to received requests, clicks the sender's row, and starts OnlineMenuViewRequest
	 * with the intent the menu fired.
	 */
	private OnlineMenuViewRequest openRequest(OnlineMenu menu, String from) {
		menu.findViewById(R.id.button_online_change_view).performClick();
		Host.until(() -> !menu.busy && ((LinearLayout) menu.findViewById(R.id.match_requests_received_layout)).getChildCount() > 0);
		assertTrue(click(menu.findViewById(R.id.match_requests_received_layout), from));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(OnlineMenuViewRequest.class, intent).setup().get();
	}

	@Test
	public void answeringARequestAcceptsRejectsOrNeedsTheCoins() throws Exception {
		bobRequests(100);
		OnlineMenuViewRequest view = openRequest(openMenu(), "bob");
		view.findViewById(R.id.button_request_match).performClick();
		Host.until(view::isFinishing);
		// Each user's list holds an info row plus the new match.
		assertEquals(2, online.http.getMatches(alice, "").size());
		assertEquals(2, online.http.getMatches(bob, "").size());
		// Bob's info row shows 900 after his 100-coin stake.
		assertTrue(online.http.getMatches(bob, "").get(0).startsWith("info;;bob;;900;;"));

		int carol = online.register("carol");
		requestFrom(carol, 0);
		view = openRequest(openMenu(), "carol");
		view.findViewById(R.id.button_reject_request_match).performClick();
		OnlineMenuViewRequest rejecting = view;
		Host.until(rejecting::isFinishing);
		// Rejecting removes the request, so alice has none left.
		assertEquals(0, online.http.getMatchRequests(alice).size());

		requestFrom(carol, 950);
		view = openRequest(openMenu(), "carol");
		// Alice has 900 after paying her 100 stake, below carol's 950, so accepting is hidden and
		// the no-coins notice is shown.
		assertEquals(View.GONE, view.findViewById(R.id.button_request_match).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.online_no_coins).getVisibility());
	}

	@Test
	public void leagueAndCupPanelsEnterTheCompetitions() throws Exception {
		OnlineMenu menu = openMenu();
		assertTrue(click(menu.findViewById(R.id.matches_layout), menu.getString(R.string.league_start)));
		Host.until(() -> !menu.busy && !texts(menu).contains(menu.getString(R.string.league_start)));
		// Joining the league changes alice's info row on the server to exactly these fields.
		assertTrue(online.http.getMatches(alice, "").get(0).startsWith("info;;alice;;1000;;0;;10;;0;;0;;0;;1;;"));
		assertTrue(click(menu.findViewById(R.id.matches_layout), menu.getString(R.string.cup_start)));
		Host.until(() -> !menu.busy && !texts(menu).contains(menu.getString(R.string.cup_start)));
		assertTrue(online.http.getMatches(alice, "").get(0).contains(";;1;;0;;1"));
	}

	@Test
	public void aRunningLeagueMatchKeepsTheLeaguePanelFromAJoin() throws Exception {
		// Both users send the same request with rival 0 and the extra argument, which pairs them
		// into a running match.
		online.http.sendMatchRequest(bob, 0, 5, true, "Wood", "MYT", "Plain", "000000", "FFFFFF", "FFFFFF", 1, 2, 3, 4, 5, "0", 1, false, 1);
		online.http.sendMatchRequest(alice, 0, 5, true, "Wood", "MYT", "Plain", "000000", "FFFFFF", "FFFFFF", 1, 2, 3, 4, 5, "0", 1, false, 1);
		OnlineMenu menu = openMenu();
		assertTrue(texts(menu).contains("bob"));
		// While that match runs, the league start entry is replaced by the play entry.
		assertFalse(texts(menu).contains(menu.getString(R.string.league_start)));
		assertTrue(texts(menu).contains(menu.getString(R.string.torunament_play)));
	}

	@Test
	public void aFinishedMatchCanBeDeletedOrReplayed() throws Exception {
		matchWithBob();
		bobPlays(3, alice, 3, 1);
		OnlineMenu menu = openMenu();
		// Clicking the finished match's score offers a rematch against bob.
		assertTrue(click(menu.findViewById(R.id.matches_layout), "3-1"));
		AlertDialog rematch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.match_re_request, "bob"), shadowOf(rematch).getMessage().toString());
		rematch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> !menu.busy && texts(menu).contains(menu.getString(R.string.match_sended_title)));
		assertEquals(1, online.http.getMatchRequests(bob).size());

		// The delete icon is found by its background, and its parent holds the click listener.
		View delete = TestViews.withBackground(menu.findViewById(R.id.matches_layout), R.drawable.match_delete);
		((View) delete.getParent()).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> !menu.busy && !texts(menu).contains("3-1"));
		// Only the info row remains after the delete.
		assertEquals(1, online.http.getMatches(alice, "").size());
	}

	@Test
	public void aDeleteThatCannotReachTheServerFreesTheMenuAndSaysSo() throws Exception {
		matchWithBob();
		bobPlays(3, alice, 3, 1);
		OnlineMenu menu = openMenu();
		// Stopping the server makes the delete request fail.
		online.server.stop();
		View delete = TestViews.withBackground(menu.findViewById(R.id.matches_layout), R.drawable.match_delete);
		((View) delete.getParent()).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failed call must still clear busy; otherwise this wait would run until Host.until
		// gives up.
		Host.until(() -> !menu.busy);
		assertFalse(menu.busy);
		assertEquals(menu.getString(R.string.connecting_to_server_error), OnlineAccountsTest.message(menu));
	}

	@Test
	public void aResultIsSharedAndPostedToFacebook() throws Exception {
		matchWithBob();
		// Alice has 3 goals to bob's 1 here, so the result is her win.
		bobPlays(3, alice, 1, 3);
		System.setProperty("facebook.account.id", "500");
		System.setProperty("facebook.account.email", "alice@example.org");
		OnlineMenu menu = openMenu();
		View share = TestViews.withBackground(menu.findViewById(R.id.matches_layout), R.drawable.share_icon);
		((View) share.getParent()).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		// The share button starts a chooser that wraps the ACTION_SEND intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(menu.getString(R.string.online_iwin, "bob"), send.getStringExtra(Intent.EXTRA_SUBJECT));

		View facebook = TestViews.withBackground(menu.findViewById(R.id.matches_layout), R.drawable.fb_icon);
		((View) facebook.getParent()).performClick();
		// The stand-in signs the local account in, and the result is posted to its feed.
		Host.until(() -> OnlineAccountsTest.message(menu).equals(menu.getString(R.string.action_ok)));
		assertEquals(menu.getString(R.string.action_ok), OnlineAccountsTest.message(menu));
	}
}
