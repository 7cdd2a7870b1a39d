/*
 * Holds one message string; run logs it and hands it to UnityPlayer.UnitySendMessage with the
 * target object and method from KGUserData, on whatever thread calls run and without checking the
 * engine type.
 */
package com.velberia.KGSpeakerEx.CallBack;

import com.velberia.KGSpeakerEx.KGSpeechEngin;
import com.velberia.KGSpeakerEx.KGUserData;
import com.velberia.KGSpeakerEx.log.Logger;
import com.unity3d.player.UnityPlayer;

public class KGCallBackRunnable {

    private String m_strMsg;

    public KGCallBackRunnable(String msg) {
        m_strMsg = msg;
    }

    public void run() {
        Logger.logInfo(KGSpeechEngin.LOG_TAG, "send message to Unity3D,"
                + "messageObjName=" + KGUserData.getInstance().GetUnityObj()
                + "FunName=" + KGUserData.getInstance().GetUnityFunName()
                + "MSG=" + m_strMsg);
        // The target names are read when run is called, not when the object is built.
        UnityPlayer.UnitySendMessage(KGUserData.getInstance().GetUnityObj(),
                KGUserData.getInstance().GetUnityFunName(), m_strMsg);

    }

}
