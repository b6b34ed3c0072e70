/*
 * Keeps one static MediaPlayer and an isPause flag shared by all callers. playSound creates the
 * player on first use and resets it on later calls, so each call replaces whatever was loaded.
 * pause and resume toggle isPause. release frees the player, so the next playSound builds a new
 * one.
 */
package com.talnelio.watch.child.recorder;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talnelio.watch.child.utils.Log;

/**
 * One shared MediaPlayer for the voice messages. Playing a new sound stops the one playing.
 */
public class MediaManager {
    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // An error resets the player so the next sound can be played.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    // Returning false makes MediaPlayer also call the completion listener, so the
                    // caller's completion callback still fires after an error.
                    return false;
                }
            });
        } else {
            // reset returns the player to the idle state that setDataSource requires.
            mMediaPlayer.reset();
        }
        // A new sound clears any earlier pause, so resume cannot restart the old one.
        isPause = false;
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // A missing or unreadable file plays nothing.
            Log.d("MediaManager", "playSound failed: " + e);
            // Leaves the player idle, so the next playSound can load a new source.
            mMediaPlayer.reset();
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /** Resumes only a sound that pause() stopped. */
    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }
}
