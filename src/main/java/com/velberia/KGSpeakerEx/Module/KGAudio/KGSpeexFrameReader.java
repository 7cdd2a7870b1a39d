/*
 * Splits a byte array into Speex frames, each stored after its own 16-bit length, and hands back
 * one frame per call until the data runs out.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGSpeexFrameReader implements IKGFrameReader {
	
	ByteBuffer mBuffer;
	
	private KGSpeexFrameReader(byte[] buffer) {
		mBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public static KGSpeexFrameReader wrap(byte[] buffer) {
		return new KGSpeexFrameReader(buffer);
	}
	
	// Each frame is stored as a little-endian 16-bit length followed by its bytes
	@Override
	public byte[] nextFrame() {
		byte[] ret = null;
		if (mBuffer.remaining() >= 2) {
			// The mask reads the length as unsigned, 0 to 65535; for example, bytes 03 00 give 3.
			int len = mBuffer.getShort() & 0xFFFF;
			// A truncated frame returns null, but its two length bytes have already been consumed.
			if (mBuffer.remaining() >= len) {
				ret = new byte[len];
				mBuffer.get(ret);
			}
		}
		return ret;
	}

}
