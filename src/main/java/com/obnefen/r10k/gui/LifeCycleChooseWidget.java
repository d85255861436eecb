/*
 * Shows a single-choice list whose entries and initial selection depend on the title given to the
 * constructor. Titles for maintenance and service/repair use the maintenance array. Any other
 * title uses the lifecycle array and starts from the saved lifecycle index only when it is the
 * lifecycle title. A free-text field for other parts is visible only while the chosen entry equals
 * the "other service parts" string. Its text is saved to preferences on recycle and on back press.
 * The array in use is written to the static LifeCycleListWidget.lifecycle_temp, which the adapter
 * and the click listeners read.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.R10kHomeScreen;

public class LifeCycleChooseWidget extends GuiWidget {

	/**
	 * Stays 0 when the title matches none of the three known titles.
	 */
	int checkedPosition = 0;
	private ListView listView;
	private OnListItemClicked<Integer> callback;
	/**
	 * Set once when the class loads and used only to read string resources for comparisons.
	 */
	private static Context publicContext = R10kHomeScreen.getInstance();

	private String title;
	private Context context;
	private EditText other_editText;

	public LifeCycleChooseWidget(GuiContext guiContext, String title,
			int caption, OnListItemClicked<Integer> callback) {
		super(guiContext, title, caption);
		this.callback = callback;
		this.title = title;
	}

	@Override
	public boolean isDynamicName() {
		return true;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
	}

	@Override
	public void recycle() {
		// other_editText is assigned only in showAsRootWidget, so that must have run before
		// recycle or onBackPressed.
		super.recycle();
		String temp = other_editText.getText().toString();
		if (temp != null) {
			R10KPreferences.setOtherParts(temp);

		}
	}

	@Override
	public boolean onBackPressed() {
		String temp = other_editText.getText().toString();
		if (temp != null) {
			R10KPreferences.setOtherParts(temp);

		}
		return false;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		context = rootLayout.getContext();
		ViewGroup view = inflateViewGroup(R.layout.life_cycle_choose_radio_botton, rootLayout);

		listView = (ListView) view.findViewById(R.id.listview);
		other_editText = ((EditText) view.findViewById(R.id.choose_maintenance_otherparts));

		other_editText.setVisibility(View.GONE);

		// Titles are compared with the resource strings by exact equality, so any other text falls
		// through to the defaults.
		if (title.equals(publicContext.getResources().getString(
				R.string.wn_Lifecycle)))
			checkedPosition = R10KPreferences.getLifeCycle();

		// maintenance list
		if (title.equals(publicContext.getResources().getString(
				R.string.wn_Maintenance_type))) {
			// The edit text is shown with its saved contents at once when the saved choice is the
			// other-parts entry, before any tap.
			checkedPosition = R10KPreferences.getChooseMaintence();
			// lifecycle_temp is reassigned only further down, so this lookup reads the maintenance
			// array directly. The saved index must be within that array's bounds.
			if (LifeCycleListWidget.maintenance[checkedPosition]
					.equals(publicContext
							.getResources()
							.getString(
									R.string.report_change_other_service_parts))) {

				other_editText.setVisibility(View.VISIBLE);
			    String temp = R10KPreferences.getOtherParts();
			    if(temp != null){
			    other_editText.setText(temp);}
			} else {
				other_editText.setVisibility(View.GONE);
			}
		}

		// service and repair list
		else if (title.equals(publicContext.getResources().getString(
				R.string.wn_Service_repair_type))) {
			checkedPosition = R10KPreferences.getChooseService();
			if (LifeCycleListWidget.maintenance[checkedPosition]
					.equals(publicContext
							.getResources()
							.getString(
									R.string.report_change_other_service_parts))) {

				other_editText.setVisibility(View.VISIBLE);
				
				 String temp = R10KPreferences.getOtherParts();
				    if(temp != null){
				    other_editText.setText(temp);}
			} else {
				other_editText.setVisibility(View.GONE);

			}
		}

		if (title.equals(publicContext.getResources().getString(
				R.string.wn_Maintenance_type))
				|| title.equals(publicContext.getResources().getString(
						R.string.wn_Service_repair_type))) {
			// lifecycle_temp is set only after the saved index has been read, and every later
			// lookup by position goes through it.
			LifeCycleListWidget.lifecycle_temp = LifeCycleListWidget.maintenance;
		} else
			LifeCycleListWidget.lifecycle_temp = LifeCycleListWidget.lifecycle;

		// The adapter calls this on each row tap. It updates the other-parts field first and then
		// forwards the position to the constructor's callback.
		LifeCycleCustListAdapter adapter = new LifeCycleCustListAdapter(
				context, LifeCycleListWidget.lifecycle_temp, checkedPosition,
				new OnListItemClicked<Integer>() {
					public void onItemClicked(final Integer position) {
						if (LifeCycleListWidget.lifecycle_temp[position]
								.equals(publicContext
										.getResources()
										.getString(
												R.string.report_change_other_service_parts))) {

							other_editText.setVisibility(View.VISIBLE);
							// Clears the hint when the field gains focus. The hint is set again
							// when a row other than other-parts is chosen.
							other_editText
									.setOnFocusChangeListener(new View.OnFocusChangeListener() {

										@Override
										public void onFocusChange(View v,
												boolean hasFocus) {
											if (hasFocus) {
												other_editText.setHint("");
											}
										}
									});
							 String temp = R10KPreferences.getOtherParts();
							    if(temp != null){
							    other_editText.setText(temp);}

						} else {
							other_editText.setVisibility(View.GONE);
							other_editText
									.setHint(publicContext
											.getResources()
											.getString(
													R.string.report_refill_enter_text_here));
						}

						callback.onItemClicked(position);

					}

				});
		listView.setAdapter(adapter);

		// Applies the same show/hide rule as the adapter callback, but does not forward to
		// callback or move the checked row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (LifeCycleListWidget.lifecycle_temp[position]
						.equals(publicContext
								.getResources()
								.getString(
										R.string.report_change_other_service_parts))) {

					other_editText.setVisibility(View.VISIBLE);
					String temp = R10KPreferences.getOtherParts();
				    	if(temp != null){
				    other_editText.setText(temp);}
				} else
					other_editText.setVisibility(View.GONE);
			}
		});
	}

}
