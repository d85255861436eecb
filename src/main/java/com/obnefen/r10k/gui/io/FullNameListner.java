/*
 * Callback interface with one method that receives a View named fullName.
 */
package com.obnefen.r10k.gui.io;

import android.view.View;

public interface FullNameListner {
	public void fullNameListener(View fullName);
}
