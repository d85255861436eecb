/*
 * Two-outcome callback carrying an optional result string and exception.
 */
package com.obnefen.r10k.gsc.cloud

interface GscCallBack {
    fun onComplete(result: String?, exception: Exception?)
    fun onFailure(result: String?, exception: Exception?)
}
