/*
 * Shows a product header with a name and pump picture, then four label/value rows of production
 * data, then a row that opens ProductDataLauncherWidget with a five-minute timeout. Before
 * display, addParam collects URIs grouped by key into two parallel lists. showAsRootWidget reads
 * the first URI of the first four groups from the current measurements, but only when the
 * production-setup measure holds a value other than null, empty or "-". Otherwise every row shows
 * "-" and the reset row shows a black prompt. addUrisRequiredForDisplay adds four product URIs to
 * the display plan.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.product_data.ProductDataLauncherWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

public class ProductSetupWidget extends GuiWidget {

	/**
	 * Parallel with uriList: the position of a key here is the position of its URI group there,
	 * and addParam appends to both together to keep them aligned.
	 */
	private List<String> keyList = new ArrayList<String>();;
	
	private List<List<LdmUri>> uriList = new ArrayList<List<LdmUri>>();
	
	private LinearLayout detailsContainer;
	private LinearLayout reset_data;
	
	private ViewGroup textFrame;
	private ImageView pumpImageView;
	private TextView productinformation_product_name;
	private TextView reset_text;
	private View moreButton;
	/**
	 * Static, so all instances share it; showAsRootWidget sets it to true and nothing in this
	 * class resets it.
	 */
	public static boolean fromAdvanced = false;

	/**
	 * Set in showAsRootWidget, and showProductionData uses it for inflating and string lookup, so
	 * rows can only be added after that assignment.
	 */
	private Context context;

	public ProductSetupWidget(GuiContext gc, String widgetCodeName, int timeoutInMillis) {
		super(gc, widgetCodeName, timeoutInMillis);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		context = rootLayout.getContext();
		fromAdvanced = true;
		ViewGroup thisLayout = inflateViewGroup(R.layout.production_setup_details, rootLayout);
		detailsContainer = thisLayout.findViewById(R.id.details_container);
		reset_data = thisLayout.findViewById(R.id.reset_data);
		CheckBox reset_cb = thisLayout.findViewById(R.id.gsc_check_box);
		//include name and image of pump
		ViewGroup headViewGroup = inflateViewGroup(R.layout.productinformationwidget, detailsContainer);
		pumpImageView =  thisLayout.findViewById(R.id.productinformation_pumpimage);
		productinformation_product_name =  headViewGroup.findViewById(R.id.productinformation_product_name);
		productinformation_product_name.setText(mapStringKeyToResId(productinformation_product_name.getResources(), "lclcd_preview_description"));
		reset_text = thisLayout.findViewById(R.id.reset_text);
		// The picture is chosen from the current measurements together with the switch-device
		// preference.
		pumpImageView.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()));

		textFrame = thisLayout.findViewById(R.id.productinformation_textframe);
		moreButton = thisLayout.findViewById(R.id.productinformation_more_button);
		// The more button and the checkbox are hidden, and the reset row is forced visible in both
		// branches below.
		moreButton.setVisibility(View.GONE);
		reset_cb.setVisibility(View.GONE);
		reset_data.setVisibility(View.VISIBLE);
		if(checkProductionSetupAvailable()){
			reset_text.setText(mapStringKeyToResId(reset_text.getResources(), "lclcd_reset_production_data"));
			reset_text.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.red));

			// Needs addParam to have built at least four key groups in this order, or uriList.get
			// throws IndexOutOfBoundsException; only the first URI of each group is read.
			showProductionData("productinfo.product_number", getValue(uriList.get(0), 0));
			showProductionData("productinfo.product_code", getValue(uriList.get(1), 0));
			showProductionData("productinfo.serial_no", getValue(uriList.get(2), 0));
			showProductionData("helptitle.gsc.number_search.gsc_cell", getValue(uriList.get(3), 0));

		}
		else{
			reset_text.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.black));
			reset_text.setText(mapStringKeyToResId(reset_text.getResources(), "wn.lclcd_production_setup"));

			showProductionData("productinfo.product_number", "-");
			showProductionData("productinfo.product_code", "-");
			showProductionData("productinfo.serial_no", "-");
			showProductionData("helptitle.gsc.number_search.gsc_cell", "-");
		}
		reset_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(new ProductDataLauncherWidget(gc,
						"lclcd_production_setup", 300000));
			}
		});



	}

	/**
	 * Calls the superclass first and then adds four product URIs to the plan.
	 */
	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup plan) {
		super.addUrisRequiredForDisplay(plan);
		plan.addChild(LdmUris.PRODUCT_NUMBER);
		plan.addChild(LdmUris.PRODUCT_CODE);
		plan.addChild(LdmUris.LCLCD_SERIAL_NO);
		plan.addChild(LdmUris.GSC_FILE_NUMBER);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	/**
	 * Returns the measure's string, or "-" when the measure is missing, null, empty or already
	 * "-"; for example a stored "" becomes "-".
	 */
	private String getValue(List<LdmUri> ui, int i){

		LdmMeasure mv = gc.getCurrentMeasurements().getMeasure(ui.get(i));
		if (mv != null && mv.getStringValue() != null  && !mv.getStringValue().equalsIgnoreCase("") && !mv.getStringValue().equalsIgnoreCase("-"))
			return mv.getStringValue();
		return "-";

	}
	@Override
	public void addParam(String key, String value) {
		List<LdmUri> ui = null;
		if(keyList.contains(key)){
			int i = keyList.indexOf(key);
			ui = uriList.get(i);
		}
		else{
			ui = new ArrayList<LdmUri>();
			keyList.add(key);
			uriList.add(ui);
		}
		ui.add(new LdmUriImpl(value));

	}

	/**
	 * True only when the production-setup measure exists and its string is neither null, "" nor
	 * "-".
	 */
	private boolean checkProductionSetupAvailable() {
		boolean isProductSetup = false;
		LdmMeasure mv = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_PRODUCTION_SETUP);
		if(mv!=null){
			String productSetupStatus =	mv.getStringValue();
			if(productSetupStatus!=null && !productSetupStatus.equals("") && !productSetupStatus.equals("-")) {
				isProductSetup = true;
			}
		}
		return isProductSetup;
	}

	private void showProductionData(String label, String value) {
		// Each call inflates and appends a new row, so rows appear in call order. Inflating with a
		// null parent means layout attributes on the row's root are not applied, and addView uses
		// default layout params.
		ViewGroup thisLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.productinformation_textline, null);
		textFrame.addView(thisLayout);
		
		thisLayout.setVisibility(View.VISIBLE);
		TextView productinformation_label= thisLayout.findViewById(R.id.productinformation_label);
		TextView productinformation_value = thisLayout.findViewById(R.id.productinformation_value);
		
		
		// The label is looked up as a string key, while the value is shown as passed.
		setFormattedText(productinformation_label, mapStringKeyToString(context, label));
		setFormattedText(productinformation_value, value);
	}
}
