/*
 * Plays online matches end to end under Robolectric, with alice's moves made by touches on the
 * GameView and bob's moves sent as raw HTTP calls to the server that Online runs. Each test
 * registers both users, signs alice in on the device and sets up match 1 with bob at home. It then
 * opens that match from OnlineMenu into a Match wrapped in Play. The helpers build on one another:
 * open gives a fresh match, placed finishes both placements, and bobPlaysHisTurn replays bob's
 * three flicks. Results are read back from the server through online.http or from GameView state.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Alice plays on this device; Bob, at home, plays on his phone: plain HTTP calls to the
 * game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineMatchTest {
	private Online online;
	/**
	 * User ids from register; they fill the user and turn fields of requests and uploads.
	 */
	private int alice, bob;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		online = new Online();
		alice = online.register("alice");
		bob = online.register("bob");
		// Signs alice in, so the app on this device acts as her and bob is always the remote side.
		online.signIn(RuntimeEnvironment.getApplication(), "alice");
		// GameView keeps one connection and its queues for the whole process: a new process
		// for each test starts them afresh.
		GameView.ic.base_url = online.server.url();
		// Each queue is cleared so nothing queued by an earlier test is sent or replayed in this
		// one.
		GameView.pendingDataToSent.clear();
		GameView.pendingMovementsToPlay.clear();
		GameView.movements.clear();
		GameView.pendingMatchMessagesToSent.clear();
		GameView.matchMessagesToView.clear();
		// Bob asks alice for a match with goal limit 1, faults on and a grass field, which
		// openingAMatchLoadsBothTeamsAndTheRules checks.
		online.http.sendMatchRequest(bob, alice, 1, true, "Grass", "BOB", "Plain", "FF0000", "", "FFFFFF", 1, 2, 3, 4, 5, "0", 0, false);
		// Alice's acceptance creates game 1 with bob as local and her team ALI, whose caps carry
		// the numbers 6 to 10.
		online.http.createGame(1, bob, alice, "ALI", "Plain", "0000FF", "", "FFFFFF", 6, 7, 8, 9, 10, false);
	}

	@After
	public void tearDown() {
		online.stop();
	}

	/**
	 * Opens the match the way a user would: it waits for the menu list, clicks the row showing the
	 * score "0-0", and starts Match with the intent the menu fired. visible() lays the view out so
	 * it has the size Play's bitmap needs.
	 */
	private Play open() {
		OnlineMenu menu = Robolectric.buildActivity(OnlineMenu.class).setup().get();
		Host.until(() -> !menu.busy && ((LinearLayout) menu.findViewById(R.id.matches_layout)).getChildCount() > 0);
		assertTrue(OnlineMenuTest.click(menu.findViewById(R.id.matches_layout), "0-0"));
		Host.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return new Play(Robolectric.buildActivity(Match.class, intent).setup().visible().get());
	}

	/**
	 * Bob's phone sends a record: his placement (movement -1) or a flick, after which the ball
	 * has travelled 150 (a ball that stays put counts as a foul by the side that keeps it).
	 */
	private void bobSends(int movement, int player, double[] touch, double ballX, double ballY, int turn, int moves, List<Coordinate> caps)
			throws Exception {
		// ball_y_post is ballY plus 150 for a flick and equal to ballY for a placement. For
		// example, movement 2 at ballY 296 gives 446. tactical is true only for a negative
		// movement.
		StringBuilder url = new StringBuilder(online.server.url() + "upload-movement.php?angle=0&touch_start_x=" + touch[0]
				+ "&touch_start_y=" + touch[1] + "&touch_end_x=" + touch[2] + "&touch_end_y=" + touch[3] + "&timediff=100&match_id=1"
				+ "&match_movement=" + movement + "&user=" + bob + "&unique_id=&player_selected=" + player + "&ball_x=" + ballX
				+ "&ball_y=" + ballY + "&ball_x_post=" + ballX + "&ball_y_post=" + (ballY + (movement > 0 ? 150 : 0)) + "&actual_turn=" + turn + "&remaining_moves="
				+ moves + "&local_goals=0&visiting_goals=0&goal=false&tactical=" + (movement < 0) + "&passive=false");
		// Caps go as parallel player_x[]/player_y[] pairs, in the order of game.players.
		for (Coordinate c : caps) url.append("&player_x[]=" + c.x + "&player_y[]=" + c.y);
		online.http.httpQuery(url.toString());
	}

	/**
	 * Copies the coordinates so that editing the list, as placed does with cap 3, leaves the live
	 * caps where they are.
	 */
	private static List<Coordinate> positions(GameView game) {
		List<Coordinate> caps = new java.util.ArrayList<Coordinate>();
		for (Player p : game.players) caps.add(new Coordinate(p.Position.x, p.Position.y));
		return caps;
	}

	/** Alice places her caps and kicks off; Bob sends his placement. */
	private Play placed() throws Exception {
		Play play = open();
		// One frame is drawn before the tap so the field is set up when the touch arrives.
		play.frames(1);
		// Tapping the ball ends alice's placement; the wait that follows ends only once that
		// placement has been uploaded.
		play.tap(play.game.ball.Position.x, play.game.ball.Position.y);
		play.until(() -> !play.game.sendData && GameView.pendingDataToSent.isEmpty());
		List<Coordinate> caps = positions(play.game);
		// Bob's placement differs from the current layout only in cap 3, so its arrival can be
		// seen on the device.
		caps.get(3).set(250, 200);
		bobSends(-1, 0, new double[4], 180, 296, bob, 3, caps);
		// Tactical view ends only once both placements are in.
		play.until(() -> !play.game.tactical_mode_view);
		return play;
	}

	@Test
	public void openingAMatchLoadsBothTeamsAndTheRules() {
		Play play = open();
		GameView game = play.game;
		assertEquals("BOB", game.local.name);
		assertEquals("ALI", game.visitante.name);
		assertTrue(game.local.online);
		assertFalse(game.visitante.online);
		assertEquals(1, game.matchOptions.goalLimit);
		assertTrue(game.matchOptions.faults);
		assertEquals("field_grass", game.matchOptions.field.background);
		// Index 5 is the first of alice's caps, so it carries her first number, 6.
		assertEquals(6, game.players.get(5).Number);
		assertEquals("TACTICAL", game.gameMode);
	}

	@Test
	public void thePlacementsTravelBothWays() throws Exception {
		Play play = open();
		Player cap = play.game.players.get(8);
		play.drag(new Coordinate(cap.Position.x, cap.Position.y), 0, -30);
		play.frames(1);
		play.tap(play.game.ball.Position.x, play.game.ball.Position.y);
		// Still tactical here, because bob has not placed yet.
		assertTrue(play.game.tactical_mode_view);
		play.until(() -> GameView.pendingDataToSent.isEmpty());
		String[] match = online.http.getMatch(1, bob).split(";;");
		// Cap pairs start at field 31, so cap 8's y is at index 31 + 16 + 1 = 48.
		assertEquals(cap.Position.y, Double.parseDouble(match[31 + 2 * 8 + 1]), 0.01);

		List<Coordinate> caps = positions(play.game);
		caps.get(3).set(250, 200);
		bobSends(-1, 0, new double[4], 180, 296, bob, 3, caps);
		play.until(() -> !play.game.tactical_mode_view);
		assertEquals(200, play.game.players.get(3).Position.y, 0.01);
		// After both placements the turn goes to bob, the local side.
		assertEquals(play.game.local, play.game.matchOptions.actualTurn);
	}

	/** Bob flicks his cap at index 3 toward the ball, as record number movement. */
	private void bobFlicks(Play play, int movement, int movesLeft) throws Exception {
		Coordinate cap = play.game.players.get(3).Position;
		Coordinate ball = play.game.ball.Position;
		// The finger starts on cap 3 and moves 30 units along the line from the cap toward the
		// ball.
		double angle = Math.atan2(ball.y - cap.y, ball.x - cap.x);
		double[] touch = { cap.x, cap.y, cap.x + Math.cos(angle) * 30, cap.y + Math.sin(angle) * 30 };
		// The last flick, with movesLeft 0, hands the turn to alice with 3 moves. The others keep
		// the turn with bob and count down: 2, 1.
		bobSends(movement, 4, touch, ball.x, ball.y, movesLeft == 0 ? alice : bob, movesLeft == 0 ? 3 : movesLeft, positions(play.game));
	}

	/** Bob's three flicks, each replayed here before the next comes. */
	private void bobPlaysHisTurn(Play play) throws Exception {
		for (int movement = 1; movement <= 3; movement++) {
			bobFlicks(play, movement, 3 - movement);
			// Waiting for motion to start and then to stop makes sure each record has been
			// replayed before the next is sent.
			play.until(play::moving);
			play.settle();
		}
	}

	@Test
	public void theRivalsMovesAreReplayedAndTheTurnComesBack() throws Exception {
		Play play = placed();
		GameView game = play.game;
		for (int movement = 1; movement <= 3; movement++) {
			Coordinate before = new Coordinate(game.players.get(3).Position.x, game.players.get(3).Position.y);
			bobFlicks(play, movement, 3 - movement);
			play.until(play::moving);
			play.settle();
			// Each replayed flick has to move cap 3 by more than half a unit in y.
			assertNotEquals(before.y, game.players.get(3).Position.y, 0.5);
		}
		assertEquals(game.visitante, game.matchOptions.actualTurn);
	}

	private List<String> movementsFrom(int movement) {
		try {
			// IOException becomes an AssertionError so this can sit in a loop condition without a
			// throws clause.
			return online.http.getMovement(1, alice, movement);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aFlickIsUploadedWithThePositionsBeforeAndAfter() throws Exception {
		Play play = placed();
		GameView game = play.game;
		bobPlaysHisTurn(play);
		Player cap = game.players.get(7);
		Coordinate before = new Coordinate(cap.Position.x, cap.Position.y);
		// Sideways, into free space: no foul.
		play.drag(before, 40, 0);
		play.settle();
		// Frames are drawn until record 4, alice's first flick, reaches the server, for at most
		// 100 frames.
		for (int i = 0; i < 100 && movementsFrom(4).isEmpty(); i++) play.frames(1);
		List<String> records = movementsFrom(4);
		assertEquals(1, records.size());
		String[] record = records.get(0).split(";;");
		assertEquals("8", record[0]);
		// Positions before the flick start at field 22, so cap 7's x is at 22 + 14 = 36. Positions
		// after start at 42, giving 56.
		assertEquals(before.x, Double.parseDouble(record[22 + 2 * 7]), 0.01);
		assertEquals(cap.Position.x, Double.parseDouble(record[42 + 2 * 7]), 0.01);
		assertNotEquals(before.x, cap.Position.x, 1);
		assertEquals(Integer.toString(alice), record[10]);
		// The record keeps the turn with alice and 2 moves left after her first flick.
		assertEquals("2", record[11]);
	}

	@Test
	public void chatMessagesGoAndCome() throws Exception {
		Play play = placed();
		Match match = play.match;
		// The menu key opens the in-match panel that holds the chat field.
		match.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		assertEquals(android.view.View.VISIBLE, match.Menu.getVisibility());
		android.widget.EditText text = (android.widget.EditText) TestViews.find(match.Menu, v -> v instanceof android.widget.EditText);
		text.setText("good luck");
		// IME_ACTION_DONE on the field is what queues the message for sending.
		text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		play.until(() -> GameView.pendingMatchMessagesToSent.isEmpty());
		List<String> messages = online.http.getMatchMessages(1, bob, 0);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains(";;alice;;good luck;;"));

		online.http.uploadMatchMessageData(1, bob, "thanks");
		// The reply from bob's side must be fetched and shown in the chat list.
		play.until(() -> TestViews.texts(match.ChatLayout).toString().contains("thanks"));
		assertTrue(TestViews.texts(match.ChatLayout).toString().contains("thanks"));
	}

	@Test
	public void aGoalAtTheLimitEndsTheMatchAndTheListShowsTheResult() throws Exception {
		Play play = placed();
		GameView game = play.game;
		bobPlaysHisTurn(play);
		// Alice shoots from close range into Bob's goal, at the top.
		for (Player p : game.players) if (p.team == game.local) p.Position.set(20 + 30 * p.Id, 296);
		game.ball.Position.set(180, 30);
		Player cap = game.players.get(9);
		cap.Position.set(180, 70);
		play.drag(new Coordinate(180, 70), 0, -40);
		play.settle();
		// With goal limit 1, this single goal ends the match.
		play.until(() -> game.gameFinished);
		assertEquals(1, game.visitante.goles);
		play.until(() -> GameView.pendingDataToSent.isEmpty());
		// The end screen is drawn on every frame; the last record goes up once.
		play.frames(100);
		Host.until(() -> GameView.pendingDataToSent.isEmpty());
		List<String> ids = new java.util.ArrayList<String>();
		for (String record : movementsFrom(4)) ids.add(record.split(";;")[9]);
		// Field 9 of each uploaded record must be unique, which shows the end screen, drawn every
		// frame, sent its record only once.
		assertEquals(new java.util.HashSet<String>(ids).size(), ids.size());
		assertTrue(online.http.getMatch(1, alice).startsWith("1;;bob;;"));
		assertEquals("1", online.http.getMatch(1, alice).split(";;")[4]);

		OnlineMenu menu = Robolectric.buildActivity(OnlineMenu.class).setup().get();
		// A freshly opened menu has to show the finished match as a win for alice.
		Host.until(() -> !menu.busy && TestViews.texts(menu.getWindow().getDecorView()).contains(menu.getString(R.string.online_you_win)));
		assertTrue(TestViews.texts(menu.getWindow().getDecorView()).contains(menu.getString(R.string.online_you_win)));
	}
}
