package com.obnefen.r10k;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Holds the sections of the fly-in menu in the order they are added. R10kFlyInScrollView asks
 * each item for its own view, so the row resource is not used for drawing.
 */
public class R10kFlyInMenuAdapter extends ArrayAdapter<R10kAbstractFlyInMenuItem> {

	public R10kFlyInMenuAdapter(Context context, int resource) {
		super(context, resource);
	}
}
