package com.obnefen.r10k.gui.io;

/**
 * This Interface class perform NextDisability action.
 */
public interface NextDisability {
	/**
	 * after Widget gain focus this property based disable next button
	 */
	public void setNextDisability(boolean isNextDisable);
}
