/*
 * An upload notification named "upload_progress" that adds a progress value to the upload info.
 */
package com.welrolix.convesationui.structure

import com.garrilio.core.FileUploadInfo

class ProgressNotification(uploadInfo: FileUploadInfo, val progress: Int): UploadNotification("upload_progress", uploadInfo){
}
