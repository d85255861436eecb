/*
 * Callback pair that tells a listener when a worker starts and stops.
 */
package com.obnefen.r10k.ldm.geni

interface GeniWorkerListener{
    fun onWorkerStart()
    fun onWorkerStop()
}
