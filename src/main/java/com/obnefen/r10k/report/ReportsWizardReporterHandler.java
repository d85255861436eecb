/*
 * Drives the reporter page of the reports wizard. The constructor binds the name, title, service
 * report id, warranty toggle and lifecycle views. It hides the service fields below a user level
 * and prefills name and title from shared preferences. The toggle flips the warranty string
 * between the available and expired resource texts. A click on the lifecycle row opens a
 * LifeCycleListWidget whose callback reads the chosen entries from R10KPreferences into value1 and
 * value2. addToJSON then gathers these fields, plus value3 from the other-parts preference, into a
 * ReporterInfo object; the warranty and value fields are static, so all instances share them.
 */
package com.obnefen.r10k.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.LifeCycleListWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kToggle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsWizardReporterHandler extends ReportsWizardHandler {


	/**
	 * Static, so it keeps the last id written by addToJSON and can be read without a handler
	 * instance.
	 */
	public static String serviceReportIDText;
	/**
	 * value1 holds the lifecycle phase text and value2 the maintenance or service entry. value3
	 * holds the other-parts text. warranty holds the report_available or report_expired resource
	 * string, or an empty string for users below the level threshold.
	 */
	public static String value1,value2,value3 ,warranty;
	private final EditText title,name,serviceReportId;
	private  TextView warrantyValue,lifeCycle1,lifeCycle2,lifecycleTextview;
	private LinearLayout measureContainer;
	private R10kToggle reportGeniDataToggle;
	/**
	 * Read once when the class loads and used only for resource lookups.
	 */
	private static Context publicContext = R10KApplication.getInstance();
	private View lifeCycleValue = null;


	/**
	 * Binds the views of the reporter page and fills in the stored user info.
	 * Service fields are only shown for user level 1000 and above.
	 */
	public ReportsWizardReporterHandler(final GuiContext gc, View reporterView) {
		super(gc);

		
		title = (EditText) reporterView.findViewById(R.id.reportswizard_reporter_title);
		name = (EditText) reporterView.findViewById(R.id.reportswizard_reporter_name);
		serviceReportId = (EditText) reporterView.findViewById(R.id.reportswizard_service_reprot_id);
		warrantyValue = (TextView)reporterView.findViewById(R.id.warranty_value);
		// Initial label before the toggle state is applied below.
		warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_expired));
		lifeCycle1 = (TextView)reporterView.findViewById(R.id.measure_title);
		lifeCycle2= (TextView)reporterView.findViewById(R.id.measure_title1);	
		lifecycleTextview = (TextView)reporterView.findViewById(R.id.lifecycle_textview);		
		lifeCycleValue =reporterView.findViewById(R.id.lifecycle_values);
		measureContainer = (LinearLayout) reporterView.findViewById(R.id.measure_lines_container);
		
		reportGeniDataToggle = (R10kToggle) reporterView.findViewById(R.id.preferences_include_geni_data_toggle);
		reportGeniDataToggle.setOnCheckedChangeListener(new R10kToggle.R10kToggleCheckedListener() {
			
			@Override
			public void onCheckedChanged(boolean checked) {
				
				// The branch follows what warranty currently holds, not the checked argument, so
				// each toggle change swaps warranty and its label between the two resource texts.
				if (warranty.equals(publicContext.getResources().getString(R.string.report_expired))) {
					warranty = publicContext.getResources().getString(R.string.report_available);
					warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_available));
				} else {
					warranty = publicContext.getResources().getString(R.string.report_expired);
					warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_expired));
				}
				
			}
		});
		reportGeniDataToggle.setChecked(false);

		// After the toggle is forced off, warranty and the label are set to match its actual
		// state, so both start consistent.
		if (reportGeniDataToggle.isChecked()) {
			warranty = publicContext.getResources().getString(R.string.report_available);
			warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_available));
		} else {
			warranty = publicContext.getResources().getString(R.string.report_expired);
			warrantyValue.setText(publicContext.getResources().getString(R.string.report_warranty_expired));
		}
		// addToJSON compares this row against the report_select text to tell that no lifecycle
		// phase was chosen.
		lifeCycle1.setText(publicContext.getResources().getString(R.string.report_select));
		
		// The maintenance row stays hidden until a chosen phase needs a maintenance entry.
		measureContainer.setVisibility(View.GONE);
		lifeCycle2.setVisibility(View.GONE);
		
		TextView ServiceReportLabel = (TextView)reporterView.findViewById(R.id.reportswizard_service_reprot_id_label);
		if(R10KPreferences.getCurrentUserLevel() >= 1000){
			ServiceReportLabel.setVisibility(View.VISIBLE);
			serviceReportId.setVisibility(View.VISIBLE);
			warrantyValue.setVisibility(View.VISIBLE);
			reportGeniDataToggle.setVisibility(View.VISIBLE);
			lifeCycleValue.setVisibility(View.VISIBLE);
			lifecycleTextview.setVisibility(View.VISIBLE);
		}else{
			// Clearing these fields as well as hiding them makes addToJSON send empty
			// ServiceReportID and Warranty values for these users.
			serviceReportId.setVisibility(View.GONE);
			serviceReportId.setText("");
			ServiceReportLabel.setVisibility(View.GONE);
			warrantyValue.setVisibility(View.GONE);
			warrantyValue.setText("");
			warranty= "";
			reportGeniDataToggle.setVisibility(View.GONE);
			lifeCycleValue.setVisibility(View.GONE);
			lifecycleTextview.setVisibility(View.GONE);
		}
		
		// Name and title are only prefilled here; edits made on the page are read from the views
		// in addToJSON.
		SharedPreferences preferences = gc.getSharedPreferences();
		name.setText(preferences.getString("userinfo.name", ""));
		title.setText(preferences.getString("userinfo.title", ""));


		lifeCycleValue.setOnClickListener(new View.OnClickListener() {
			// Kept per listener and starting at 0, so the first click passes the two-second check
			// once uptime exceeds two seconds.
			private long lastClickAt = 0L;
			@Override
			public void onClick(View v) {
				final long uptimeMillis = SystemClock.uptimeMillis();
				// Ignore repeated clicks within two seconds
				if (Math.abs(uptimeMillis - lastClickAt) > 2000) {
					OnListItemClicked< Map<String, String>> listener = new OnListItemClicked< Map<String, String>>() {
						
						@Override
						public void onItemClicked( Map<String, String> item) {
							
							 // The clicked item itself is not read; value1 comes from the
							 // lifecycle array at the index stored in R10KPreferences, so the
							 // preference must already hold the choice. value2 is refreshed only
							 // for the normal-maintenance and service-repair phases, each from the
							 // maintenance array at its own stored index.
							 value1 =LifeCycleListWidget.lifecycle[R10KPreferences.getLifeCycle()]; 
							 if(value1.equals(publicContext.getResources().getString(R.string.report_normal_maintenance)))
								 value2 = LifeCycleListWidget.maintenance[R10KPreferences.getChooseMaintence()];
							 else if(value1.equals(publicContext.getResources().getString(R.string.report_service_repair)))
								 value2 = LifeCycleListWidget.maintenance[R10KPreferences.getChooseService()];
							 if(value1 != null){
							   // Shows the chosen phase and collapses the maintenance row, which
							   // is reopened below only for a phase that takes a maintenance
							   // entry.
							   lifeCycle1.setText(value1);
							   lifeCycle2.setVisibility(View.INVISIBLE);
							   measureContainer.setVisibility(View.GONE);
							 }
							 // For any other phase value2 is cleared, so an entry from an earlier
							 // choice is not reported.
							 if(value2 != null
									 && (value1.equals(publicContext.getResources().getString(R.string.report_normal_maintenance))
									 || value1.equals(publicContext.getResources().getString(R.string.report_service_repair)))) {
								   measureContainer.setVisibility(View.VISIBLE);
								   lifeCycle2.setVisibility(View.VISIBLE);
								   lifeCycle2.setText(value2);
							 }else 
								 value2="";
								 
						  }
					};
					LifeCycleListWidget lcListWidget = new LifeCycleListWidget(gc, 20000, listener );
					gc.enterGuiWidget(lcListWidget);
					// The timestamp is taken after the widget is entered, so the two-second window
					// counts from when the list opened.
					lastClickAt =  SystemClock.uptimeMillis();				}
			}
		});
	}
	

	/**
	 * Replaces null values with empty strings and blanks all three lifecycle values while the row
	 * still shows report_select. For example, a user who never opened the lifecycle list sends
	 * empty Lifecyclephase, Maintenance and OtherParts values, even if the preferences hold older
	 * choices.
	 */
	@Override
	public void addToJSON(JSONObject dataWrapper) throws JSONException {
		String _title = title.getText().toString();
		if (_title == null) {
			_title = "";
		}

		String _name = name.getText().toString();
		if (_name == null) {
			_name = "";
		}  
		if (warranty==null)
			warranty="";
		Log.d("IQValue","value1  = "+value1);
		if (value1 ==null)
			value1="";
		if (value2 ==null)
			value2="";
		value3 = R10KPreferences.getOtherParts();
		// The placeholder hint text counts as no entry.
		if (value3 == null || value3.equals(publicContext.getResources().getString(R.string.report_refill_enter_text_here))) {
			value3 = "";
		}
		if(lifeCycle1.getText().toString().equals(publicContext.getResources().getString(R.string.report_select))){
			value1="";
			value2="";
			value3="";
		}
		// Also stored in the static field, so it stays readable after this call.
		serviceReportIDText =serviceReportId.getText().toString();
			
		if (serviceReportIDText ==null)
			serviceReportIDText="";

		JSONObject o = new JSONObject();
		o.put("Name", _name);
		o.put("Title", _title);
		o.put("ServiceReportID", serviceReportIDText);
		o.put("Warranty", warranty);
		o.put("Lifecyclephase", value1);
		o.put("Maintenance", value2);
		o.put("OtherParts", value3);
		dataWrapper.put("ReporterInfo", o);
	}

}
