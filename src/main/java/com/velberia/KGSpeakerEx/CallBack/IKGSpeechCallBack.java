package com.velberia.KGSpeakerEx.CallBack;

/**
 * The cocos2d game's receiver of voice messages, each a JSON text such as
 * {"proto":"MODULE_RECORD_AUDIO_START","data":"1"}.
 */
public interface IKGSpeechCallBack {
	void SpeechCallback(String strMsg);
}
