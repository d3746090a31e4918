// Stand-in for SoLoader: it loads React Native's Android-only native libraries, which do not run
// here (the served SoLoader throws under Robolectric, where nativeLibraryDir is null).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
