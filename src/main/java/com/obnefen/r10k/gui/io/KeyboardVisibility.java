package com.obnefen.r10k.gui.io;

/**
 * This Interface class perform keyboard action.
 */
public interface KeyboardVisibility {
	/**
	 * when keyboard invisible show Main control screens 
	 */
	public void setKeyboardVisible(boolean isKeyboardVisible);
}
