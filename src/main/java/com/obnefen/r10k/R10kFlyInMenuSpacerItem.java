/*
 * Renders a title-only row from the fly-in title layout; the icon resource and click action given
 * to the constructor are not used by this view.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldarel.go.R;

public class R10kFlyInMenuSpacerItem extends R10kAbstractFlyInMenuItem {
	public R10kFlyInMenuSpacerItem(int titleresource, int iconResource, Runnable onClick) {
		super(titleresource, iconResource, onClick);
	}

	public View getView(Context ctx) {
		View rootView = LayoutInflater.from(ctx).inflate(R.layout.fly_in_menu_title, null);
		TextView titleView = (TextView) rootView.findViewById(R.id.fly_in_menu_title_text);
		titleView.setText(getTitleResource());
		return rootView;
	}
}
