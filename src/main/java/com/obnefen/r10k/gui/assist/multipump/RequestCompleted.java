/*
 * Callback with no arguments, signalling that a request has finished.
 */
package com.obnefen.r10k.gui.assist.multipump;

public interface RequestCompleted {
    void onCompleted();
}
