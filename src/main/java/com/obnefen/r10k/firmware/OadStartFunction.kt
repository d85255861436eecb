/*
 * Start action matching OadListener's start parameter: it wraps the file in a file-scheme Uri and
 * starts the client with it.
 */
package com.obnefen.r10k.firmware

import android.net.Uri
import com.ti.ti_oad.TIOADEoadClient
import java.io.File

class OadStartFunction(private val file: File) : Function1<TIOADEoadClient, Unit> {
    override fun invoke(client: TIOADEoadClient) {
        val fileUri = Uri.fromFile(file)
        client.start(fileUri)
    }
}
