// Stand-in for react-native-splash-screen's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package org.devio.rn.splashscreen;

import com.facebook.react.shell.MainReactPackage;

public class SplashScreenReactPackage extends MainReactPackage {
}
