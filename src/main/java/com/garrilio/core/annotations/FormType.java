package com.garrilio.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The FormType is an annotation class that defines a set of forms type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FormType {
    /**
     * Each value spells its constant name exactly; keep both in step when renaming.
     */
    String UnavailabilityForm = "UnavailabilityForm";
    String PreChatForm = "PreChatForm";
    String PostChatForm = "PostChatForm";
}
