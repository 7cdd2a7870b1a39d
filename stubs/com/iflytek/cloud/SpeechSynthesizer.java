/*
 * Stand-in for iFlytek's SpeechSynthesizer (com.iflytek.cloud, a speech service that can't be had
 * here). It "speaks" a text one character per 100 ms of main-thread time: begin, progress, then
 * completion; pause and resume hold and go on, stop drops the rest. Callbacks come on the main
 * thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

    static final int CHAR_MS = 100;
    static final int ERROR_EMPTY_TEXT = 20009;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private int spoken;
    private boolean paused;

    private final Runnable speakNext = new Runnable() {
        @Override
        public void run() {
            spoken++;
            listener.onSpeakProgress(spoken * 100 / text.length(), spoken - 1, spoken);
            if (spoken < text.length()) {
                handler.postDelayed(this, CHAR_MS);
            } else {
                SynthesizerListener done = listener;
                listener = null;
                done.onCompleted(null);
            }
        }
    };

    /** initListener: the callers pass none. */
    public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
        return new SpeechSynthesizer();
    }

    public void startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (text == null || text.isEmpty()) {
            listener.onCompleted(new SpeechError(ERROR_EMPTY_TEXT, "文本为空"));
            return;
        }
        this.text = text;
        this.listener = listener;
        spoken = 0;
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SpeechSynthesizer.this.listener != null) {
                    SpeechSynthesizer.this.listener.onSpeakBegin();
                }
            }
        });
        handler.postDelayed(speakNext, CHAR_MS);
    }

    public void stopSpeaking() {
        handler.removeCallbacks(speakNext);
        listener = null;
    }

    public void pauseSpeaking() {
        if (listener != null && !paused) {
            paused = true;
            handler.removeCallbacks(speakNext);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (listener != null && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.postDelayed(speakNext, CHAR_MS);
        }
    }
}
