package com.garrilio.core

import com.welrolix.sdkcore.utils.Event

/**
 * Defines an upload event whose [desc] describes the upload action, allowing to send an upload progress,
 * [UploadProgress]or results[UploadResults].
 *
 * @property data data necessary for this action.
 * @property progress the progress value, relevant for [UploadProgress] events.
 */
class UploadEvent private constructor(val desc: String, data: Any? = null): Event(EventType, data){

    /**
     * Stays 0 unless the event is built through the progress constructor.
     */
    var progress = 0

    constructor(progress: Int, fileUploadInfo: FileUploadInfo): this(UploadProgress, fileUploadInfo){
        this.progress = progress
    }

    constructor(results: UploadResult): this(UploadResults, results)

    val results: UploadResult?
        get() = data as? UploadResult

    /**
     * A results event holds the info inside its UploadResult. A progress event holds it directly
     * as data, so both paths are tried.
     */
    val fileUploadInfo: FileUploadInfo?
        get() = results?.data ?: data as? FileUploadInfo

    companion object {
        private const val EventType: String = "upload"

        const val UploadProgress = "progress"
        const val UploadResults = "results"
    }
}
