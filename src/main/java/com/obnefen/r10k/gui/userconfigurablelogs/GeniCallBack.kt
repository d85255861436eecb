package com.obnefen.r10k.gui.userconfigurablelogs

/**
 * Reports the end of a request once. A value of false means the request failed.
 */
interface GeniCallBack {
    /**
     * Called when the request has finished
     * @param success whether the request succeeded
     */
    fun onCompleted(success: Boolean)
}
