/*
 * Unchecked R10KException subtype built only from a message string.
 */
package com.obnefen.r10k.exception;

public class OutOfBundsValueException extends R10KException {

    public OutOfBundsValueException(String detailMessage) {
        super(detailMessage);
    }
}
