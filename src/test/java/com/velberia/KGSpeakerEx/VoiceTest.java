/*
 * Drives the voice SDK under Robolectric the way a Unity or cocos2d game would, and checks what
 * reaches the game. setUp installs an AudioRecord source that serves the clip field as 16-bit
 * little-endian samples and counts them in fed, so a test sets clip, starts recording or
 * recognition, and drain() waits until the clip is used up. Unity messages are read from
 * UnityPlayer.messages after idling the main looper, and the PcmTrack shadow captures playback,
 * whose samples play() returns. Sampling rate, compression and the Build fields are static, so
 * setUp resets them and tearDown calls KGXFAPI.UnInit after each test.
 */
package com.velberia.KGSpeakerEx;

import static org.junit.Assert.assertArrayEquals;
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
import com.velberia.KGSpeakerEx.Util.KGUtil;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The voice SDK as a Unity or cocos2d game drives it, on audio fed through AudioRecord. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.PcmTrack.class)
public class VoiceTest {

    /** AudioTrack writing shorts (not shadowed by Robolectric): keeps what is played. */
    @Implements(AudioTrack.class)
    public static class PcmTrack extends ShadowAudioTrack {
        /**
         * Appended on the playback thread while holding the list's own lock; cleared in setUp and
         * at the start of each play().
         */
        static final List<Short> played = new ArrayList<>();

        /**
         * Records data[offset] to data[offset + size - 1] in order and reports all size samples as
         * written; the 2 ms pause per call keeps playback from finishing at once, so a later
         * stopAudio call can still find it running.
         */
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
    /**
     * Samples the fake recorder serves, read on the recording thread; tests assign a new array
     * before starting each recording.
     */
    short[] clip = new short[0];
    /**
     * Number of clip samples already served to the current AudioRecord; the recording thread
     * writes it and drain() polls it, hence volatile.
     */
    volatile int fed;
    /**
     * Sample rate of the newest AudioRecord, so a test can see which rate a recording actually
     * used.
     */
    volatile int recordRate;
    /**
     * The AudioRecord the provider last saw; a different instance restarts fed at 0, and setting
     * it to null lets a test prove that no recorder was made.
     */
    volatile AudioRecord recorder;
    /**
     * Messages from cocos2d callbacks, which can arrive from other threads; the first test's
     * callbacks add under the list's lock.
     */
    final List<String> cocos = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        PcmTrack.played.clear();
        // Rate and compression are static and one test changes both, so each test starts from
        // 16000 and 4.
        KGAudioAPI.setSamplingRate(16000);
        KGAudioAPI.setSpeexCompression(4);
        // A maker and ABI that AntiEmulator does not flag, so recording is allowed; one test swaps
        // in an emulator profile.
        phone("samsung", "arm64-v8a");
        // Called for each AudioRecord the SDK reads from; the returned source serves whatever
        // remains of clip.
        ShadowAudioRecord.setSourceProvider(record -> {
            if (record != recorder) {
                recorder = record;
                recordRate = record.getSampleRate();
                fed = 0;
            }
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                    // Serves at most size / 2 samples and no more than remain: a 640-byte read
                    // with 1000 samples left gives 320 samples, 640 bytes.
                    int n = Math.min(size / 2, clip.length - fed);
                    // With the clip used up, reads return 0 bytes after a short sleep, so the
                    // SDK's read loop keeps running without busy-waiting.
                    if (n <= 0) {
                        try { Thread.sleep(2); } catch (InterruptedException e) { }
                        return 0;
                    }
                    for (int i = 0; i < n; i++) {
                        // Little-endian: sample 0x1234 is stored as 0x34 then 0x12.
                        buf[off + 2 * i] = (byte) clip[fed + i];
                        buf[off + 2 * i + 1] = (byte) (clip[fed + i] >> 8);
                    }
                    fed += n;
                    // The return value counts bytes, twice the samples served.
                    return 2 * n;
                }
            };
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertion failed, so no SDK state set up in a
        // test outlives it.
        KGXFAPI.UnInit();
    }

    /**
     * Writes the four Build fields AntiEmulator checks; ID and MODEL are fixed to the values
     * AntiEmulatorTest shows passing on ARM.
     */
    static void phone(String maker, String abi) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        ReflectionHelpers.setStaticField(Build.class, "ID", "KOT49H");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-G900");
    }

    /**
     * A sine of amplitude 8000 with rate * ms / 1000 samples: tone(440, 300, 16000) gives 4800
     * samples.
     */
    static short[] tone(int hz, int ms, int rate) {
        short[] s = new short[rate * ms / 1000];
        for (int i = 0; i < s.length; i++) s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
        return s;
    }

    /**
     * Concatenates the parts in order, summing their lengths first to size the result.
     */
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
        // Polls up to 500 times at 10 ms, about 5 s, until fed reaches clip.length, idling the
        // main looper each time so messages the SDK posts are delivered.
        for (int i = 0; i < 500 && fed < clip.length; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Having served the last sample does not mean it has been processed, so it waits a further
        // 50 ms and idles once more before the caller stops.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity messages so far, one "object.method(json)" a line. */
    String unity() {
        // Idling first runs messages the SDK posted to the main looper, so the list holds
        // everything sent so far.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder b = new StringBuilder();
        for (String m : UnityPlayer.messages) b.append(m).append('\n');
        return b.toString();
    }

    /** Waits (main looper running) until Unity got a message holding text. */
    String await(String text) throws InterruptedException {
        // Polls at most 500 times at 10 ms and returns the messages either way; callers assert on
        // the text themselves.
        for (int i = 0; i < 500 && !unity().contains(text); i++) Thread.sleep(10);
        return unity();
    }

    /**
     * Records the clip into dir/name, or without a file when both are null, and stops only after
     * drain() has served all of it.
     */
    void record(String dir, String name) throws InterruptedException {
        KGAudioAPI.startRecording(dir, name);
        drain();
        KGAudioAPI.stopRecording();
    }

    /**
     * Lexicon JSON with one user word group, passed to the speech inits.
     */
    static final String WORDS = "{\"userword\":[{\"name\":\"game\",\"words\":[\"boss\",\"guild\"]}]}";

    /**
     * A cocos2d init followed by Unity inits with a null object name or a null activity keeps
     * messages on the cocos2d callbacks, and the reverse holds for a Unity init.
     */
    @Test
    public void initChoosesUnityOrCocos2dAndRefusesNull() throws Exception {
        clip = tone(440, 300, 16000);
        KGXFAPI.InitXFForCocos2d(activity, 3, "appid", msg -> { synchronized (cocos) { cocos.add(msg); } }, WORDS);
        KGAudioAPI.InitAudioForCocos2d(activity, 3, msg -> { synchronized (cocos) { cocos.add(msg); } });
        KGAudioAPI.InitAudioForUnity(activity, 3, null, "OnVoice");
        KGAudioAPI.InitAudioForUnity(null, 3, "Voice", "OnVoice");
        record(null, null);
        // Unity received nothing, so neither Unity init with a null argument replaced the cocos2d
        // target.
        assertEquals("", unity());
        String c = String.join("\n", cocos);
        assertTrue(c, c.contains("{\"proto\":\"MODULE_RECORD_AUDIO_START\",\"data\":\"1\"}"));
        assertTrue(c, c.contains("MODULE_RECORD_AUDIO_END"));
        // The lexicon result data is a code, a colon and a message; the code is 0 here, while the
        // invalid lexicon test expects 20012.
        assertTrue(c, c.contains("{\"proto\":\"MODULE_ON_LEXICON_UPDATE_RESULT\",\"data\":\"0:更新词条成功\"}"));

        // UnInit ends the cocos2d setup so the Unity init starts fresh; cocos is cleared to catch
        // any later message.
        KGXFAPI.UnInit();
        cocos.clear();
        KGXFAPI.InitXFForUnity(activity, 3, "appid", "Voice", "OnVoice", WORDS, false);
        KGAudioAPI.InitAudioForCocos2d(activity, 3, null);
        KGAudioAPI.InitAudioForCocos2d(null, 3, msg -> cocos.add(msg));
        record(null, null);
        String u = unity();
        assertTrue(u, u.contains("Voice.OnVoice({\"proto\":\"MODULE_RECORD_AUDIO_START\",\"data\":\"1\"})"));
        assertTrue(u, u.contains("MODULE_ON_LEXICON_UPDATE_RESULT"));
        // Neither cocos2d init, one with a null callback and one with a null activity, took
        // messages away from Unity.
        assertTrue(cocos.isEmpty());
    }

    @Test
    public void recordsInEachModel() throws Exception {
        // Records the same 1 s tone in models 1 to 4 into files clip1 to clip4, then checks the
        // empty-clip error and the MP3 file model 4 wrote.
        File dir = activity.getFilesDir();
        clip = tone(440, 1000, 16000);
        for (int model = 1; model <= 4; model++) {
            KGAudioAPI.InitAudioForUnity(activity, model, "Voice", "OnVoice");
            UnityPlayer.messages.clear();
            // Decoder data accumulates across recordings, so growth is measured from this length.
            int before = KGSpeexDecoder.GetDecoderData().length;
            record(dir.getPath(), "clip" + model);
            String u = unity();
            // The volume value must be a number starting with 2 and at least two digits long, and
            // the end message must carry a numeric data field.
            assertTrue(u, u.matches("(?s).*AUDIO_START.*CHANGED_VOLUME\",\"data\":\"2\\d.*AUDIO_END\",\"data\":\"\\d+\".*"));
            // Model 2 reports no file name; the others report dir joined with the name.
            assertEquals(model == 2 ? null : new File(dir, "clip" + model).getPath(), KGAudioAPI.getRecordFileName());
            // models 1 to 3 encode Speex frames, model 4 MP3 only
            int frames = 16000 / KGAudioSpeex.getInstance().GetEncodeFrameSize();
            // Frames in one second of audio: with a 320-sample frame, 16000 / 320 = 50, so models
            // 1 to 3 must add more than 500 bytes and model 4 must add none.
            int grown = KGSpeexDecoder.GetDecoderData().length - before;
            assertTrue(grown + "", model == 4 ? grown == 0 : grown > frames * 10);
        }
        // a recording that reads nothing
        clip = new short[0];
        UnityPlayer.messages.clear();
        record(null, null);
        // An empty clip must produce the record error with data 1001.
        assertTrue(unity().contains("{\"proto\":\"MODULE_RECORD_AUDIO_ERROR\",\"data\":\"1001\"}"));
        // MPEG-2 layer III, 32 kbit/s at 16 kHz: 144-byte frames from start to end, about a second
        byte[] mp3 = Files.readAllBytes(new File(dir, "clip4").toPath());
        // An MPEG-2 layer III frame at 32 kbit/s and 16 kHz holds 72 * 32000 / 16000 = 144 bytes
        // and 576 samples, so one second needs at least 16000 / 576 = 27 frames.
        assertEquals(0, mp3.length % 144);
        assertTrue(mp3.length / 144 >= 16000 / 576);
        for (int i = 0; i < mp3.length; i += 144) {
            // Each 144-byte step must begin with the same two header bytes, so a stray byte
            // anywhere moves every later check off its frame.
            assertEquals(0xFF, mp3[i] & 0xFF);
            assertEquals(0xF3, mp3[i + 1] & 0xFF);
        }
    }

    @Test
    public void aFileRecordingHoldsItsOwnFramesAndPlaysBack() throws Exception {
        // Model 1 writes a file for each recording that names one.
        KGAudioAPI.InitAudioForUnity(activity, 1, "Voice", "OnVoice");
        clip = tone(440, 300, 16000);
        // A first recording without a file puts frames into the decoder data ahead of before, so
        // the comparison shows that the file holds only its own recording's frames.
        record(null, null);
        clip = tone(440, 1000, 16000);
        int before = KGSpeexDecoder.GetDecoderData().length;
        File file = new File(activity.getFilesDir(), "spell1");
        record(activity.getFilesDir().getPath(), "spell1");
        byte[] all = KGSpeexDecoder.GetDecoderData();
        // The file's bytes equal exactly what the second recording appended to the decoder data.
        assertArrayEquals(Arrays.copyOfRange(all, before, all.length), Files.readAllBytes(file.toPath()));
        play(() -> KGAudioAPI.playAudio(file.getPath()));
        // Playing the file also reports a volume value starting with 2.
        assertTrue(heard, heard.contains("MODULE_ON_PLAY_CHANGED_VOLUME\",\"data\":\"2"));
    }

    /** Plays through the game's call and returns the samples played. */
    short[] play(Runnable call) throws InterruptedException {
        UnityPlayer.messages.clear();
        PcmTrack.played.clear();
        call.run();
        // Waits for the end message, then requires the start message to appear earlier in the same
        // text.
        String u = await("MODULE_END_PLAY_AUDIO");
        assertTrue(u, u.matches("(?s).*START_PLAY_AUDIO.*END_PLAY_AUDIO.*"));
        // Kept for tests that check volume or start counts after the call.
        heard = u;
        // Copies the shadow's samples into an array in the order they were written.
        short[] out = new short[PcmTrack.played.size()];
        for (int i = 0; i < out.length; i++) out[i] = PcmTrack.played.get(i);
        return out;
    }

    /**
     * All Unity messages from the latest play() call.
     */
    String heard;

    /**
     * Counts length-prefixed frames: each begins with a little-endian 16-bit byte count followed
     * by that many bytes, so a header 0x0A 0x00 moves on by 12. A last header whose body runs past
     * the end is still counted; a single trailing byte is not.
     */
    static int frames(byte[] data) {
        int n = 0;
        for (int i = 0; i + 1 < data.length; i += 2 + ((data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8)) n++;
        return n;
    }

    @Test
    public void playsBackTheRecordedClipABufferAndAFile() throws Exception {
        // Records one second in model 1, then plays the new frames from a buffer, the same bytes
        // from a file, and all decoder data.
        KGAudioAPI.InitAudioForUnity(activity, 1, "Voice", "OnVoice");
        clip = tone(440, 1000, 16000);
        int before = KGSpeexDecoder.GetDecoderData().length;
        record(null, null);
        byte[] all = KGSpeexDecoder.GetDecoderData();
        // Only this recording's frames, cut off at the before offset.
        byte[] mine = Arrays.copyOfRange(all, before, all.length);
        int frameSize = KGAudioSpeex.getInstance().GetEncodeFrameSize();

        // round trip of the tone: as long as the whole frames it fills, and as loud
        short[] out = play(() -> KGAudioAPI.playAudioBuffer(mine));
        // Playback covers whole frames only: with 320-sample frames that is 16000 / 320 * 320 =
        // 16000 samples, and a remainder under one frame is dropped.
        assertEquals(16000 / frameSize * frameSize, out.length);
        // Each stored frame decodes to exactly one frame of samples.
        assertEquals(frames(mine) * frameSize, out.length);
        double sum = 0;
        for (short v : out) sum += (double) v * v;
        // The tone's RMS is 8000 / √2, about 5657, so the bound of 2000 leaves room for codec loss
        // and still fails on silence.
        assertTrue(Math.sqrt(sum / out.length) > 2000);
        assertTrue(heard.contains("{\"proto\":\"MODULE_ON_PLAY_CHANGED_VOLUME\",\"data\":\"2"));

        File file = new File(activity.getFilesDir(), "downloaded.spx");
        // Stored as a .spx file so playAudio reads the same frames from disk.
        Files.write(file.toPath(), mine);
        assertEquals(out.length, play(() -> KGAudioAPI.playAudio(file.getPath())).length);
        // The overload without arguments plays all decoder data gathered so far, every recording
        // in it.
        assertEquals(frames(all) * frameSize, play(KGXFAPI::playAudioBuffer).length);

        // stopAudio ends a playback early
        byte[] twice = KGUtil.byteMerger(all, all);
        // stopAudio called right after starting must leave playback short of the doubled buffer's
        // full length.
        short[] stopped = play(() -> { KGAudioAPI.playAudioBuffer(twice); KGAudioAPI.stopAudio(); });
        assertTrue(stopped.length < frames(twice) * frameSize);
    }

    @Test
    public void aFrameThatFailsToDecodeIsSkipped() {
        // KGAudioSpeex is used directly here, without any recording.
        KGAudioAPI.InitAudioForUnity(activity, 1, "Voice", "OnVoice");
        KGAudioSpeex speex = KGAudioSpeex.getInstance();
        byte[] data = new byte[speex.GetDecodeFrameSize() + 10];
        // a Speex end-of-stream code: that frame decodes to nothing, the short last one does
        Arrays.fill(data, 0, speex.GetDecodeFrameSize(), (byte) 0x78);
        // data is one full decode frame of 0x78 followed by 10 zero bytes; its output must equal
        // decoding those 10 bytes alone, so the first frame adds no samples.
        assertEquals(speex.Decode(new byte[10]).length, speex.DecodeEx(data).length);
    }

    @Test
    public void playingWithNoDataIsRefusedAndLeavesThePlayerFree() throws Exception {
        KGAudioAPI.InitAudioForUnity(activity, 1, "Voice", "OnVoice");
        // With no data to play, playAudio returns false; the playback after a recording proves the
        // refusal left the player usable.
        assertFalse(KGAudioEngin.getInstance().playAudio());
        clip = tone(440, 300, 16000);
        record(null, null);
        assertTrue(play(KGXFAPI::playAudioBuffer).length > 0);
    }

    @Test
    public void settingsTakeEffectOnTheNextRecording() throws Exception {
        // With its last argument true this init uses 8000 Hz, and the recording's AudioRecord must
        // get that rate too.
        KGXFAPI.InitXFForUnity(activity, 3, "appid", "Voice", "OnVoice", WORDS, true);
        assertEquals(8000, KGXFAPI.getSamplingRate());
        clip = tone(440, 500, 8000);
        KGXFAPI.DoSpeechRecognize();
        drain();
        KGXFAPI.SpeechFinish();
        assertEquals(8000, recordRate);
        // The data's first byte, the low byte of the first frame's length in the layout frames()
        // reads; it is compared after a recording at a higher rate and compression.
        int small = KGSpeexDecoder.GetDecoderData()[0];

        // KGXFAPI keeps compression 4 after this call, while KGAudioAPI accepts 8 below.
        KGXFAPI.setSpeexCompression(5);
        assertEquals(4, KGXFAPI.getSpeexCompression());
        KGAudioAPI.setSpeexCompression(8);
        assertEquals(8, KGAudioAPI.getSpeexCompression());
        KGAudioAPI.setSamplingRate(16000);
        clip = tone(440, 500, 16000);
        KGXFAPI.DoSpeechRecognize();
        drain();
        KGXFAPI.SpeechFinish();
        // The new rate reaches the next AudioRecord without a new init.
        assertEquals(16000, recordRate);
        // At 16000 Hz and compression 8 the first frame must be longer than at 8000 Hz and 4.
        assertTrue(KGSpeexDecoder.GetDecoderData()[0] > small);
    }

    @Test
    public void unInitStopsARecordingUnderWay() throws Exception {
        // Model 2, which records without writing a file.
        clip = tone(440, 300, 16000);
        KGAudioAPI.InitAudioForUnity(activity, 2, "Voice", "OnVoice");
        KGAudioAPI.startRecording(null, null);
        drain();
        // UnInitAudio without stopRecording must still send the end message for the recording
        // under way.
        KGAudioAPI.UnInitAudio();
        assertTrue(unity(), unity().contains("MODULE_RECORD_AUDIO_END"));
    }

    @Test
    public void refusesABusyRecorderOrPlayerAndBadFiles() throws Exception {
        // A start while busy and an immediate restart after stop must add no start messages, and
        // file b must never be created.
        String dir = activity.getFilesDir().getPath();
        KGAudioAPI.InitAudioForUnity(activity, 1, "Voice", "OnVoice");
        clip = tone(440, 1000, 16000);
        int before = KGSpeexDecoder.GetDecoderData().length;
        KGAudioAPI.startRecording(dir, "a");
        KGAudioAPI.startRecording(dir, "b");
        drain();
        KGAudioAPI.stopRecording();
        KGAudioAPI.startRecording(dir, "a");
        KGAudioAPI.stopRecording();
        // Counts start messages by splitting the text: one match gives two parts.
        assertEquals(unity(), 1, unity().split("AUDIO_START").length - 1);
        assertFalse(new File(dir, "b").exists());

        byte[] all = KGSpeexDecoder.GetDecoderData();
        byte[] mine = Arrays.copyOfRange(all, before, all.length);
        UnityPlayer.messages.clear();
        // A missing file yields no message at all, not even a start.
        KGAudioAPI.playAudio(dir + "/missing");
        assertEquals("", unity());
        // busy: the second playback is refused
        short[] out = play(() -> { KGAudioAPI.playAudioBuffer(mine); KGAudioAPI.playAudioBuffer(mine); });
        // Only one start message although playAudioBuffer was called twice.
        assertEquals(heard, 1, heard.split("START_PLAY").length - 1);
        // a cut last frame is left out
        byte[] cut = Arrays.copyOf(mine, mine.length + 12);
        // Appends a header announcing 40 bytes followed by only 10 zero bytes, so the last frame
        // is incomplete; playback must equal the uncut buffer's.
        cut[mine.length] = 40;
        assertEquals(out.length, play(() -> KGAudioAPI.playAudioBuffer(cut)).length);
        assertEquals(frames(mine) * KGAudioSpeex.getInstance().GetEncodeFrameSize(), out.length);
    }

    /**
     * Feeds audio as one recognition session and returns the Unity messages it produced.
     */
    String recognize(short[] audio) throws InterruptedException {
        clip = audio;
        UnityPlayer.messages.clear();
        KGXFAPI.DoSpeechRecognize();
        drain();
        KGXFAPI.SpeechFinish();
        return unity();
    }

    @Test
    public void recognizesRecordedSpeech() throws Exception {
        KGXFAPI.InitXFForUnity(activity, 2, "appid", "Voice", "OnVoice", WORDS, false);
        // 4800 samples of silence, 300 ms at 16 kHz, between the tones and after them.
        short[] pause = new short[4800];
        String u = recognize(join(tone(440, 500, 16000), pause, tone(880, 500, 16000), pause));
        // The recognised text names the two tone frequencies in order, joined with full-width
        // punctuation.
        assertTrue(u, u.contains("{\"proto\":\"MODULE_XF_GET_TEXT\",\"data\":\"440Hz，880Hz。\"}"));
        assertTrue(u, u.matches("(?s).*AUDIO_START.*CHANGED_VOLUME.*AUDIO_END.*"));
        assertFalse(u, u.contains("ERROR"));
    }

    @Test
    public void recognitionErrorsReachTheGameOnce() throws Exception {
        KGXFAPI.InitXFForUnity(activity, 3, "appid", "Voice", "OnVoice", WORDS, false);
        // silence: the recogniser's error
        String u = recognize(new short[16000]);
        // One second of silence yields one recogniser error carrying code 10118, not repeated.
        assertEquals(u, 1, u.split("MODULE_XF_ON_ERROR").length - 1);
        assertTrue(u, u.contains("errorcode=10118"));
        // nothing read: the recording's error only, and no end
        u = recognize(new short[0]);
        // An empty clip gives exactly one error, the recording's 1001, and no end message.
        assertEquals(u, 1, u.split("ERROR").length - 1);
        assertTrue(u, u.contains("{\"proto\":\"MODULE_RECORD_AUDIO_ERROR\",\"data\":\"1001\"}"));
        assertFalse(u, u.contains("AUDIO_END"));
        // recognition off: recorded, nothing recognised
        KGXFAPI.SetRecognize(false);
        u = recognize(tone(440, 500, 16000));
        KGXFAPI.SetRecognize(true);
        // The session still records but sends no recogniser message.
        assertTrue(u, u.contains("AUDIO_END") && !u.contains("XF_"));
        // a long pause after speech ends it without SpeechFinish
        clip = join(tone(440, 500, 16000), new short[16000 * 11]);
        UnityPlayer.messages.clear();
        KGXFAPI.DoSpeechRecognize();
        assertTrue(await("XF_GET_TEXT").contains("\"data\":\"440Hz。\""));
        // on a virtual OS nothing is recorded
        KGXFAPI.UnInit();
        phone("Genymotion", "x86");
        KGXFAPI.InitXFForUnity(activity, 3, "appid", "Voice", "OnVoice", WORDS, false);
        // Cleared so that the provider would record any new AudioRecord; staying null shows that
        // none was built.
        recorder = null;
        UnityPlayer.messages.clear();
        KGXFAPI.DoSpeechRecognize();
        KGXFAPI.SpeechFinish();
        assertNull(recorder);
        assertFalse(unity().contains("AUDIO"));
    }

    @Test
    public void speaksTextAndReportsTheLexiconUpdate() throws Exception {
        // An invalid lexicon string makes the lexicon result start with code 20012.
        KGXFAPI.InitXFForUnity(activity, 3, "appid", "Voice", "OnVoice", "not a lexicon", false);
        assertTrue(unity().contains("MODULE_ON_LEXICON_UPDATE_RESULT\",\"data\":\"20012:"));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Speaking runs on the main looper; idling 150 ms lets it begin and report progress before
        // the pause.
        KGXFAPI.Play("你好吗");
        main.idleFor(Duration.ofMillis(150));
        KGXFAPI.pause();
        main.idleFor(Duration.ofSeconds(1));
        // Speech events are read back from the KXFSdk log tag.
        assertEquals(Arrays.asList("onSpeakBegin", "onSpeakProgress", "onSpeakPaused"), speech());
        KGXFAPI.resume();
        main.idleFor(Duration.ofSeconds(1));
        // The full expected list holds a single onSpeakBegin, so a second Play followed at once by
        // Cancel adds no new begin.
        KGXFAPI.Play("再见");
        KGXFAPI.Cancel();
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("onSpeakBegin", "onSpeakProgress", "onSpeakPaused", "onSpeakResumed",
                "onSpeakProgress", "onSpeakProgress", "onCompleted:"), speech());
    }

    /**
     * Keeps only KXFSdk log messages starting with "on", in log order.
     */
    static List<String> speech() {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("KXFSdk")) {
            if (i.msg.startsWith("on")) l.add(i.msg);
        }
        return l;
    }
}
