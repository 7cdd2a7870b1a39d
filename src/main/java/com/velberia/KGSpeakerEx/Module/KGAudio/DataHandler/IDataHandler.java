package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;

/**
 * Takes the recorded PCM of one recording: Init before the first chunk, PushData for each chunk of
 * nLen valid bytes, UnInit when the recording ends.
 */
public interface IDataHandler {
    boolean Init(int nModel, IAudioRecordCallback audioRecordCallback, String fileFullName);

    void UnInit();

    void PushData(byte[] byBuffer, int nLen);
}
