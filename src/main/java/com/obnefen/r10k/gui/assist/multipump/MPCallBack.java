/*
 * Callback receiving a sent command, its request type and any exception.
 */
package com.obnefen.r10k.gui.assist.multipump;

public interface MPCallBack {
    void onCompleted(String cmdSent, int requestType, Exception e);

}
