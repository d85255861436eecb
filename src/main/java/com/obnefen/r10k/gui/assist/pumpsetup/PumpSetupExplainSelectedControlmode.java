/*
 * Shows an assist page explaining the control mode chosen earlier. showAsRootWidget lower-cases
 * the mode's option value, looks up an ordered list of text and image resources for it, and
 * renders them one after another into the body. When no list applies, it falls back to a single
 * plain-text description resolved from a resource key. A list is only found for devices that
 * LdmUtils reports as MGE_H or RedWolf: RedWolf devices use the Magna3 tables, and the others pick
 * a table variant from the control unit version measurement. Each display is also reported to the
 * analytics tracker.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;

public class PumpSetupExplainSelectedControlmode extends AssistStep
{
	/**
	 * One piece of a detailed description: resId is a string resource when isImage is false and a
	 * drawable resource when it is true, and renderDetailedDescription dispatches on that flag.
	 */
	private static class DetailedDescriptionElement 
	{
		private final int resId;
		private final boolean isImage;
		
		public DetailedDescriptionElement(int id, boolean isImage)
		{
			this.resId = id;
			this.isImage = isImage;
		}
	}

	/**
	 * Description tables, each rendered in array order from top to bottom;
	 * renderDetailedDescription treats element 0 as the body text, so every table starts with a
	 * text element.
	 */
	private static final DetailedDescriptionElement[] autoadaptDesc = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_autoadapt_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_autoadapt_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_autoadapt_detailed_description_part2, false),
	};

	private static final DetailedDescriptionElement[] flowadaptDesc = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_flowadapt_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_flowadapt_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_flowadapt_detailed_description_part2, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_flowadapt_pic2, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_flowadapt_detailed_description_part3, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_flowadapt_pic3, true),
	};
	
	private static final DetailedDescriptionElement[] propPressDesc = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_proportionalpressure_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_proportionalpressure_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_proportionalpressure_detailed_description_part2, false),
	};

	/**
	 * The numeric suffixes match the control unit version checks in getSaverDescriptionElements,
	 * e.g. version 5 or 7 selects constDiffPressureDesc57 and any other version selects
	 * constDiffPressureDesc246.
	 */
	private static final DetailedDescriptionElement[] constDiffPressureDesc246 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantdiffpressure_detailed_description_246_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantdiffpressure246_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantdiffpressure_detailed_description_246_part2, false),
	};

	private static final DetailedDescriptionElement[] constDiffPressureDesc57 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantdiffpressure_detailed_description_57_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantdiffpressure57_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantdiffpressure_detailed_description_57_part2, false),
	};

	private static final DetailedDescriptionElement[] constTempDesc7 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constanttemperature_detailed_description_7_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constanttemperature7_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constanttemperature_detailed_description_7_part2, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constanttemperature7_pic2, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constanttemperature_detailed_description_7_part3, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constanttemperature7_pic3, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constanttemperature_detailed_description_7_part4, false),
	};

	private static final DetailedDescriptionElement[] constTempDesc246 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constanttemperature_detailed_description_246_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constanttemperature246_pic1, true),
	};

	private static final DetailedDescriptionElement[] constDiffTempDesc7 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantdifftemperature_detailed_description_7_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantdifftemperature7_pic1, true),
	};

	private static final DetailedDescriptionElement[] constDiffTempDesc246 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantdifftemperature_detailed_description_246_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantdifftemperature246_pic1, true),
	};

	private static final DetailedDescriptionElement[] constPressure246 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantpressure_detailed_description_246_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantpressure_pic1, true),
	};

	/**
	 * Shares its drawable with constPressure246; the two tables differ only in their text.
	 */
	private static final DetailedDescriptionElement[] constPressure38 = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantpressure_detailed_description_38_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantpressure_pic1, true),
	};
	
	private static final DetailedDescriptionElement[] constFlow = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantflow_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantflow_pic1, true),
	};

	/**
	 * Shared by the table lookups and by the plain-text fallback, so both compare against the same
	 * lower-case mode name.
	 */
	private static final String CONSTANT_DIFF_TEMPERATURE = "constantdifftemperature";

	private static final String CONSTANT_FLOW = "constantflow";

	private static final DetailedDescriptionElement[] constLevel = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantlevel_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantlevel_pic1, true),
	};


	private static final DetailedDescriptionElement[] constOther = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantothervalue_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantothervalue_pic1, true),
	};

	private static final DetailedDescriptionElement[] constantCurve = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantcurve_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantcurve_pic1, true),
		new DetailedDescriptionElement(R.string.assist_pumpsetup_constantcurve_detailed_description_part2, false),
	};

	/**
	 * Reuses the constant curve drawable, with its own text.
	 */
	private static final DetailedDescriptionElement[] openLoop = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_openloop_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantcurve_pic1, true),
	};

	private static final DetailedDescriptionElement[] closedLoop = { 
		new DetailedDescriptionElement(R.string.assist_pumpsetup_closedloop_detailed_description_part1, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_closedloop_pic1, true),
	};
	
	/**
	 * Reached only for RedWolf devices through getMagna3DescriptionElements, which does not look
	 * at the control unit version.
	 */
	private static final DetailedDescriptionElement[] constFlowMagna3 = {
		new DetailedDescriptionElement(R.string.assist_pumpsetup_magna_constantflow_description, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantflow_pic1, true),
	};
	
	private static final DetailedDescriptionElement[] constDiffTempDescMagna3 = {
		new DetailedDescriptionElement(R.string.assist_pumpsetup_magna_constantdifftemperature_description, false),
		new DetailedDescriptionElement(R.drawable.assist_control_mode_extended_description_constantdifftemperature246_pic1, true),
	};
	
	@SuppressWarnings("WeakerAccess")
	public PumpSetupExplainSelectedControlmode(GuiContext gc, String name, int id) 
	{
		super(gc, name, id);
	}

	/**
	 * Mode selected earlier. setMode must be called before showAsRootWidget, which dereferences it
	 * without a null check; only its optionValue is used, lower-cased before lookup.
	 */
	protected ModeSelectWidget.Mode m;
	
	@Override
	protected int getAssistTitleId() 
	{
		return 0;
	}

	@Override
	public void showAsRootWidget(ViewGroup widgetContainer) 
	{
		super.showAsRootWidget(widgetContainer);
		
		Context ctx = widgetContainer.getContext();
		// mv stays null when the mode has no option value; no table then matches, and the fallback
		// builds its key from null.
		String mv = null;

		if (m.optionValue!=null)
			mv = m.optionValue.toLowerCase();
		
		// A null table means either the device is neither MGE_H nor RedWolf or the mode name is
		// not listed; both cases end in one plain-text resource.
		DetailedDescriptionElement[] ddeArray = getDescriptionElements(mv); 
		if (ddeArray != null) 
			renderDetailedDescription(ctx, ddeArray);
		else
			setTextBody(0, mapControlModeToAssistDescription(ctx, mv)); // Set plain text
		
		// Runs on every call after the body is built, whichever rendering path was taken.
		TrackerUtils.getTrackerInstance().trackPageWithParam("pumpSetupExplainSelectedControlmodeShown", 
				"pumpSetupExplainSelectedControlmodeWidgetNavigate");
	}

	/**
	 * Resolves a mode name to a description table. Modes handled the same way for both device
	 * families are checked first; the remaining pressure, temperature and flow modes go to a
	 * family-specific lookup. E.g. "controlled" yields closedLoop, while "constantflow" yields
	 * constFlowMagna3 on a RedWolf device and constFlow on an MGE_H one.
	 */
	private DetailedDescriptionElement[] getDescriptionElements(String mv) 
	{
        boolean mgeH = LdmUtils.isMGE_H(gc.getCurrentMeasurements());
        boolean redwolf = LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements());
        
		DetailedDescriptionElement[] ddeArray = null;

		if (mgeH || redwolf) {
						
			// The scaled control unit version is truncated to int. It is read as soon as this
			// branch is entered, even when the mode resolves without it, so the UNIT_VERSION
			// measure is dereferenced for every MGE_H or RedWolf device.
			int controlUnitType = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_VERSION).getScaledValue();
			if ("autoadapt".equals(mv)) {
				ddeArray = autoadaptDesc;
			} else if ("constantothervalue".equals(mv)) {
				ddeArray = constOther;
			} else if ("constantcurve".equals(mv)) {
				ddeArray = constantCurve;
			} else if ("constantlevel".equals(mv)) {
				ddeArray = constLevel;
			} else if ("controlled".equals(mv)) {
				ddeArray = closedLoop;
			} else if ( "flowadapt".equals(mv) ) {
				ddeArray = flowadaptDesc;
			} else if ("openloop".equals(mv)) {
				ddeArray = openLoop;
			} else if ("proportionalpressure".equals(mv)) {
				ddeArray = propPressDesc;
			} else {			
				// When both flags are set, RedWolf wins and the Magna3 tables are used.
				if (redwolf) ddeArray = getMagna3DescriptionElements(mv);	
				else ddeArray = getSaverDescriptionElements(mv, controlUnitType);
			}
		}
		return ddeArray;
	}

	/**
	 * Returns null for any name not listed, which sends showAsRootWidget to the plain-text
	 * fallback.
	 */
	private DetailedDescriptionElement[] getMagna3DescriptionElements(String mv) {		
		if ("constantdiffpressure".equals(mv)) {
			return constDiffPressureDesc246;
		} else if (CONSTANT_DIFF_TEMPERATURE.equals(mv)) {
			return constDiffTempDescMagna3;
		} else if (CONSTANT_FLOW.equals(mv)) {
			return constFlowMagna3;
		} else if ("constantpressure".equals(mv)) {
			return constPressure246;
		} else if ("constanttemperature".equals(mv)) {
			return constTempDesc246;
		} else {
			return null;
		}
	}
	

	/**
	 * Picks a variant by control unit version. Traces: constantdiffpressure with version 5 or 7
	 * gives constDiffPressureDesc57, any other version gives constDiffPressureDesc246;
	 * constantpressure with 3 or 8 gives constPressure38; constanttemperature and
	 * constantdifftemperature use their 7 tables only for version 7; constantflow ignores the
	 * version.
	 */
	private DetailedDescriptionElement[] getSaverDescriptionElements(String mv, int controlUnitType) {
		if ("constantdiffpressure".equals(mv)) {
			return controlUnitType == 5 || controlUnitType == 7 ? constDiffPressureDesc57 : constDiffPressureDesc246;
		} else if (CONSTANT_DIFF_TEMPERATURE.equals(mv)) {
			return controlUnitType == 7 ? constDiffTempDesc7 : constDiffTempDesc246;
		} else if (CONSTANT_FLOW.equals(mv)) {
			return constFlow;
		} else if ("constantpressure".equals(mv)) {
			return controlUnitType == 3 || controlUnitType == 8 ? constPressure38 : constPressure246;
		} else if ("constanttemperature".equals(mv)) {
			return controlUnitType == 7 ? constTempDesc7 : constTempDesc246;
		} else {
		return null;
		}
	}
	
	public void setMode(ModeSelectWidget.Mode mode)
	{
		this.m = mode;
	}
	
	/**
	 * Builds a resource key from the mode name and resolves it through mapStringKeyToResId. On
	 * RedWolf devices, constant differential temperature and constant flow get Magna-specific
	 * keys. Every other case uses assist.pumpsetup.<mode>.description: "autoadapt" gives
	 * assist.pumpsetup.autoadapt.description, and a null mv gives
	 * assist.pumpsetup.null.description through Java string concatenation.
	 */
	private int mapControlModeToAssistDescription(Context ctx, String mv) {
		Resources res = ctx.getResources();
		// The current device is cast to GeniDevice for the RedWolf check, so this path expects the
		// current device to be a GeniDevice.
		if ((LdmUtils.isRedwolfDevice((GeniDevice) gc.getCurrentDevice()) && 
				(mv != null && mv.trim().equalsIgnoreCase(CONSTANT_DIFF_TEMPERATURE)))) {
			return mapStringKeyToResId(res, "assist.pumpsetup.magna.constantdifftemperature.description");
		} else if ((LdmUtils.isRedwolfDevice((GeniDevice) gc.getCurrentDevice()) && 
				(mv != null && mv.trim().equalsIgnoreCase(CONSTANT_FLOW)))) {
			return mapStringKeyToResId(res, "assist.pumpsetup.magna.constantflow.description");
		}
		
		return mapStringKeyToResId(res, "assist.pumpsetup." + mv + ".description");
	}
	
	/**
	 * Render detailed description from the provided element list. The first
	 * element in the list must be a text element, from which the body text 
	 * widget will be created.
	 * 
	 * @param ctx
	 * @param ddeArray non-null, non-empty element list from which to display
	 */
	private void renderDetailedDescription(Context ctx, DetailedDescriptionElement[] ddeArray)
	{
		// setTextBody builds the body from element 0 and returns the container that all later
		// parts are appended to; element 0 is always read as a string resource.
		ViewGroup container = setTextBody(ctx, "", ddeArray[0].resId);
		// Text margins are cleared between parts, and only a text part that is the last element
		// keeps its margin. Trace for autoadaptDesc (text, image, text): part1's margin is
		// cleared, the image is added, and part2, being last, keeps its margin. flowadaptDesc ends
		// with an image, so all three of its text parts lose their margins.
		removeButtonMarginFromLastChild(container);
		for(int i=1; i<ddeArray.length; i++) {
			DetailedDescriptionElement descElm = ddeArray[i];
			if (descElm.isImage) {
				GuiWidget.addImagePreserveAspect(container, descElm.resId);				
			} else {
				addTextPart(container, descElm.resId);
				if(i != ddeArray.length-1) removeButtonMarginFromLastChild(container);
			}
		}
		container.invalidate();
	}
	
	/**
	 * Zeroes all four margins of the most recently added child. It expects the container to have
	 * at least one child with LinearLayout.LayoutParams; the cast fails for any other params type.
	 */
	private void removeButtonMarginFromLastChild(ViewGroup container) {
		View child = container.getChildAt(container.getChildCount() - 1);
		LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) child.getLayoutParams();
		marginParams.setMargins(0, 0, 0, 0);
		child.setLayoutParams(marginParams);
	}
	
	/**
	 * Inflates a body-text view from the shared layout, fills it with the formatted string
	 * resource and appends it, so it becomes the last child that removeButtonMarginFromLastChild
	 * acts on.
	 */
	private void addTextPart(ViewGroup container, int resId) {
		Context ctx = container.getContext();
		TextView part = (TextView) inflateOrphanView(R.layout.assist_description_body_text, ctx);
		GuiWidget.setFormattedText(part, ctx.getResources().getString(resId));
		container.addView(part);
	}
	
}
