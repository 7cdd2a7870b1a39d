/*
 * Shared audio constants, plus two mutable statics (the sampling rate and the Speex compression
 * level) that the recorder reads and KGXFAPI exposes. Record models 1 to 4 pick the data handler
 * mode in KGAudioRecord.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velberia.KGSpeakerEx.KGXFAPI;

public class KGAudioSetting {
    public final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public final static int CHANNEL_IN_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public final static int CHANNEL_OUT_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    public final static int DEFAULT_LAME_IN_CHANNEL = 1;
    public final static int DEFAULT_LAME_MP3_QUALITY = 7;
    public final static int DEFAULT_LAME_MP3_BIT_RATE = 32;
    public final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public final static String DATA_FORMAT = "yyyyMMdd_HHmmss";
    public final static String SOUND_FOLDER_NAME = "/SoundRecorder";
    public final static String SOUND_PREFIX_NAME = "REC_";
    public final static String SOUND_SUFFIX_NAME = ".pcm";
    public final static int DATA_HANDLER_FILE = 1;
    public final static int DATA_HANDLER_BUFFER = 2;
    public final static int DATA_HANDLER_FILE_BUFFER = 3;
    public final static int RECORD_FILE = 1;
    public final static int RECORD_BUFFER = 2;
    public final static int RECORD_BUFFER_FILE = 3;
    public final static int RECORD_FILE_TO_MP3 = 4;
    public final static int MODE_STREAM = 1;
    public final static int STREAM_MUSIC = 3;
    /**
     * Read by KGAudioRecord each time a recording starts. KGXFAPI's Unity init sets 8000 or 16000,
     * but any value is accepted here.
     */
    private static int SAMPLING_RATE = 16000;
    /**
     * Pulse Code Modulation
     **/
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
            SAMPLING_RATE, KGAudioSetting.CHANNEL_IN_CONFIG,
            KGAudioSetting.AUDIO_FORMAT);
    /**
     * Level returned by getSpeexCompression; only 4, 6 and 8 are ever stored.
     */
    private static int DEFAULT_COMPRESSION = 4;

    public static int getSamplingRate() {
        return SAMPLING_RATE;
    }

    /**
     * Changing the rate does not change BUFFER_SIZE, which is computed once when the class loads,
     * from the initial 16000.
     */
    public static void setSamplingRate(int nSamplingRate) {
        SAMPLING_RATE = nSamplingRate;
    }

    public static int getSpeexCompression() {
        Log.i(KGXFAPI.LOG_TAG, String.format("get : DEFAULT_COMPRESSION=%d", DEFAULT_COMPRESSION));
        return DEFAULT_COMPRESSION;
    }

    /**
     * Accepts only 4, 6 or 8; for example, 5 leaves the previous value. The value kept is logged
     * either way.
     */
    public static void setSpeexCompression(int nSpeexCompression) {
        switch (nSpeexCompression) {
            case 4:
            case 6:
            case 8: {
                DEFAULT_COMPRESSION = nSpeexCompression;
            }
            break;
            default:
                break;
        }
        Log.i(KGXFAPI.LOG_TAG, String.format("set : DEFAULT_COMPRESSION=%d", DEFAULT_COMPRESSION));
    }
}
