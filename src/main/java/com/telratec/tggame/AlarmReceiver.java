/*
 * Counts each alarm broadcast in a static counter and calls Step on the shared NotifictionData
 * instance.
 */
package com.telratec.tggame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	static int count = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	count++;
    	NotifictionData.Instance.Step();
    }
}
