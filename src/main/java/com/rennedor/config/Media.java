package com.rennedor.config;

import android.content.Context;
import android.media.SoundPool;

import com.rennedor.R;

/**
 * The sounds of starting and stopping a recording. Both are loaded when the screen is made, so
 * that they are ready to play at once.
 */
public class Media {
    private final SoundPool soundPool;
    private final int startSound;
    private final int stopSound;

    public Media(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        startSound = soundPool.load(context, R.raw.v_start1, 1);
        stopSound = soundPool.load(context, R.raw.v_stop1, 1);
    }

    public void playVideoStart() {
        soundPool.play(startSound, 1, 1, 1, 0, 1);
    }

    public void playVideoStop() {
        soundPool.play(stopSound, 1, 1, 1, 0, 1);
    }
}
