/*
 * Opens ContentScreen once per page name and checks its title or message text, its ad banner and
 * its OK button. It then checks that an ads-free date still ahead keeps the banner out.
 */
package cat.aat.crowncapssoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {

	private ContentScreen open(String page) {
		// prepare runs before every screen, since each activity binds to MusicService when it
		// resumes.
		Host.prepare();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentScreen.class).putExtra("page", page);
		return Robolectric.buildActivity(ContentScreen.class, intent).setup().get();
	}

	private void assertShows(ContentScreen screen, int text) {
		assertTrue(TestViews.texts(screen.getWindow().getDecorView()).contains(screen.getString(text)));
	}

	@Test
	public void eachPageShowsItsTextsAndOkLeavesIt() {
		// Each row holds the text a page shows, its OK button and its ads container, in the order
		// of names below. The server page is checked by the connection error message it shows.
		int[][] pages = {
				{ R.string.howto_title, R.id.button_howto_ok, R.id.howto_ads },
				{ R.string.credits_title, R.id.button_credits_ok, R.id.credits_ads },
				{ R.string.coming_features_title, R.id.button_coming_features_ok, R.id.coming_features_ads },
				{ R.string.connecting_to_server_error, R.id.button_server_ok, R.id.server_ads } };
		String[] names = { "howto", "credits", "coming_features", "server" };
		for (int i = 0; i < names.length; i++) {
			ContentScreen screen = open(names[i]);
			assertShows(screen, pages[i][0]);
			// With no date_ads_free saved, the option reads "0", so ContentScreen adds exactly one
			// AdView.
			assertEquals(1, ((LinearLayout) screen.findViewById(pages[i][2])).getChildCount());
			screen.findViewById(pages[i][1]).performClick();
			assertTrue(screen.isFinishing());
			assertTrue(screen.changeScreen);
		}
	}

	@Test
	public void noAdsWhileTheAdsFreePeriodLasts() {
		// The date is an hour ahead, in seconds as ContentScreen compares it. It is therefore
		// nonzero and not yet passed, so no banner is added.
		new DataLayer(RuntimeEnvironment.getApplication()).setOption("date_ads_free",
				Long.toString(System.currentTimeMillis() / 1000 + 3600));
		ContentScreen screen = open("credits");
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.credits_ads)).getChildCount());
	}
}
