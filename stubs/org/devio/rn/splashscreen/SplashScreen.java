// Stand-in for react-native-splash-screen's SplashScreen: shows a full-window dialog with the app's
// icon over the activity (JS, which would hide it, is not part of this project).
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

public class SplashScreen {
    public static void show(final Activity activity) {
        activity.runOnUiThread(() -> {
            Dialog splash = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(activity.getApplicationInfo().icon);
            splash.setContentView(icon);
            splash.setCancelable(false);
            splash.show();
        });
    }
}
