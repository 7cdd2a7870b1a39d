/*
 * Stand-in for the Crasheye crash reporter (a service that can't be had): it prints the app key
 * it is set up with.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {
    public static void initWithMonoNativeHandle(Context context, String appKey) {
        System.out.println("Crasheye init " + appKey);
        Log.i("Crasheye", "init " + appKey);
    }
}
