/*
 * Keeps an ordered stack of GUI widgets in a list whose last element is the current one. Lookups
 * search every stacked widget and, recursively, their children, comparing by identity.
 * saveDynamicGuiState collects the non-null states from bottom to top so they can be stored as
 * Parcelables.
 */
package com.obnefen.r10k;

import android.os.Parcelable;

import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.GuiWidgetState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class R10kGuiWidgetStack {
	private List<GuiWidget> widgetStack = new ArrayList<>();

	public GuiWidget currentWidget() {
		int topIndex = widgetStack.size() - 1;
		if (topIndex < 0) {
			return null;
		}
		return widgetStack.get(topIndex);
	}

	/**
	 * Get the currently live stack of widgets. It should be noted that modifications to the collection will be reflected
	 * in the stack.
	 * 
	 * @return The list of GuiWidgets that comprise the current state.
	 */
	public List<GuiWidget> getAllWidget() {
		return widgetStack;
	}

	/**
	 * Depth-first walk that skips null entries and matches only the same instance, at any nesting
	 * depth.
	 */
	private boolean isInList(Collection<GuiWidget> listOfWidgets, GuiWidget newWidget) {
		for (GuiWidget gw : listOfWidgets) {
			if (gw == null) {
				continue;
			}
			if (gw == newWidget) {
				return true;
			}
			if (isInList(gw.getChildren(), newWidget)) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(GuiWidget newWidget) {
		return isInList(widgetStack, newWidget);
	}

	public ArrayList<Parcelable> saveDynamicGuiState() {
		ArrayList<Parcelable> elements = new ArrayList<Parcelable>();
		for (GuiWidget widget : widgetStack) {
			final GuiWidgetState guiWidgetState = widget.getGuiWidgetState();
			// Skip not relevant widgets
			if (guiWidgetState == null) {
				continue;
			}
			elements.add(guiWidgetState);
		}
		return elements;
	}

	public boolean isEmpty() {
		return widgetStack.isEmpty();
	}

	public boolean hasNonSkipParent() {
		// Starts one below the top, so the current widget is ignored; with three widgets it checks
		// indices 1 and 0.
		for (int i = widgetStack.size() - 2; i >= 0; i--) {
			if (widgetStack.get(i) != null) {
				if (!widgetStack.get(i).skipWidgetOnReturn()) {
					return true;
				}
			}
		}
		return false;
	}

	public void add(GuiWidget topWidget) {
		widgetStack.add(topWidget);
	}

	public GuiWidget removeCurrentWidget() {
		// Throws IndexOutOfBoundsException on an empty stack, so callers check isEmpty first.
		return widgetStack.remove(widgetStack.size() - 1);
	}

	public GuiWidget removeCurrentWidget1() {
		return widgetStack.remove(widgetStack.size() - 1);
	}

	public int size() {
		return widgetStack.size();
	}
}
