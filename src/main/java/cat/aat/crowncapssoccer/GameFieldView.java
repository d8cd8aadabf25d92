package cat.aat.crowncapssoccer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * The field markings layer, under GameView and of its size. GameView.DrawField draws them, with
 * the goal width that matchOptions holds at draw time, and the "TACTICAL MODE" strips while the
 * match is in a tactical mode; GameView calls follow on every frame so the layer is drawn again
 * when that mode changes.
 */
public class GameFieldView extends View {
	private Match match;
	private String drawnState = "";

	public GameFieldView(Context context, String background, double goalSize) {
		super(context);
		this.match = (Match) context;
	}

	/**
	 * Invalidates the layer when the game mode, the tactical view or the end of the match changed
	 * since it was drawn.
	 */
	public void follow(String gameMode, boolean tacticalModeView, boolean gameFinished) {
		String state = gameMode + tacticalModeView + gameFinished;
		if (!state.equals(drawnState)) {
			drawnState = state;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (match.gameView != null) match.gameView.DrawField(canvas);
	}
}
