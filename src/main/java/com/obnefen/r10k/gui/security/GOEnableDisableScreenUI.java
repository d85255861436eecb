/*
 * Security step that lets the user turn GO security on or off with one radio row per
 * CIOClass.EnabledDisabled value. On display it preselects a row from the current measurement at
 * the delegate's URI. Each selection writes values into the shared SecurityGuiContextDelegate URI
 * map and sets SecurityWidget.isGOEnabled. It then tells the host through EnabledDisabled whether
 * to offer Next or Done, and enables those buttons through NextDisability.
 */
package com.obnefen.r10k.gui.security;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GOEnableDisableScreenUI extends GuiWidget {

	private NextDisability iNextDisable;

	private EnabledDisabled iEnabledDisabled;

	/**
	 * Radio buttons keyed by row index, from 0 upward in the order the rows are inflated.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

	private SecurityGuiContextDelegate gcd;

	public GOEnableDisableScreenUI(GuiContext gc, String title,
			int title_resource_id, NextDisability iNextDisable,
			EnabledDisabled iEnabledDisabled) {
		super(gc, title, title_resource_id);
		this.iNextDisable = iNextDisable;
		this.iEnabledDisabled = iEnabledDisabled;
		// Takes the first SecurityGuiContextDelegate in the context's list, so the host must have
		// pushed it before this step is built; otherwise gcd stays null.
		List<GuiContextDelegate> list = gc.getListDelegate();
		for (GuiContextDelegate guiContextDelegate : list) {
			if (guiContextDelegate instanceof SecurityGuiContextDelegate) {
				this.gcd = (SecurityGuiContextDelegate) guiContextDelegate;

				break;
			}
		}

	}

	@Override
	public void showAsRootWidget(ViewGroup root_layout) {
		super.showAsRootWidget(root_layout);
		Context context = root_layout.getContext();

		ViewGroup rootPane = super.makeScrollView(root_layout);

		// Next and Done stay disabled until a row is selected, either by the preselection below or
		// by the user.
		iNextDisable.setNextDisability(false);

		SecurityWidget.Screen = SecurityWidget.SubScreen.GO;

		for (int i = 0; i < CIOClass.EnabledDisabled.values().length; i++) {
			inflateIOCategory(rootPane, context, CIOClass.EnabledDisabled.values()[i]
					.name().toString(), i);
		}

		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(
				gcd.getLdmUri()
		);
		if (m != null) {
			// Row 0 is treated as Enabled and row 1 as Disabled. The scaled value is truncated, so
			// 1.0 selects Enabled and 0.4 becomes 0 and selects Disabled. With no measurement
			// nothing is preselected.
			if ((int) m.getScaledValue() != 0) {
				selectOption(0, checkViews.get(0),
						CIOClass.EnabledDisabled.Enabled.name());
			} else {
				selectOption(1, checkViews.get(1),
						CIOClass.EnabledDisabled.Disabled.name());
			}
		}

	}

	private void inflateIOCategory(ViewGroup root_layout, Context context, final String display_name, final int i) {
		ViewGroup set_element = inflateViewGroup(R.layout.cio_widget,
				root_layout);
		TextView label = (TextView) set_element
				.findViewById(R.id.measure_title);

		RadioButton rb = (RadioButton) set_element
				.findViewById(R.id.measure_radio);

		label.setText(mapStringKeyToString(context, "ov." + display_name));

		checkViews.put(i, rb);

		// Taps on the whole row and on the radio button itself both go through selectOption.
		set_element.setOnClickListener(v -> selectOption(i, rb, display_name));

		rb.setOnClickListener(v -> selectOption(i, rb, display_name));

	}

	private void selectOption(int i, RadioButton rb, String display_name) {
		// Disabled writes 0 for the delegate's URI and the PIN URI, and the host shows Done.
		// Enabled writes 1 for the delegate's URI only, and the host shows Next.
		if (display_name.equals(CIOClass.EnabledDisabled.Disabled.name())) {
			iEnabledDisabled.setEnabledDisabled(false);

			gcd.getUriKeyValue().put(gcd.getLdmUri().getUri(), 0);

			gcd.getUriKeyValue().put(LdmUris.LCLCD_GO_SECURITY_PINCODE.getUri(), 0);

			SecurityWidget.isGOEnabled = false;

		} else {
			gcd.getUriKeyValue().put(gcd.getLdmUri().getUri(), 1);
			iEnabledDisabled.setEnabledDisabled(true);
			SecurityWidget.isGOEnabled = true;
		}
		// Unchecking every row before checking the chosen one keeps exactly one row checked.
		for (int j = 0; j < checkViews.size(); j++) {

			RadioButton checkView = checkViews.get(j);
			checkView.setChecked(false);
		}

		rb.setChecked(true);
		checkViews.put(i, rb);
		iNextDisable.setNextDisability(true);

	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

}
