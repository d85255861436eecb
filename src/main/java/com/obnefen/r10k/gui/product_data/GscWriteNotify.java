/*
 * Callback reporting whether a write finished successfully.
 */
package com.obnefen.r10k.gui.product_data;

public interface GscWriteNotify {
	void onWriteComplete(boolean success);
}
