package com.obnefen.r10k.firmware;

/**
 * Interface to return the completion status.
 */
public interface UpdateFirmware {

    /**
     * Delivers the completion status as a message together with an exception.
     */
    void OnCompleted(String message, Exception e);

}
