package cat.aat.crowncapssoccer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The texts a screen shows, for the tests to look for. */
final class TestViews {
	private TestViews() {
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/** The first view below root, root included, that the test accepts; null when none does. */
	static View find(View root, Predicate<View> test) {
		if (test.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first view below root drawn on the given drawable resource. */
	static View withBackground(View root, int drawable) {
		return find(root, v -> v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable);
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
