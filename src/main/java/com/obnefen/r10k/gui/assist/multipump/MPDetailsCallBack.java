/*
 * Callback reporting a command's outcome together with a slave pump count.
 */
package com.obnefen.r10k.gui.assist.multipump;

public interface MPDetailsCallBack {
    void OnCompletedStatus(String cmdSent, int requestType, Exception e, int slavePumps);

}
