// Stand-in for react-native-fingerprint-android's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.rnfingerprint;

import com.facebook.react.shell.MainReactPackage;

public class FingerprintAuthPackage extends MainReactPackage {
}
