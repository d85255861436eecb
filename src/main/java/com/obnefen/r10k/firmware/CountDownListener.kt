/*
 * Gets each countdown tick as seconds text, then one finish signal.
 */
package com.obnefen.r10k.firmware

interface CountDownListener {
    fun updateValue(mValue: String?)
    fun onFinish()
}
