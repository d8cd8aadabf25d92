package cat.aat.crowncapssoccer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part that Robolectric leaves to its host: media that MediaPlayer can play, and a
 * real MusicService for the activities to bind to.
 */
final class Host {
	private Host() {
	}

	/**
	 * Lets background work (AsyncTasks, the app's threads) finish, running what it posts to the
	 * main thread as the clock goes on, until the condition holds or ten seconds have passed.
	 */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the service that the app or a library started, as the device would. */
	static void startService(Class<? extends Service> service) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
				return;
			}
		}
	}

	static MusicService prepare() {
		// Without the ad server's stand-in the SDK's requests still stay on this machine.
		if (System.getProperty("adsdk.host") == null) System.setProperty("adsdk.host", "http://127.0.0.1:9/");
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
		return service;
	}
}
