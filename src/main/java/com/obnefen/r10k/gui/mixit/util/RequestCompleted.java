/*
 * Single-method callback signalling that a request finished, with no result or status.
 */
package com.obnefen.r10k.gui.mixit.util;

public interface RequestCompleted {
    void onCompleted();
}
