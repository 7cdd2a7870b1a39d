/*
 * Plays encoded Speex audio through an Android AudioTrack on a background thread.
 * playAudio(byte[]) keeps a copy of the data and streams it frame by frame, reading frames from a
 * length-prefixed layout. playAudio() decodes the stored data in one go and writes it in
 * BUFFER_SIZE pieces. Both refuse to start while the playing flag is set or a track exists. Each
 * playback thread stops, releases and clears the track and then fires OnEndPlaying. stopAudio
 * clears the flag and waits for that thread to exit.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class KGAudioTrack {

    private static final String TAG = KGAudioTrack.class.getSimpleName();

    private AudioTrack m_AudioTrack = null;

    /**
     * Volatile because stopAudio writes it on the caller's thread while the playback loop reads
     * it.
     */
    private volatile boolean m_IsPlaying = false;

    private Thread m_PlayingThread = null;
    /**
     * The copy is kept after playback ends, so playAudio() can replay the last data set.
     */
    private byte[] m_audioData = null;

    private IAudioTrackCallback m_AudioTrackCallback = null;

    /**
     * With a null callback the field stays null and both playback events are skipped.
     */
    public KGAudioTrack(IAudioTrackCallback audioTrackCallback) {
        if (audioTrackCallback != null) {
            m_AudioTrackCallback = audioTrackCallback;
        }
    }

    /**
     * Decodes the whole of m_audioData with DecodeEx before playing. Unlike playAudio(byte[]), it
     * sets no data and fires no OnStartPlaying; it is refused while no data was ever set.
     */
    public boolean playAudio() {
        boolean bResult = false;
        if (m_IsPlaying) {
            Log.e(TAG, "m_IsPlaying! Plase call stop function!");
        } else if (m_AudioTrack != null) {
            Log.e(TAG, "m_AudioTrack! Plase call stop function!");
        } else if (m_audioData == null) {
            Log.e(TAG, "m_audioData is null!");
        } else {
            // A mono, 16-bit stream track at the configured rate, with a buffer of BUFFER_SIZE
            // bytes; the playback thread feeds it.
            m_AudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    KGAudioSetting.getSamplingRate(),
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    KGAudioSetting.BUFFER_SIZE,
                    AudioTrack.MODE_STREAM);

            // play() is called before the thread starts, so samples sound as soon as the stream
            // receives them.
            m_AudioTrack.play();
            m_IsPlaying = true;
            createPlayingThread();
            m_PlayingThread.start();
            bResult = true;
        }

        return bResult;
    }

    /**
     * Reads the whole file into memory and hands it to playAudio(byte[]). Returns false if the
     * file is missing or cannot be opened or read.
     */
    public boolean playAudio(String audioFileName) {
        boolean bResult = false;

        File file = new File(audioFileName);
        if (!file.exists()) {
            Log.e(TAG, "file:" + audioFileName + " is not exist!");
            return bResult;
        }

        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return bResult;
        }

        byte[] data_pack = null;
        if (inStream != null) {
            long size = file.length();
            // The array is sized to the file length, so a single read is expected to fill it.
            data_pack = new byte[(int) size];

            try {
                inStream.read(data_pack);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    inStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return bResult;
            }
        }

        // The stream is closed before playback, because the data is already in memory.
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        bResult = playAudio(data_pack);

        return bResult;
    }


    public boolean playAudio(byte[] audioData) {
        boolean bResult = false;

        if (m_IsPlaying) {
            Log.e(TAG, "m_IsPlaying! Plase call stop function!");
        } else if (m_AudioTrack != null) {
            Log.e(TAG, "m_AudioTrack! Plase call stop function!");
        } else if (audioData == null) {
            Log.e(TAG, "byte[] audioData is null!");
        } else {
            // Cloned so later changes the caller makes to its array cannot reach the playback
            // thread.
            m_audioData = audioData.clone();
            Log.e(TAG, "m_audioData = " + m_audioData.length);

            m_AudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    KGAudioSetting.getSamplingRate(),
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    KGAudioSetting.BUFFER_SIZE,
                    AudioTrack.MODE_STREAM);

            m_AudioTrack.play();
            m_IsPlaying = true;
            createPlayingThreadEx();
            m_PlayingThread.start();

            // OnStartPlaying fires on the caller's thread after the thread has started, so
            // playback may already be under way.
            if (m_AudioTrackCallback != null) {
                m_AudioTrackCallback.OnStartPlaying();
            }

            bResult = true;
        }

        return bResult;
    }

    /**
     * Does nothing once the track is gone. Otherwise it clears the flag and checks every 100 ms
     * until the thread exits. An interrupt is only logged and the wait goes on. The thread
     * releases the track itself.
     */
    public void stopAudio() {
        if (null != m_AudioTrack) {
            m_IsPlaying = false;
            while (m_PlayingThread.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error : ", e);
                }
            }
            m_PlayingThread = null;
        }
    }

    /**
     * Null or empty input is ignored. Write failures are logged and swallowed, so the loop
     * continues.
     */
    private void playAudioTrack(short[] data, int offset, int length) {
        if (data == null || data.length == 0) {
            return;
        }

        try {
            m_AudioTrack.write(data, offset, length);
        } catch (Exception e) {
            Log.i("MyAudioTrack", "catch exception...");
        }
    }

    private void createPlayingThread() {
        m_PlayingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The whole buffer is decoded before the first write, so start-up delay grows with
                // data length. A null result skips straight to cleanup.
                short[] shAudioData = KGAudioSpeex.getInstance().DecodeEx(m_audioData);

                // Play the decoded samples in pieces of BUFFER_SIZE
                int i = 0;
                while (m_IsPlaying && shAudioData != null) {
                    try {
                        Thread.sleep(0);
                        // Chunk i starts at sample i * BUFFER_SIZE. For example, with a size of
                        // 1024, chunk 2 starts at 2048, and the loop ends once the offset reaches
                        // the decoded length. The last chunk holds only the samples that remain.
                        int offset = i * KGAudioSetting.BUFFER_SIZE;
                        if (offset < shAudioData.length) {
                            int length = Math.min(KGAudioSetting.BUFFER_SIZE, shAudioData.length - offset);
                            // A volume message is sent for every piece, before that piece is
                            // written.
                            int volume = KGVolumeUtil.computeVolume(shAudioData, offset, length);
                            Log.d(TAG, "onVolumeChanged:v1=" + volume);
                            KGCallBack.KGSendMessage("MODULE_ON_PLAY_CHANGED_VOLUME", String.valueOf(volume));
                            playAudioTrack(shAudioData, offset, length);
                            i++;
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error playing ", e);
                        break;
                    }
                }
                // Cleanup runs whether the loop ended at the end of the data, through stopAudio,
                // or on an exception.
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
                m_IsPlaying = false;

                if (m_AudioTrackCallback != null) {
                    m_AudioTrackCallback.OnEndPlaying();
                }
            }

        });
    }

    private void createPlayingThreadEx() {
        Log.e(TAG, "createPlayingThreadEx is working!");
        m_PlayingThread = new Thread(new Runnable() {
            // Starts at 0, so the first decoded frame always reports a volume.
            private long mLastVolumeChanged = 0;

            @Override
            public void run() {

                // nextFrame returns null at the end of the data or on a truncated frame, and
                // either ends the loop.
                IKGFrameReader fr = KGSpeexFrameReader.wrap(m_audioData);
                while (m_IsPlaying) {
                    byte[] inFrameBuffer = fr.nextFrame();
                    if (inFrameBuffer == null) {
                        break;
                    }
                    short[] frame = KGAudioSpeex.getInstance().Decode(inFrameBuffer);
                    // A frame that fails to decode is skipped and nothing is written for it.
                    if (frame != null) {
                        long tm = new Date().getTime();

                        // Report the volume at most every 200 ms
                        if (tm - mLastVolumeChanged >= 200) {
                            // For example, after a report at time t, a frame at t+150 ms sends
                            // nothing and a frame at t+210 ms reports again.
                            mLastVolumeChanged = tm;

                            KGCallBack.KGSendMessage("MODULE_ON_PLAY_CHANGED_VOLUME", String.valueOf(KGVolumeUtil.computeVolume(frame, 0, frame.length)));
                        }
                        // The short[] write blocks until the track has room, which paces this loop
                        // to the playback rate.
                        playAudioTrack(frame, 0, frame.length);
                    }
                }

                // Cleanup here also clears the track, so a new playAudio call can pass its checks.
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
                m_IsPlaying = false;

                if (m_AudioTrackCallback != null) {
                    m_AudioTrackCallback.OnEndPlaying();
                }
            }

        });
    }
}
