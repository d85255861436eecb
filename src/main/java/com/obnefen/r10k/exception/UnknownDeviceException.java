/*
 * Unchecked R10KException subtype built only from a message string.
 */
package com.obnefen.r10k.exception;

public class UnknownDeviceException extends R10KException {
    public UnknownDeviceException(String detailMessage) {
        super(detailMessage);
    }
}
