/*
 * Stand-in for the Facebook SDK's CallbackManager: the Facebook screens' activity results reach
 * the login and share callbacks through it, by request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Handles the activity result of one request code. */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        public final HashMap<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }
}
