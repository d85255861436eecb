package com.obnefen.r10k.gui.assist.multipump;

/**
 * Wink callback used by the Assisted multi pump widgets
 */
public interface WinkCallback {
    /**
     * Wink has been requested and send to the list entry position
     * @param position pump list entry position
     */
    void onWinkRequested(int position);
}
