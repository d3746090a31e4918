/*
 * Sets up the application process: it stores a static instance, replaces the VM policy,
 * initializes SoLoader and holds the React Native host with its list of native packages. A
 * lifecycle callback records each MainActivity as it is created, so the permission and chat
 * packages can be given that activity when the package list is built. initHuanXin starts the chat
 * UI library on demand, using the stored application instance as its context.
 */
package com.galdazo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.TMreactlibrary.SignatureDrawingPackage;
import com.galdazo.HyphenateModule.HXManagePackage;
import com.galdazo.permission.PermissionManagePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.quavebex.datepicker.DatePickerViewPackage;
import com.psykar.cookiemanager.CookieManagerPackage;
import com.reactlibrary.RNReactNativeDocViewerPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.rnfingerprint.FingerprintAuthPackage;
import com.rnfs.RNFSPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;

import io.rnkit.actionsheetpicker.ASPickerViewPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.wonday.pdf.RCTPdfView;

public class MainApplication extends MultiDexApplication implements ReactApplication {

      /**
       * Set in onCreate, so getInstance returns null before that.
       */
      private static MainApplication mInstance;

      /**
       * Written by the lifecycle callback each time a MainActivity is created, and the latest one
       * replaces any earlier one.
       */
      private MainActivity mMainActivity;

      private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
                  // Developer support follows BuildConfig.DEBUG, which is false in this build, so
                  // the bundled JavaScript is loaded rather than fetched from a packager.
                  return BuildConfig.DEBUG;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                  // The list is built each time getPackages runs, and mMainActivity is read at
                  // that moment. The two packages at the end receive null if no MainActivity has
                  // been created yet.
                  return Arrays.<ReactPackage>asList(
                          new MainReactPackage(),
                          new RCTPdfView(),
                          new FingerprintAuthPackage(),
                          new RNGestureHandlerPackage(),
                          new ReanimatedPackage(),
                          new PickerPackage(),
                          new RNFetchBlobPackage(),
                          new SignatureDrawingPackage(),
                          new RNFSPackage(),
                          new ImagePickerPackage(),
                          new ASPickerViewPackage(),
                          new DatePickerViewPackage(),
                          new RNReactNativeDocViewerPackage(),
                          new SplashScreenReactPackage(),
                          new RNDeviceInfo(),
                          new CookieManagerPackage(),
                          new TM_ReactPackage(),
//                        新加的权限原生模块示例
                          new PermissionManagePackage(mMainActivity),
//                        新加的自定义 环信模块
                          new HXManagePackage(mMainActivity)
                  );
            }

            @Override
            protected String getJSMainModuleName() {
                  // Names the JavaScript entry module, index, which the packager serves when
                  // developer support is on.
                  return "index";
            }
      };

      @Override
      public ReactNativeHost getReactNativeHost() {
              return mReactNativeHost;
      }

      @Override
      public void onCreate() {
            super.onCreate();
            mInstance = this;
            // Replaces the process VM policy with one whose only detection is file URI exposure,
            // and it sets no penalty of its own.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
            // SoLoader must be set up before any React Native native library is loaded.
            SoLoader.init(this, /* native exopackage */ false);
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                  @Override
                  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Only MainActivity instances are stored, and the other callbacks below do
                        // nothing.
                        if(activity instanceof MainActivity){
                              MainApplication.this.mMainActivity =(MainActivity)activity;
                        }
                  }

                  @Override
                  public void onActivityStarted(Activity activity) {

                  }

                  @Override
                  public void onActivityResumed(Activity activity) {

                  }

                  @Override
                  public void onActivityPaused(Activity activity) {

                  }

                  @Override
                  public void onActivityStopped(Activity activity) {

                  }

                  @Override
                  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                  }

                  @Override
                  public void onActivityDestroyed(Activity activity) {

                  }
            });

      }

      public static MainApplication getInstance() {
            return mInstance;
      }

      /**
       * Must run after onCreate, since getInstance supplies the application context passed to
       * EaseUI.
       */
      public static void initHuanXin() {


            EMOptions options = new EMOptions();
            // Auto-login is off, so the chat client does not sign in by itself when initialized.
            options.setAutoLogin(false);

            EaseUI.getInstance().init(getInstance(), options);
            Log.i("privacy", "初始化环信");

      }
}
