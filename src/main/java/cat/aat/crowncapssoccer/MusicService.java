package cat.aat.crowncapssoccer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the menu music. The activities start it and bind to it on every resume and unbind on
 * every pause, so playback lives in the started service and goes on while no activity is bound.
 */
public class MusicService extends Service {
	private final IBinder mBinder = new ServiceBinder();
	MediaPlayer mPlayer;
	private String theme = "main";

	public class ServiceBinder extends Binder {
		MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Starts the looping theme on the first call and resumes it afterwards.
	 */
	public void resumeMusic() {
		if (mPlayer == null) {
			// Only the main theme exists.
			mPlayer = MediaPlayer.create(this, R.raw.main_theme);
			if (mPlayer == null) return;
			mPlayer.setLooping(true);
		}
		if (!mPlayer.isPlaying()) mPlayer.start();
	}

	/**
	 * Switches to the named theme and plays it.
	 */
	public void resumeMusic(String newTheme) {
		if (!newTheme.equals(theme)) {
			theme = newTheme;
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
		resumeMusic();
	}

	public void pauseMusic() {
		if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
