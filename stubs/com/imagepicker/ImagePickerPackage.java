// Stand-in for react-native-image-picker's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
