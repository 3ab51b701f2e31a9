package com.tencent.mmkv;

import android.content.Context;
import java.io.File;

/**
 * Stand-in for Tencent MMKV: its AAR's native library can't load on the JVM. Only the member the
 * app calls: initialize() makes MMKV's root folder and returns its path, as the library does.
 */
public final class MMKV {
    private MMKV() {
    }

    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
