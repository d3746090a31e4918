// Stand-in for react-native-fetch-blob's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.RNFetchBlob;

import com.facebook.react.shell.MainReactPackage;

public class RNFetchBlobPackage extends MainReactPackage {
}
