/*
 * Subclasses the AndroidX FileProvider without adding anything of its own.
 */
package com.priralin.apps.scan_latam_an.utils;

import androidx.core.content.FileProvider;

public class DisneyFileProvider extends FileProvider {
}
