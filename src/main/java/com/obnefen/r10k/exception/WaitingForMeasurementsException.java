/*
 * Unchecked R10KException subtype that can be thrown with or without a message.
 */
package com.obnefen.r10k.exception;

public class WaitingForMeasurementsException extends R10KException {

    public WaitingForMeasurementsException(String detailMessage) {
        super(detailMessage);
    }

    public WaitingForMeasurementsException() {
    }
}
