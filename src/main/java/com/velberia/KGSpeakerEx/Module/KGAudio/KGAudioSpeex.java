/*
 * Wraps one shared Speex encoder and decoder, created lazily on first getInstance call. EncodeEx
 * gathers sample arrays of any length into one encoder frame at a time and encodes each full
 * frame. Samples left over wait in the holder for the next call. DecodeEx cuts encoded bytes into
 * fixed-size chunks chosen by the compression setting, decodes each one and joins the decoded
 * samples. ResetQuality rebuilds the encoder and its frame holder.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import com.velberia.KGSpeakerEx.KGAudioEngin;

import java.nio.ShortBuffer;

public class KGAudioSpeex {

    /**
     * Volatile, so the double-checked lock in getInstance publishes only a fully built instance.
     */
    private static volatile KGAudioSpeex m_instance = null;
    private KGSpeexEncoder m_KGSpeexEncoder;
    private KGSpeexDecoder m_KGSpeexDecoder;

    /**
     * Holds the samples of a partly filled frame between EncodeEx calls; its position counts the
     * samples already gathered.
     */
    private ShortBuffer rawFrameHolder;

    /**
     * The rebuilt encoder can have a different frame size, so the holder is replaced and any
     * pending samples are dropped.
     */
    public void ResetQuality() {
        m_KGSpeexEncoder.ResetQuality();
        rawFrameHolder = ShortBuffer.allocate(m_instance.GetEncodeFrameSize());
    }

    public KGAudioSpeex() {
        m_KGSpeexEncoder = new KGSpeexEncoder(KGAudioSetting.getSamplingRate(),
                KGAudioSetting.getSpeexCompression());
        m_KGSpeexDecoder = new KGSpeexDecoder(KGAudioSetting.getSamplingRate());
    }

    public static KGAudioSpeex getInstance() {
        if (m_instance == null) {
            // The lock is taken on KGAudioEngin.class, not on this class.
            synchronized (KGAudioEngin.class) {
                if (m_instance == null) {
                    KGAudioSpeex instance = new KGAudioSpeex();
                    // The holder is sized to exactly one encoder frame, so EncodeEx only ever
                    // passes whole frames to Encode. It is set before the instance is published.
                    instance.rawFrameHolder = ShortBuffer.allocate(instance.GetEncodeFrameSize());
                    m_instance = instance;
                }
            }
        }
        return m_instance;
    }

    /**
     * Gives the encoded byte length of one frame for compression 4, 6 or 8; for example, 6 gives
     * 28. Any other setting falls back to the encoder's frame size in samples.
     */
    public int GetDecodeFrameSize() {
        switch (KGAudioSetting.getSpeexCompression()) {
            case 4:
                return 20;
            case 6:
                return 28;
            case 8:
                return 38;
        }
        return GetEncodeFrameSize();
    }

    public void ResetBuffer() {
        m_KGSpeexEncoder.ResetBuffer();
    }

    public int GetEncodeFrameSize() {
        return m_KGSpeexEncoder.getFrameSize();
    }

    /**
     * Returns the sum of what Encode returned for each full frame. For example, with a frame size
     * of 160, a call with 400 samples encodes two frames and keeps 80. A following call with 100
     * samples completes a third frame and keeps 20.
     */
    public int EncodeEx(short[] buffer) {
        int frameLen = buffer.length;
        int framePos = 0;
        int iRes = 0;
        int outsize = 0;

        while (framePos < frameLen) {
            int cur = rawFrameHolder.remaining();
            if (frameLen - framePos < cur) {
                cur = frameLen - framePos;
            }

            rawFrameHolder.put(buffer, framePos, cur);
            framePos += cur;

            if (rawFrameHolder.remaining() == 0) {
                iRes = Encode(rawFrameHolder.array());
                outsize += iRes;
                // Only the position is reset; the limit stays at capacity, so remaining() is again
                // one whole frame.
                rawFrameHolder.position(0);
            }
        }

        return outsize;
    }

    /**
     * Returns null for empty input or when no chunk decodes. For example, 70 bytes with a chunk
     * size of 28 are decoded as chunks of 28, 28 and 14.
     */
    public short[] DecodeEx(byte[] buffer) {
        int frameLen = buffer.length;
        int framePos = 0;
        int count = 0;
        int frameSize = GetDecodeFrameSize();
        short[] outEncodeBuffer = null;
        while (framePos < frameLen) {
            byte[] inFrameBuffer;
            // A chunk that ends exactly at the end of the input takes this branch too, with the
            // same length.
            if (framePos + frameSize >= frameLen) {
                inFrameBuffer = new byte[frameLen - framePos];
                // count * frameSize equals framePos here, because every earlier chunk had the full
                // size.
                System.arraycopy(buffer, count * frameSize, inFrameBuffer, 0, frameLen - framePos);
            } else {
                inFrameBuffer = new byte[frameSize];
                System.arraycopy(buffer, count * frameSize, inFrameBuffer, 0, frameSize);
            }

            short[] frame = Decode(inFrameBuffer);
            if (frame != null) {
                if (outEncodeBuffer == null) {
                    outEncodeBuffer = frame;
                } else {
                    // The output is copied again for each decoded frame, so copying grows with the
                    // square of the frame count.
                    short[] EncodeBackBuffer = new short[outEncodeBuffer.length];
                    System.arraycopy(outEncodeBuffer, 0, EncodeBackBuffer, 0, EncodeBackBuffer.length);
                    outEncodeBuffer = new short[EncodeBackBuffer.length + frame.length];
                    System.arraycopy(EncodeBackBuffer, 0, outEncodeBuffer, 0, EncodeBackBuffer.length);
                    System.arraycopy(frame, 0, outEncodeBuffer, EncodeBackBuffer.length, frame.length);
                }
            }
            // A frame that fails to decode is skipped, so the position keeps pace with count.
            framePos += inFrameBuffer.length;
            count++;
        }

        return outEncodeBuffer;
    }

    public short[] Decode(byte[] encodedBuffer) {
        return m_KGSpeexDecoder.decode(encodedBuffer);
    }

    public int Encode(short[] audoiBuffer) {
        return m_KGSpeexEncoder.encode(audoiBuffer);
    }
}
