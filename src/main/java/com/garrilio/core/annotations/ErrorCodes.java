package com.garrilio.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The ErrorCodes is an annotation class that defines a set of common error codes
 * that will be used awhile communicating in the chat.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCodes {

    /**
     * Local failures use negative values so they never collide with the HTTP-style codes 503 and
     * 404.
     */
    int INPUT_OUTPUT_ERROR = -100;
    int UNKNOWN_EXCEPTION = -101;
    int JSON_PARSE_ERROR = -102;
    int TIMEOUT_ERROR = -103;
    int FORM_SUBMISSION_ERROR = -104;
    int SERVICE_UNAVAILABLE_ERROR = 503;
    int PERMISSION_ERROR = 404;
}
