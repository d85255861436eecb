package com.obnefen.r10k.gui;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.expr.DisplayExpression;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.report.Report;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class GuiWidget {
	public static String PACKAGE = "com.soldarel.go";

	public static void updateTextWidget(TextView widget, DisplayMeasurement dm) {
		updateTextWidget(widget, dm, true);
	}

	public static String mapOptionValueToString(Context context, LdmOptionValue ldmMeasure) {
		if (ldmMeasure == null) {
			return "";
		}

		return GuiWidget.mapOptionValueToString(context, ldmMeasure.getName());
	}

	public static String mapOptionValueToString(Context context, String optionValueName) {
		// Null or empty names yield "" without a resource lookup.
		if (optionValueName == null || "".equals(optionValueName))
			return "";
		else {
			// "%" is returned as is rather than looked up as "ov.%".
			if ("%".equals(optionValueName)) return "%";
			return mapStringKeyToString(context, "ov." + optionValueName);
		}
	}

	/**
	 * Maps a unit string to its resource id for all widgets. Entries are never removed.
	 */
	private static final Map<String, Integer> unitStringCache = new HashMap<String, Integer>();

	protected static void updateUnitText(TextView v, DisplayMeasurement dm) {
		// Without a view or measurement, the unit text is cleared.
		if (v == null || dm == null) {
			setFormattedText(v, "");
			return;
		}

		final String unit = dm.getShortUnitOrNull();
		if (unit != null) {
			setFormattedText(v, mapUnitString(v.getContext(), unit));
		} else {
			setFormattedText(v, "");
		}
	}

	public static String mapUnitString(Context context, String unit) {
		if (unit == null || unit.length() == 0)
			return "";

		Integer id = unitStringCache.get(unit);
		if (id == null) {
			id = mapUnitStringforCache(context, unit);
			unitStringCache.put(unit, id);
		}
		// An id of 0 means no string resource was found. Misses are cached as 0 too, so an unknown
		// unit is looked up only once and then shown as the raw unit text.
		if (id == 0) {
			return unit;
		} else {
			return context.getResources().getString(id);
		}
	}

	private static int mapUnitStringforCache(Context context, String unit) {
		String stringname;
		// Spaces and slashes become underscores to form a resource name, so "m3/h" is looked up as
		// "ov.m3_h".
		stringname = "ov." + (unit.replace(' ', '_')).replace('/', '_');

		return context.getResources().getIdentifier(stringname, "string", PACKAGE);
	}

	protected String helpId = null;

	public static enum SwitchDevicePreference {
		NO, PREFER_SLAVE, PREFER_SYSTEM, PROMPT_USER
	}

	public final GuiContext gc;

	protected List<GuiWidget> children = null;

	protected GuiWidget parentWidget = null;

	public List<GuiWidget> getChildren() {
		if (children == null) {
			// The shared empty list cannot be modified, so children must be added through addChild
			// or addChildBeginning.
			return Collections.emptyList();
		}
		return children;
	}

	public void addChild(GuiWidget sub) {
		if (children == null) {
			children = new ArrayList<GuiWidget>();
		}

		children.add(sub);
		sub.setParentWidget(this);
	}

	public void addChildBeginning(GuiWidget sub) {
		if (children == null) {
			children = new ArrayList<GuiWidget>();
		}

		// Inserting at index 0 makes this child the first one findFirstAllowedChild tries.
		children.add(0, sub);
		sub.setParentWidget(this);
	}

	protected void setParentWidget(GuiWidget widget) {
		parentWidget = widget;
	}

	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, widgetName2Key());
	}

	public List<String> getTrackingPath(Context context) {
		GuiWidget myWidget = this;
		List<String> path = new ArrayList<String>();

		while (myWidget != null) {
			// Widgets named ##CurrentDeviceName## are left out of the tracking path.
			if (!"##CurrentDeviceName##".equals(myWidget.getName())) {
				final String trackingName = myWidget.getTrackingStringInEnglish(context);
				// The path is built root-first by inserting at index 0. A name equal to the
				// current first entry (the widget just below) is dropped, so a parent and child
				// with the same tracking name appear once.
				if (trackingName != null && (path.size() == 0 || !path.get(0).equals(trackingName))) {
					path.add(0, trackingName);
				}
			}
			myWidget = myWidget.parentWidget;
		}

		return path;
	}

	protected Map<String, DisplayExpression> conditionalParams = new HashMap<String, DisplayExpression>();
	protected String reportingOption;

	public void extractAttributes(Attributes attributes) {
		String reportingValue = attributes.getValue("reporting");
		// A missing attribute keeps the reporting option already set.
		if (reportingValue != null) {
			reportingOption = reportingValue;
		}
	}

	public void addParam(String name, String value, DisplayExpression ifExpr) {
		addParam(name, value);
		// The condition is stored even when addParam did not handle the parameter name.
		if (ifExpr != null) {
			conditionalParams.put(name, ifExpr);
		}
	}

	public void addParam(String name, String value) {
		// "title" matches case-insensitively, but "reporting" is case-sensitive. Other names are
		// only logged.
		if ("title".equalsIgnoreCase(name)) {
			Title = value;
		} else if ("reporting".equals(name)) {
			reportingOption = value;
		} else {
			Log.w(getClass().getName(), "does not handle parameter: " + name);
		}
	}

	public String getTopTitle(Context context) {
		// The title of the ##CurrentDeviceName## widget comes from the device measurements, not
		// from a string key.
		if ("##CurrentDeviceName##".equals(name)) {
			return getCurrentDeviceName(context);
		}
		return mapStringKeyToString(context, widgetName2Key());

	}

	protected String Title = null; // set from the "title" parameter

	private int requiredUserLevel = 0;

	protected String getCurrentDeviceName(Context context) {
		return getCurrentDeviceName(context, gc.getCurrentMeasurements());
	}

	public static String getCurrentDeviceName(Context context, LdmValues measurements) {
		LdmMeasure UnitFamily = measurements.getMeasure(LdmUris.UNIT_FAMILY);
		LdmMeasure UnitType = measurements.getMeasure(LdmUris.UNIT_TYPE);
		LdmMeasure UnitVersion = measurements.getMeasure(LdmUris.UNIT_VERSION);

		// With no unit family option, no name can be built and "" is returned.
		if (UnitFamily == null || UnitFamily.getLdmOptionValue() == null)
			return "";

		String MyProduct = UnitFamily.getLdmOptionValue().getName();

		if (MyProduct.equals("MGE")) {
			// A UnitType scaled value of 7 or more takes the name from PRODUCT_NAME.
			if (UnitType != null && UnitType.getScaledValue() >= 7) {
				LdmMeasure genixPlus = measurements.getMeasure(LdmUris.PRODUCT_NAME);
				return (genixPlus != null) ? genixPlus.getDisplayMeasurement().displayValue() : "-";
			} else {
				if (UnitVersion != null && UnitVersion.getLdmOptionValue() != null) {
					return mapOptionValueToString(context, UnitVersion.getLdmOptionValue());
				}
			}
		} else if (MyProduct.equals("UPE_MAGNA") || MyProduct.equals("UPS_MAGNA")) {
			String cs = null;
			if (UnitType != null && UnitType.getLdmOptionValue() != null) {
				cs = UnitType.getLdmOptionValue().getName();
			}


			// These unit types get a fixed short name chosen by family.
			if ("CS100".equals(cs) || "CS1000".equals(cs) || "CS3000".equals(cs) || "CS300".equals(cs) || "CS2000".equals(cs)) {
				if (MyProduct.equals("UPS_MAGNA")) {
					return "UPS";
				} else {
					return "UPE";
				}
			} else if (LdmUtils.isXConnect(measurements) || LdmUtils.isScala1(measurements)) {
				LdmMeasure xconnectPn = measurements.getMeasure(LdmUris.XCONNECT_PRODUCT_NAME);
				// "-" and blank display values count as missing, and PRODUCT_NAME is used instead.
				if (xconnectPn != null && !xconnectPn.getDisplayMeasurement().displayValue().equals("-") && !xconnectPn.getDisplayMeasurement().displayValue().trim().isEmpty()) {
					return xconnectPn.getDisplayMeasurement().displayValue();
				}

				// fall back to PRODUCT_NAME
				LdmMeasure productName = measurements.getMeasure(LdmUris.PRODUCT_NAME);
				return (productName != null) ? productName.getDisplayMeasurement().displayValue() : "-";
			}

			LdmMeasure genixPlus = measurements.getMeasure(LdmUris.PRODUCT_NAME);
			if (genixPlus != null) {
				return genixPlus.getDisplayMeasurement().displayValue();
			}
		} else if (MyProduct.equals("CU30x")) {
			if (UnitType != null && UnitType.getLdmOptionValue() != null) {
				return mapOptionValueToString(context, UnitType.getLdmOptionValue()) + " " + mapOptionValueToString(context, MyProduct);
			}
		} else if (MyProduct.equals("Multi_E")) {
			if (UnitType != null && UnitType.getLdmOptionValue() != null) {
				return mapOptionValueToString(context, UnitType.getLdmOptionValue()) + " " + mapOptionValueToString(context, MyProduct);
			}
		} else if (MyProduct.equals("IO351")) {
			LdmMeasure busIntSystemType = measurements.getMeasure(new LdmUriImpl("/BusInterface/SystemType"));
			if (busIntSystemType != null && UnitType.getLdmOptionValue() != busIntSystemType) {
				return "IO351 " + mapOptionValueToString(context, busIntSystemType.getLdmOptionValue());
			}
			return "IO351";
		} else if (MyProduct.equals("MP204")) {
			final String productName;
			productName = mapOptionValueToString(context, measurements.getMeasure(LdmUris.UNIT_TYPE).getLdmOptionValue());
			final String measureName = measurements.getMeasure(LdmUris.UNITADDRESS).getDisplayMeasurement().displayValue();
			return productName + " " + mapStringKeyToString(context, widgetNametoKey("Number")) + " " + measureName;
		} else if (LdmUtils.isLCLCDSeries(measurements)) {

			LdmMeasure unitType = measurements.getMeasure(LdmUris.UNIT_TYPE);
			if (unitType != null) {
				// Only these four family/type pairs map to a name. Any other pair yields "".
				if ((int) UnitFamily.getScaledValue() == 48 && (int) unitType.getScaledValue() == 1) {
					return mapStringKeyToString(context, "ov." + "LC_241");
				} else if ((int) UnitFamily.getScaledValue() == 48 && (int) unitType.getScaledValue() == 2) {
					return mapStringKeyToString(context, "ov." + "LC_231");
				} else if ((int) UnitFamily.getScaledValue() == 46 && (int) unitType.getScaledValue() == 1) {
					return mapStringKeyToString(context, "ov." + "LC_242");
				} else if ((int) UnitFamily.getScaledValue() == 46 && (int) unitType.getScaledValue() == 2) {
					return mapStringKeyToString(context, "ov." + "LC_232");
				}
			}

			return "";
		} else if (LdmUtils.isMixit(measurements)) {

			LdmMeasure mixitProductName2 = measurements.getMeasure(LdmUris.PRODUCT_NAME2);
			if (mixitProductName2 != null && !mixitProductName2.getDisplayMeasurement().displayValue().equals("-") && !mixitProductName2.getDisplayMeasurement().displayValue().trim().isEmpty()) {
				return mixitProductName2.getDisplayMeasurement().displayValue();
			}

			LdmMeasure mixitProductName = measurements.getMeasure(LdmUris.PRODUCT_NAME);
			return mixitProductName != null ? mixitProductName.getDisplayMeasurement().displayValue() : "-";
		}
		// Return the default value
		LdmMeasure mixitProductName = measurements.getMeasure(LdmUris.PRODUCT_NAME);
		if (mixitProductName != null) {
			return mixitProductName.getDisplayMeasurement().displayValue();
		}
		else {
			// With no PRODUCT_NAME, the translated family name is used.
			return mapOptionValueToString(context, MyProduct);
		}
	}

	public String widgetName2Key() {
		return widgetName2Key(name);
	}

	public final String getName() {
		return name;
	}

	protected String widgetName2Key(String widgetName) {
		return "wn." + widgetName;
	}

	/*
	 * Returns the state used to return to this widget later, or null if the
	 * widget is skipped on return.
	 */
	public GuiWidgetState getGuiWidgetState() {
		// Returning null marks the widget to be skipped when navigating back.
		if (!skipWidgetOnReturn()) return new GuiWidgetState(id);
		return null;
	}

	/*
	 * The widget's name.
	 */
	protected final String name;
	/*
	 * The widget's id.
	 */
	protected final int id;

	public void sendSingleCommand(final LdmUri uri, final RequestSetStatus status) {
		final LdmRequestSet rs = new LdmRequestSet();
		rs.sendCommand(uri);
		gc.sendRequestSet(rs, status);
	}


	public static DisplayMeasurement getDisplayMeasurement(LdmValues m, LdmUri uri) {
		LdmMeasure m2 = m.getMeasure(uri);
		if (m2 == null) {
			return DisplayMeasurement.NONE_DISPLAYMEASUREMENT;
		}
		return m2.getDisplayMeasurement();
	}


	private DisplayExpression displayExpression;
	private Boolean isDisplayToUser = null;
	private Boolean isEveryUriOnthisDeviceCache = null;


	/**
	 * By default a widget never asks to switch device. Subclasses override this.
	 */
	public SwitchDevicePreference shouldSwitchDevice(LdmDevice devices) {
		return SwitchDevicePreference.NO;
	}

	public boolean isVisibileInList() {
		if (displayExpression != null) {
			if (!displayExpression.eval(gc.getCurrentMeasurements())) {
				if (!R10KPreferences.getMenuOverride()) return false;
			}
		}
		if (R10KPreferences.getCurrentUserLevel() < requiredUserLevel) {
			return false;
		}

		// The URI check runs on the first call only, and its result is reused for the life of this
		// widget.
		if (isEveryUriOnthisDeviceCache == null) {
			isEveryUriOnthisDeviceCache = isEveryUriOnthisDevice();
		}
		if (isEveryUriOnthisDeviceCache == false) {
			return false;
		}

		// Null means visibility was never set, so the widget is shown. The display expression can
		// be bypassed by the menu override, but the user level and the URI check cannot.
		return isDisplayToUser != null ? isDisplayToUser : true;
	}

	protected boolean isEveryUriOnthisDevice() {
		LdmValueGroup requiredUris = new LdmValueGroupImpl();
		addUrisRequiredForDisplay(requiredUris);
		for (LdmUri u : requiredUris.getChildren()) {
			if (!gc.isUriValidOnCurrentDevice(u)) {
				return false;
			}
		}
		return true;
	}

	public void setRequiredUserLevel(int requiredUserLevel) {
		this.requiredUserLevel = requiredUserLevel;
	}

	public void setDisplayExpr(DisplayExpression e) {
		displayExpression = e;
	}


	public void setDisplayToUser(Boolean isDisplayToUser) {
		this.isDisplayToUser = isDisplayToUser;
	}

	protected boolean isEnterWidget() {
		return findFirstAllowedChild() != null;
	}

	/**
	 * With no visible child, the widget enters itself.
	 */
	protected void enterWidget() {
		GuiWidget nextGuiWidget = findFirstAllowedChild();
		if (nextGuiWidget != null) {
			gc.enterGuiWidget(nextGuiWidget);
		} else {
			gc.enterGuiWidget(this);
		}
	}

	protected GuiWidget findFirstAllowedChild() {
		for (GuiWidget c : getChildren()) {
			if (c.isVisibileInList()) return c;
		}
		return null;
	}

	public void setHelpId(String helkpId) {
		this.helpId = helkpId;
	}

	public String getTitleHelp() {
		String help = helpId;
		// Only editor widgets fall back to the parent's help id, and only one level up.
		if (this instanceof EditorWidget && help == null) {
			if (this.parentWidget != null)
				help = this.parentWidget.helpId;
		}
		return help;
	}

	public void addToReport(Report report, Context context, String prefix) {
		try {
			// "skip" leaves out this widget and its whole subtree. "prefix" adds the widget's
			// translated name to the prefix for its own values and for all descendants.
			if ("skip".equals(reportingOption)) return;

			if ("prefix".equals(reportingOption)) {
				prefix = prefix + mapStringKeyToString(context, widgetName2Key()) + ", ";
			}
			addValuesToReport(report, context, prefix);

			if (children != null) {
				for (GuiWidget child : children) {
					if (child.isVisibileInList()) {
						child.addToReport(report, context, prefix);
					}
				}
			}
		} catch (Exception e) {
			// Each child catches its own exceptions, so one failing child does not stop its
			// siblings from being reported.
			Log.e("Error", e.getMessage());
		}
	}

	/**
	 * Adds LdmUris that need to be refreshed before the report is generated,
	 * collected from all visible children.
	 */
	public void addReportingExtraPolls(LdmValueGroup vg) {
		// Only visible children add their extra polls, matching which children addToReport
		// includes.
		if (children != null) {
			for (GuiWidget child : children) {
				if (child.isVisibileInList()) {
					child.addReportingExtraPolls(vg);
				}
			}
		}
	}

	/// Blocks if the mode is set via GENIbus.
	protected boolean blockIfBusControlled(Context context) {
		//Check if the pump's mode is controlled via GENIbus
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "GENIbus")) {
			// Under GENIbus control, forced local mode shows a dialog instead of a toast. Either
			// way the change is blocked.
			if (LdmUtils.isForcedLocalMode(gc)) {
				showDialogForMagna(context.getResources().getString(R.string.ov_forced_mode_popup_message));
			} else {
				Toast.makeText(context, R.string.general_controlled_from_bus,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		//Check if the pump's mode is controlled via an external signal
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "External")) {
			Toast.makeText(context, R.string.general_controlled_from_external,
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Blocks a control mode (Auto etc..) if the mode is set via GENIbus or the
	 * pump is in a multi-pump cascade that does not allow it.
	 */
	protected boolean blockControlMode(Context context, ModeSelectWidget.Mode controlmode) {

		//Check if the pump's mode is controlled via GENIbus
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "GENIbus")) {
			if (LdmUtils.isForcedLocalMode(gc)) {
				showDialogForMagna(context.getResources().getString(R.string.ov_forced_mode_popup_message));
			} else {
				Toast.makeText(context, R.string.general_controlled_from_bus,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		// The cascade check runs after the GENIbus check and before the external notice, so the
		// external toast appears only when the mode is not blocked.
		if (blockModeIfCascadeMultiPump(context, controlmode)) {
			return true;
		}

		//Check if the pump's mode is controlled via an external signal
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "External")) {
			Toast.makeText(context, R.string.general_controlled_from_external,
					Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	protected boolean blockModeIfCascadeMultiPump(Context context, ModeSelectWidget.Mode controlMode) {

		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(LdmUris.MULTI_PUMP_CASCADE_STATUS);
		boolean MGE_H_AutoFlow_Enabled = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.SAVER_MULTI_PUMP_CASCADE_STATUS);

		// Cascade restrictions apply only when the cascade status scaled value is 1.
		if (m != null && (int) m.getScaledValue() == 1) {
			// MGE-H with the saver cascade status set

			if (LdmUtils.isMGE_H(gc.getCurrentMeasurements()) && MGE_H_AutoFlow_Enabled) {
				// AutoAdapt and FlowAdapt are blocked

				if ("AutoAdapt".equalsIgnoreCase(controlMode.optionValue) || "FlowAdapt".equalsIgnoreCase(controlMode.optionValue)) {
					Toast.makeText(context, R.string.ov_Controlmode_Cascade_AUTO_FLOW_Message, Toast.LENGTH_LONG).show();
					return true;
				}
			} else {

				// otherwise only constant curve and constant pressure are allowed

				if (!"ConstantCurve".equals(controlMode.optionValue) && !"ConstantPressure".equals(controlMode.optionValue)) {
					Toast.makeText(context, R.string.ov_Controlmode_Cascade_MultiPump_Message, Toast.LENGTH_LONG).show();
					return true;
				}
			}

		}
		return false;
	}

	protected void setClass10Value(final LdmUri uri, final float value) {
		setClass10Value(uri, value, true, null);
	}

	protected void setClass10Value(final LdmUri uri, final float value, final boolean isFinish, final LdmValueNotificationUpdate listener) {
		final LdmValues measurements = gc.getCurrentMeasurements();
		final LdmValue classValue = measurements.getValue(uri);
		// Values that are not class-10 are ignored, and nothing is sent.
		if (classValue instanceof GeniClass10ValueType) {
			final GeniClass10ValueType c10 = (GeniClass10ValueType) classValue;
			final LdmUri parentValueUri = c10.getParentUri();
			final LdmRequestSet rs = new LdmRequestSet();
			// A class-10 value with a parent URI is written into the parent object, and the parent
			// is sent instead of the value itself.
			if (parentValueUri != null) {
				GeniClass10ValueType parentValue = (GeniClass10ValueType) measurements.getValue(parentValueUri);
				parentValue.updateValueInParentUri(value, c10.getExpression());
				rs.setObject(parentValueUri, parentValue);
			} else {
				c10.updateDataValue(value);
				rs.setObject(uri, c10);
			}
			final LdmValueGroupImpl pollGroup = new LdmValueGroupImpl();
			// The refresh URIs are polled as part of the same request set, so the screen reads
			// back what was written.
			pollGroup.addChildren(refreshInfo().toArray(new LdmUri[refreshInfo().size()]));
			rs.setPollGroup(pollGroup);
			GuiContext.RequestSetStatusAdapter status = new GuiContext.RequestSetStatusAdapter() {
				@Override
				public void delivered() {
					// Every outcome re-enables the GUI, so a failed or cancelled write never
					// leaves it disabled.
					GuiWidget.this.gc.setDisableEntireGui(false);
					// After delivery the parent value is read back and its scaled value is copied
					// into c10.
					final GeniClass10ValueType newParentValue = (GeniClass10ValueType) measurements.getValue(parentValueUri);
					c10.setScaledValueFromParentUri(newParentValue);
					if (uri.equals(LdmUris.MIXIT_COOLING_KP)) {
						// Writing MIXIT_COOLING_KP also triggers an extra class-10 read.
						GuiWidget.this.gc.readGeniClass10(90, 10200, null);
					}

					if (isFinish) {
						GuiWidget.this.gc.widgetFinished();
					}
					if (listener != null) {
						// The listener is told 2 s (2 * 1000 ms) after delivery, through the
						// handler. It is not called on timeout, cancel or reject.
						GuiWidget.this.gc.getHandler().postDelayed(() -> listener.onLdmValueUpdate(true), 2 * 1000);
					}
				}

				@Override
				public boolean handleTimeOut() {
					GuiWidget.this.gc.setDisableEntireGui(false);
					return super.handleTimeOut();
				}

				@Override
				public void cancelled() {
					GuiWidget.this.gc.setDisableEntireGui(false);
					super.cancelled();
				}

				@Override
				public void rejected() {
					GuiWidget.this.gc.setDisableEntireGui(false);
					super.rejected();
				}
			};
			gc.sendRequestSet(rs, status);
		}
	}

}
