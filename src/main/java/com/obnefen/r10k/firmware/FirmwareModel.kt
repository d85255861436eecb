/*
 * Holds shared, mutable state for one firmware update run: progress measured against a maximum,
 * stop and offline switches, messages for the user, the fetched recipe, an integer-keyed map of
 * EcuModel entries and the list of board files. Callers read and write the fields directly, and
 * nothing is synchronized.
 */
package com.obnefen.r10k.firmware

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.obnefen.r10k.firmware.response.GetRecipeResponse
import com.obnefen.r10k.firmware.response.Update
import com.obnefen.r10k.gui.GuiContext
import java.util.HashMap

class FirmwareModel {
    var updateScreenMsg: String? = null
    var progress: Int = 0
    val notificationId: Int = 200
    var notification: NotificationCompat.Builder? = null
    var notificationManager: NotificationManager? = null
    /**
     * Default upper bound for progress; callers may change it.
     */
    var maxValue: Int = 50000
    /**
     * A caller sets this flag to request that a running update stop.
     */
    var isStop: Boolean = false
    var isOffline: Boolean = false
    var isGetItOffline: Boolean = false
    var messageUser: String? = null
    var guiContext: GuiContext? = null
    var fileRequest: MutableList<Update>? = null
    var getRecipeResponse: GetRecipeResponse = GetRecipeResponse()
    var ecuMap: HashMap<Int, EcuModel> = HashMap()
    /**
     * Null until assigned; callers must check for both null and empty.
     */
    var downloadFiles: MutableList<EcuBoardDetail>? = null
    private var isProtocal3: Boolean = false
    fun setProtocal3(isProtocal3: Boolean) {
        this.isProtocal3 = isProtocal3
    }
    var teleCount: Int? = null
    var totalCount: Int? = null
    var tempNumber: Int? = null
}
