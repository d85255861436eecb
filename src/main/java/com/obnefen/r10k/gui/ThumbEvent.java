/*
 * Marks a thumb being pressed or released.
 */
package com.obnefen.r10k.gui;

public enum ThumbEvent {
	    THUMB_PRESSED,
	    THUMB_RELEASED
	}
