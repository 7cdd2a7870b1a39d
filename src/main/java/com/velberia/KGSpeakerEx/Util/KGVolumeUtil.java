package com.velberia.KGSpeakerEx.Util;

/**
 * @brief 音量计算: the volume level (0 to 30) of 16-bit PCM, from its loudness in decibels, 3 dB a
 * step; silence is 0.
 */
public class KGVolumeUtil {

    /**
     * Level of the first nLen bytes, read as little-endian 16-bit samples.
     */
    public static int computeVolume(byte[] byBuffer, int nLen) {
        short[] samples = new short[Math.min(nLen, byBuffer.length) / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((byBuffer[2 * i] & 0xFF) | (byBuffer[2 * i + 1] << 8));
        }
        return computeVolume(samples, 0, samples.length);
    }

    /**
     * Level of nLen samples from nOffset; a range running past the end stops at the end.
     */
    public static int computeVolume(short[] samples, int nOffset, int nLen) {
        int end = Math.min(samples.length, nOffset + nLen);
        if (end <= nOffset) {
            return 0;
        }
        double sum = 0;
        for (int i = nOffset; i < end; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / (end - nOffset));
        if (rms < 1) {
            return 0;
        }
        return (int) Math.min(30, 20 * Math.log10(rms) / 3);
    }
}
