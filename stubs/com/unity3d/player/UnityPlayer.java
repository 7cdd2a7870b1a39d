/*
 * Stand-in for the Unity engine's UnityPlayer (a host that can't be had here). It holds the
 * current activity and prints and keeps each message sent to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every message sent to Unity, as "object.method(message)", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    public void pause() {
        System.out.println("UnityPlayer pause");
    }

    public void resume() {
        System.out.println("UnityPlayer resume");
    }

    public void quit() {
        System.out.println("UnityPlayer quit");
    }
}
