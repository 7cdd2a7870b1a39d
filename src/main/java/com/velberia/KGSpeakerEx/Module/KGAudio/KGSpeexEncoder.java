/*
 * Owns one native Speex encoder slot, allocated from a rate and a quality and freed in finalize.
 * Frame size and encoding are synchronized and pass the slot to static natives.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public class KGSpeexEncoder {
    private int slot;
    final int rate;

    public KGSpeexEncoder(int rate, int quality) {
        slot = allocate(rate, quality);
        this.rate = rate;
    }

    /**
     * Frees the current slot and allocates a new one at the original rate with the current
     * compression setting.
     */
    public void ResetQuality() {
        deallocate(slot);
        slot = allocate(rate, KGAudioSetting.getSpeexCompression());
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            deallocate(slot);
        } finally {
            super.finalize();
        }
    }

    public synchronized int getFrameSize() {
        return getFrameSize(slot);
    }

    public synchronized int encode(short[] samples) {
        return encode(slot, samples);
    }

    /**
     * reset() takes no slot, so it is not tied to this encoder's slot.
     */
    public synchronized void ResetBuffer() {
        reset();
    }

    protected static native int allocate(int rate, int quality);

    protected static native void deallocate(int slot);

    private static native int encode(int slot, short[] samples);

    private static native int getFrameSize(int slot);

    protected static native void reset();
}
