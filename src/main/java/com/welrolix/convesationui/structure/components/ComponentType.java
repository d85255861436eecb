package com.welrolix.convesationui.structure.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only marker for String component keys; note the values differ from some names, e.g.
 * QueueStatusCmp is "queueBarCmp".
 */
@Retention(RetentionPolicy.SOURCE)
public @interface  ComponentType{

    /**
     * Chat Bar component.
     */
    String ChatBarCmp = "chatBarCmp";
    /**
     * Chat Input component.
     */
    String ChatInputCmp = "chatInputCmp";
    /**
     * Live Typing component.
     */
    String LiveTypingCmp = "liveTypingCmp";
    /**
     * Queue Status component.
     */
    String QueueStatusCmp = "queueBarCmp";
    /**
     * Uploads Strip component.
     */
    String UploadsStripCmp = "uploadsCmp";

}
