/*
 * Stand-in for Google AdWords conversion reporting (a service that can't be had): prints each
 * conversion it is asked to report.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        String line = "report " + conversionId + " " + label + " " + value + " repeatable=" + repeatable;
        System.out.println("AdWords " + line);
        Log.i("AdWords", line);
    }
}
