package com.velberia.KGSpeakerEx.Module.XF;

/**
 * Results KGXF hands to its owner: the recognized text of a session, and an audio-to-text file.
 */
public interface IKGXFSdkCallback {
    void OnGetText(String strText);

    void OnRecvFileA2T(String strFile);
}
