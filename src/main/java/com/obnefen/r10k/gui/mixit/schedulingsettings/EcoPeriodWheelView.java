/*
 * Builds a number wheel from the setpoint measure's option list and sends the chosen setback to
 * the pump as one class-10 request set, optionally with the operating mode and an event record.
 * getView must run first, since it fills the fields every other method uses. Two flags steer it:
 * disableWheel, set by updateOverLayView, decides whether touches on the wheel area are swallowed,
 * and disableclick, set by setButtonVisiblity, decides whether the setpoint is written at all. The
 * OK button is the shown caller that also writes the operating mode.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.WheelScrollView;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EcoPeriodWheelView {
	private FrameLayout frameLayout;
	private ViewGroup viewGroup;
	private WheelView wheelView;
	private WheelScrollView wheelScrollView;
	private LinearLayout linearLayout;
	/**
	 * Sorted in place by compare into descending value order; stays null if the setpoint measure
	 * or its options are missing.
	 */
	private List<LdmOptionValue> avilableOptions;
    private GuiContext gc;
	private Button okButton;
	private LinearLayout overlay;
	private boolean disableWheel, disableclick;
	private LdmOptionValue selectedValue;
	private boolean isFromAssists;

	public EcoPeriodWheelView(boolean isFromAssists) {
		this.isFromAssists = isFromAssists;
	}

	public View getView(Context context, GuiContext guiContext) {
		this.gc = guiContext;
		viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ecoperiod_num_wheel, null);
		Context ctx = viewGroup.getContext();
		wheelScrollView = new WheelScrollView(ctx);
		wheelView = new WheelView();
		linearLayout = (LinearLayout) viewGroup.findViewById(R.id.wheelwidget_view);
		okButton = (Button) viewGroup.findViewById(R.id.general_ok_button);
		frameLayout = (FrameLayout) viewGroup.findViewById(R.id.frameLayout);
		// In the assist flow the OK button is hidden and writing is left to the caller.
		if (!isFromAssists) {
			okButton.setVisibility(View.VISIBLE);
		} else {
			okButton.setVisibility(View.GONE);
		}
		this.overlay = (LinearLayout) viewGroup.findViewById(R.id.overlay);
		LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT);
		if (ldmMeasure != null && ldmMeasure.getAvailableOptions() != null) {
			selectedValue = ldmMeasure.getLdmOptionValue();
			this.avilableOptions = ldmMeasure.getAvailableOptions();
			compare(avilableOptions);
		}
		if(avilableOptions != null && !avilableOptions.isEmpty()) {
			WheelView.WheelViewAdapter<LdmOptionValue> adapter = new LdmOptionValueWheelViewAdapter(viewGroup.getContext(), avilableOptions);
			wheelView.setAdapter(adapter);
			wheelView.inflateInto(linearLayout, 240);
		}
		if (ldmMeasure != null && avilableOptions != null) {
			wheelView.setSelectedItem(getSelectedval(selectedValue));
		}
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OK path writes the operating mode too and, once delivered, finishes the
				// widget; no event record is sent because gcd is null.
				writeValue(true, false, null, true);
			}
		});

		// disableclick is normally still false here, since EcoPeriod calls setButtonVisiblity only
		// after getView.
		if (!disableclick) {
			wheelScrollView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					wheelScrollView.getParent()
							.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
		return viewGroup;
	}

	/**
	 * true hides the overlay and lets touches through; false shows it and makes every view under
	 * frameLayout consume touches. Both branches install the same listeners, which read
	 * disableWheel at touch time.
	 */
	public void updateOverLayView(boolean update) {
		disableWheel = update;
		if (update) {
			overlay.setVisibility(View.GONE);
			disableView(frameLayout);
		} else {
			overlay.setVisibility(View.VISIBLE);
			disableView(frameLayout);
		}
	}

	/**
	 * Replaces any touch listener on v and, recursively, on all its descendants.
	 */
	private void disableView(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return !disableWheel;
			}
		});
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				disableView(vg.getChildAt(i));
			}
		}
	}

	public void writeValue(boolean isWriteOperatingMode, boolean isFromEventCreation, MixitGuiContextDelegate gcd,
                           boolean changeOperatingMode) {
		// Sends the negated wheel index: with options sorted by descending value, index 3 sends
		// -3, which matches the option's own value only when the values run 0, -1, -2 and so on.
		int selectedValue = 0 - wheelView.getSelectedItemIndex();
		sendValueToPump(selectedValue, isWriteOperatingMode, isFromEventCreation, gcd, changeOperatingMode);
	}

	public class LdmOptionValueWheelViewAdapter extends WheelView.WheelViewAdapter<LdmOptionValue> {

		public LdmOptionValueWheelViewAdapter(Context context,
											  List<LdmOptionValue> entries) {
			super(context, entries);
		}

		@Override
		protected String getDisplayName(LdmOptionValue entry) {
			return GuiWidget.mapOptionValueToString(context, entry.getName());
		}
	}

	private int getSelectedval(LdmOptionValue ldmOption) {
		for (int i = 0; i < avilableOptions.size(); i++) {
			// Compares by reference, not equality; if no entry is the very same object, or
			// ldmOption is null, index 0 is used.
			if (avilableOptions.get(i) == ldmOption) {
				return i;
			}
		}
		return 0;
	}

	private void compare(List<LdmOptionValue> avilableOptions) {
		Collections.sort(avilableOptions, new Comparator<LdmOptionValue>() {
			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				// rhs minus lhs gives descending order, e.g. 0, -1, -2, -5.
				return rhs.getValue() - lhs.getValue();
			}
		});
	}

	private void sendValueToPump(final int writeValue, final boolean isWriteOperatingMode, boolean isFromEventCreation,
                                 MixitGuiContextDelegate gcd, boolean changeOperatingMode) {

		final LdmRequestSet class10Set = new LdmRequestSet();
		LdmValues measureCon = gc.getCurrentMeasurements();
		LdmValue setPoint = measureCon.getValue(LdmUris.MIXIT_SETPOINT);
		LdmValue setPointEvent = measureCon.getValue(LdmUris.MIXIT_SETPOINT_EVENTS);
		LdmValue operationMode = measureCon.getValue(LdmUris.MIXIT_OPERATION_MODE);

		// Nothing is built or sent unless the setpoint value is a GeniClass10ValueType.
		if (setPoint instanceof GeniClass10ValueType) {
			// With disableclick set, the wheel value goes into the setpoint and, if present, the
			// setpoint-event value; otherwise only the operating mode is considered.
			if (disableclick) {
				GeniClass10ValueType genisSetpoint = ((GeniClass10ValueType) setPoint);
				genisSetpoint.updateDataValueToParent(4,
						0, writeValue, 0);
				class10Set.setObject(LdmUris.MIXIT_SETPOINT, genisSetpoint);
				setOperatingMode(isWriteOperatingMode, class10Set,
						operationMode, changeOperatingMode);
				if (setPointEvent instanceof GeniClass10ValueType) {
					GeniClass10ValueType genisSetpointEvent = ((GeniClass10ValueType) setPointEvent);
					genisSetpointEvent.updateDataValueToParent(4,
							0, writeValue, 0);
					genisSetpointEvent.updateDataValueToParent(1, 0, 0L, 1);
					class10Set.setObject(LdmUris.MIXIT_SETPOINT_EVENTS, genisSetpointEvent);
				}
			} else {
				setOperatingMode(isWriteOperatingMode, class10Set,
						operationMode, changeOperatingMode);
			}
			// Only for event creation with a delegate: the delegate's URI gets its action mode,
			// start time and end time.
			if (isFromEventCreation && gcd != null) {
				LdmValue valueEvent = measureCon.getValue(gcd.getLdmUri());
				if (valueEvent instanceof GeniClass10ValueType) {
					GeniClass10ValueType genisRequestEvent = ((GeniClass10ValueType) valueEvent);
					genisRequestEvent.updateDataValueToParent(0,
							0, 1L, 1);
					genisRequestEvent.updateDataValueToParent(1,
							0, gcd.getEventActionMode(), 8);
					genisRequestEvent.updateDataValueToParent(2,
							0, gcd.getEventStartTime(), 32);
					genisRequestEvent.updateDataValueToParent(6, 0,
							gcd.getEventEndTime(), 32);
					class10Set.setObject(gcd.getLdmUri(), genisRequestEvent);
				}
			}
			class10Set.setNoPiggyBackPoll(true);
			gc.sendRequestSet(class10Set, new RequestSetStatus() {
				@Override
				public void delivered() {
					// Only writes that carry the operating-mode flag close the widget on delivery;
					// rejection, cancellation and time-out do nothing here.
					if (isWriteOperatingMode) {
						gc.widgetFinished();
					}
				}

				@Override
				public void geniReply(GeniTelegram geniRequest,
									  GeniTelegram geniReply, LdmValues newMeasures,
									  boolean completed) {
				}

				@Override
				public void rejected() {

				}

				@Override
				public void cancelled() {

				}

				@Override
				public boolean handleTimeOut() {
					return false;
				}
			});

		}
	}

	private void setOperatingMode(boolean isWriteOperatingMode, LdmRequestSet class10Set,
								  LdmValue operationMode, boolean changeOperatingMode) {
		// Both flags must be true; the event mode in the Utils instance then picks 0 for mode 3
		// (setback) or 1 otherwise, the same 0/1 mapping EcoPeriodList displays.
		if (isWriteOperatingMode && changeOperatingMode) {
			if (operationMode instanceof GeniClass10ValueType) {
				GeniClass10ValueType genisOperationMode = ((GeniClass10ValueType) operationMode);
				if (Utils.getInstance().getEventMode() == 3) {
					genisOperationMode.updateDataValueToParent(
							1, 0, 0L, 1);
				} else {
					genisOperationMode.updateDataValueToParent(
							1, 0, 1L, 1);
				}
				class10Set.setObject(LdmUris.MIXIT_OPERATION_MODE, genisOperationMode);
			}
		}
	}

	public void setButtonVisiblity(boolean visiblity) {
		// Only stores the flag; okButton visibility is not touched. It gates the setpoint write in
		// sendValueToPump and, for later getView calls, the touch listener.
		this.disableclick = visiblity;
	}
}
