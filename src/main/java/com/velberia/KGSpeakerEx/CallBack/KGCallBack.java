/*
 * Wraps a protocol name, with an optional data string, in a JSON object and gives its text to both
 * the Unity and the Cocos2d senders. Each sender checks the engine type stored in KGUserData, so
 * only the registered engine gets the message.
 */
package com.velberia.KGSpeakerEx.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：回调里的工具类
 */
public class KGCallBack {

    //自定义回调
    public static void KGSendMessage(String strProto) {
        // If building the JSON throws, the exception is swallowed and neither engine gets
        // anything.
        try {
            JSONObject msgJson = new JSONObject();
            msgJson.put("proto", strProto);
            KGCallBackToUnity3D.KGUnitySendMessage(msgJson.toString());       //U3D
            KGCallBackToCocos2d.KGAndroidSendMessage(msgJson.toString());   //Cocos2dx
        } catch (JSONException e) {
        }
    }

    //自定义回调
    public static void KGSendMessage(String strProto, String strMsg) {
        // For ("MODULE_ON_RECORD_CHANGED_VOLUME", "3"), the text sent has proto set to that name
        // and data set to "3".
        try {
            JSONObject msgJson = new JSONObject();
            msgJson.put("proto", strProto);
            msgJson.put("data", strMsg);
            KGCallBackToUnity3D.KGUnitySendMessage(msgJson.toString());       //U3D
            KGCallBackToCocos2d.KGAndroidSendMessage(msgJson.toString());    //Cocos2d
        } catch (JSONException e) {
        }
    }

    //自定义回调
    public static void KGSendMessage(JSONObject data) {
        // The caller's object is sent as it is, so any fields besides proto and data reach the
        // engine too.
        KGCallBackToUnity3D.KGUnitySendMessage(data.toString());       //U3D
        KGCallBackToCocos2d.KGAndroidSendMessage(data.toString());     //Cocos2d
    }
}
