package cat.aat.crowncapssoccer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class SoundManager
{
    // SoundPool
    private SoundPool mShortPlayer= null;    
    private HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();
    
    public SoundManager(Activity _currentActivity) {
       // Up to 4 sounds can play at once on the music stream. Keys 1 to 3 map to the ids that load
       // returns.
       mShortPlayer = new SoundPool( 4, AudioManager.STREAM_MUSIC, 0 );

       // Preload the game sound effects
       mSounds.put(1, mShortPlayer.load(_currentActivity, R.raw.chapa, 1)); 
       mSounds.put(2, mShortPlayer.load(_currentActivity, R.raw.movement, 1)); 
       mSounds.put(3, mShortPlayer.load(_currentActivity, R.raw.referee, 1));
    }

    /**
     * Plays a loaded sound once.
     *
     * @param    piResource    sound id in the pool
     */
    public void playShortResource(int piResource)
    {
        // piResource is a pool id, not a key of mSounds. Plays once, without looping, at normal
        // rate. Must not be called after Release, which nulls the pool.
        mShortPlayer.play(piResource, 0.99f, 0.99f, 0, 0, 1.0f);
    }

    /**
     * Releases the sound pool.
     */
    public void Release()
    {
        mShortPlayer.release();
        mShortPlayer = null;
    }
}
