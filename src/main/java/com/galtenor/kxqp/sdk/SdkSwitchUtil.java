package com.galtenor.kxqp.sdk;

import android.content.Context;

/**
 * Boolean switches from the app's settings: bool resources looked up by the switch's name.
 */
public final class SdkSwitchUtil {
    private SdkSwitchUtil() {
    }

    /** The switch's value, or def when the app sets none. */
    public static boolean getBoolean(final Context context, final String name, final boolean def) {
        final int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id == 0 ? def : context.getResources().getBoolean(id);
    }
}
