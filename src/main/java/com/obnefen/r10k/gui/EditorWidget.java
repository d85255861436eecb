package com.obnefen.r10k.gui;

import android.view.ViewGroup;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Widget to edit a single value
 */
public abstract class EditorWidget extends MeasureWidget {
	private static final String LOG = "EditorWidget";
	protected final Map<String, LdmUri> uriCommandMap = new HashMap<>();
	
	public EditorWidget(GuiContext gc, String widgetName, int indentation) {
		super(gc, widgetName, indentation);
	}

	@Override
	public void showInListView(ViewGroup viewGroup) {
		super.showInListView(viewGroup);
		helpRootLayout = viewGroup;
	}

	/**
	 * Maps value between the unit named by newUnitShortName and the unit of the current measure at
	 * uri. The new unit borrows the measure's long name. If the measure, its unit, the name or the
	 * conversion result is null, it logs a warning and returns value unchanged.
	 */
	protected double valuePumpUnit(LdmUri uri, double value, String newUnitShortName) {
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasureOrNoData(uri);
		if(measure != null && measure.getUnit() != null && newUnitShortName != null) {
			Double mapped = UnitConversion.convertValue(
					new LdmMeasureUnit(newUnitShortName, measure.getUnit().getLongName()),
					measure.getUnit().getShortName(), value);
			if(mapped != null)
				return mapped;
		}

		Log.w(LOG, "Did not find conversion from " + newUnitShortName + " at uri " + uri + " using measure=" + measure);
		return value;
	}
	
	/**
	 * <b>Check # criteria and store the uri in uriCommandMap for given uri(call the super method for normal key value pair)</b>
	 * <br>Check if key starts with # --> If yes then map new key WITHOUT # keep old value. Log the mapping/command data</br>
	 */
	@Override
	public void addParam(String key, String value) {
		// A key starting with "#" declares a command rather than a parameter. For example, "#x"
		// maps option "x" to the command URI given as value. A later entry for the same option
		// replaces the earlier one.
		if(key.startsWith("#")) {
			LdmUriImpl uri = new LdmUriImpl(value);
			String newKey = key.substring(1, key.length());
			Log.d(LOG, "Mapping option " + newKey + " to command " + uri.getUri());
			uriCommandMap.put(newKey, uri);
		} else {
			super.addParam(key, value);
		}
	}
	
	protected void setValueSaver(LdmRequestSet cmds, LdmUri uri, LdmOptionValue option) {
		Log.d(LOG, "Sending option " + option.getName() + " as set-value for uri " + uri);
		cmds.setOption(uri, option);
	}
	
	/**
	 * <b>Update the XCONNECT_NIGHTREDUCESTATUS value and set it to LdmRequestSet</b>
	 * <ol>
	 * <li>Get the value --> instance of GeniClass10ValueType -->updateValueInParentUri(option, typeExp) -->setNoPiggyBackPoll(true)</li>
	 * </ol>
	 */
	protected void setValueXConnect(LdmRequestSet cmds, LdmUri uri, LdmOptionValue option) {
		Log.d(LOG, "Sending option " + option.getName() + " as set-value for uri " + uri);
		// Always reads XCONNECT_NIGHTREDUCESTATUS; uri is only used for logging. If that value is
		// not class10, nothing is added to cmds.
		LdmValue val = gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_NIGHTREDUCESTATUS);
		if(val instanceof GeniClass10ValueType) {
			GeniClass10ValueType typeEx = (GeniClass10ValueType) val;
			typeEx.updateValueInParentUri(option.getValue(), typeEx.getExpression());
			cmds.setObject(LdmUris.XCONNECT_NIGHTREDUCESTATUS, typeEx);
			// Only set when an object was actually queued above.
			cmds.setNoPiggyBackPoll(true);
		}
	}
	
	/**
	 * Same as setValueXConnect, but reads and writes the class10 value at uri itself.
	 */
	protected void setValueScala1(LdmRequestSet cmds, LdmUri uri, LdmOptionValue option) {
		Log.d(LOG, "Sending option " + option.getName() + " as set-value for uri " + uri);
		LdmValue val = gc.getCurrentMeasurements().getValue(uri);
		if(val instanceof GeniClass10ValueType) {
			GeniClass10ValueType typeEx = (GeniClass10ValueType) val;
			typeEx.updateValueInParentUri(option.getValue(), typeEx.getExpression());
			cmds.setObject(uri, typeEx);
			cmds.setNoPiggyBackPoll(true);
		}
			
	}
	
	/**
	 * <b>Check if set value or command</b>
	 * 
	 * <ol>
	 * <li>If a command uri is mapped to the option name, the command is sent.</li>
	 * <li>Otherwise the option is sent as set-value for the given uri.</li>
	 * </ol>
	 */
	protected void setValueOrCommand(LdmRequestSet cmds, LdmUri uri, LdmOptionValue option) {
		// Commands come from the "#" keys in addParam. The tracking event fires on both paths,
		// before anything is queued.
		LdmUri cmdUri = uriCommandMap.get(option.getName());
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked","value",(option.getName()));
		if(cmdUri != null) {
			Log.d(LOG, "Sending option " + option.getName() + " to command " + cmdUri.getUri());
			cmds.sendCommand(cmdUri);
		} else {
			Log.d(LOG, "Sending option " + option.getName() + " as set-value for uri " + uri);
			cmds.setOption(uri, option);
		}
	}
	
	/**
	 * Tracks "<English widget name> Set", putting the same string in slot 4 of prop and evar, with
	 * event id 4.
	 */
	protected void trackEditorSetEvent() {

		String widgetNameUsef = widgetName2Key();
		String widgetName = mapStringToTrackingStringInEnglish(gc.getContext(),widgetNameUsef);
		String editedValue = widgetName + " Set" ;

		Track t = new Track();
		int index = 4;
		t.setEventId(index);
		t.setProp(index,editedValue);
		t.setEvar(index,editedValue);

		gc.track(t);

	}


	/**
	 *This method is called when OK or OK Fullscreen button is clicked
	 * This method is overridden in specific editor subclass where implementation is given.
	 */
	public void handleOkClicked() {
		// Overrides that do not call super lose this tracking event.
		trackEditorSetEvent();
	};
	
	/**
	 * Returns a copy one shorter without index at, e.g. {5,6,7} with at=1 gives {5,7}. The index
	 * must lie in 0..length-1. An empty array throws NegativeArraySizeException.
	 */
	protected int[] removeInt(int[] options, int at) {
		int type[] = (int[]) Array.newInstance(
				Objects.requireNonNull(options.getClass().getComponentType()), options.length - 1);
		System.arraycopy(options, 0, type, 0, at);
		System.arraycopy(options, at + 1, type, at, type.length - at);
		return type;
	}
	
	/**
	 * Duplicates options array one shorter and with option index removed.
	 * @param arr list to be modified
	 * @param idx index to remove
	 * @return new array one shorter than previous
	 */
	@SuppressWarnings("unchecked")
	protected <T> T[] remove(final T[] arr, final int idx) {
	    // The component type is taken from the runtime array, so a String[] input yields a
	    // String[] result.
	    final T[] newArr = (T[]) Array.newInstance(
	    		Objects.requireNonNull(arr.getClass().getComponentType()), 
	    		arr.length-1);
	    System.arraycopy(arr, 0, newArr, 0, idx);
	    System.arraycopy(arr, idx+1, newArr, idx, newArr.length - idx);
	    return newArr;
	}
	
	/**
	 * Updates the class10 value for uri, either in the parent value kept in set_values
	 * or directly on cmds when there is no parent uri
	 * 
	 * @param cmds to setObject on
	 * @return cmds
	 */
	protected LdmRequestSet setLdmRequest(LdmRequestSet cmds, HashMap<String, GeniClass10ValueType> set_values, LdmUri uri, float value) {
		LdmValues measures = gc.getCurrentMeasurements();
		LdmValue val = measures.getValue(uri);
		// Values that are not class10 are ignored and cmds is returned untouched.
		if(val instanceof GeniClass10ValueType) {
			GeniClass10ValueType typeEx = (GeniClass10ValueType) val;
			LdmUri parentUri = typeEx.getParentUri();
			// With a parent, the value goes into the parent's class10 value kept in set_values,
			// keyed by the parent URI string. Several fields of one parent then go out as one
			// object, and only through getClass10Setup.
			if (parentUri != null) {
				GeniClass10ValueType map = set_values.get(parentUri.getUri());
				if(map == null) {
					// The first field for this parent starts from the parent's current
					// measurement. That value must be a GeniClass10ValueType, otherwise the cast
					// throws.
					GeniClass10ValueType ptEx = (GeniClass10ValueType) measures.getValue(parentUri);
					ptEx.updateValueInParentUri(value, typeEx.getExpression());
					set_values.put(parentUri.getUri(), ptEx);
				} else {
					map.updateValueInParentUri(value, typeEx.getExpression());
				}
			} else {
				typeEx.updateDataValue(value);
				cmds.setObject(uri, typeEx);
			}
		}

		return cmds;
	}
	
	/**
	 * Call this after all setLdmRequest calls of a batch, so each accumulated parent object is
	 * queued once.
	 */
	protected void getClass10Setup(LdmRequestSet cmds, HashMap<String, GeniClass10ValueType> set_values) {
		for(Map.Entry<String, GeniClass10ValueType> entry : set_values.entrySet()) {
				cmds.setObject(new LdmUriImpl(entry.getKey()), entry.getValue());
		}
	}
}
