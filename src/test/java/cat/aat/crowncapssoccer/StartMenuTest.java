/*
 * Robolectric tests that build StartMenu, click its buttons and check which screens it starts,
 * reading each started intent from the activity's shadow. The first test changes the stored
 * match_limit option between clicks to switch between a first start (the how-to screen opens as
 * well as SelectTeams) and a later one (SelectTeams only). The music test sets the music option
 * before each start and checks both the player of the MusicService that Host.prepare returns and
 * the application's started services.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {
	/**
	 * Set again before each test by Host.prepare. The music test reads its mPlayer to tell whether
	 * the menu started playback.
	 */
	private MusicService music;

	@Before
	public void setUp() {
		music = Host.prepare();
	}

	private StartMenu start() {
		StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
		// Runs the tasks queued on the main looper while the activity was set up, so that they
		// have run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private Intent next(StartMenu menu) {
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void startGameOpensSelectTeamsAndOnFirstStartTheHowTo() {
		StartMenu menu = start();
		menu.findViewById(R.id.StartGame).performClick();
		// The last started activity comes first.
		Intent howto = next(menu);
		assertEquals(ContentScreen.class.getName(), howto.getComponent().getClassName());
		assertEquals("howto", howto.getStringExtra("page"));
		assertEquals(SelectTeams.class.getName(), next(menu).getComponent().getClassName());

		// With a stored limit such as "3" the click is no longer a first start, so only
		// SelectTeams is queued and the next read gives null.
		new DataLayer(menu).setOption("match_limit", "3");
		menu.findViewById(R.id.StartGame).performClick();
		assertEquals(SelectTeams.class.getName(), next(menu).getComponent().getClassName());
		assertNull(next(menu));

		// A stored empty limit counts as a first start too.
		new DataLayer(menu).setOption("match_limit", "");
		menu.findViewById(R.id.StartGame).performClick();
		assertEquals("howto", next(menu).getStringExtra("page"));
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		StartMenu menu = start();
		menu.findViewById(R.id.OnlineGame).performClick();
		assertEquals(OnlineUser.class.getName(), next(menu).getComponent().getClassName());
		menu.findViewById(R.id.Options).performClick();
		assertEquals(OptionsMenu.class.getName(), next(menu).getComponent().getClassName());
		menu.findViewById(R.id.HowTo).performClick();
		Intent howto = next(menu);
		assertEquals(ContentScreen.class.getName(), howto.getComponent().getClassName());
		assertEquals("howto", howto.getStringExtra("page"));
		menu.findViewById(R.id.Credits).performClick();
		Intent credits = next(menu);
		assertEquals(ContentScreen.class.getName(), credits.getComponent().getClassName());
		assertEquals("credits", credits.getStringExtra("page"));
	}

	@Test
	public void menuMusicFollowsTheMusicOption() {
		new DataLayer(RuntimeEnvironment.getApplication()).setOption("music", "false");
		start();
		// With music off, the menu leaves the player unset and starts no service.
		assertNull(music.mPlayer);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		new DataLayer(RuntimeEnvironment.getApplication()).setOption("music", "true");
		// This second start uses the same music object as the first one, so a playing mPlayer
		// shows that this start turned playback on.
		start();
		assertTrue(music.mPlayer.isPlaying());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
	}
}
