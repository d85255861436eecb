/*
 * Re-reads MIXIT_SUMMERMODE_STATE on every value notification and colours the hint text white when
 * it is 1, light grey otherwise. The colour goes onto a view found inside listButton, so
 * showInListView has to run before the first notification.
 */
package com.obnefen.r10k.gui.mixit.summermode;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

/*
 * Shows the summer mode hint text, greyed out while summer mode is off.
 */
public class SummerModeHintWidget extends GuiWidget {

	private ViewGroup listButton;
	public SummerModeHintWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showInListView(final ViewGroup rootLayout) {

		listButton = (ViewGroup) inflateViewGroup(R.layout.summermode_hint_layout, rootLayout);
		ChangeScrollDividerColor(listButton, 0);
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		// Starting at 1 means a failed read leaves the text white, as if summer mode were on.
		int state = 1;
		try {
			state = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUMMERMODE_STATE).getScaledValue();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		if (state == 1) { // on
			setDefaultView(ContextCompat.getColor(listButton.getContext(), R.color.textWhite));
		} else { // off
			setDefaultView(ContextCompat.getColor(listButton.getContext(), R.color.textLightGrey));
		}

	}

	protected void setDefaultView(int color) {
		// listButton is null until showInListView has run, so calling this earlier throws.
		TextView textVew = (TextView)listButton.findViewById(R.id.summer_mode_hint_text);
		textVew.setTextColor(color);
	}

	@Override
	public boolean isVisibileInList() {
		return true;
	}

}
