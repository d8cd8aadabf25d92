/*
 * Runs the shop against a local game server with one signed-in user, alice, and reads her coins
 * and ads-free date back from the server's info line. An unpaid purchase must leave her at the
 * starting 1000 coins. Paid purchases must reach the server and, through OnlineMenu, the saved
 * options.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.android.vending.billing.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	private Online online;
	private int alice;

	/** The test's own switch: a store that answers every purchase paid. */
	static class PaidStore extends Store {
		@Override
		public void purchase(Activity activity, String productId, PurchaseListener listener) {
			listener.onPurchaseFinished(productId, true);
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		online = new Online();
		// register returns the user id that info() asks the server about.
		alice = online.register("alice");
		online.signIn(RuntimeEnvironment.getApplication(), "alice");
	}

	@After
	public void tearDown() {
		online.stop();
	}

	private String info() throws Exception {
		// The first entry of the match list is the info line, split by ";;" into info, the user
		// name, the coins and then the ads-free date in seconds.
		return online.http.getMatches(alice, "").get(0);
	}

	@Test
	public void anUnpaidPurchaseChangesNothing() throws Exception {
		InAppPurchase shop = Robolectric.buildActivity(InAppPurchase.class).setup().get();
		shop.findViewById(R.id.inapppurchase_6000coins).performClick();
		// The default store answers unpaid here, so buy only shows the message bar.
		assertEquals(shop.getString(R.string.something_fails), OnlineAccountsTest.message(shop));
		assertFalse(shop.isFinishing());
		assertTrue(info().startsWith("info;;alice;;1000;;0;;"));
	}

	@Test
	public void paidCoinsAndAdsFreeTimeReachTheServerAndTheMenu() throws Exception {
		InAppPurchase shop = Robolectric.buildActivity(InAppPurchase.class).setup().get();
		// Swapping the store after setup works because each button calls buy, which reads the
		// store field at click time.
		shop.store = new PaidStore();
		shop.findViewById(R.id.inapppurchase_2250coins).performClick();
		Host.until(shop::isFinishing);
		// The starting 1000 coins plus the 2250 bought give 3250.
		assertTrue(info().startsWith("info;;alice;;3250;;0;;"));

		InAppPurchase again = Robolectric.buildActivity(InAppPurchase.class).setup().get();
		again.store = new PaidStore();
		again.findViewById(R.id.inapppurchase_ads1m).performClick();
		Host.until(again::isFinishing);
		long adsFree = Long.parseLong(info().split(";;")[3]);
		// A month of ads-free time must reach more than 29 days past now, that is more than
		// 2,505,600 seconds.
		assertTrue(adsFree > System.currentTimeMillis() / 1000 + 29 * 86400L);

		OnlineMenu menu = Robolectric.buildActivity(OnlineMenu.class).setup().get();
		Host.until(() -> !menu.busy && ((LinearLayout) menu.findViewById(R.id.matches_layout)).getChildCount() > 0);
		assertEquals("3250", menu.d.getOption("mycoins"));
		assertEquals(Long.toString(adsFree), menu.d.getOption("date_ads_free"));
		OnlineMenu adsFreeMenu = Robolectric.buildActivity(OnlineMenu.class).setup().get();
		// The first menu saved the new date, which lies ahead, so a second menu adds no banner.
		assertEquals(0, ((LinearLayout) adsFreeMenu.findViewById(R.id.online_ads)).getChildCount());
	}
}
