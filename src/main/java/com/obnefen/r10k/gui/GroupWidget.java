/*
 * Shows a group's child widgets as a scrollable list when the group is the root widget, and
 * gathers and routes the LDM data they need. showAsRootWidget makes the scroll container and
 * empties the visible list, so the next onGainingFocus fills it through fillRootLayout; later
 * focus changes rebuild only when childrenListNeedsUpdate sees a child's visibility change.
 * recycle drops the container and the list. URI collection adds the children's URIs plus extra
 * ones chosen by checks on the current measurements, and value notifications go to the visible
 * children, with the whole list disabled when any of them reports a disable URI selected.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;

import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.report.Report;

import java.util.ArrayList;
import java.util.List;

public class GroupWidget extends GuiWidget {

	/**
	 * The children shown at the last fill, compared against current visibility to decide whether a
	 * rebuild is needed.
	 */
	protected List<GuiWidget> visibleChildren = new ArrayList<GuiWidget>();
	/**
	 * Null before showAsRootWidget and after recycle; fillRootLayout does nothing while it is
	 * null.
	 */
	protected ViewGroup homescreen_scrollablelayout;

	public GroupWidget(GuiContext gc, String mGroupIdentifier, int viewType) {
		super(gc, mGroupIdentifier, viewType);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}


	@Override
	public void onGainingFocus() { 
		super.onGainingFocus();

		if (childrenListNeedsUpdate()) {
			fillRootLayout();
		}
		showBottomView();
	}

	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		hideBottomView();
	}

	@Override
	public void recycle() {
		super.recycle();

		visibleChildren.clear();
		homescreen_scrollablelayout = null;

		PinDialog d = gc.getPincodeDialog();
		if (d != null && d.isShowing()) d.dismiss();
	}

	/**
	 * Called when this GroupWidget is displayed on the rootLayout.
	 */
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		this.helpRootLayout = rootLayout;
		
		// Emptying the list makes childrenListNeedsUpdate return true, so the next focus gain
		// fills the new container.
		visibleChildren.clear();
		this.homescreen_scrollablelayout = makeScrollView(rootLayout);
	}


	protected void fillRootLayout() {
		if (homescreen_scrollablelayout != null) {
			homescreen_scrollablelayout.removeAllViews();

			visibleChildren.clear();

			if (children != null) {
				for (GuiWidget child : children) {
					if (child.isVisibileInList()) {
						visibleChildren.add(child);
						child.showInListView(homescreen_scrollablelayout);
					}
				}
			}
		}
	}


	private boolean childrenListNeedsUpdate() {
		// An empty list always forces a rebuild, so a group with no visible children refills on
		// every focus gain.
		if (visibleChildren.isEmpty()) return true;

		if (children == null) return false;

		for (GuiWidget child : children) {
			boolean previouslyVisible = visibleChildren.contains(child);
			// For example, a child that was hidden at the last fill but is visible now gives false
			// from contains and true from isVisibileInList, so a rebuild is needed.
			if (child.isVisibileInList() != previouslyVisible) return true; 
		}        

		return false;
	}

	@Override
	public void addToReport(Report report, Context context, String category) {
		// The product-information group sets the report flag only if it was not already set and
		// clears it afterwards, so any value set by the caller is left as it was.
		if (this.getId() == GuiContext.WIDGET_ID.PRODUCT_INFORMATION.ordinal()) {
			boolean alreadySet = report.getAddToProductInfo();
			boolean needsReset = false;
			if (alreadySet == false) {
				report.setAddToProductInfo(true);
				needsReset = true;
			}
			super.addToReport(report, context, category);
			if (needsReset) {
				report.setAddToProductInfo(false);
			}
		}
		else {
			super.addToReport(report, context, category);
		}
	}
	
	@Override
	public void addUrisForRootWidget(LdmValueGroup uris) {
		if (children != null) {
			for (GuiWidget child : children) {
				child.addUrisForListView(uris);
			}
		}
		
		LdmValues values = gc.getCurrentMeasurements();
		if (values.getMeasure(LdmUris.UNIT_FAMILY) != null)  {
	        // The scaled value is truncated to an int; family 2 adds Q_NOM_HI_LO.
	        int family = (int)values.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
			if (family == 2) {
				uris.addChild(LdmUris.Q_NOM_HI_LO);
			}
			if (LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
				uris.addChild(LdmUris.SAVER_EVENT_ACTIONSETUP);
			}
        	if (LdmUtils.isMagna1(values)) {
        		uris.addChild(LdmUris.MAGNA1_CONTROLMODE);
        		uris.addChild(LdmUris.MAGNA1_DI);
        	}
		}
		
    	// Mixit URIs are added whether or not a unit family is present.
    	addMixitUris(uris);
	}

	private void addMixitUris(LdmValueGroup uris) {
		if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
			List<LdmUri> list = new ArrayList<LdmUri>();
			list.add(LdmUris.MIXIT_APPLICATION_TYPE);
			list.add(LdmUris.MIXIT_IF_COOLING_COIL);
			list.add(LdmUris.MIXIT_IF_FLOOR_HEATING);
			list.add(LdmUris.MIXIT_IF_RADIATOR_HEATING);
			list.add(LdmUris.MIXIT_IF_HEATING_COIL);
        	list.add(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
        	list.add(LdmUris.MIXIT_GENIBUS_DEVICE_ID);
        	list.add(LdmUris.MIXIT_BAUDRATE);
        	addUriList(uris, list);
        	list.clear();
		}
	}

	@Override
	public void addUrisForListView(LdmValueGroup uris) {
        if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
    		uris.addChild(LdmUris.LCLCD_MOTOR_PROTECTION1_OVERIDEPROTECTIONAVAILABLE);
    		uris.addChild(LdmUris.LCLCD_MOTOR_PROTECTION2_OVERIDEPROTECTIONAVAILABLE);
    		uris.addChild(LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE);
    		uris.addChild(LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE);
		}
        
    	addMixitUris(uris);

		if (children != null) {
			for (GuiWidget child : children) {
				child.addUrisForListView(uris);
			}
		}
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {

		if (children != null) {
			// Only visible children receive values and can trigger disabling.
			boolean isAnyDisabled = false;
			for (GuiWidget child : children) {
				if (child.isVisibileInList()) {
					child.valueNotificationAsListItem(values);
					if (child.isDisableUriSelected(values)) {
						isAnyDisabled = true;
					}
				}
			}
			// Once any visible child reports a disable URI selected, every child, hidden ones
			// included, gets setListDisabled.
			if (isAnyDisabled) {
				for (GuiWidget child : children) {
					child.setListDisabled(values);
				}
			}
		}
	}

}
