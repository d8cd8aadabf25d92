/*
 * Drives local matches through the team chooser and the match screen under Robolectric, on a fixed
 * 360x640dp screen. The helpers chain together: selectTeams builds the chooser, play presses Save
 * and captures the Intent it starts, startMatch launches Match with that Intent and drains the
 * main looper, and kickOff taps the ball to leave tactical mode. The tests then move caps through
 * a Play driver and read scores, turns and modes straight from the GameView. The varargs
 * startMatch writes its options before the chooser is built.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalMatchTest {
	@Before
	public void setUp() {
		Host.prepare();
	}

	private SelectTeams selectTeams() {
		return Robolectric.buildActivity(SelectTeams.class).setup().get();
	}

	private Intent play(SelectTeams select) {
		select.findViewById(R.id.button_save).performClick();
		// Robolectric records the started Intent instead of launching it, so callers can check its
		// extras before passing it on; it is null if Save started nothing.
		return shadowOf(select).getNextStartedActivity();
	}

	private Match startMatch(Intent intent) {
		Match match = Robolectric.buildActivity(Match.class, intent).setup().visible().get();
		// Idling the main looper runs the work Match posted during setup, so each test begins from
		// the game's first mode.
		shadowOf(Looper.getMainLooper()).idle();
		return match;
	}

	private Match startMatch(String... options) {
		DataLayer d = new DataLayer(org.robolectric.RuntimeEnvironment.getApplication());
		// Arguments are taken as key/value pairs: ("match_limit", "1", "faults", "false") sets two
		// options. An odd count throws at options[i + 1].
		for (int i = 0; i < options.length; i += 2) d.setOption(options[i], options[i + 1]);
		return startMatch(play(selectTeams()));
	}

	private Play kickOff(Match match) {
		Play play = new Play(match);
		// One frame runs before the tap, which lands on the ball's current position; the assertion
		// makes every caller start from PLAY mode.
		play.frames(1);
		play.tap(match.gameView.ball.Position.x, match.gameView.ball.Position.y);
		assertEquals("PLAY", match.gameView.gameMode);
		return play;
	}

	private Player capOf(Match match, Team team, int index) {
		// The post-decrement compares before counting down, and only caps of the given team count.
		// Index 3 returns that team's fourth cap, and the result is null if the team has fewer.
		for (Player p : match.gameView.players) if (p.team == team && index-- == 0) return p;
		return null;
	}

	@Test
	public void arrowsPageThroughTheChoicesAndPlayStartsTheMatchWithThem() {
		SelectTeams select = selectTeams();
		TextView local = (TextView) select.findViewById(R.id.edit_local);
		String first = local.getText().toString();
		select.findViewById(R.id.change_local_right).performClick();
		assertNotEquals(first, local.getText().toString());
		select.findViewById(R.id.change_local_left).performClick();
		assertEquals(first, local.getText().toString());

		Spinner style = (Spinner) select.findViewById(R.id.local_style_spinner);
		int styleBefore = style.getSelectedItemPosition();
		select.findViewById(R.id.local_style_right).performClick();
		select.findViewById(R.id.local_color_right).performClick();
		select.findViewById(R.id.field_right).performClick();
		select.findViewById(R.id.cpu_level_right).performClick();
		select.findViewById(R.id.match_limit_right).performClick();
		select.findViewById(R.id.local_number_1_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One step right moves the spinner one place and wraps: with 3 styles, position 2 becomes
		// 0.
		assertEquals((styleBefore + 1) % style.getCount(), style.getSelectedItemPosition());
		assertEquals("Gress", ((TextView) select.findViewById(R.id.field_text)).getText().toString());
		assertEquals("4 " + select.getString(R.string.goals), ((TextView) select.findViewById(R.id.match_limit_text)).getText().toString());

		Intent intent = play(select);
		assertEquals(Match.class.getName(), intent.getComponent().getClassName());
		assertEquals(style.getSelectedItem().toString(), intent.getStringExtra("local_style"));
		assertEquals("Gress", intent.getStringExtra("field"));
		assertEquals("4", intent.getStringExtra("match_limit"));
		assertEquals(first, intent.getStringExtra("edit_local"));
		// The CPU level is not sent as an extra; it is read back as a stored option after Save.
		assertEquals("3", select.d.getOption("cpu_level"));

		Match match = startMatch(intent);
		// The teams are saved again as the match starts, the local team before the visitor.
		Team saved = match.d.getTeamByOrder(2);
		assertEquals(first, saved.name);
		assertEquals(style.getSelectedItem().toString(), saved.shirtStyle);
		assertNotNull(match.gameFieldBackgroundView.getBackground());
	}

	@Test
	public void tacticalStartPlacesCapsThenATapOnTheBallStartsPlay() {
		Match match = startMatch();
		assertEquals("TACTICAL", match.gameView.gameMode);
		Player cap = match.gameView.players.get(3);
		Coordinate before = new Coordinate(cap.Position.x, cap.Position.y);
		// The start is copied first because the cap's own Position moves during the drag; 0.5 is
		// the allowed error.
		new Play(match).drag(before, -20, -30);
		assertEquals(before.x - 20, cap.Position.x, 0.5);
		assertEquals(before.y - 30, cap.Position.y, 0.5);
		kickOff(match);
		// After kickoff, the place the cap was dragged to has become its start position.
		assertEquals(before.x - 20, cap.StartPosition.x, 0.5);
	}

	@Test
	public void aFlickMovesTheCapAndTheBallAndTurnsChangeAfterTheMoves() {
		Play play = kickOff(startMatch("turns", "true"));
		Match match = play.match;
		GameView game = match.gameView;
		Team first = game.matchOptions.actualTurn;
		Coordinate ball = game.ball.Position;
		// Put a cap of the team to move just behind the ball and flick it through the ball.
		Player cap = capOf(match, first, 3);
		// The local side's cap goes 40 above the ball and the visitor's 40 below, so a 40-pixel
		// drag along y runs from the cap onto the ball.
		cap.Position.set(ball.x, ball.y + (first == game.local ? -40 : 40));
		Coordinate ballBefore = new Coordinate(ball.x, ball.y);
		play.drag(cap.Position, 0, first == game.local ? 40 : -40);
		assertTrue(cap.movement);
		play.settle();
		assertNotEquals(ballBefore.y, ball.y, 1);
		// With turns on, one settled flick leaves 2 moves. The loop below spends those two, and
		// only then may the turn pass.
		assertEquals(2, game.matchOptions.remainingMoves);

		for (int i = 0; i < 2; i++) {
			Player other = capOf(match, first, 1 + i);
			play.drag(new Coordinate(other.Position.x, other.Position.y), 10, 0);
			play.settle();
		}
		assertNotEquals(first.Id, game.matchOptions.actualTurn.Id);
	}

	@Test
	public void goalsCountUpAndTheGoalLimitEndsTheMatch() {
		Play play = kickOff(startMatch("match_limit", "1", "faults", "false"));
		Match match = play.match;
		GameView game = match.gameView;
		Team scorer = game.matchOptions.actualTurn;
		boolean down = scorer == game.local;
		// Clear the goal mouth and shoot from close range.
		for (Player p : game.players) if (p.team != scorer) p.Position.set(20 + 30 * p.Id, 296);
		double goalLine = down ? 592 : 0;
		// For the local side, the goal line is 592: the ball sits at (180, 562), the cap at (180,
		// 522), and the drag of 40 ends on the ball.
		game.ball.Position.set(180, goalLine + (down ? -30 : 30));
		Player cap = capOf(match, scorer, 4);
		cap.Position.set(180, goalLine + (down ? -70 : 70));
		play.drag(cap.Position, 0, down ? 40 : -40);
		play.settle();
		play.frames(2);
		// With match_limit 1, this single goal both counts and finishes the match, which shows the
		// banner.
		assertEquals(1, scorer.goles);
		assertTrue(game.gameFinished);
		assertEquals(android.view.View.VISIBLE, match.banner.getVisibility());
		// Once the match is over, any touch closes the activity.
		play.touch(MotionEvent.ACTION_DOWN, 180, 296);
		assertTrue(match.isFinishing());
	}

	@Test
	public void aCapHittingARivalBeforeTheBallIsAFoul() {
		Play play = kickOff(startMatch("faults", "true"));
		Match match = play.match;
		GameView game = match.gameView;
		Team mover = game.matchOptions.actualTurn;
		Player cap = capOf(match, mover, 2);
		// The rival is a cap of the other side, placed 40 below the mover at (60, 340), so the
		// 40-pixel drag meets it while the ball is elsewhere.
		Player rival = game.players.get(mover == game.local ? 7 : 2);
		cap.Position.set(60, 300);
		rival.Position.set(60, 340);
		play.drag(cap.Position, 0, 40);
		play.settle();
		assertEquals("TACTICAL_FAULT", game.gameMode);
	}

	@Test
	public void theCpuSideMovesByItself() {
		SelectTeams select = selectTeams();
		// Both CPU buttons are clicked before Save. From here on no test drag happens, and only
		// the game itself can change the turn.
		select.findViewById(R.id.button_cpu1).performClick();
		select.findViewById(R.id.button_cpu2).performClick();
		Play play = kickOff(startMatch(play(select)));
		Match match = play.match;
		GameView game = match.gameView;
		Team first = game.matchOptions.actualTurn;
		// Play.until keeps the game running until the side to move differs from the first one.
		play.until(() -> game.matchOptions.actualTurn != first);
		assertNotEquals(first.Id, game.matchOptions.actualTurn.Id);
	}
}
