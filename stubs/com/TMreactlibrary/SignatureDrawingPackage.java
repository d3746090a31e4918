// Stand-in for the signature drawing library's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.TMreactlibrary;

import com.facebook.react.shell.MainReactPackage;

public class SignatureDrawingPackage extends MainReactPackage {
}
