/*
 * Callback that receives the item, of type T, behind a tapped list row.
 */
package com.obnefen.caps.gui;

public interface OnListItemClicked<T> {

	public void onItemClicked(T item);
}
