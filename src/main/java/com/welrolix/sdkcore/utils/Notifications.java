/*
 * Lists the string names of notifications about chat progress, such as queue position, chat
 * accepted and chat end, file upload stages, injected test notifications and removable element
 * updates.
 */
package com.welrolix.sdkcore.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Signature of Notification
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Notifications {
    String QueuePosition = "queue_position";
    String ChatAccepted = "on_chat_accepted";
    String ChatEnd = "on_chat_end";
    String UploadStart = "upload_start";
    String UploadProgress ="upload_progress";
    String UploadFailed = "upload_failed";
    String UploadEnd = "upload_end";
    String TestNotifications = "injectNotification";
    String RemovablesUpdate = "removables_update";
    String RemovablesUpdate_elementId = "removable_element_id";
}
