/*
 * Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud, a speech service that can't be had
 * here): the service login with its "appid=...,key=value" parameters. Nothing here needs one.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }

    public boolean destroy() {
        return true;
    }
}
