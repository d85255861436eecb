/*
 * Pairs a target view with a title id and a text id, stored as given.
 */
package com.obnefen.caps.gui;

import android.view.View;

public class HelpTag {

	protected View target;

	protected int titleId;

	protected int textId;

	public HelpTag(View target, int title, int text) {
		this.target = target;
		titleId = title;
		textId = text;
	}

}
