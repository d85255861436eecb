package com.obnefen.r10k.actionbar;

import android.view.MenuItem;

import com.obnefen.r10k.R10kActionBar;

/**
 * One entry of the action bar: its type, how it is shown (a MenuItem.SHOW_AS_ACTION_* flag), an
 * optional title replacing the default one, and the task run when it is chosen. Two items are
 * equal when type and task are the same.
 */
public class ActionItem {
	private final R10kActionBar.ActionType type;
	private final int showAsActionFlag;
	private final String textOverride;
	private Runnable action;

	/**
	 * Without a flag the item goes into the overflow menu.
	 */
	public ActionItem(R10kActionBar.ActionType type, Runnable action) {
		this(type, MenuItem.SHOW_AS_ACTION_NEVER, action);
	}

	public ActionItem(R10kActionBar.ActionType type, int showAsActionFlag, Runnable action) {
		this(type, showAsActionFlag, action, null);
	}

	public ActionItem(R10kActionBar.ActionType type, int showAsActionFlag, Runnable action, String textOverride) {
		this.type = type;
		this.showAsActionFlag = showAsActionFlag;
		this.action = action;
		this.textOverride = textOverride;
	}

	public R10kActionBar.ActionType getType() {
		return type;
	}

	public int getShowAsActionFlag() {
		return showAsActionFlag;
	}

	public String getTextOverride() {
		return textOverride;
	}

	/**
	 * Replaces the task run when the item is chosen.
	 */
	public void setAction(Runnable action) {
		this.action = action;
	}

	/**
	 * Runs the task; an item without a task does nothing.
	 */
	public void run() {
		if (action != null) {
			action.run();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ActionItem)) {
			return false;
		}
		ActionItem other = (ActionItem) o;
		return type == other.type && (action == null ? other.action == null : action.equals(other.action));
	}

	@Override
	public int hashCode() {
		return 31 * type.hashCode() + (action == null ? 0 : action.hashCode());
	}
}
