/*
 * Passes a message string to the callback registered in KGUserData, but only when the stored
 * engine type is 2; otherwise, or when no callback is set, the message is dropped.
 */
package com.velberia.KGSpeakerEx.CallBack;

import com.velberia.KGSpeakerEx.KGUserData;

/**
 * Description：回调给cocos
 */
public class KGCallBackToCocos2d {
    public static void KGAndroidSendMessage(String strMsg) {
        // 2 = Cocos2d
        if (KGUserData.getInstance().GetGameEnginTypes() == 2) {
            IKGSpeechCallBack iCallBack = KGUserData.getInstance().GetKGSpeechCallBack();
            if (iCallBack != null) {
                iCallBack.SpeechCallback(strMsg);
            }
        }
    }
}
