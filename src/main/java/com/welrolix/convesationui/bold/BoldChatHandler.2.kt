package com.welrolix.convesationui.bold

import com.garrilio.core.FileUploadInfo
import kotlin.reflect.KMutableProperty

private fun FileUploadInfo.extra(extra: Any?) {
    try {
        val clazz = this.javaClass.kotlin
        val prop = clazz.members.firstOrNull { it.name == "extra" }
        (prop as? KMutableProperty<*>)?.setter?.call(this, extra)
    } catch (e: Exception) {
    }
}
