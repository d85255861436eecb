/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.obnefen.r10k.gui.firmware;

public class FirmwareException extends Exception {
    public FirmwareException(String errorMessage) {
        super(errorMessage);
    }
}
