package com.obnefen.r10k.actionbar;

import com.obnefen.r10k.R10kActionBar;

import java.util.List;

/**
 * An action bar entry that opens a submenu of further items. It runs nothing itself.
 */
public class ActionDropDown extends ActionItem {
	private final List<ActionItem> items;

	public ActionDropDown(R10kActionBar.ActionType type, List<ActionItem> items) {
		super(type, null);
		this.items = items;
	}

	public List<ActionItem> getItems() {
		return items;
	}
}
