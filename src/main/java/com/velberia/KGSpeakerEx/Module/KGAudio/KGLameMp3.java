/*
 * Exposes the native LAME MP3 calls through a lazily created shared instance. The calls set up the
 * encoder, encode left and right sample buffers into an MP3 byte buffer, flush any remaining
 * output and close.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public class KGLameMp3 {
    private static KGLameMp3 m_instance = null;

    public static KGLameMp3 getInstance() {
        if (m_instance == null) {
            synchronized (KGLameMp3.class) {
                if (m_instance == null) {
                    m_instance = new KGLameMp3();
                }
            }
        }
        return m_instance;
    }

    public native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality);

    public native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public native int flush(byte[] mp3buf);

    public native void close();

}
