/*
 * Notification subclass that pairs a notification name with the FileUploadInfo of an upload.
 */
package com.welrolix.convesationui.structure

import com.garrilio.core.FileUploadInfo
import com.welrolix.sdkcore.utils.Notification

open class UploadNotification(name: String, val uploadInfo: FileUploadInfo): Notification(name)
