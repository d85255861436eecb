/*
 * Subclasses the AndroidX FileProvider unchanged and publishes its authority string as a constant.
 */
package com.obnefen.v26changes;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
    public static final String FILE_AUTHORITIES = "com.soldarel.go.GenericFileProvider";
}
