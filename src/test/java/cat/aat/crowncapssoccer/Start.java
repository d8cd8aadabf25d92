package cat.aat.crowncapssoccer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import adserver.AdServer;
import gameserver.GameServer;

/**
 * Starts the app as a phone would, with Robolectric as the host and the stand-in servers on this
 * machine: opens the launcher activity, draws its window into target/start-menu.png and prints
 * the texts on screen.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		// The app's servers are the stand-ins, on this machine.
		GameServer gameServer = new GameServer(0);
		AdServer adServer = new AdServer(0);
		System.setProperty("ccs.server.url", gameServer.url());
		System.setProperty("adsdk.host", adServer.url());
		Result result = JUnitCore.runClasses(Phone.class);
		gameServer.stop();
		adServer.stop();
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Phone {
		@Test
		public void startMenu() throws Exception {
			Host.prepare();
			StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View root = menu.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/start-menu.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/start-menu.png; texts on screen:");
			for (String text : TestViews.texts(root)) {
				if (!text.isEmpty()) System.out.println("  " + text);
			}
		}
	}
}
