/*
 * Static helpers: two concatenate arrays, and one reports whether the app holds the record-audio
 * permission, logging through Logger when it does not.
 */
package com.velberia.KGSpeakerEx.Util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velberia.KGSpeakerEx.log.Logger;

/**
 * @brief   KG音箱Speaker公用方法
 */
public class KGUtil {

    /**
     * Returns a new array of byte_l followed by byte_r, e.g. {1,2} and {3} give {1,2,3}; neither
     * input is changed, and a null argument throws NullPointerException.
     */
    public static byte[] byteMerger(byte[] byte_l, byte[] byte_r) {
        byte[] byte_t = new byte[byte_l.length + byte_r.length];

        System.arraycopy(byte_l, 0, byte_t, 0, byte_l.length);
        System.arraycopy(byte_r, 0, byte_t, byte_l.length, byte_r.length);

        return byte_t;
    }

    public static short[] shortMerger(short[] short_l, short[] short_r) {
        short[] short_t = new short[short_l.length + short_r.length];

        System.arraycopy(short_l, 0, short_t, 0, short_l.length);
        System.arraycopy(short_r, 0, short_t, short_l.length, short_r.length);

        return short_t;
    }


    /**
     * Returns true only when the check reports PERMISSION_GRANTED; any exception on the way,
     * including one from a null PackageManager, is logged and yields false.
     */
    public static boolean recordAudoiPermission(Context context) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();

            if (pm == null) {
                Logger.logError("KGUtil", "PackageManager in Properties is null!");
            }

            pm = context.getPackageManager();
            // The package name is read back through getPackageInfo, so a failed lookup throws
            // NameNotFoundException into the catch below and the result stays false.
            int permission = pm.checkPermission(
                    Manifest.permission.RECORD_AUDIO,
                    pm.getPackageInfo(context.getPackageName(), 0).packageName);

            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                Logger.logError("KGUtil", "PackageManager not recordAudio Permission!");
            }
            else
            {
                ret = true;
            }
        } catch (Exception e) {
            Logger.logError("KGUtil", e.getMessage());
        }

        return ret;
    }

}
