package com.galtenor.kxqp.sdk;

import android.util.Log;

import java.io.File;

/**
 * File counts and the download statistics the SDK reports.
 */
public final class GameUtilBuild {
    private static final GameUtilBuild instance = new GameUtilBuild();

    private GameUtilBuild() {
    }

    public static GameUtilBuild getIntance() {
        return instance;
    }

    /** Counts the files under dir, in all its subfolders. */
    public static int getFilesCount(final File dir) {
        int count = 0;
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                count += f.isDirectory() ? getFilesCount(f) : 1;
            }
        }
        return count;
    }

    /** Reports one background download event: 1 started, 2 finished. */
    public void bwbxDownloadStatistics(final int type) {
        Log.i("GameUtilBuild", "bwbx download statistics " + type);
    }
}
