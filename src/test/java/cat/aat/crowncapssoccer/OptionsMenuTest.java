/*
 * Checks OptionsMenu against the options it stores through its DataLayer d. open runs the main
 * looper until it is idle so posted work is done before a test reads the screen. A changed toggle
 * is written only by the save button or by back; leaving through the lifecycle alone writes
 * nothing. The music toggle acts and stores its value at once. Rate us opens a store intent and
 * shows a message when no app can take it.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	private MusicService music;

	@Before
	public void setUp() {
		// Keeps the MusicService so the tests can check whether its player is running.
		music = Host.prepare();
	}

	private ActivityController<OptionsMenu> open() {
		ActivityController<OptionsMenu> controller = Robolectric.buildActivity(OptionsMenu.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void aChangedToggleIsStoredOnSaveAndOnBackOnly() {
		ActivityController<OptionsMenu> controller = open();
		OptionsMenu options = controller.get();
		assertTrue(((ToggleButton) options.findViewById(R.id.button_turns)).isChecked());
		options.findViewById(R.id.button_turns).performClick();
		// Closing through pause, stop and destroy must not store the change, so turns still reads
		// "true".
		controller.pause().stop().destroy();
		assertEquals("true", options.d.getOption("turns", "true"));

		options = open().get();
		options.findViewById(R.id.button_faults).performClick();
		options.findViewById(R.id.button_options_save).performClick();
		assertEquals("false", options.d.getOption("faults", "true"));
		// Save also closes the screen.
		assertTrue(options.isFinishing());

		options = open().get();
		// The reopened screen shows the faults value stored earlier.
		assertFalse(((ToggleButton) options.findViewById(R.id.button_faults)).isChecked());
		options.findViewById(R.id.button_vibration).performClick();
		options.onBackPressed();
		assertEquals("false", options.d.getOption("vibration", "true"));
	}

	@Test
	public void musicToggleStopsAndStartsTheMusic() {
		OptionsMenu options = open().get();
		assertTrue(music.mPlayer.isPlaying());
		options.findViewById(R.id.button_music).performClick();
		assertEquals("false", options.d.getOption("music", "true"));
		assertFalse(music.mPlayer.isPlaying());
		options.findViewById(R.id.button_music).performClick();
		// Restarting the music takes a pass of the main looper before the player reports playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", options.d.getOption("music", "true"));
		assertTrue(music.mPlayer.isPlaying());
	}

	@Test
	public void rateUsOpensTheStorePage() {
		OptionsMenu options = open().get();
		options.findViewById(R.id.rate_us).performClick();
		Intent market = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=cat.aat.crowncapssoccer", market.getDataString());

		// A phone with no store app: the screen stays and says so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		options.findViewById(R.id.rate_us).performClick();
		assertEquals(options.getString(R.string.something_fails), OnlineAccountsTest.message(options));
	}
}
