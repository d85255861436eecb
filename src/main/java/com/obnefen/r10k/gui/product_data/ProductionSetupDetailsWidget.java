/*
 * Shows a production-setup details screen with four label/value rows: product number, product
 * code, serial number and GSC file name. It also has a checkbox that decides whether the GSC file
 * is included. The second constructor parses colon-separated entries into the delegate's shared
 * product map, and showAsRootWidget later reads that map, so the map must be filled before the
 * screen is shown. The checkbox is handed to the wrapper, which also receives the
 * included/excluded state when a user at level 1000 or above toggles it.
 */
package com.obnefen.r10k.gui.product_data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.PumpUtil;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Objects;

public class ProductionSetupDetailsWidget extends GuiWidget {
    private static final String PRODUCT_NUMBER = "productinfo.product_number";
    private static final String PRODUCT_CODE = "productinfo.product_code";
    private static final String SERIAL_NO = "productinfo.serial_no";
    private static final String GSC_CELL = "helptitle.gsc.number_search.gsc_cell";
    /**
     * Plain map key for the GSC file name, used alongside the LdmUris keys in the same map.
     */
    private static final String GSC_FILE_NAME = "GSC_FILE_NAME";
    /**
     * Delegate cast from the context; a delegate of another type fails the cast in both
     * constructors.
     */
    private final ProductionSetupGuiContextDelegate gcd;
    private final ProductionSetupDetailsWrapper wrapper;
    private ViewGroup textFrame;
    private Context ctx;


    public ProductionSetupDetailsWidget(GuiContext gc, String name, int id, ProductionSetupDetailsWrapper wrapper) {
        super(gc, name, id);
        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();
        this.wrapper = wrapper;
    }

    public ProductionSetupDetailsWidget(GuiContext gc, String name, int id, String[] productionArray, ProductionSetupDetailsWrapper wrapper) {
        super(gc, name, id);
        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();
        this.wrapper = wrapper;

        // Expected entry order is number, code, serial, GSC file name, version. With four or fewer
        // entries the map is left untouched.
        if (productionArray.length > 4) {

            gcd.getProductUriKeyValue().put(LdmUris.PRODUCT_NUMBER.getUri(), getDataEntity(productionArray[0]));
            gcd.getProductUriKeyValue().put(LdmUris.LCLCD_SERIAL_NO.getUri(), getDataEntity(productionArray[2]));
            gcd.getProductUriKeyValue().put(LdmUris.PRODUCT_CODE.getUri(), getDataEntity(productionArray[1]));
            gcd.getProductUriKeyValue().put(GSC_FILE_NAME, getDataEntity(productionArray[3]));
            gcd.getProductUriKeyValue().put("Product_Version_NO", getDataEntity(productionArray[4]));
        }

    }

    /** Returns the part of an entry after its first ':' (the whole entry when there is none). */
    protected String getDataEntity(String text) {
        // Example: "Serial:AB12" gives index 6 and returns "AB12". An entry without a colon gives
        // index -1, so substring(0) returns it unchanged. "a:b:c" yields "b:c".
        int index = text.indexOf(":");
        return text.substring(index + 1);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup frame) {
        super.showAsRootWidget(frame);
        ctx = frame.getContext();
        ViewGroup rootForGsc = inflateViewGroup(R.layout.production_setup_details, frame);

        LinearLayout detailsContainer = (LinearLayout) rootForGsc.findViewById(R.id.details_container);

        CheckBox gscCheckbox = (CheckBox) rootForGsc.findViewById(R.id.gsc_check_box);
        wrapper.setGscCheckBox(gscCheckbox);
        // The reset row, pump image and text frame are looked up from frame rather than
        // rootForGsc, so they are found anywhere under the root.
        LinearLayout resetData = (LinearLayout) frame.findViewById(R.id.reset_data);

        // The product-information layout is nested inside the details container, which supplies
        // the pump image and text frame used below.
        inflateViewGroup(R.layout.productinformationwidget, detailsContainer);
        ImageView pump = (ImageView) frame.findViewById(R.id.productinformation_pumpimage);
        pump.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()));
        textFrame = (ViewGroup) frame.findViewById(R.id.productinformation_textframe);
        View buttonGSC = frame.findViewById(R.id.productinformation_more_button);
        buttonGSC.setVisibility(View.GONE);
        resetData.setVisibility(View.GONE);

        // Rows are appended to textFrame in call order, so this order is the on-screen order.
        showProductionData(PRODUCT_NUMBER, gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_NUMBER.getUri()));
        showProductionData(PRODUCT_CODE, gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_CODE.getUri()));
        showProductionData(SERIAL_NO, gcd.getProductUriKeyValue().get(LdmUris.LCLCD_SERIAL_NO.getUri()));
        showProductionData(GSC_CELL, gcd.getProductUriKeyValue().get(GSC_FILE_NAME));

        // Users at level 1000 or above may toggle the GSC file; others always have it included
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            // The box starts checked unless the stored GSC name is "-" or empty. requireNonNull
            // throws if the map has no GSC entry.
            boolean checkboxValue = Objects.requireNonNull(gcd.getProductUriKeyValue().get(GSC_FILE_NAME)).equalsIgnoreCase("-") || Objects.requireNonNull(gcd.getProductUriKeyValue().get(GSC_FILE_NAME)).equalsIgnoreCase("") ? false : true;
            wrapper.getGscCheckBox().setChecked(checkboxValue);
        } else {
            wrapper.getGscCheckBox().setChecked(true);
            // Lower-level users see the box ticked and cannot tap it.
            wrapper.getGscCheckBox().setClickable(false);
        }


        // The listener is attached after the initial setChecked calls, so that initial state never
        // reaches wrapper.setGscCheck.
        wrapper.getGscCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                if (isChecked) {
                    // The frame is cleared before the rows are rebuilt, so each toggle still
                    // leaves exactly four rows rather than appending duplicates.
                    textFrame.removeAllViews();
                    showProductionData(PRODUCT_NUMBER, gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_NUMBER.getUri()));
                    showProductionData(PRODUCT_CODE, gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_CODE.getUri()));
                    showProductionData(SERIAL_NO, gcd.getProductUriKeyValue().get(LdmUris.LCLCD_SERIAL_NO.getUri()));
                    showProductionData(GSC_CELL, gcd.getProductUriKeyValue().get(GSC_FILE_NAME));
                    wrapper.setGscCheck(true);
                } else {
                    // When unchecked, the GSC row shows "-", while the stored file name in the map
                    // stays unchanged for a later re-check.
                    wrapper.setGscCheck(false);
                    textFrame.removeAllViews();
                    showProductionData(PRODUCT_NUMBER, gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_NUMBER.getUri()));
                    showProductionData(PRODUCT_CODE, gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_CODE.getUri()));
                    showProductionData(SERIAL_NO, gcd.getProductUriKeyValue().get(LdmUris.LCLCD_SERIAL_NO.getUri()));
                    showProductionData(GSC_CELL, "-");
                }
            } else {
                // A programmatic uncheck by a lower-level user is reverted. That call re-enters
                // this listener with isChecked true, which takes no further action at this level.
                wrapper.getGscCheckBox().setChecked(true);
            }
        });
    }

    /**
     * Inflates one label/value row and appends it to textFrame, translating the key through
     * mapStringKeyToString. ctx and textFrame are set in showAsRootWidget, so this must only run
     * after that.
     */
    private void showProductionData(String key, String value) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        ViewGroup row = (ViewGroup) factory.inflate(R.layout.productinformation_textline, null);
        textFrame.addView(row);
        row.setVisibility(View.VISIBLE);
        TextView textLabel = (TextView) row.findViewById(R.id.productinformation_label);
        TextView textValue = (TextView) row.findViewById(R.id.productinformation_value);
        setFormattedText(textLabel, mapStringKeyToString(ctx, key));
        setFormattedText(textValue, value);
    }
}
