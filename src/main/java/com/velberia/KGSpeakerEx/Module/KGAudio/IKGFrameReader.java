package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * Hands out encoded Speex frames one at a time; null when no whole frame is left.
 */
public interface IKGFrameReader {
	byte[] nextFrame();
}
