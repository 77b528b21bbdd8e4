/*
 * Plays short sound effects from one SoundPool filled at construction with sounds keyed 1 to 4,
 * muted according to the game and key sound switches stored in preferences.
 */
package com.quaratra.wawaji.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;

/**
 * 中奖 2
 * 未中奖 3
 * 开始 1
 */
public class GameSoundPool {

    /**
     * Maps sound keys 1 to 4 to the sound IDs returned by load; key 4 is the key-press sound.
     */
    private SparseIntArray mSparseIntArray;
    private SoundPool mSoundPool;
    private boolean gameSwtich;
    private boolean keySwtich;

    public GameSoundPool() {
        mSparseIntArray = new SparseIntArray();
        // At most four sounds play at once, on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSparseIntArray.put(1, mSoundPool.load(App.getInstance(), R.raw.game_start, 1));
        mSparseIntArray.put(2, mSoundPool.load(App.getInstance(), R.raw.game_success, 1));
        mSparseIntArray.put(3, mSoundPool.load(App.getInstance(), R.raw.game_failure, 1));
        mSparseIntArray.put(4, mSoundPool.load(App.getInstance(), R.raw.key, 1));
        // The switches are read only here, so changing them in preferences affects only pools
        // built afterwards.
        gameSwtich = SharedPreferencesUtil.getInstance().readGameBgmSwitch();
        keySwtich = SharedPreferencesUtil.getInstance().readKeyBgmSwitch();
    }

    public void playGameBgm(int key) {
        if (gameSwtich) {
            // Full volume on both channels, no loop, normal rate; a key with no entry yields sound
            // ID 0.
            mSoundPool.play(mSparseIntArray.get(key), 1, 1, 0, 0, 1);
        }
    }

    public void playKeyBgm() {
        if (keySwtich) {
            mSoundPool.play(mSparseIntArray.get(4), 1, 1, 0, 0, 1);
        }
    }

    public void release() {
        mSoundPool.release();
    }

}
