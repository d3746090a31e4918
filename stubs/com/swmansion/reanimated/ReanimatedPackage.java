// Stand-in for react-native-reanimated's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.swmansion.reanimated;

import com.facebook.react.shell.MainReactPackage;

public class ReanimatedPackage extends MainReactPackage {
}
