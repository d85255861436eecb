package com.obnefen.r10k.gui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;

public class R10kListAdapter<T> extends ArrayAdapter<T> {

	public R10kListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/** Add a collection of elements to the adapter. */
	@Override
	public void addAll(Collection<? extends T> values) {
		// A null collection is ignored instead of throwing. Elements go through add() one at a
		// time.
		if (values == null)
			return;

		for (T el : values)
			add(el);
	}

	/** Add the given elements to the adapter. */
	@Override
	public void addAll(T... values) {
		// A null array is ignored, the same as a null collection.
		if (values == null)
			return;

		for (T el : values)
			add(el);
	}
}
