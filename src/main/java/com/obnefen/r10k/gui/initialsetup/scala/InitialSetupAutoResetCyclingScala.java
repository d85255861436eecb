/*
 * Setup page with two toggles, auto reset and cycling alarm, whose choices are stored in the
 * shared setup delegate. The constructor finds that delegate among the context's delegates.
 * Showing the page seeds each toggle and the delegate from the current measurements, and each
 * click copies the toggle state back into the delegate.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

public class InitialSetupAutoResetCyclingScala extends GuiWidget {

	private InitialSetupGuiContextDelegateScala gcd;

	public InitialSetupAutoResetCyclingScala(GuiContext gc, String name, int id) {
		super(gc, name, id);
		// Takes the first setup delegate in the list. One must be registered before the page is
		// shown, because gcd is used without a null check.
		for (GuiContextDelegate smd : gc.getListDelegate()) {
			if (smd instanceof InitialSetupGuiContextDelegateScala) {
				this.gcd = (InitialSetupGuiContextDelegateScala) smd;
				break;
			}
		}
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootContainer) {
		super.showAsRootWidget(rootContainer);
		final ViewGroup root = inflateViewGroup(R.layout.initialsetup_scala_autoreset_cycling, rootContainer);

		final ToggleButton tb_auto_reset = (ToggleButton) root.findViewById(R.id.autoreset_switch);

		LdmMeasure atmrst = gc.getCurrentMeasurements().getMeasure(LdmUris.AUTO_RESET);
		if (atmrst != null) {
			// The scaled value is truncated to int, so any value between -1 and 1, exclusive,
			// reads as off: 0.7 becomes 0 and turns the toggle off, while 1.0 turns it on. If the
			// measure is missing, the toggle keeps its layout default and the delegate keeps its
			// earlier value.
			if ((int) atmrst.getScaledValue() == 0) {
				tb_auto_reset.setChecked(false);
				gcd.setAutoReset(false);
			} else {
				tb_auto_reset.setChecked(true);
				gcd.setAutoReset(true);
			}
		}
		tb_auto_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (tb_auto_reset.isChecked()) {
					gcd.setAutoReset(true);
				} else {
					gcd.setAutoReset(false);
				}
			}
		});

		final ToggleButton tb_cycling_alarm = (ToggleButton) root.findViewById(R.id.cycling_alarm_switch);

		LdmMeasure cycAlarm = gc.getCurrentMeasurements().getMeasure(LdmUris.CYCLING_ALARM);
		if (cycAlarm != null) {


			// Uses the same truncation rule as auto reset.
			if ((int) cycAlarm.getScaledValue() == 0) {
				tb_cycling_alarm.setChecked(false);
				gcd.setCyclingAlarm(false);
			} else {
				tb_cycling_alarm.setChecked(true);
				gcd.setCyclingAlarm(true);
			}
		}

		tb_cycling_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (tb_cycling_alarm.isChecked()) {
					gcd.setCyclingAlarm(true);
				} else {
					gcd.setCyclingAlarm(false);
				}
			}
		});

	}
}
