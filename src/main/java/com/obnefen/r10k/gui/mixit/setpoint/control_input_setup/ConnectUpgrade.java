/*
 * Shows a screen that inflates the connect_upgrade layout into the given root and fills its
 * message view with the success-content string through the inherited setHTML helper. The title
 * comes from the connect-upgrade string resource, and the widget reports itself as a remote-app
 * widget whose name is dynamic.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;

public class ConnectUpgrade extends GuiWidget {

	public ConnectUpgrade(GuiContext gc, String name, int id, NextDisability nextDisability) {
		super(gc, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);
		// Inflation comes after the superclass call, so the root has already been handed to the
		// base widget.
		ViewGroup vg = this.inflateViewGroup(R.layout.connect_upgrade, root);

		TextView textMsg = (TextView) vg.findViewById(R.id.textMsg);
		setHTML(textMsg, vg.getResources().getString(R.string.connectupgrade_success_content));
	}

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.mixit_connect_upgrade);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public boolean isDynamicName() {
		return true;
	}
}
