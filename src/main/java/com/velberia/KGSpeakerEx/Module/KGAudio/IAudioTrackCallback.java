package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * Playback events from KGAudioTrack.
 */
public interface IAudioTrackCallback {
	void OnStartPlaying();
	void OnEndPlaying();
}
