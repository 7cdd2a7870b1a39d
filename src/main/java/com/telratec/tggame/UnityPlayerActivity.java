/*
 * Empty subclass: all behavior comes from UnityPlayerNativeActivity.
 */
package com.telratec.tggame;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
