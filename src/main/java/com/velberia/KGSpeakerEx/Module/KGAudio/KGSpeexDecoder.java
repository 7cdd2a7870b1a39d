/*
 * Owns one native Speex decoder, identified by an int slot allocated for the sample rate in the
 * constructor and freed in finalize. The instance methods pass that slot to static natives.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public class KGSpeexDecoder {
    private final int slot;

    public KGSpeexDecoder(int rate) {
        slot = allocate(rate);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            deallocate(slot);
        } finally {
            super.finalize();
        }
    }

    public short[] decode(byte[] frame) {

        return decode(slot, frame);
    }

    /**
     * Static and given no slot, so it is not tied to any one decoder instance.
     */
    public static native byte[] GetDecoderData();

    private static native short[] decode(int slot, byte[] frame);

    public synchronized int getFrameSize() {
        return getFrameSize(slot);
    }

    private static native int getFrameSize(int slot);

    protected static native int allocate(int rate);

    protected static native void deallocate(int slot);
}
