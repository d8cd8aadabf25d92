package cat.aat.crowncapssoccer;

import android.content.Context;
import android.view.View;

/**
 * The field texture layer, the lowest of the match screen. GameView builds the tiled texture of
 * the chosen field when it learns its size and sets it as this view's background.
 */
public class GameFieldBackgroundView extends View {

	public GameFieldBackgroundView(Context context) {
		super(context);
	}
}
