/*
 * Runs one MediaRecorder per press through the button's touch events. ACTION_DOWN calls start(),
 * which creates the file and the recorder. MOVE only updates wantToCancel and the label. UP and
 * CANCEL call finish(), which stops and releases the recorder and then either deletes the file or
 * passes its path and length to the listener. isRecording lets finish() do its stop work once per
 * successful start, so any other call only resets the label.
 */
package com.talnelio.watch.child.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.utils.DateUtil;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.Util;

import java.io.File;

/**
 * Press and hold to record a voice message, release to finish it. Sliding the finger off the
 * button cancels. The recording is AMR, saved in the current child's audio folder under a name of
 * digits (DateUtil.getTimeId(), yyyyMMddHHmmss) plus ".amr": ContFragment reads the audio ID and
 * time back from that name. Recordings shorter than MIN_SECONDS are dropped.
 */
public class AudioRecorderButton extends Button {
    private static final String TAG = "AudioRecorderButton";
    /**
     * A recording held for 0.8 s gives seconds 0.8, so it is deleted and the too-short toast is
     * shown.
     */
    private static final float MIN_SECONDS = 1f;
    /** How far (px) above the button the finger may go before the recording is cancelled. */
    private static final int CANCEL_DISTANCE = 50;

    /**
     * Non-null only between a successful start() and the next finish().
     */
    private MediaRecorder mRecorder;
    private String mFilePath;
    /**
     * Taken from elapsedRealtime, so a wall-clock change during recording does not alter the
     * measured length.
     */
    private long mStartTime;
    private boolean isRecording = false;
    private boolean wantToCancel = false;
    private AudioFinishRecorderListener mListener;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.recorder_normal);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            wantToCancel = false;
            // If start fails, isRecording stays false, so the later UP reaches finish(), which
            // only resets the label.
            if (start()) {
                setText(R.string.recorder_recording);
            } else {
                Toast.makeText(getContext(), R.string.t_record_right_error, Toast.LENGTH_SHORT).show();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (isRecording) {
                // For a 100 px tall button, a y of -60 or 160 cancels, while -40 does not; any x
                // outside the button's width cancels.
                wantToCancel = x < 0 || x > getWidth() || y < -CANCEL_DISTANCE || y > getHeight() + CANCEL_DISTANCE;
                setText(wantToCancel ? R.string.recorder_want_cancel : R.string.recorder_recording);
            }
            return true;
        case MotionEvent.ACTION_UP:
            finish(wantToCancel);
            return true;
        case MotionEvent.ACTION_CANCEL:
            finish(true);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Starts a recording into a new file. Returns false when the recorder could not start. */
    private boolean start() {
        // The folder is named after the current child's imei, so the file is filed under whichever
        // child is current when the button is pressed.
        File dir = new File(FileUtil.getAudioFolder(getContext(), Util.getCurrentChild(getContext()).getImei()));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mFilePath = new File(dir, DateUtil.getTimeId() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // The MediaRecorder calls must run in this order: source, format, encoder, output
            // file, then prepare and start. Otherwise the platform throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // No microphone or no permission to record.
            Log.d(TAG, "start failed: " + e);
            mRecorder.release();
            mRecorder = null;
            // Removes the file the failed attempt may have created, so no empty recording is left
            // behind.
            new File(mFilePath).delete();
            return false;
        }
        mStartTime = SystemClock.elapsedRealtime();
        isRecording = true;
        return true;
    }

    /** Stops the recording; hands it to the listener unless cancelled or too short. */
    private void finish(boolean cancel) {
        setPressed(false);
        setText(R.string.recorder_normal);
        if (!isRecording) {
            return;
        }
        // Cleared first, so a second finish() call, such as UP followed by detach, returns early.
        isRecording = false;
        // For example, 2350 ms between press and release gives 2.35 seconds.
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured.
            ok = false;
        }
        // Released in every case, so the microphone is freed even when stop() failed.
        mRecorder.release();
        mRecorder = null;
        // The too-short check runs only when the recording was not cancelled and stop worked, so a
        // cancelled recording gets no toast.
        if (!cancel && ok && seconds < MIN_SECONDS) {
            Toast.makeText(getContext(), R.string.recorder_too_short, Toast.LENGTH_SHORT).show();
            ok = false;
        }
        if (cancel || !ok) {
            new File(mFilePath).delete();
        } else if (mListener != null) {
            mListener.onFinish(seconds, mFilePath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window during a recording discards it; otherwise only the label and pressed
        // state are reset.
        finish(true);
    }

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }
}
