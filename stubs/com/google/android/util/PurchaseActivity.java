/*
 * Stand-in for Google Play's purchase screen (Google Play billing can't be had here). Nothing can
 * be paid here: it answers each purchase unpaid, as the real screen does when the user backs out
 * (RESULT_CANCELED, response 1: user cancelled).
 */
package com.google.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}
