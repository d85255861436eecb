/*
 * Unchecked base for OutOfBundsValueException, UnknownDeviceException and
 * WaitingForMeasurementsException, with the usual message and cause constructors.
 */
package com.obnefen.r10k.exception;

public class R10KException extends RuntimeException {

    public R10KException() {
    }

    public R10KException(String detailMessage) {
        super(detailMessage);
    }

    public R10KException(Throwable throwable) {
        super(throwable);
    }

    public R10KException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
