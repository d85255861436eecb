package com.obnefen.r10k.gui.assist;

/**
 * Contract for a step that handles the next button's clicks and decides whether it is visible.
 */
public interface AssistNextButton {
	/**
	 * Called when the next button is clicked.
	 */
	public abstract boolean onNextButtonClicked();

	/**
	 * @return whether the next button is visible.
	 */
	public abstract boolean isNextButtonVisible();


}
