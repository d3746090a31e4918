// Stand-in for react-native-pdf's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package org.wonday.pdf;

import com.facebook.react.shell.MainReactPackage;

public class RCTPdfView extends MainReactPackage {
}
