package com.welrolix.nanoengine

import com.welrolix.sdkcore.utils.NRError

/**
 * The empty default body lets implementers skip onError, in which case errors are dropped.
 */
public interface ErrorListener {

    /**
     * called with an error that occurred
     */
    public fun onError (error: NRError) {

    }
}
