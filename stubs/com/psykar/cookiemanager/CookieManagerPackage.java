// Stand-in for react-native-cookies's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.psykar.cookiemanager;

import com.facebook.react.shell.MainReactPackage;

public class CookieManagerPackage extends MainReactPackage {
}
