package com.obnefen.r10k.gui.io;

import android.view.View;

/**
 * ReconfigWrapper passes its listener on to ReconfigureWidget.
 */
public interface ReconfigListener {

    /**
     * This method get Reconfig button view reference
     */
    public void onSetReconfigListener(View view);
}
