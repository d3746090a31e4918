/*
 * Hosts the React Native root component collectE with a gesture-handler root view, and passes
 * targetType 2 to it as a launch option. On resume it calls HXManage.resetLogin when the EMClient
 * is disconnected but has logged in before. A new intent with action goToChat opens ChatActivity
 * with the chat extras and, for chatType 1, posts updateCallHistory to the registered onReactEvent
 * listener. Permission results are forwarded to PermissionUtils, and the RxPermissions object made
 * in onCreate is handed to other code through getRxPermissions.
 */
package com.galdazo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdazo.HyphenateModule.ChatActivity;
import com.galdazo.HyphenateModule.HXManage;
import com.galdazo.HyphenateModule.onReactEvent;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.PermissionUtils;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    public static final int targetType = 2;
    public static final int RECORD_AUDIO_REQUEST_CODE = 101;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 102;
    public static final int NOTIFICATION_CODE = 103;

    /**
     * Null until setOnReactEventListener is called, and onNewIntent skips the event while it is
     * null.
     */
    private onReactEvent mEventListener;//消息事件通知

    /**
     * Created in onCreate, so getRxPermissions returns null before that.
     */
    private RxPermissions rxPermissions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        SplashScreen.show(this);  // 显示启动屏
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception thrown while checking or re-logging is caught and ignored, so onResume
        // always completes.
        try {
            final EMClient instance = EMClient.getInstance();
            // When isLoggedInBefore is false, or the client is already connected, nothing is done.
            if (instance != null && !instance.isConnected() && instance.isLoggedInBefore()) {
                // Both arguments are null here, and if getInstance returns null then resetLogin is
                // skipped.
                HXManage hxManage = HXManage.getInstance(null, null);
                if (hxManage != null) {
                    hxManage.resetLogin();
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MainActivity", "intent:" + intent.getAction());
        // Only intents with action goToChat are handled, and any other action or a missing action
        // is ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("goToChat")) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.setAction("goToChat");
            chatIntent.putExtra("chatTitle", intent.getStringExtra("chatTitle"));
            chatIntent.putExtra("userId", intent.getStringExtra("userId"));
            // chatType defaults to 1 when the extra is absent, and the same default later decides
            // whether the event is sent.
            chatIntent.putExtra("chatType", intent.getIntExtra("chatType", 1));
            chatIntent.putExtra("mobile", intent.getStringExtra("mobile"));
            chatIntent.putExtra("realUserId", intent.getStringExtra("realUserId"));
            // Request code 100 identifies this launch in any result delivered back to the
            // activity.
            startActivityForResult(chatIntent, 100);
            // The event is sent only for chatType 1, which includes an absent extra, and only when
            // a listener is set. For example, chatType 2 opens the chat but sends nothing.
            if (mEventListener != null && intent.getIntExtra("chatType", 1) == 1) {
                Log.i("callEvent", "sendEventToRN1");
                WritableMap temp = Arguments.createMap();
                temp.putString("userId", intent.getStringExtra("realUserId"));//当前聊天的id
                temp.putString("userName", intent.getStringExtra("chatTitle"));
                temp.putBoolean("isChat", true);
                mEventListener.sendEventToRN("updateCallHistory", temp);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result decides. If two permissions were asked and only the second
        // was denied, onAllow still runs. An empty result array, as after an interrupted request,
        // runs onCancel.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.onAllow();
        } else {
            PermissionUtils.onCancel();
        }

    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "collectE";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The anonymous subclass swaps in RNGestureHandlerEnabledRootView, which the
        // gesture-handler library needs as the root view so its gestures receive touches.
        return new MyReactDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    class MyReactDelegate extends ReactActivityDelegate {

        public MyReactDelegate(ReactActivity activity, @javax.annotation.Nullable String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Nullable
        @Override
        protected Bundle getLaunchOptions() {
            // These launch options become the root component's initial props, so JavaScript reads
            // targetType 2 at startup.
            Bundle bundle = new Bundle();
            bundle.putInt("targetType", targetType);
            return bundle;
        }
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    public void setOnReactEventListener(onReactEvent event){
        this.mEventListener=event;

    }

    public RxPermissions getRxPermissions(){

        return rxPermissions;

    }



}
