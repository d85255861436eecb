/*
 * Shows a two-option dialog and, on insert, writes the chosen option to the device through request
 * sets built from the current measurements. Each option is a row inflated from a layout, and
 * clicking the row or its radio button moves the selection and stores it in radioPosition. In
 * LCLCd mode, which is set through isLCLCd before the dialog is shown, the choice is written as
 * one value to the URI given by setmLCLCDUri, and the outcome is reported through the
 * SliderCallback. Otherwise the five schedule intervals are first cleared and, once that request
 * is delivered, rewritten with the template that matches the selection. Each of the two sends is
 * repeated at most once on a rejecting reply.
 */
package com.obnefen.r10k.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseTemplateDialog extends Dialog {
	private final GuiContext gc;
	private final Context context;
	/**
	 * Radio buttons keyed by row position, 0 and 1. selectOption walks the keys from 0 to size
	 * minus one, so the positions must stay contiguous from zero.
	 */
	private final Map<Integer, RadioButton> checkViews = new HashMap<>();
	/**
	 * Holds "1" for row 0 or "2" for row 1, and starts at "1" to match row 0 being checked on
	 * creation. In LCLCd mode it is parsed as a long and written directly, so choosing row 1
	 * writes 2.
	 */
	private String radioPosition="1";
	private LdmUri LclCd_Uri;
	private SliderCallback callback;
	/**
	 * Read in onCreate to choose the title, the labels and the button text, so it must be set
	 * before the dialog is first shown.
	 */
	private boolean isLCLCd = false;
	/**
	 * Each flag allows one automatic resend after a non-zero acknowledge code. Both are reset when
	 * a non-LCLCd insert starts.
	 */
	private boolean clearRetried = false;
	private boolean writeRetried = false;

	public UseTemplateDialog(Context context, GuiContext gc) {
		super(context);
		this.context = context;
		this.gc = gc;
	}

	public void setmLCLCDUri(LdmUri mLCLCDUri) {
		this.LclCd_Uri=mLCLCDUri;
	}
	public void setCallback(SliderCallback callback) {
		this.callback=callback;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView. setCancelable(false) stops
		// touches outside the dialog from closing it, but the back key still dismisses it because
		// onBackPressed is overridden.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_use_template);
		setCancelable(false);

		Button InsertBtn;
		Button CancelBtn;
		CancelBtn = (Button) findViewById(R.id.usetemp_dialog_cancel);
		TextView apptitle = (TextView) findViewById(com.ti.ti_oad.R.id.title);
		CancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UseTemplateDialog.this.dismiss();
			}
		});

		InsertBtn = (Button) findViewById(R.id.usetemp_dialog_insert);
		InsertBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In LCLCd mode the chosen position is written into entry 0 of the value held at
				// LclCd_Uri and sent. The dialog closes only when delivered() is called. If the
				// current value is not a GeniClass10ValueType, nothing is sent and the dialog
				// stays open.
				if(isLCLCd){
					SliderWidget.isHMIEnabled = true;
					LdmRequestSet class10SetupRequest = new LdmRequestSet();
					
					LdmValue valueFromEHandbookOrRefresh = gc.getCurrentMeasurements().getValue(LclCd_Uri);

					if (valueFromEHandbookOrRefresh instanceof GeniClass10ValueType) {
						GeniClass10ValueType geniMeasurement = (GeniClass10ValueType) valueFromEHandbookOrRefresh;
						// Entry 0 receives the parsed position, for example 2 when row 1 is
						// selected.
						geniMeasurement.updateDataValueToParent(0, 0, Long.parseLong(radioPosition), 8);
					
						class10SetupRequest.setObject(LclCd_Uri, geniMeasurement);
						class10SetupRequest.setNoPiggyBackPoll(true);
						setClass10Value(class10SetupRequest);
					}
			}
			else{
				// The dialog closes at once and the schedule writes continue without it. The retry
				// flags are cleared so that each insert gets its own single retry per stage.
				UseTemplateDialog.this.dismiss();  
				clearRetried = false;
				writeRetried = false;
				setScheduleUseTemplate();
			}
			}
		});
		// Unlike the back key, this close path reports false to the callback in LCLCd mode, so
		// setCallback must have been called before the dialog is used in that mode.
		ImageView dismissButton = (ImageView) findViewById(R.id.r10k_dialog_dismiss);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UseTemplateDialog.this.dismiss();
				if(isLCLCd) {
					SliderWidget.isHMIEnabled = false;
					callback.onDialogClosed(false);

				}
			}
		});
		LinearLayout layoutDetails = (LinearLayout) findViewById(R.id.stopNightLayout);


		// These are the default labels for rows 0 and 1. In LCLCd mode they are overwritten by
		// index with strings looked up as "ov." plus the name of each SettingsOperaton constant.
		String[] categoryNames = new String[] { context.getResources().getString(R.string.general_9_to_5_work_week),
				context.getResources().getString(R.string.general_stop_at_night) };
		if(isLCLCd){
			apptitle.setText(gc.getContext().getResources().getString(R.string.lclcd_scurity_hmi_title3));
			CancelBtn.setVisibility(View.GONE);
			InsertBtn.setText(gc.getContext().getResources().getString(R.string.general_done));
			CIOClass.SettingsOperaton[] values = CIOClass.SettingsOperaton.values();

			for (int i = 0; i < values.length; i++) {
				categoryNames[i] = GuiWidget.mapStringKeyToString(context, "ov." + values[i].name());

			}
		}
			// Exactly two rows are inflated, matching the two radioPosition values that
			// selectOption can produce.
			for (int index = 0; index < 2; index++) {
				String categoryName = categoryNames[index];

				inflateCategory(layoutDetails, categoryName, index);
			}
		}

		/**
		 * Must be called before show(), because onCreate reads the flag only while building the
		 * views.
		 */
		public void isLCLCd(boolean b) {
			this.isLCLCd = b;
		}


	/**
	 * Adds one option row to the container and records its radio button under its position. Every
	 * call checks the button at position 0 again. That button is always present because row 0 is
	 * inflated first, so row 0 starts selected.
	 */
	private void inflateCategory(final LinearLayout layoutCategories, final String categoryName, final int position) {
		ViewGroup categoryLayout = inflateViewGroup(R.layout.use_template_widget, layoutCategories);

		TextView tvUseTemplate = (TextView) categoryLayout.findViewById(R.id.tvUseTemplate);
		final RadioButton rb=(RadioButton) categoryLayout.findViewById(R.id.radioUseTemplate);
		checkViews.put(position, rb);
		tvUseTemplate.setText(categoryName);

		categoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, rb);
			}
		});

		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, rb);
			}
		});

		checkViews.get(0).setChecked(true);

	}


	/**
	 * Sends the request set. On delivery it reports true to the callback in LCLCd mode and then
	 * dismisses the dialog. Only delivered() is overridden, so any other outcome leaves the dialog
	 * open.
	 */
	protected void setClass10Value(LdmRequestSet class10Setup) {

		GuiContext.RequestSetStatusAdapter status = new GuiContext.RequestSetStatusAdapter() {

			@Override
			public void delivered() {
				if(isLCLCd) {
					callback.onDialogClosed(true);

				}
				UseTemplateDialog.this.dismiss();
			}


		};
		gc.sendRequestSet(class10Setup, status);
	}
	/**
	 * Unchecks every registered button, checks the clicked one, and maps position 0 to "1" and
	 * position 1 to "2". Any other position leaves radioPosition unchanged.
	 */
	private void selectOption(int position, RadioButton rb) {

		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(position, rb);

			if (position == 0)
				radioPosition = "1";
			else if (position == 1)
				radioPosition = "2";
	}
	/**
	 * An index of -1 makes inflateView append the new view at the end of rootView.
	 */
	private static ViewGroup inflateViewGroup(int resource, ViewGroup rootView) {
		return (ViewGroup) inflateView(resource, rootView, -1);
	}

	/**
	 * Inflates with attachToRoot set to false so that the inflated view itself is returned, not
	 * the root, and can then be added at a chosen index or appended.
	 */
	private static View inflateView(int resource, ViewGroup rootView, int insertAtIndex) {
		LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View res = inflater.inflate(resource, rootView, false);
		if (insertAtIndex >= 0) {
			rootView.addView(res, insertAtIndex);
		} else {
			rootView.addView(res);
		}
		return res;
	}

	/**
	 * Dismisses without touching SliderWidget.isHMIEnabled or the callback, so in LCLCd mode no
	 * close result is reported.
	 */
	@Override
	public void onBackPressed() {
		UseTemplateDialog.this.dismiss();
	}
	/**
	 * First stage of a template insert. It resets the day entries of all five schedule intervals
	 * in the cached measurements and sends them; writeData runs on the UI thread after delivery.
	 */
	private void setScheduleUseTemplate() {
		List<LdmUri> uris;
		 uris = getScheduleIntervals();

	LdmRequestSet requestSet = new LdmRequestSet();

		// Clear all seven day entries (6 values each) of every schedule interval
		for (LdmUri uri : uris) {
			// The cast assumes that every schedule interval value is present and is a
			// GeniClass10ValueType.
			GeniClass10ValueType timerValue = ((GeniClass10ValueType) gc.getCurrentMeasurements().getValue(uri));
			for (int day = 0; day < 7; day++) {
				// Day d occupies entries 6d to 6d+5; for example, day 3 covers entries 18 to 23.
				// The entry at offset+1 is not reset here. The first entry uses a last argument of
				// 1, while the others use 8.
				int offset = day * 6;
				timerValue.updateDataValueToParent(offset, 0, 0, 1);
				timerValue.updateDataValueToParent(offset + 2, 0, 0, 8);
				timerValue.updateDataValueToParent(offset + 3, 0, 0, 8);
				timerValue.updateDataValueToParent(offset + 4, 0, 0, 8);
				timerValue.updateDataValueToParent(offset + 5, 0, 0, 8);
			}
			requestSet.setObject(uri, timerValue);
		}

		requestSet.setNoPiggyBackPoll(true);
		gc.sendRequestSet(requestSet, new RequestSetStatus() {
			@Override
			public void rejected() {

			}

			@Override
			public void cancelled() {

			}

			@Override
			public void delivered() {
				// writeData is posted to the UI thread rather than run on the thread that reports
				// delivery.
				gc.runOnUiThread(() -> writeData());
			}

			@Override
			public void geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram1, LdmValues ldmValues, boolean dataValid) {
				List<GeniAPDU> apdus = geniTelegram1.parseAsApduList();
				// Only a reply with exactly one APDU is examined. A non-zero acknowledge code
				// re-sends the whole clear, at most once per insert.
				if(apdus.size() == 1) {
					if(apdus.get(0).getAcknowledgeCode() == 0) {
						Log.e("ack", "1");
					}
					else if (!clearRetried) {
						clearRetried = true;
						setScheduleUseTemplate();
					}
				}
			}

			@Override
			public boolean handleTimeOut() {
				return false;
			}
		});
	}
	/**
	 * Second stage of a template insert: it rebuilds the schedule intervals from the current
	 * measurements according to radioPosition and sends them. For "1", interval 0 gets the same
	 * six values on all seven days, intervals 1 and 2 get their own values only on days 0 to 4,
	 * and intervals 3 and 4 are reset. For "2", only interval 0 is written.
	 */
	private void writeData(){
		List<LdmUri> uris;
		 uris = getScheduleIntervals();
		LdmRequestSet requestSet = new LdmRequestSet();
		if (radioPosition.equals("1")) {

		for (int count =0; count < uris.size(); count++)
		{
			LdmValue valueFromEHandbookOrRefresh = gc.getCurrentMeasurements().getValue(uris.get(count));

		GeniClass10ValueType geniMeasurement = (GeniClass10ValueType)valueFromEHandbookOrRefresh;
		// A null value skips the edits, but the entry is still placed in the request set below.
		if(valueFromEHandbookOrRefresh != null){
			for (int day = 0; day < 7; day++) {
				int offset = day * 6;
				// The interval's index in getScheduleIntervals picks its values, so reordering
				// that list changes which interval receives which values.
				if (count == 0) {
					geniMeasurement.updateDataValueToParent(offset, 0, 1, 1);
					geniMeasurement.updateDataValueToParent(offset + 1, 0, 1, 8);
					geniMeasurement.updateDataValueToParent(offset + 2, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 3, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 4, 0, 6, 8);
					geniMeasurement.updateDataValueToParent(offset + 5, 0, 0, 8);
					

				} else if (count == 1) {

					// Offsets 30 and 36 are days 5 and 6 (for example, 30 = 5 × 6). For intervals
					// 1 and 2 those days keep whatever the clear stage left.
					if (offset != 30 && offset != 36) {

						geniMeasurement.updateDataValueToParent(offset, 0, 1, 1);
						geniMeasurement.updateDataValueToParent(offset + 1, 0, 1, 8);
						geniMeasurement.updateDataValueToParent(offset + 2, 0, 9, 8);
						geniMeasurement.updateDataValueToParent(offset + 3, 0, 0, 8);
						geniMeasurement.updateDataValueToParent(offset + 4, 0, 15, 8);
						geniMeasurement.updateDataValueToParent(offset + 5, 0, 0, 8);

					}
				} else if (count == 2) {

					if (offset != 30 && offset != 36) {

						geniMeasurement.updateDataValueToParent(offset, 0, 1, 1);
						geniMeasurement.updateDataValueToParent(offset + 1, 0, 1, 8);
						geniMeasurement.updateDataValueToParent(offset + 2, 0, 23, 8);
						geniMeasurement.updateDataValueToParent(offset + 3, 0, 0, 8);
						geniMeasurement.updateDataValueToParent(offset + 4, 0, 24, 8);
						geniMeasurement.updateDataValueToParent(offset + 5, 0, 0, 8);

					}
				} else {
					// Intervals 3 and 4 are reset the same way as in setScheduleUseTemplate, with
					// the entry at offset+1 left as it is.
					geniMeasurement.updateDataValueToParent(offset, 0, 0, 1);
					geniMeasurement.updateDataValueToParent(offset + 2, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 3, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 4, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 5, 0, 0, 8);
				}
			}
		}
			requestSet.setObject(uris.get(count), geniMeasurement);
		}

			requestSet.setNoPiggyBackPoll(true);
			gc.sendRequestSet(requestSet, new RequestSetStatus() {
				@Override
				public void rejected() {

				}

				@Override
				public void cancelled() {

				}

				@Override
				public void delivered() {

				}

				@Override
				public void geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram1, LdmValues ldmValues, boolean dataValid) {
					List<GeniAPDU> apdus = geniTelegram1.parseAsApduList();
					if (apdus.size() == 1) {
						if (apdus.get(0).getAcknowledgeCode() == 0) //success
						{

						} else {
							// A non-zero acknowledge code rebuilds and re-sends the full template
							// from the current measurements, at most once per insert.
							if (!writeRetried) {
								writeRetried = true;
								writeData();
							}
						}
					}
				}

				@Override
				public boolean handleTimeOut() {
					return false;
				}
			});


		}
		else if (radioPosition.equals("2")) {

				// Only the first schedule interval is written, so the other four keep the values
				// left by the clear stage. If the value is null, the request set is sent without
				// any object.
				LdmValue valueFromEHandbookOrRefresh = gc.getCurrentMeasurements().getValue(uris.get(0));

			GeniClass10ValueType geniMeasurement = (GeniClass10ValueType)valueFromEHandbookOrRefresh;
			if(valueFromEHandbookOrRefresh != null){
				for (int day = 0; day < 7; day++) {
					int offset = day * 6;

					// Uses the same six values that interval 0 receives in the "1" branch, applied
					// to all seven days.
					geniMeasurement.updateDataValueToParent(offset, 0, 1, 1);
					geniMeasurement.updateDataValueToParent(offset + 1, 0, 1, 8);
					geniMeasurement.updateDataValueToParent(offset + 2, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 3, 0, 0, 8);
					geniMeasurement.updateDataValueToParent(offset + 4, 0, 6, 8);
					geniMeasurement.updateDataValueToParent(offset + 5, 0, 0, 8);
				}

				requestSet.setObject(uris.get(0), geniMeasurement);
			}
			requestSet.setNoPiggyBackPoll(true);
			gc.sendRequestSet(requestSet, new RequestSetStatus() {
				@Override
				public void rejected() {

				}

				@Override
				public void cancelled() {

				}

				@Override
				public void delivered() {

				}

				@Override
				public void geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram1, LdmValues ldmValues, boolean dataValid) {
					List<GeniAPDU> apdus = geniTelegram1.parseAsApduList();
					if (apdus.size() == 1) {
						if (apdus.get(0).getAcknowledgeCode() == 0) //success
						{

						} else if (!writeRetried) {
							// As in the other branch, the retry rebuilds the request through
							// writeData, which reads radioPosition again.
							writeRetried = true;
							writeData();
						}
					}
				}

				@Override
				public boolean handleTimeOut() {
					return false;
				}
			});
	}
	}
	/**
	 * Returns a new list on each call, in the fixed order that writeData relies on to choose each
	 * interval's values.
	 */
	private List<LdmUri> getScheduleIntervals() {
		List<LdmUri> uris = new ArrayList<>();
		uris.add(LdmUris.GEP40_SCHEDULING_1);
		uris.add(LdmUris.GEP40_SCHEDULING_2);
		uris.add(LdmUris.GEP40_SCHEDULING_3);
		uris.add(LdmUris.GEP40_SCHEDULING_4);
		uris.add(LdmUris.GEP40_SCHEDULING_5);
		return uris;

	}


}
