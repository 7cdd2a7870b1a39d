/*
 * Forwards a message string to Unity. KGUnitySendMessage drops it unless the engine type is 1 and
 * the string is non-null; otherwise it wraps the string in an instance whose NotifyUI posts the
 * send to the current activity's UI thread.
 */
package com.velberia.KGSpeakerEx.CallBack;

import com.velberia.KGSpeakerEx.KGSpeechEngin;
import com.velberia.KGSpeakerEx.KGUserData;
import com.velberia.KGSpeakerEx.log.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Description：U3D的回调
 */
public class KGCallBackToUnity3D {

    private String m_strMsg = null;

    private KGCallBackToUnity3D(String msg) {
        this.m_strMsg = msg;
    }

    /**
     * send the message to Unity on the UI thread
     */
    private void NotifyUI() {
        // The target object and method names are read inside the posted task, so it uses the
        // KGUserData values at the time the task runs, not when it was posted.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(KGSpeechEngin.LOG_TAG, "send message to Unity3D,"
                        + "messageObjName=" + KGUserData.getInstance().GetUnityObj()
                        + "FunName=" + KGUserData.getInstance().GetUnityFunName()
                        + "MSG=" + m_strMsg);
                UnityPlayer.UnitySendMessage(KGUserData
                                .getInstance().GetUnityObj(), KGUserData
                                .getInstance().GetUnityFunName(),
                        m_strMsg);
            }
        });
    }

    public static void KGUnitySendMessage(String strMsg) {
        // 1 = Unity3D
        if (KGUserData.getInstance().GetGameEnginTypes() != 1)
            return;
        if (strMsg == null)
            return;
        // Each message gets its own instance, so messages posted in a row each keep their own
        // text.
        new KGCallBackToUnity3D(strMsg).NotifyUI();
    }
}
