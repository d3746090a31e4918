// Stand-in for react-native-device-info's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.learnium.RNDeviceInfo;

import com.facebook.react.shell.MainReactPackage;

public class RNDeviceInfo extends MainReactPackage {
}
