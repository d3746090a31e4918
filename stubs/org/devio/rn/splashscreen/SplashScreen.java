// Stand-in for react-native-splash-screen's SplashScreen: shows a full-window dialog with the app's
// icon over the activity until JS hides it.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(final Activity activity) {
        activity.runOnUiThread(() -> {
            mSplashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(activity.getApplicationInfo().icon);
            mSplashDialog.setContentView(icon);
            mSplashDialog.setCancelable(false);
            mSplashDialog.show();
        });
    }

    public static void hide(Activity activity) {
        activity.runOnUiThread(() -> {
            if (mSplashDialog != null) {
                mSplashDialog.dismiss();
            }
        });
    }
}
