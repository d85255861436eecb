/*
 * A numbers-entry widget that keeps a single integer in SharedPreferences instead of sending it to
 * a device. The preference key and the default come in through addParam under two special
 * qualifiers, and every other parameter goes on to NumbersWidget. On display the first value field
 * is filled from the stored preference, and infinite limits are hidden; on send the first field is
 * saved, committed and the widget finishes.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

public class PreferencesNumbersWidget extends NumbersWidget {
	/**
	 * addParam matches these qualifiers to take the preference key and the default instead of
	 * passing them on to the superclass.
	 */
	public static final String PREFERENCES_NUMBER_WIDGET_PARAM_SHAREDPREFS_KEY = "##PREFERENCES_NUMBER_WIDGET_PARAM_SHAREDPREFS_KEY";
	public static final String DEFAULT_VALUE = "##DEFAULT_KEY";
	
	private String sharedPrefsKey = null;
	/**
	 * -1 marks a missing default, and the stored value is filled in only when a default other than
	 * -1 was given.
	 */
	private int defValue = -1;
	private int name_res;

	public PreferencesNumbersWidget(GuiContext gc, int name, int buttonId) {
		super(gc, "", buttonId);		
		name_res = name;		
	}
	
	@Override
	public String getTopTitle(Context ctx) {
		return ctx.getString(name_res);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout)
	{
		super.showAsRootWidget(rootLayout);
		
		if (numbersViewValueViews != null && numbersViewValueViews.size() > 0
			&& sharedPrefsKey != null && defValue != -1) {
			int curValue = gc.getSharedPreferences().getInt(sharedPrefsKey, defValue);
			keyboardNumericView.originalMeasure(numbersViewValueViews.get(0), ""+curValue, true);
		}
		// Hide unbounded range limits.
		if (maxValue[0] == Double.POSITIVE_INFINITY) {
			if (maxViewList != null && maxViewList.size() > 0)
				maxViewList.get(0).setVisibility(View.INVISIBLE);
		}
		if (minValue[0] == Double.NEGATIVE_INFINITY) {
			if (minViewList != null && minViewList.size() > 0)
				minViewList.get(0).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void sendNewValues()
	{
		SharedPreferences pref = gc.getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		// Without a key nothing is written, but the edit is still committed and the widget still
		// finishes.
		if (sharedPrefsKey != null && numbersViewValueViews != null && numbersViewValueViews.size() > 0) {
			RemoteSettingsWidget.saveInt(edit, sharedPrefsKey, numbersViewValueViews.get(0));
		}
		R10KPreferences.commitPreference(edit);
		gc.widgetFinished();
	}

	/**
	 * Shows only the first field's limits; casting an infinite limit to int gives
	 * Integer.MAX_VALUE or Integer.MIN_VALUE.
	 */
	@Override
	protected void updateRangeFields(int focusField) {
		if (minViewList != null && minViewList.size() > 0)
			minViewList.get(0).setText(""+((int)minValue[0]));
		if (maxViewList != null && maxViewList.size() > 0)
			maxViewList.get(0).setText(""+((int)maxValue[0]));
		keyboardNumericView.setMax(this.maxValue[0]);
		keyboardNumericView.setMin(this.minValue[0]);		
	}
	
	@Override
	public void addParam(String namespaceQualifier, String valueAttr)
	{
		if (PREFERENCES_NUMBER_WIDGET_PARAM_SHAREDPREFS_KEY.equals(namespaceQualifier)) {
			sharedPrefsKey = valueAttr;
		} else if (DEFAULT_VALUE.equals(namespaceQualifier)) {
			// A non-numeric default throws NumberFormatException here.
			defValue = Integer.parseInt(valueAttr);
		} else {
			super.addParam(namespaceQualifier, valueAttr);
		}
	}	
	
	/**
	 * This class itself only reads and writes local preferences.
	 */
	@Override
	public boolean shouldContinueWithoutDongle() {
		return true;
	}
}
