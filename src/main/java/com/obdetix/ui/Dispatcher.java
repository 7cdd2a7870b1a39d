package com.obdetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One screen of the popup: PopupActivity hands it the shown data, its header interface, pause
 * and activity results.
 */
public abstract class Dispatcher {

	public abstract void call(Activity activity, Bundle mBundle);

	public abstract void setWebInterface(PopupActivity.WebHeaderInterface webInterface, String tag);

	public void onPause() {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
