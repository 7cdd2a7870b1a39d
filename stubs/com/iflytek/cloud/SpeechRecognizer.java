/*
 * Stand-in for iFlytek's cloud SpeechRecognizer (com.iflytek.cloud, a speech service that can't be
 * had here). With audio_source -1 it takes the 16-bit mono PCM written to it at sample_rate and
 * hears each voiced stretch (louder than the silence floor, ended by a pause) as one word: its
 * pitch, from counting zero crossings, e.g. "440Hz". Each word comes back as a partial result in
 * the service's ws/cw/w form; stopListening sends the last result, or error 10118 when no speech
 * was heard. Silence after speech longer than vad_eos ms ends the speech. Callbacks come on the
 * main thread. updateLexicon checks the {"userword":[{"name":..,"words":[..]}]} form.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    static final int ERROR_NO_SPEECH = 10118;
    static final int ERROR_LEXICON = 20012;
    static final int ERROR_NOT_LISTENING = 21004;
    /** RMS a 10 ms block must reach to count as voiced. */
    static final int SILENCE_FLOOR = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private boolean listening;
    private boolean heard;
    private boolean ended;
    private int sn;
    private int rate;
    private long voiced;
    private long crossings;
    private long silent;
    private short last;

    /** initListener: the callers pass none. */
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    public synchronized boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    private int param(String key, int def) {
        String v = params.get(key);
        return v == null ? def : Integer.parseInt(v);
    }

    public int updateLexicon(final String lexiconId, String content, final LexiconListener l) {
        SpeechError error = null;
        try {
            JSONArray groups = new JSONObject(content).getJSONArray(lexiconId);
            for (int i = 0; i < groups.length(); i++) {
                groups.getJSONObject(i).getJSONArray("words");
            }
        } catch (JSONException | NullPointerException e) {
            error = new SpeechError(ERROR_LEXICON, "词表格式错误");
        }
        final SpeechError result = error;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onLexiconUpdated(lexiconId, result);
            }
        });
        return 0;
    }

    public synchronized int startListening(RecognizerListener l) {
        listener = l;
        listening = true;
        heard = ended = false;
        sn = 0;
        voiced = crossings = silent = 0;
        rate = param("sample_rate", 16000);
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (!listening) {
            return ERROR_NOT_LISTENING;
        }
        int block = rate / 100;
        int n = length / 2;
        double all = 0;
        for (int b = 0; b < n; b += block) {
            int end = Math.min(n, b + block);
            double sum = 0;
            int cross = 0;
            for (int i = b; i < end; i++) {
                short s = (short) ((data[offset + 2 * i] & 0xFF) | (data[offset + 2 * i + 1] << 8));
                sum += (double) s * s;
                if ((s >= 0) != (last >= 0)) {
                    cross++;
                }
                last = s;
            }
            all += sum;
            if (Math.sqrt(sum / (end - b)) >= SILENCE_FLOOR) {
                if (!heard) {
                    heard = true;
                    post(-1, null);
                }
                voiced += end - b;
                crossings += cross;
                silent = 0;
            } else {
                wordEnds();
                silent += end - b;
                if (heard && !ended && silent * 1000 >= (long) param("vad_eos", 2000) * rate) {
                    ended = true;
                    post(-2, null);
                }
            }
        }
        int level = n == 0 ? 0 : (int) Math.min(30, 20 * Math.log10(Math.max(1, Math.sqrt(all / n))) / 3);
        final byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        post(level, copy);
        return 0;
    }

    public synchronized void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        wordEnds();
        if (heard) {
            result("[{\"cw\":[{\"w\":\"。\"}]}]", true);
        } else {
            final RecognizerListener l = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
                }
            });
        }
    }

    /** A voiced stretch just ended: its word goes out as a partial result. */
    private void wordEnds() {
        if (voiced == 0) {
            return;
        }
        long hz = Math.round(crossings * rate / 2.0 / voiced / 10) * 10;
        String ws = "{\"cw\":[{\"w\":\"" + hz + "Hz\"}]}";
        result("[" + (sn > 0 ? "{\"cw\":[{\"w\":\"，\"}]}," : "") + ws + "]", false);
        voiced = crossings = 0;
    }

    private void result(String ws, boolean isLast) {
        sn++;
        final RecognizerListener l = listener;
        final RecognizerResult r = new RecognizerResult(
                "{\"sn\":" + sn + ",\"ls\":" + isLast + ",\"ws\":" + ws + "}");
        final boolean lastOne = isLast;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onResult(r, lastOne);
            }
        });
    }

    /** Posts a volume (level 0 to 30), or -1 begin of speech, -2 end of speech. */
    private void post(final int what, final byte[] data) {
        final RecognizerListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == -1) {
                    l.onBeginOfSpeech();
                } else if (what == -2) {
                    l.onEndOfSpeech();
                } else {
                    l.onVolumeChanged(what, data);
                }
            }
        });
    }
}
