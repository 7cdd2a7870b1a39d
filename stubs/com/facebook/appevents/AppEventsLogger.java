/*
 * Stand-in for the Facebook SDK's AppEventsLogger: prints the app's activation and deactivation.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        System.out.println("Facebook app events: activate " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        System.out.println("Facebook app events: deactivate " + context.getClass().getSimpleName());
    }
}
