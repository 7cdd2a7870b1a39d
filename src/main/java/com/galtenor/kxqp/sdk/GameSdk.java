package com.galtenor.kxqp.sdk;

import android.content.Context;

import com.velberia.Util.AntiEmulator;

/**
 * Device facts the SDK parts share.
 */
public final class GameSdk {
    private GameSdk() {
    }

    public static boolean isRunningOnVm(final Context context) {
        return AntiEmulator.IsVirtualOS(context);
    }
}
