// Stand-in for react-native-doc-viewer's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.reactlibrary;

import com.facebook.react.shell.MainReactPackage;

public class RNReactNativeDocViewerPackage extends MainReactPackage {
}
