/*
 * Media maps one entry of the media array: an id, a file type and two paths.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Media {
    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set

    @Expose
    @SerializedName("filetype")
    var fileType: String? = null
        private set

    @Expose
    @SerializedName("local_path")
    var localPath: String? = null
        private set

    /**
     * Because globalPath is declared Any?, Gson keeps whatever JSON type appears. A string stays a
     * String, null stays null, and a number becomes a Double.
     */
    @Expose
    @SerializedName("global_path")
    var globalPath: Any? = null
        private set
}
