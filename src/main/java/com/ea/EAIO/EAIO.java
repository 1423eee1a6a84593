package com.ea.EAIO;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;

public class EAIO {
    /**
     * Hands the asset manager and the internal data, app-specific external and shared external
     * storage paths to native code. The app-specific external path is empty while shared storage
     * is unavailable.
     */
    public static void Startup(Activity activity) {
        File dataDir = Environment.getDataDirectory();
        File externalDir = activity.getExternalFilesDir(null);
        File externalMediaDir = Environment.getExternalStorageDirectory();

        StartupNativeImpl(activity.getAssets(), dataDir.getAbsolutePath(),
                externalDir != null ? externalDir.getAbsolutePath() : "", externalMediaDir.getAbsolutePath());
    }

    public static native void Shutdown();

    // ** impl methods **
    private static native void StartupNativeImpl(AssetManager assets, String dataDir, String externalDir,
            String externalMediaDir);
}
