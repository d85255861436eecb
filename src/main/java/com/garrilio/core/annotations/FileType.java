package com.garrilio.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation represents the optional types of uploaded file.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FileType {
    /**
     * Unlike the sibling constant holders, this annotation is retained at runtime.
     */
    String Default = "DEFAULT";
    String Picture = "PICTURE";
    String Excel = "EXCEL";
    String Archive = "ARCHIVE";
}
