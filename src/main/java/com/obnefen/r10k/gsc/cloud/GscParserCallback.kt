/*
 * Single-method callback that receives a GscParserStatus result.
 */
package com.obnefen.r10k.gsc.cloud

import com.obnefen.r10k.gsc.parser.GscParserStatus

interface GscParserCallback {
    fun onComplete(result: GscParserStatus)
}
