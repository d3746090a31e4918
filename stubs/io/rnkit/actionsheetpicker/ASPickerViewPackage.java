// Stand-in for react-native-actionsheet-picker's package: the JS that uses it is not part of this project, so, like the
// MainReactPackage stand-in, it registers nothing.
package io.rnkit.actionsheetpicker;

import com.facebook.react.shell.MainReactPackage;

public class ASPickerViewPackage extends MainReactPackage {
}
