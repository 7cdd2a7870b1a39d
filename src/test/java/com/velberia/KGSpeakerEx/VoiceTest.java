package com.velberia.KGSpeakerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGSpeexDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The voice SDK as a Unity or cocos2d game drives it, on audio fed through AudioRecord. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.PcmTrack.class)
public class VoiceTest {

    /** AudioTrack writing shorts (not shadowed by Robolectric): keeps what is played. */
    @Implements(AudioTrack.class)
    public static class PcmTrack extends ShadowAudioTrack {
        static final List<Short> played = new ArrayList<>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            synchronized (played) {
                for (int i = offset; i < offset + size; i++) played.add(data[i]);
            }
            try { Thread.sleep(2); } catch (InterruptedException e) { }
            return size;
        }
    }

    Activity activity;
    short[] clip = new short[0];
    volatile int fed;
    volatile int recordRate;
    volatile AudioRecord recorder;
    final List<String> cocos = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        PcmTrack.played.clear();
        KGAudioAPI.setSamplingRate(16000);
        KGAudioAPI.setSpeexCompression(4);
        phone("samsung", "arm64-v8a");
        ShadowAudioRecord.setSourceProvider(record -> {
            if (record != recorder) {
                recorder = record;
                recordRate = record.getSampleRate();
                fed = 0;
            }
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                    int n = Math.min(size / 2, clip.length - fed);
                    if (n <= 0) {
                        try { Thread.sleep(2); } catch (InterruptedException e) { }
                        return 0;
                    }
                    for (int i = 0; i < n; i++) {
                        buf[off + 2 * i] = (byte) clip[fed + i];
                        buf[off + 2 * i + 1] = (byte) (clip[fed + i] >> 8);
                    }
                    fed += n;
                    return 2 * n;
                }
            };
        });
    }

    @After
    public void tearDown() {
        KGXFAPI.UnInit();
    }

    static void phone(String maker, String abi) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        ReflectionHelpers.setStaticField(Build.class, "ID", "KOT49H");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-G900");
    }

    static short[] tone(int hz, int ms, int rate) {
        short[] s = new short[rate * ms / 1000];
        for (int i = 0; i < s.length; i++) s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
        return s;
    }

    static short[] join(short[]... parts) {
        int n = 0;
        for (short[] p : parts) n += p.length;
        short[] all = new short[n];
        n = 0;
        for (short[] p : parts) { System.arraycopy(p, 0, all, n, p.length); n += p.length; }
        return all;
    }

    /** Lets the recording thread take the whole clip. */
    void drain() throws InterruptedException {
        for (int i = 0; i < 500 && fed < clip.length; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity messages so far, as "proto=data" lines. */
    String unity() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder b = new StringBuilder();
        for (String m : UnityPlayer.messages) b.append(m).append('\n');
        return b.toString();
    }

    /** Waits (main looper running) until Unity got a message holding text. */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !unity().contains(text); i++) Thread.sleep(10);
        return unity();
    }

    void record(String dir, String name) throws InterruptedException {
        KGAudioAPI.startRecording(dir, name);
        drain();
        KGAudioAPI.stopRecording();
    }

    static final String WORDS = "{\"userword\":[{\"name\":\"game\",\"words\":[\"boss\",\"guild\"]}]}";

    @Test
    public void initChoosesUnityOrCocos2dAndRefusesNull() throws Exception {
        clip = tone(440, 300, 16000);
        KGXFAPI.InitXFForCocos2d(activity, 3, "appid", msg -> { synchronized (cocos) { cocos.add(msg); } }, WORDS);
        KGAudioAPI.InitAudioForCocos2d(activity, 3, msg -> { synchronized (cocos) { cocos.add(msg); } });
        KGAudioAPI.InitAudioForUnity(activity, 3, null, "OnVoice");
        KGAudioAPI.InitAudioForUnity(null, 3, "Voice", "OnVoice");
        record(null, null);
        assertEquals("", unity());
        String c = String.join("\n", cocos);
        assertTrue(c, c.contains("{\"proto\":\"MODULE_RECORD_AUDIO_START\",\"data\":\"1\"}"));
        assertTrue(c, c.contains("MODULE_RECORD_AUDIO_END"));
        assertTrue(c, c.contains("{\"proto\":\"MODULE_ON_LEXICON_UPDATE_RESULT\",\"data\":\"0:更新词条成功\"}"));

        KGXFAPI.UnInit();
        cocos.clear();
        KGXFAPI.InitXFForUnity(activity, 3, "appid", "Voice", "OnVoice", WORDS, false);
        KGAudioAPI.InitAudioForCocos2d(activity, 3, null);
        KGAudioAPI.InitAudioForCocos2d(null, 3, msg -> cocos.add(msg));
        record(null, null);
        String u = unity();
        assertTrue(u, u.contains("Voice.OnVoice({\"proto\":\"MODULE_RECORD_AUDIO_START\",\"data\":\"1\"})"));
        assertTrue(u, u.contains("MODULE_ON_LEXICON_UPDATE_RESULT"));
        assertTrue(cocos.isEmpty());
    }

    @Test
    public void recordsInEachModel() throws Exception {
        File dir = activity.getFilesDir();
        clip = tone(440, 1000, 16000);
        for (int model = 1; model <= 4; model++) {
            KGAudioAPI.InitAudioForUnity(activity, model, "Voice", "OnVoice");
            UnityPlayer.messages.clear();
            int before = KGSpeexDecoder.GetDecoderData().length;
            record(dir.getPath(), "clip" + model);
            String u = unity();
            assertTrue(u, u.matches("(?s).*AUDIO_START.*CHANGED_VOLUME\",\"data\":\"2\\d.*AUDIO_END\",\"data\":\"\\d+\".*"));
            assertEquals(model == 2 ? null : new File(dir, "clip" + model).getPath(), KGAudioAPI.getRecordFileName());
            // models 1 to 3 encode Speex frames, model 4 MP3 only
            int frames = 16000 / KGAudioSpeex.getInstance().GetEncodeFrameSize();
            int grown = KGSpeexDecoder.GetDecoderData().length - before;
            assertTrue(grown + "", model == 4 ? grown == 0 : grown > frames * 10);
        }
        // MPEG-2 layer III, 32 kbit/s at 16 kHz: 144-byte frames from start to end, about a second
        byte[] mp3 = Files.readAllBytes(new File(dir, "clip4").toPath());
        assertEquals(0, mp3.length % 144);
        assertTrue(mp3.length / 144 >= 16000 / 576);
        for (int i = 0; i < mp3.length; i += 144) {
            assertEquals(0xFF, mp3[i] & 0xFF);
            assertEquals(0xF3, mp3[i + 1] & 0xFF);
        }
    }
}
