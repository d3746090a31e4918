/*
 * Subclasses FileProvider without adding or overriding anything.
 */
package com.galdazo;

import androidx.core.content.FileProvider;

public class DownloadApkProvider extends FileProvider {
}
