/*
 * Drives the ad SDK end to end under Robolectric against a local ad server that records each event
 * URL it receives. Most tests reach the interstitial the way a player does, by finishing a local
 * match, and then check what the ad shows, how it closes and which events reach the server. The
 * last two tests check install tracking and the retry of saved events. setUp points the SDK at the
 * server through the adsdk.host property. Host.prepare sets a default for that property only when
 * it is unset, and tearDown clears it again.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnonix.appszoomsdk.DalnoNix;
import com.dalnonix.appszoomsdk.DalnoNixInterstitialActivity;
import com.dalnonix.appszoomsdk.DalnoNixPackageAddedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdSdkTest {
	private AdServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		// Frames are not drawn on their own: the ad's endless loader animation would keep the
		// main looper busy for ever.
		ShadowChoreographer.setPaused(true);
		app = RuntimeEnvironment.getApplication();
		// The phone grants the permissions that the manifest asks for.
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		// The server's URL, port included, is what the SDK builds its requests on. The saved-event
		// test reuses the port to bring the server back at the same address.
		server = new AdServer(0);
		System.setProperty("adsdk.host", server.url());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("adsdk.host");
	}

	private boolean sent(String event) {
		// An event matches when any recorded URL contains event=<name>, wherever that stands in
		// the URL.
		for (String e : server.events()) if (e.contains("event=" + event)) return true;
		return false;
	}

	/** The end of a local match shows the ad: the interstitial opens with it. */
	private DalnoNixInterstitialActivity interstitial() {
		DalnoNix.start(app);
		Host.until(() -> DalnoNix.isAdAvailable(null));
		SelectTeams select = Robolectric.buildActivity(SelectTeams.class).setup().get();
		// Saving the team choice starts the match; that started intent then builds the Match
		// activity.
		select.findViewById(R.id.button_save).performClick();
		Match match = Robolectric.buildActivity(Match.class, shadowOf(select).getNextStartedActivity()).setup().get();
		// The goal limit is reached: the next frame shows the end of the match and asks for the ad.
		match.gameView.gameFinished = true;
		// One frame is enough. The bitmap's width of 720 pixels is the configured 360dp at xhdpi's
		// factor of two.
		match.gameView.draw(new Canvas(Bitmap.createBitmap(720, 1184, Bitmap.Config.ARGB_8888)));
		Host.until(() -> shadowOf(match).peekNextStartedActivity() != null);
		Intent intent = shadowOf(match).getNextStartedActivity();
		assertEquals(DalnoNixInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		DalnoNixInterstitialActivity ad = Robolectric.buildActivity(DalnoNixInterstitialActivity.class, intent).setup().get();
		ImageView creative = (ImageView) ad.findViewById(7777);
		// The picture loads on a background thread and is set through a post to the main looper,
		// which until runs while it idles.
		Host.until(() -> creative.getDrawable() instanceof BitmapDrawable);
		return ad;
	}

	/** Ends the running animations, as half a second on a phone does. */
	private static void endAnimations(View view) {
		if (view.getAnimation() != null) view.getAnimation().cancel();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
		}
	}

	@Test
	public void startFetchesAndKeepsAnAd() {
		DalnoNix.start(app);
		Host.until(() -> DalnoNix.isAdAvailable(null));
		assertTrue(DalnoNix.isAdAvailable(null));
	}

	@Test
	public void aPhoneWithoutWifiStillGetsAnAd() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		DalnoNix.start(app);
		Host.until(() -> DalnoNix.isAdAvailable(null));
		assertTrue(DalnoNix.isAdAvailable(null));
	}

	@Test
	public void theInterstitialShowsThePictureAndClosesWithCloseOrBack() {
		DalnoNixInterstitialActivity ad = interstitial();
		assertTrue(sent("ad_show"));
		ImageView creative = (ImageView) ad.findViewById(7777);
		assertEquals(64, ((BitmapDrawable) creative.getDrawable()).getBitmap().getWidth());
		// The close control is taken as an ImageView, other than the picture, that has a click
		// listener.
		TestViews.find(ad.getWindow().getDecorView(), v -> v instanceof ImageView && v != creative && v.hasOnClickListeners()).performClick();
		Host.until(() -> sent("ad_close"));
		assertTrue(ad.isFinishing());

		DalnoNixInterstitialActivity again = interstitial();
		endAnimations(again.getWindow().getDecorView());
		// Counting before Back lets the wait below look only for an event sent after it, so the
		// ad_close from the first interstitial cannot satisfy the check.
		int closes = server.events().size();
		again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		Host.until(() -> server.events().size() > closes);
		assertTrue(server.events().get(server.events().size() - 1).contains("event=ad_close"));
	}

	@Test
	public void aTapFollowsTheClickUrlAndASwipeDismisses() {
		DalnoNixInterstitialActivity ad = interstitial();
		ImageView creative = (ImageView) ad.findViewById(7777);
		creative.performClick();
		Intent store = shadowOf(ad).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.example.promoted"), store.getData());

		DalnoNixInterstitialActivity swiped = interstitial();
		View swipedCreative = swiped.findViewById(7777);
		long now = SystemClock.uptimeMillis();
		float y = swipedCreative.getHeight() / 2f;
		swipedCreative.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The moves run from x 40 to 600 in steps of 80, eight in all. The last one is 590 pixels
		// past the down point at x 10, which is far enough to dismiss the view rather than put it
		// back.
		for (int x = 40; x <= 600; x += 80) swipedCreative.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
		swipedCreative.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 600, y, 0));
		Host.until(swiped::isFinishing);
		assertTrue(swiped.isFinishing());
		// No activity was started, so the swipe did not also count as a tap on the picture.
		assertEquals(null, shadowOf(swiped).getNextStartedActivity());
	}

	private long savedEvents() {
		// A missing file means the SDK has not saved any event yet.
		if (!app.getDatabasePath("az_events.db").exists()) return 0;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("az_events.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "events");
		} catch (SQLiteException e) {
			// The SDK's thread has made the file but not yet its table.
			return 0;
		} finally {
			db.close();
		}
	}

	@Test
	public void anEventThatCannotBeSentIsSentAtTheNextStart() throws Exception {
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
		// With the server down, both install events fail to send and are saved for later.
		server.stop();
		for (String pkg : new String[] { "com.example.other", "com.example.third" }) {
			Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
			new DalnoNixPackageAddedReceiver().onReceive(app, installed);
		}
		Host.until(() -> savedEvents() == 2);
		assertEquals(2, savedEvents());

		// A new server on the same port gives the saved URLs, which hold the old address, a place
		// to arrive.
		server = new AdServer(port);
		DalnoNix.start(app);
		// The start sends the saved URLs, and the table empties once they have arrived.
		Host.until(() -> savedEvents() == 0);
		assertTrue(server.events().stream().anyMatch(e -> e.contains("event=app_install") && e.contains("pkg=com.example.other")));
		assertTrue(server.events().stream().anyMatch(e -> e.contains("event=app_install") && e.contains("pkg=com.example.third")));
		assertEquals(0, savedEvents());
	}

	@Test
	public void aPackageInstallIsTracked() {
		Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted"));
		new DalnoNixPackageAddedReceiver().onReceive(app, installed);
		Host.until(() -> sent("app_install"));
		assertTrue(server.events().stream().anyMatch(e -> e.contains("pkg=com.example.promoted")));
	}
}
