package com.telratec.tggame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
