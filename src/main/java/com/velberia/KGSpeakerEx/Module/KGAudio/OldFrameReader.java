/*
 * Splits a byte array into fixed-size frames of GetDecodeFrameSize bytes, one per call; a shorter
 * tail is never returned.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OldFrameReader implements IKGFrameReader {
	
	ByteBuffer mBuffer;
	private int mFrameSize;
	
	private OldFrameReader(byte[] buffer) {
		mBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
		// The frame size is read once here, so later compression changes do not affect this
		// reader.
		mFrameSize = KGAudioSpeex.getInstance().GetDecodeFrameSize();
		Log.i("blahblah", "mBuffer:" + mBuffer.remaining() + "; mFrameSize=" + mFrameSize);
	}
	
	public static OldFrameReader wrap(byte[] buffer) {
		return new OldFrameReader(buffer);
	}
	
	@Override
	public byte[] nextFrame() {
		byte[] ret = null;
		// For example, 70 bytes with a frame size of 28 give two frames, then null with 14 bytes
		// left.
		if (mBuffer.remaining() >= mFrameSize) {
			ret = new byte[mFrameSize];
			mBuffer.get(ret);
		}
		return ret;
	}

}
