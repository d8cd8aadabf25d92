/*
 * Exercises the club screens that talk to the in-process game server started by Online: the team
 * editor, the transfer market and the transfer history. Each test registers alice and bob on that
 * server and signs this device in as alice. The cached coin option and the server's own balance
 * are set separately, so the screen and the server can disagree on purpose. Tests wait for each
 * screen to finish loading, click through it, then check both the views and what the server now
 * holds.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTeamTest {
	private Online online;
	/**
	 * Server user ids, as answered by register, which the server calls need.
	 */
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
		// Stops the server and clears the URL property so the next test starts its own.
		online.stop();
	}

	/** Sets the coins as the online menu caches them from the server. */
	private void coins(int coins) {
		new DataLayer(RuntimeEnvironment.getApplication()).setOption("mycoins", Integer.toString(coins));
	}

	private MyTeamTeam open() {
		MyTeamTeam team = Robolectric.buildActivity(MyTeamTeam.class).setup().get();
		// Loading is asynchronous; waiting for busy to clear and the roster to fill keeps clicks
		// from hitting an empty screen.
		Host.until(() -> !team.busy && ((LinearLayout) team.findViewById(R.id.myteam_all_players)).getChildCount() > 0);
		return team;
	}

	private int playerLines(int user) throws Exception {
		// The server's first line is the team record (split by ";;" in the kit test), so the cap
		// count is the size minus one.
		return online.http.getMyTeamTeam(user).size() - 1;
	}

	@Test
	public void myTeamShowsItsThreeTabsCoinsAndTheCapPrice() {
		coins(1000);
		MyTeamTeam team = open();
		assertEquals(View.VISIBLE, team.findViewById(R.id.myteam_team_team_view).getVisibility());
		team.findViewById(R.id.button_myteam_team_lineup).performClick();
		assertEquals(View.VISIBLE, team.findViewById(R.id.myteam_team_lineup_view).getVisibility());
		assertEquals(View.GONE, team.findViewById(R.id.myteam_team_team_view).getVisibility());
		// The line-up shows 5 caps while the roster below shows all 9.
		assertEquals(5, ((LinearLayout) team.findViewById(R.id.myteam_players)).getChildCount());
		// The club has a reserve line-up, so it shows until the button hides it.
		assertEquals(View.VISIBLE, team.findViewById(R.id.myteam_reserve).getVisibility());
		team.findViewById(R.id.myteam_button_reserve).performClick();
		assertEquals(View.GONE, team.findViewById(R.id.myteam_reserve).getVisibility());
		team.findViewById(R.id.button_myteam_team_roster).performClick();
		assertEquals(View.VISIBLE, team.findViewById(R.id.myteam_team_roster_view).getVisibility());
		assertEquals(9, ((LinearLayout) team.findViewById(R.id.myteam_all_players)).getChildCount());
		assertEquals("1000", ((TextView) team.findViewById(R.id.online_coins)).getText().toString());
		// With 1000 coins against a 1500 price, the store shows its no-money text and hides the
		// Buy button.
		assertEquals(team.getString(R.string.store_no_money) + " 1500", ((TextView) team.findViewById(R.id.store_info_text)).getText().toString());
		assertEquals(View.GONE, team.findViewById(R.id.button_buy_player).getVisibility());
	}

	@Test
	public void theEditedKitNameFieldAndLineupAreSaved() throws Exception {
		MyTeamTeam team = open();
		OnlineAccountsTest.type(team, R.id.edit_local, "ALC");
		team.findViewById(R.id.local_style_right).performClick();
		team.findViewById(R.id.field_right).performClick();
		team.findViewById(R.id.local_number_1_right).performClick();
		team.findViewById(R.id.button_save_profile).performClick();
		Host.until(team::isFinishing);
		// Fields of the team record: 0 is the name, 1 the shirt style and 9 the field.
		String[] saved = online.http.getMyTeamTeam(alice).get(0).split(";;");
		assertEquals("ALC", saved[0]);
		assertEquals("Strips", saved[1]);
		assertEquals(((TextView) team.findViewById(R.id.field_text)).getText().toString(), saved[9]);
		Team local = team.d.getTeamByOrder(1);
		assertEquals("ALC", local.name);
		assertEquals("Strips", local.shirtStyle);
		// The same edits are stored locally as team order 1, including the number, which went from
		// one step right to 2.
		assertEquals(2, local.number_1);
	}

	@Test
	public void hiddenReservesStayHiddenOnceSaved() {
		MyTeamTeam team = open();
		team.findViewById(R.id.myteam_button_reserve).performClick();
		team.findViewById(R.id.button_save_profile).performClick();
		Host.until(team::isFinishing);
		MyTeamTeam again = open();
		// A freshly opened screen reads the saved choice back, so the reserve stays hidden.
		assertEquals(View.GONE, again.findViewById(R.id.myteam_reserve).getVisibility());
	}

	@Test
	public void aNewCapIsBoughtAndTheBuyButtonStaysWhileTheCoinsCoverAnother() throws Exception {
		// The server credit and the cached 3250 are set apart from each other; 3250 covers the
		// 1500 price.
		online.http.inAppPurchase(alice, "2250coins");
		coins(3250);
		MyTeamTeam team = open();
		team.findViewById(R.id.button_myteam_team_roster).performClick();
		assertEquals(View.VISIBLE, team.findViewById(R.id.button_buy_player).getVisibility());
		team.findViewById(R.id.button_buy_player).performClick();
		Host.until(() -> !team.busy && ((LinearLayout) team.findViewById(R.id.myteam_all_players)).getChildCount() == 10);
		assertEquals(10, playerLines(alice));
		// The server now reports 1750, which is 3250 − 1500, and that still covers another cap, so
		// Buy remains.
		assertTrue(online.http.getMatches(alice, "").get(0).startsWith("info;;alice;;1750;;"));
		// The new cap shows in its own box; the Buy button and its price stay on screen.
		assertTrue(((LinearLayout) team.findViewById(R.id.store_new_player)).getChildCount() > 0);
		assertTrue(team.findViewById(R.id.button_buy_player).isShown());
		assertEquals(team.getString(R.string.store_info) + " 1500", ((TextView) team.findViewById(R.id.store_info_text)).getText().toString());
	}

	@Test
	public void aFreePlayerIsRetiredOrListedAtTheChosenPrice() throws Exception {
		coins(1000);
		MyTeamTeam team = open();
		View roster = team.findViewById(R.id.myteam_all_players);
		// The roster row's delete button is found by its background drawable and confirmed through
		// the latest dialog.
		TestViews.withBackground(roster, R.drawable.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> !team.busy && ((LinearLayout) team.findViewById(R.id.myteam_all_players)).getChildCount() == 8);
		assertEquals(8, playerLines(alice));
		// Retiring a cap leaves 8 and raises the cached coins from 1000 to 1100.
		assertEquals("1100", team.d.getOption("mycoins"));

		MyTeamTeam again = open();
		TestViews.withBackground(again.findViewById(R.id.myteam_all_players), R.drawable.transfer_cc).performClick();
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		TextView value = (TextView) price.findViewById(R.id.match_coins_text);
		price.findViewById(R.id.match_coins_right).performClick();
		price.findViewById(R.id.match_coins_right).performClick();
		// Two steps up give 200 and one step down gives 150, so each step is 50.
		assertEquals("200 " + again.getString(R.string.coins), value.getText().toString());
		price.findViewById(R.id.match_coins_left).performClick();
		assertEquals("150 " + again.getString(R.string.coins), value.getText().toString());
		price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> !again.busy);
		List<String> market = online.http.getMyTeamTransfers(bob);
		assertEquals(1, market.size());
		// The listing is read from bob's side of the market: field 14 holds the price and field 9
		// the seller.
		assertEquals("150", market.get(0).split(";;")[14]);
		assertEquals("alice", market.get(0).split(";;")[9]);
	}

	@Test
	public void aTransferThatCannotReachTheServerFreesTheScreenAndSaysSo() {
		coins(1000);
		MyTeamTeam team = open();
		// The server is stopped after the screen has loaded, so only the transfer call fails.
		online.server.stop();
		TestViews.withBackground(team.findViewById(R.id.myteam_all_players), R.drawable.transfer_cc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> !team.busy);
		assertFalse(team.busy);
		// On failure, busy is cleared again and the status bar shows the connection error.
		assertEquals(team.getString(R.string.connecting_to_server_error), OnlineAccountsTest.message(team));
	}

	/** Bob lists his free cap at the given price, as his phone would. */
	private int bobSells(int value) throws Exception {
		List<String> club = online.http.getMyTeamTeam(bob);
		// The last line of bob's club is taken as his free cap, and its field 0 as its id.
		String[] last = club.get(club.size() - 1).split(";;");
		// The zeros and false are passed as shown with the value; the returned id lets a test buy
		// that exact cap.
		online.http.transferPlayer(bob, Integer.parseInt(last[0]), Integer.toString(value), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false);
		return Integer.parseInt(last[0]);
	}

	private MyTeamTransfers market() {
		MyTeamTransfers market = Robolectric.buildActivity(MyTeamTransfers.class).setup().get();
		// Waits until the market has loaded and listed at least one cap.
		Host.until(() -> !market.busy && ((LinearLayout) market.findViewById(R.id.myteam_transfers_players)).getChildCount() > 0);
		return market;
	}

	@Test
	public void theMarketSellsAnotherUsersCapWhenTheCoinsReachItsValue() throws Exception {
		bobSells(5000);
		coins(1000);
		MyTeamTransfers tooDear = market();
		// With 1000 coins against a 5000 price, the row has no transfer button at all.
		assertEquals(null, TestViews.withBackground(tooDear.findViewById(R.id.myteam_transfers_players), R.drawable.transfer_cc));

		// Coins cached higher than the server's: the server refuses the purchase.
		coins(6000);
		MyTeamTransfers refused = market();
		TestViews.withBackground(refused.findViewById(R.id.myteam_transfers_players), R.drawable.transfer_cc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the refusal text appears, since the answer arrives asynchronously.
		Host.until(() -> OnlineAccountsTest.message(refused).equals(refused.getString(R.string.buy_player_ko_t)));
		assertEquals(refused.getString(R.string.buy_player_ko_t), OnlineAccountsTest.message(refused));
		// A refused purchase leaves alice with her 9 caps.
		assertEquals(9, playerLines(alice));

		online.http.inAppPurchase(alice, "6000coins");
		coins(7000);
		MyTeamTransfers market = market();
		TestViews.withBackground(market.findViewById(R.id.myteam_transfers_players), R.drawable.transfer_cc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> OnlineAccountsTest.message(market).equals(market.getString(R.string.buy_player_ok_t)));
		// Alice gains the cap and bob drops from 9 to 8.
		assertEquals(10, playerLines(alice));
		assertEquals(8, playerLines(bob));
		// The server reports 5900 coins for bob after the sale.
		assertTrue(online.http.getMatches(bob, "").get(0).startsWith("info;;bob;;5900;;"));
	}

	@Test
	public void theHistoryShowsBoughtSoldAndRetiredCaps() throws Exception {
		int sold = bobSells(100);
		// Alice buys bob's cap at 100 directly on the server, then retires the second-last cap of
		// her club.
		online.http.transferPlayerOffert(alice, sold);
		List<String> club = online.http.getMyTeamTeam(alice);
		String[] free = club.get(club.size() - 2).split(";;");
		online.http.deletePlayer(alice, Integer.parseInt(free[0]), 0, 0, 0, 0, 0);
		online.signIn(RuntimeEnvironment.getApplication(), "bob");
		MyTeamTransfersHistory bobs = Robolectric.buildActivity(MyTeamTransfersHistory.class).setup().get();
		// Bob's history has one sale, so any child row will do.
		Host.until(() -> !bobs.busy && ((LinearLayout) bobs.findViewById(R.id.myteam_transfers_players)).getChildCount() > 0);
		List<String> texts = TestViews.texts(bobs.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(bobs.getString(R.string.myteam_transfers_to) + " alice")));

		online.signIn(RuntimeEnvironment.getApplication(), "alice");
		MyTeamTransfersHistory history = Robolectric.buildActivity(MyTeamTransfersHistory.class).setup().get();
		// Alice's history needs more than one row, for the purchase and the retirement.
		Host.until(() -> !history.busy && ((LinearLayout) history.findViewById(R.id.myteam_transfers_players)).getChildCount() > 1);
		texts = TestViews.texts(history.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(history.getString(R.string.myteam_transfers_from) + " bob")));
		// Retired entries end in "| " followed by the retired text, so they are matched with
		// endsWith.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("| " + history.getString(R.string.retired))));
	}
}
