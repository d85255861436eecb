package com.obnefen.r10k.gui.io;

/**
 * Interface is used for Passing Resource Id to Widget Header
 *
 */
public interface IWidgetImageResource {

    /**
     * This method will get resource id
     * pass drawable resource id of widget header
     */
    public void onWidgetImageResource(int resourceId);
}
