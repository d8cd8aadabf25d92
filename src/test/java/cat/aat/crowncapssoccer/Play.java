package cat.aat.crowncapssoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * A finger and a screen for a running Match: touches in field units, and frames drawn into a
 * bitmap as the screen would draw them.
 */
final class Play {
	final Match match;
	final GameView game;
	private final Canvas canvas;

	Play(Match match) {
		this.match = match;
		this.game = match.gameView;
		canvas = new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888));
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) game.draw(canvas);
	}

	/** Draws frames, letting background work post its results, until the condition holds. */
	void until(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			frames(1);
			Host.until(() -> true);
		}
	}

	boolean moving() {
		if (game.ball.movement) return true;
		for (Player p : game.players) if (p.movement) return true;
		return false;
	}

	/** Draws frames until no cap and no ball moves. */
	void settle() {
		until(() -> !moving());
		frames(2);
	}

	void touch(int action, double x, double y) {
		float scale = (float) (match.getRatio() * match.getResources().getDisplayMetrics().density);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (float) x * scale, (float) y * scale, 0);
		game.onTouchEvent(event);
		event.recycle();
	}

	void drag(Coordinate from, double dx, double dy) {
		touch(MotionEvent.ACTION_DOWN, from.x, from.y);
		touch(MotionEvent.ACTION_MOVE, from.x + dx / 2, from.y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy);
		touch(MotionEvent.ACTION_UP, from.x + dx, from.y + dy);
	}

	void tap(double x, double y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
}
