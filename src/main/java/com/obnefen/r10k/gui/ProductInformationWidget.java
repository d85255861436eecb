/*
 * Shows a connected device's identification data (numbers, serials, production codes, software and
 * sensor details) as label/value rows in a RecyclerView, and hands the same rows to reports.
 * Key/URI pairs arrive through addParam, which groups URIs by key in two parallel lists.
 * getProductInformation clears and refills the shared values list: first a fixed set of rows
 * parsed from MIXIT measurements when the device is a MIXIT, then a product-type row for most
 * other families, then one row per configured key built by updateAppendedField. On screen,
 * showAsRootWidget runs first and valueNotificationAsRootWidget runs on each update; for reports,
 * refreshContent runs before the rows are read with report labels.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.r10k.SimpleTextWatcher;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.reportv3.ReportJsonFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Each row is an androidx Pair whose first element is the translated label and second the value. A
 * value of "-" marks missing data and a single space marks a section heading row with no value.
 */
public class ProductInformationWidget extends GuiWidget {

    private static final String SOFTWARE_2 = "software2";
    /**
     * Compared against the key in updateAppendedField, where this key joins a production year and
     * week with "-" instead of spaces.
     */
    private static final String PRODUCTION_CODE = "production_code";
    private static final String PRODUCTINFO_PRODUCTION_CODE = "productinfo.production_code";
    private static final String PRODUCTINFO_SERIAL_NO = "productinfo.serial_no";
    private static final String PRODUCTINFO_DEVICENAMETYPE = "productinfo.devicenametype";
    private static final String PRODUCTINFO_PRODUCT_TYPE = "productinfo.product_type";

    /**
     * The key loop in getProductInformation runs i from 1 to 24, so at most 24 rows built by
     * updateAppendedField are produced per rebuild.
     */
    private static final int TXT_ROWS = 25;
    /**
     * Suffix removed in addParam, so "serial_no" and "serial_no.extra" feed the same row.
     */
    private static final String EXTRA = ".extra";
    /**
     * Parallel to uriList: uriList.get(i) holds every URI configured for keyList.get(i), and
     * addParam keeps both lists in step. Insertion order is the display order of the keyed rows.
     */
    private List<String> keyList = new ArrayList<String>();
    private List<List<LdmUri>> uriList = new ArrayList<List<LdmUri>>();

    private ImageView pumpImageView;
    public ViewGroup textFrame;
    /**
     * Filled by Class9RoutingHelper.loadProductInfo for MIXIT devices in showAsRootWidget;
     * setRoutingInfo replaces the whole map.
     */
    private Map<String, String> routingInfo = new HashMap<>();

    /**
     * Stored by showAsRootWidget. addClass9Value and getProductionCodeValue read it for their
     * labels instead of taking a Context parameter.
     */
    private Context context;
    public RecyclerView recyclerView;
    ProductInfoAdapter productInfoAdapter;
    /**
     * The list that getProductInformation clears and refills in place and then returns.
     * mapProductInfo also appends to it directly.
     */
    List<Pair<String, String>> values = new ArrayList<>();
    private TextView headerText;
    private View moreButton;

    public ProductInformationWidget(GuiContext gcIn, String nameIn, int idIn) {
        super(gcIn, nameIn, idIn);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public String getTopTitle(Context con) {
        // The same title becomes the product-type row value in getProductInformation for devices
        // outside the listed families.
        return super.getCurrentDeviceName(con);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootFrame) {
        // Kept in the field for the label lookups made later by the pump-detail helpers.
        context = rootFrame.getContext();
        ViewGroup viewPickResult = (ViewGroup) inflateViewGroup(
                R.layout.productinformationwidget, rootFrame);
        // Pump image
        pumpImageView = (ImageView) viewPickResult.findViewById(R.id.productinformation_pumpimage);

        // Value frame for dynamic text
        textFrame = (ViewGroup) viewPickResult.findViewById(R.id.productinformation_textframe);
        //recycler
        recyclerView = viewPickResult.findViewById(R.id.recyclerview_productInfoList);
        //more button
        moreButton = viewPickResult.findViewById(R.id.productinformation_more_button);
        headerText = viewPickResult.findViewById(R.id.productinformation_product_name);
        // MIXIT devices show a fixed installation heading in place of the product name.
        if(LdmUtils.isMixit(gc.getCurrentMeasurements())){
            headerText.setText(R.string.wn_Installlation);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // The screen list is built with addValuesToReport false, so product-type rows use the
        // product_type label rather than devicenametype.
        productInfoAdapter = new ProductInfoAdapter(getProductInformation(recyclerView.getContext(), gc.getCurrentMeasurements(), false), gc, context);
        recyclerView.setAdapter(productInfoAdapter);
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            // MIXIT only: the routing helper is told the request comes from this screen and fills
            // routingInfo with the product data it loads.
            Class9RoutingHelper.Companion.getInstance(gc).setFromScreenOption("productInfo");
            Class9RoutingHelper.Companion.getInstance(gc).loadProductInfo(routingInfo);
        }
        TrackerUtils.getTrackerInstance().trackPage("productInformationShown");
    }

    @Override
    public void valueNotificationAsRootWidget(final LdmValues measurements, RefreshKind refreshKindIn) {
        // Each value notification redraws the pump image and rebuilds every row from the current
        // measurements.
        updatePumpImage(measurements);
        setProductInfoValues();

        // The listener is reassigned on every notification, so it always captures the latest
        // measurements. isProductNumberAvailable opens the product view itself when it returns
        // true, so the lookup dialog appears only when no 8-character product number is known.
        moreButton.setOnClickListener(v -> {
            if (!isProductNumberAvailable(measurements)) {
                TrackerUtils.getTrackerInstance().trackEvent("lastScreenClicked");
                showProductLookDialog();
            }
        });
    }

    /**
     * getProductInformation returns this.values after clearing and refilling it, so the assignment
     * keeps the same list object and only the adapter needs to be notified.
     */
    public void setProductInfoValues() {
        values = getProductInformation(gc.getContext(), gc.getCurrentMeasurements(), false);
        productInfoAdapter.notifyDataSetChanged();
    }
    public void setRoutingInfo(Map<String,String> routingInfo) {
        this.routingInfo = routingInfo;
    }

    /**
     * Has a side effect: an exactly 8-character product number opens the product view before true
     * is returned. For example, "12345678" opens it, while "1234567", an absent measure or a null
     * value returns false.
     */
    private boolean isProductNumberAvailable(LdmValues measurements) {
        LdmMeasure productNumberMeasure = measurements.getMeasure(LdmUris.PRODUCT_NUMBER);
        if (productNumberMeasure != null) {
            String productNumber = productNumberMeasure.getStringValue();
            if (productNumber != null && productNumber.length() == 8) {
                CapsProductOpener.openProductViewForByProductNumber(productNumber, gc, this, null);
                return true;
            }
        }
        return false;
    }
    /*Show Dialog*/
    private void showProductLookDialog() {
        // Auto-hide is off, so the yes and no listeners below decide when the dialog closes.
        final R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.product_lookup_title);
        dialog.setText(R.string.product_lookup_text);
        dialog.showInputText(0);
        dialog.setAutoHide(false);
        dialog.setNoButtonText(R.string.general_cancel);
        dialog.setYesButtonText(R.string.general_ok);

        final Button yesBut = dialog.getYesButton();
        // OK starts disabled; the watcher enables it only while the input holds exactly 8
        // characters.
        yesBut.setClickable(false);
        yesBut.setEnabled(false);
        TextView textInputView = dialog.getTextInputView();
        textInputView.setHint(R.string.caps_search_productNumber_placeholder);
        textInputView.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() == 8) {
                    yesBut.setClickable(true);
                    yesBut.setEnabled(true);

                } else {
                    yesBut.setClickable(false);
                    yesBut.setEnabled(false);
                }
            }
        });
        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("okClicked");
            String productNumberTyped = dialog.getInputTextValue();
            // The length is checked again when OK is pressed. If it is not 8, the dialog closes
            // but the keyboard is not hidden and no product is opened.
            if (productNumberTyped.length() == 8) {
                CapsProductOpener.openProductViewForByProductNumber(productNumberTyped, gc, ProductInformationWidget.this, null);
                dialog.hide();
                gc.hideVirtualKeyboard();
            } else {
                dialog.hide();
            }
        });
        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("cancelClicked");
            dialog.hide();
            gc.hideVirtualKeyboard();
        });
        dialog.show();

    }

    //for report generation
    public List<Pair<String, String>> getProductInformation(Context context) {
        return getProductInformation(context, gc.getCurrentMeasurements(), true);
    }

    /**
     * Unlike getProductInformation, this builds a fresh list and leaves the shared values list
     * untouched.
     */
    public List<Pair<String, String>> getUniqueProductInformation(Context context) {
        return getUniqueProductInformation(context, gc.getCurrentMeasurements());
    }

    //get string measure values
    private String getStringMeasureValue(LdmValues ldmValues, LdmUri ldmUri) {

        // Returns null when the measure is absent and "-" when it is present but null or empty.
        // Callers skip a row on null but show "-" otherwise.
        LdmMeasure measure = ldmValues.getMeasure(ldmUri);
        if (measure != null) {
            String measureStringValue = measure.getStringValue();
            if (measureStringValue == null || measureStringValue.equals("")) measureStringValue = "-";
            return measureStringValue;
        } else
            return null;
    }

    //get integer measure values
    private int getIntMeasureValue(LdmValues ldmValues, LdmUri ldmUri) {

        LdmMeasure measure = ldmValues.getMeasure(ldmUri);
        // The scaled value is cast to int, so any fraction is truncated. An absent measure gives
        // 0, which getDefaultProductionCode treats as "no year".
        if (measure != null)
            return (int) measure.getScaledValue();
        return 0;
    }

    //get production code for lclcd series
    private String getLCLCDProductionCode(LdmValues ldmValues) {

        String productCode = getStringMeasureValue(ldmValues, LdmUris.PRODUCT_CODE);
        // A 4-character code is read as two digits of year and two of week: "2314" becomes "Y23
        // W14". Any other length, or an absent measure, gives null, and the row is omitted.
        if (productCode != null && productCode.length() == 4) {
            String year = productCode.substring(0, 2);
            String week = productCode.substring(2, 4);
            return "Y" + year + " W" + week;
        }
        return null;
    }

    // get production code for xconnect
    private String getXconnectOrScalaProductionCode(LdmValues ldmValues) {

        String scalxconnectPC = getStringMeasureValue(ldmValues, LdmUris.PRODUCT_CODE);
        // An empty code has already become "-" in getStringMeasureValue, so this method returns
        // either the raw code or "-".
        if (scalxconnectPC != null) return scalxconnectPC;
        return "-";
    }

    //for default product and production related devices
    private String getDefaultProductionCode(LdmValues ldmValues) {
        int defaultweek = getIntMeasureValue(ldmValues, LdmUris.PRODUCTION_WEEK);
        int defaultYear = getIntMeasureValue(ldmValues, LdmUris.PRODUCTION_YEAR);
        String productCode = "-";
        // Evaluated left to right as an int sum followed by string concatenation: year 23 and week
        // 14 give "2023-14". The week is not padded, so week 5 gives "2023-5". A year of 0 or an
        // absent year measure leaves "-".
        if (defaultYear != 0) productCode = defaultYear + 2000 + "-" + defaultweek;
        return productCode;
    }

    //common function to get product information
    private List<Pair<String, String>> getUniqueProductInformation(Context context, LdmValues previousMeasurements) {
        List<Pair<String, String>> values = new ArrayList<>();
        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        //for product number
        String productNumber = (getStringMeasureValue(currentMeasurements, LdmUris.PRODUCT_NUMBER));
        if (productNumber != null)
            values.add(new Pair<>(mapStringKeyToString(context, "report.productnumber"), productNumber));

        //for product name type
        String productNameType = (getStringMeasureValue(currentMeasurements, LdmUris.PRODUCT_NAME));

        if (productNameType != null)
            values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_DEVICENAMETYPE), productNameType));

        //for serial no
        String serialNo = (getStringMeasureValue(currentMeasurements, LdmUris.SERIAL_NO));

        if (serialNo != null)
            values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_SERIAL_NO), serialNo));

        //for production code
        if (LdmUtils.isLCLCDSeries(previousMeasurements)) {
            String productionCode = getLCLCDProductionCode(currentMeasurements);
            if (productionCode != null)
                values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCTION_CODE), productionCode));
        } else if (LdmUtils.isXConnect(previousMeasurements)
                || LdmUtils.isScala1(previousMeasurements)) {
            String productionCode = getXconnectOrScalaProductionCode(currentMeasurements);
            values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCTION_CODE), productionCode));
        } else {
            String productionCode = getDefaultProductionCode(currentMeasurements);
            values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCTION_CODE), productionCode));
        }


        return values;
    }


    private List<Pair<String, String>> getProductInformation(Context context, LdmValues previousMeasurements, boolean addValuesToReport) {
        // This aliases the field, so clearing it here also empties the list returned by the
        // previous call, and rows added later by mapProductInfo land in this same list.
        List<Pair<String, String>> values = this.values;
        values.clear();
        int index = 0;
        List<LdmUri> urisForKey;
        int keyListSize = keyList.size();
        String topTitle = getTopTitle(context);
        // The whole MIXIT section sits in one try. Any exception is logged, and rows added before
        // it remain while all MIXIT rows after it are dropped.
        if (LdmUtils.isMixit(previousMeasurements)) {
            try {
                //Get measurements
                LdmMeasure productTypeMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTTYPE);
                LdmMeasure productTypeDetailsMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS);
                LdmMeasure abOrientationMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
                LdmMeasure actutatorDetailsMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_ACTUATOR_DETAILS);
                LdmMeasure valveDetailsMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_VALVE_DETAILS);
                LdmMeasure manualValveProductNumberMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER);
                LdmMeasure manualValveSerialNumberMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER);
                LdmMeasure applicationSwMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_SW);
                LdmMeasure bleSwVersionMeasure = previousMeasurements.getMeasure(LdmUris.MIXIT_BLE_SW);

                //Get values from measurements
                String productNumberMixitUnit = productTypeDetailsMeasure.getStringValue();
                String brOrder = actutatorDetailsMeasure.getStringValue();
                String e2Order = valveDetailsMeasure.getStringValue();
                String valveSwOrder = manualValveProductNumberMeasure.getStringValue();
                String valveSwSerial = manualValveSerialNumberMeasure.getStringValue();
                String applicationSw = applicationSwMeasure.getStringValue();
                String bleSwVersion = bleSwVersionMeasure.getStringValue();
                // When the orientation measure is absent the index stays 0, which selects the
                // first AnalogInputScreen7 constant in getAbOrientationValue.
                int abOrientation = 0;
                if (abOrientationMeasure != null) {
                    abOrientation = (int) abOrientationMeasure.getScaledValue();
                }

                CIOClass.AnalogInputScreen7[] values7 = CIOClass.AnalogInputScreen7.values();
                // Section heading row; the single-space value leaves the value column blank.
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.MIXIT_unit"), " "));
                // Product options
                if (Utils.getInstance().parsingValveDescOptions(gc) != null && !Utils.getInstance().parsingValveDescOptions(gc).equals("")) {
                    try {
                        String[] SplitResult1Screen9 = Utils.getInstance().parsingValveDescOptions(gc).split("/");
                        values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCT_TYPE), SplitResult1Screen9[1]));
                    } catch (Exception e) {
                        values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCT_TYPE), "-"));
                    }
                } else {
                    values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCT_TYPE), "-"));
                }
                //Installation_name
                LdmMeasure mixitInstallation = previousMeasurements.getMeasure(LdmUris.PRODUCT_NAME2);
                String mixitInstallationName = mixitInstallation.getDisplayMeasurement().displayValue();
                if (mixitInstallationName != null && mixitInstallationName.length() == 0) {
                    mixitInstallationName = gc.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_NAME).getDisplayMeasurement().displayValue();
                }
                if (mixitInstallationName != null && !mixitInstallationName.equals("")) {
                    values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Installation_name"), mixitInstallationName));
                } else values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Installation_name"), "-"));

                //Orientation
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Orientation"),
                        getAbOrientationValue(abOrientation, values7, context)));


                //Product number
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.product_number"),
                        productNumberMixitUnit != null && productNumberMixitUnit.length() > 8 ? productNumberMixitUnit.substring(0, 8) : "-"));

                //Product identification
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.product_identifications"),
                        productNumberMixitUnit != null && productNumberMixitUnit.length() > 8 && productNumberMixitUnit.split("SN").length > 1 && productNumberMixitUnit.split("SN")[1].length() >= 8 ? (productNumberMixitUnit.split("SN")[1]).substring(0, 8) : "-"));

                // Model
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Model"),
                        productNumberMixitUnit != null && productNumberMixitUnit.length() > 1 && productNumberMixitUnit.split("M").length > 1 && productNumberMixitUnit.split("M")[1].length() >= 1 ? (productNumberMixitUnit.split("M")[1]).substring(0, 1) : "-"));

                // Pump info
                if (Utils.isMultiPump(gc)) {
                    values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Pump1_details"), " "));
                    mapProductInfo(Class9RoutingHelper.Companion.getSinglePumpInfo());

                    values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Pump2_details"), " "));
                    mapProductInfo(Class9RoutingHelper.Companion.getMultiPumpInfo());
                } else {
                    values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Pump_details"), " "));
                    mapProductInfo(Class9RoutingHelper.Companion.getSinglePumpInfo());
                }
                // Actuator Serial number
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Actuator_sn"),
                        productNumberMixitUnit != null && productNumberMixitUnit.length() > 8 && brOrder != null && brOrder.length() >= 8
                                && brOrder.split("SN").length > 1 && brOrder.split("SN")[1].length() >= 8
                                ? brOrder.substring(0, 8) + "-" + (brOrder.split("SN")[1]).substring(0, 8)
                                : "-"));

                //Actuator production code
                String actuatorProdCode = brOrder != null && brOrder.contains("YW") && brOrder.split("YW").length > 1 && brOrder.split("YW")[1].length() >= 4 ? brOrder.split("YW")[1].substring(0, 4) : "-";
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.product_code_actuator"), actuatorProdCode));

                //Hardware revision
                addHardwareRevision(context, values, previousMeasurements);

                //Application Software
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.application_sw"),
                        applicationSw != null && applicationSw.length() > 0 ? applicationSwMeasure.getStringValue() : "-"));

                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.bluetooth_sw"),
                        bleSwVersion != null && bleSwVersion.length() > 0 ? bleSwVersionMeasure.getStringValue() : "-"));

                //Ethernet
                values.add(new Pair<>(mapStringKeyToString(context, "mac_address"), " "));
                values.add(new Pair<>(mapStringKeyToString(context, "connectivity_glow_pan"), getGlowPanValue()));
                values.add(new Pair<>(mapStringKeyToString(context, "connectivity_ethernet"), getEthernetValue()));

                //Valve Serial number
                String productNoValveMixitUnit = valveSwOrder;
                // Joins the manual valve product number and serial with "-" only when both are
                // non-null; otherwise "-".
                values.add(new Pair<>(mapStringKeyToString(context, "productinfo.valve_sn"),
                        valveSwSerial != null && productNoValveMixitUnit != null
                                ? productNoValveMixitUnit + "-" + valveSwSerial
                                : "-"));

                //Valve Production code
                String valveProdCode = "-";
                // The production code is the first 4 characters of the valve serial. A serial
                // shorter than 4 throws StringIndexOutOfBoundsException before the assignment, so
                // the catch still adds the row with "-".
                try {
                    if (valveSwSerial != null) {
                        valveProdCode = valveSwSerial.substring(0, 4);
                    }
                    values.add(new Pair<>(mapStringKeyToString(context, "productinfo.product_code_valve"), valveProdCode));
                } catch (Exception e2) {
                    values.add(new Pair<>(mapStringKeyToString(context, "productinfo.product_code_valve"), valveProdCode));
                }

                //Flow sensor and Pressure sensor
                addSensorTypeData(context, values, previousMeasurements);
            } catch (Exception e) {
                Log.e("GuiWidget", e.toString());
            }
        }

        // for product type
        if (!LdmUtils.isLCLCD(previousMeasurements) && !LdmUtils.isXConnect(previousMeasurements)
                && !LdmUtils.isScala1(previousMeasurements)
                && !LdmUtils.isMixit(gc.getCurrentMeasurements())
                && !LdmUtils.isMP204(gc.getCurrentMeasurements())
                && !LdmUtils.is_HM(gc.getCurrentMeasurements())
                && !LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            if (addValuesToReport) {
                values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_DEVICENAMETYPE), topTitle));
            } else {
                values.add(new Pair<>(mapStringKeyToString(context, PRODUCTINFO_PRODUCT_TYPE), topTitle));
            }
        }

        // for remaining json data
        for (int i = 1; i < TXT_ROWS; i++) {
            // index only moves forward and survives across outer iterations, so each configured
            // key is processed once and later outer iterations resume where the last one stopped.
            while (index < keyListSize) {
                urisForKey = uriList.get(index);
                String urisForKeyValue = keyList.get(index);

                index++;
                // product_type keys ignore their URIs and do not break the while loop, so they
                // never use up one of the 24 outer iterations. For MP204 and HM devices they add
                // the PRODUCT_NAME value ("-" when empty); with no such measure, no row is added.
                if ("product_type".equals(urisForKeyValue)) {
                    if (LdmUtils.isMP204(gc.getCurrentMeasurements()) || LdmUtils.is_HM(gc.getCurrentMeasurements())) {
                        LdmMeasure devNameType = previousMeasurements.getMeasure(LdmUris.PRODUCT_NAME);
                        String key;
                        if (devNameType != null && !addValuesToReport)
                            key = PRODUCTINFO_PRODUCT_TYPE;
                        else
                            key = PRODUCTINFO_DEVICENAMETYPE;
                        if (devNameType != null) {
                            String devnameTypeValue = devNameType.getStringValue();
                            if (devnameTypeValue != null && !devnameTypeValue.equals("")) {
                                values.add(new Pair<>(mapStringKeyToString(context, key), devnameTypeValue));
                            } else {
                                values.add(new Pair<>(mapStringKeyToString(context, key), "-"));
                            }
                        }
                    }
                } else {
                    // In reports, devicename is relabelled through the productinfo.devicenametype
                    // string key.
                    if (addValuesToReport && urisForKeyValue.equals("devicename"))
                        urisForKeyValue = "devicenametype";
                    Pair<String, String> pair = updateAppendedField(context, previousMeasurements, urisForKey, urisForKeyValue);
                    if (pair == null) {
                        continue;
                    }
                    // For MIXIT devices the keyed rows are computed but not shown, because the
                    // MIXIT block already supplied the rows. Each one still uses an outer
                    // iteration.
                    if (!LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                        values.add(pair);
                    }
                    // Leaves the while loop after one row, so the outer loop limits how many keyed
                    // rows are produced.
                    break;
                }
            }
        }

        return values;
    }


    public String getGlowPanValue() {
        // The high and low address parts, each formatted by ReportJsonFormatter, are joined with
        // ":".
        return ReportJsonFormatter.Companion.glowPanAddress(gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_GLOWPAN_ADDRESS_HI)) + ":" + ReportJsonFormatter.Companion.glowPanAddress(gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_GLOWPAN_ADDRESS_LO));

    }

    public String getEthernetValue() {
        // The six MAC address parts from ReportJsonFormatter are joined with ":".
        return ReportJsonFormatter.Companion.macAddress0(gc) + ":" + ReportJsonFormatter.Companion.macAddress1(gc) + ":" + ReportJsonFormatter.Companion.macAddress2(gc)
                + ":" + ReportJsonFormatter.Companion.macAddress3(gc) + ":" + ReportJsonFormatter.Companion.macAddress4(gc) + ":" + ReportJsonFormatter.Companion.macAddress5(gc);
    }

    /**
     * Appends four rows (type, number, serial, production code) to the values field. The info keys
     * double as the map lookup keys and the label string keys.
     */
    private void mapProductInfo(Map<String, String> singlePumpInfo) {
        addClass9Value(values, "productinfo.product_type_pump_details", singlePumpInfo);
        addClass9Value(values, "productinfo.product_number_pump_details", singlePumpInfo);
        addClass9Value(values, PRODUCTINFO_SERIAL_NO, singlePumpInfo);
        getProductionCodeValue(values, "productinfo.production_code_year", "productinfo.production_code_week", singlePumpInfo);
    }

    /**
     * For hypothetical year "2023" and week "5", the result is "23" + "05" = "2305". A missing
     * week or "-" gives "2300". A missing year or "-" gives "-", as does a year shorter than 4
     * characters or a non-numeric week, whose exceptions are caught.
     */
    private void getProductionCodeValue(List<Pair<String, String>> values, String year, String week, Map<String, String> info) {
        // This local shadows the class constant of the same name and holds the translated label
        // used for every row this method adds.
        String PRODUCTION_CODE = mapStringKeyToString(context, "productinfo.product_code_installation");
        String weeks;
        try {
            if (info.containsKey(year) && !info.get(year).equals("-")) {
                String yearTwoDigits = info.get(year).substring(2, 4);
                if (info.containsKey(week) && !info.get(week).equals("-")) {
                    weeks = info.get(week);
                    weeks = String.format(Locale.getDefault(), "%02d", Integer.parseInt(weeks));
                } else {
                    weeks = "00";
                }
                values.add(new Pair<>(PRODUCTION_CODE, (yearTwoDigits + weeks)));
            } else {
                values.add(new Pair<>(PRODUCTION_CODE, "-"));
            }
        } catch (Exception e) {
            values.add(new Pair<>(PRODUCTION_CODE, "-"));
        }
    }


    /**
     * infoKey is used both as the label string key and as the key into the info map. A null map or
     * an absent key gives "-".
     */
    private void addClass9Value(List<Pair<String, String>> values, String infoKey, Map<String, String> info) {
        String key = mapStringKeyToString(context, infoKey);
        try {
            if (info != null && info.containsKey(infoKey)) {
                values.add(new Pair<>(key, info.get(infoKey)));
            } else {
                values.add(new Pair<>(key, "-"));
            }
        } catch (Exception e) {
            values.add(new Pair<>(key, "-"));
        }
    }

    /**
     * Adds four rows for port 1 and port 2, each showing a sensor ID and a sensor software
     * version, all "-" unless one of the two checks below matches. Every sensor measure must be
     * present with a non-null string, or the call throws back to the MIXIT catch in
     * getProductInformation.
     */
    protected void addSensorTypeData(Context context, List<Pair<String, String>> values, LdmValues measurements) {
        String valveFlowSensor = "-";
        String flowSensorSw = "-";
        String valvePressureSensor = "-";
        String pressureSensorSw = "-";

        LdmMeasure flowSensor;
        LdmMeasure flowSensorSwVersion;
        LdmMeasure pressureSensor;
        LdmMeasure pressureSensorSwVersion;
        flowSensor = measurements.getMeasure(LdmUris.MIXIT_VALVE_FLOW_SENSOR);
        flowSensorSwVersion = measurements.getMeasure(LdmUris.MIXIT_VALVE_FLOW_SENSOR_SW);
        pressureSensor = measurements.getMeasure(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR);
        pressureSensorSwVersion = measurements.getMeasure(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR_SW);

        // When the flow sensor string contains the first number or the pressure sensor string
        // contains the second, the readings are used as read.
        if (flowSensor.getStringValue().toLowerCase().trim().contains("99515155") || pressureSensor.getStringValue().toLowerCase().trim().contains("99515158")) {

            valveFlowSensor = flowSensor.getStringValue();
            flowSensorSw = flowSensorSwVersion.getStringValue();
            valvePressureSensor = pressureSensor.getStringValue();
            pressureSensorSw = pressureSensorSwVersion.getStringValue();
        } else if (flowSensor.getStringValue().toLowerCase().trim().contains("99515158") || pressureSensor.getStringValue().toLowerCase().trim().contains("99515155")) {

            valveFlowSensor = pressureSensor.getStringValue();
            flowSensorSw = pressureSensorSwVersion.getStringValue();
            valvePressureSensor = flowSensor.getStringValue();
            pressureSensorSw = flowSensorSwVersion.getStringValue();
        }
        // Flow Sensor ID
        addProductInfoData(context, values, valveFlowSensor, R.string.productinfo_port1, R.string.productinfo_sensor_id);
        // Flow Sensor SW
        addProductInfoData(context, values, flowSensorSw, R.string.productinfo_port1, R.string.productinfo_sensor_sw);
        // Pressure Sensor ID
        addProductInfoData(context, values, valvePressureSensor, R.string.productinfo_port2, R.string.productinfo_sensor_id);
        // Pressure sensor SW
        addProductInfoData(context, values, pressureSensorSw, R.string.productinfo_port2, R.string.productinfo_sensor_sw);
    }

    public void addProductInfoData(Context context, List<Pair<String, String>> values, String data, int port, int sensorId) {
        // The label is the port string and the sensor string joined by one space. A null or empty
        // value shows "-".
        values.add(new Pair<>(context.getString(port) + " " + context.getString(sensorId), data == null || data.equals("") ? "-" : data));
    }

    public String getAbOrientationValue(int abOrientation, CIOClass.AnalogInputScreen7[] values, Context context) {
        // An index outside 0 to values.length-1 shows "-". Otherwise the label key is "ov." plus
        // the constant name in lower case.
        if (abOrientation >= 0 && abOrientation < values.length) {
            return mapStringKeyToString(context, "ov." + values[abOrientation].name().toLowerCase());
        }
        return "-";
    }

    private void updatePumpImage(LdmValues previousMeasurement) {
        if (LdmUtils.isMixit(previousMeasurement)) {
            pumpImageView.setImageResource(R.drawable.mixit_product_image);
        } else {
            // For devices other than MIXIT, PumpUtil picks the picture from the measurements and
            // the switch-device preference.
            pumpImageView.setImageResource(PumpUtil.getPictureId(previousMeasurement, gc.getSwitchDevicePreference()));
        }
    }

    /**
     * Concatenates every measure configured for one key into a single value, in URI order, and
     * labels it with the string key "productinfo." plus key. Absent measures are skipped, and the
     * result is never null because empty output becomes "-".
     */
    private Pair<String, String> updateAppendedField(Context context, LdmValues measurements, List<LdmUri> urisForKey, String key) {

        // All URIs for 1 entry.
        StringBuilder builder = new StringBuilder();

        // When readBcdBackendVersion is false, the software2 row ignores its configured URIs and
        // shows the backend version as a plain integer after a fixed prefix.
        if ("software2".equals(key) && !readBcdBackendVersion(measurements)) {
            // Read Backend in plain decimal format.
            LdmMeasure backend = measurements.getMeasure(LdmUris.BACKEND_VERSION);
            if (backend != null) {
                builder.append("X3sys #");
                builder.append((int) backend.getScaledValue());
            }
        } else {
            for (int i = 0; i < urisForKey.size(); i++) {
                LdmUri ldmUri = urisForKey.get(i);
                LdmMeasure measure = measurements.getMeasure(ldmUri);

                if (measure != null) {
                    // Convert to text (hh:mm)
                    if (LdmUris.isPowerOnTimeCounterMinutes(ldmUri)) {
                        builder.append(LdmUtils.timeCounter2UptimeString(context, (int) measure.getScaledValue()));
                    } else if (LdmUris.isOperatingHours(ldmUri)) {
                        builder.append(LdmUtils.timeCounter2PowerTimeString(context, (int) measure.getScaledValue()));
                    } else {
                        if(measure.getLdmOptionValue() != null) {
                            builder.append(mapOptionValueToString(context, measure.getLdmOptionValue()));
                        }
                        else {
                            DisplayMeasurement displayMeasurement = measure.getDisplayMeasurement();

                            // Minimum integer digits are set per key before display: 8 for serial
                            // keys, 6 for software, 10 for the production code 1 and 2 keys, and 2
                            // otherwise.
                            if ("serial_no".equals(key) || "hm_conf_name".equals(key)) {
                                displayMeasurement.setMinimumIntegerDigits(8);
                            } else if ("software1".equals(key) || SOFTWARE_2.equals(key)) {
                                displayMeasurement.setMinimumIntegerDigits(6);
                            } else if ("production code 1".equals(key) || "production code 2".equals(key)) {
                                displayMeasurement.setMinimumIntegerDigits(10);
                            } else {
                                displayMeasurement.setMinimumIntegerDigits(2);
                            }

                            // For production_code, the first URI is read as the year: 23 becomes
                            // "2023" and 0 adds nothing. Later URIs are added after "-", so week
                            // 14 gives "2023-14". When nothing precedes them, only "-" is added
                            // and their value is dropped.
                            if (PRODUCTION_CODE.equals(key) && i == 0) {
                                int productionYear = (int) measure.getScaledValue();
                                Object yearTxt = productionYear == 0 ? "" : 2000 + productionYear;
                                builder.append(yearTxt);
                            } else if (!displayMeasurement.displayValue().equals("00")) {
                                if (PRODUCTION_CODE.equals(key))
                                    builder.append(builder.length() > 0 ? "-" + displayMeasurement.displayValue() : "-");
                                else
                                    builder.append(displayMeasurement.displayValue());
                            }
                        }

                    }
                    // Spaces
                    if (builder.length() > 0 && !SOFTWARE_2.equals(key) && !PRODUCTION_CODE.equals(key)) {
                        builder.append(" ");
                    }

                    // Serial rows of LCLCD-series devices get the production date from
                    // PRODUCT_CODE appended: serial 12345678 with code "2314" gives "12345678 Y23
                    // W14". Without a 4-character code it shows "Y00 W00". It is appended once per
                    // present URI of the key.
                    if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && ("serial_number".equals(key) || "serial number".equals(key))) {
                        String year;
                        String week;
                        LdmMeasure value = measurements.getMeasure(LdmUris.PRODUCT_CODE);
                        if (value != null && value.getStringValue() != null && value.getStringValue().length() == 4) {
                            year = value.getStringValue().substring(0, 2);
                            week = value.getStringValue().substring(2, 4);
                        } else {
                            year = "00";
                            week = "00";
                        }
                        builder.append("Y");
                        builder.append(year);
                        builder.append(" W");
                        builder.append(week);
                    }

                    // Applies the same date suffix to serial rows of Scala1 devices.
                    if (LdmUtils.isScala1(gc.getCurrentMeasurements()) && ("serial_number".equals(key) || "serial number".equals(key))) {
                        String year;
                        String week;
                        LdmMeasure value = measurements.getMeasure(LdmUris.PRODUCT_CODE);
                        if (value != null && value.getStringValue() != null && value.getStringValue().length() == 4) {
                            year = value.getStringValue().substring(0, 2);
                            week = value.getStringValue().substring(2, 4);
                        } else {
                            year = "00";
                            week = "00";
                        }
                        builder.append("Y");
                        builder.append(year);
                        builder.append(" W");
                        builder.append(week);
                    }

                    // For MIXIT devices, an empty installation name from product_name2 falls back
                    // to the product_name display value. That measure is read without a null
                    // check.
                    if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && ldmUri.getUri().equals("/ProductAndProductionRelated/product_name2") && builder.length() == 0){

                        LdmMeasure mixitPn = measurements.getMeasure(new LdmUriImpl("/ProductAndProductionRelated/product_name"));
                        builder.append(mixitPn.getDisplayMeasurement().displayValue());
                    }
                }
            }
        }
        if (builder.length() == 0 && "serial_no".equals(key))
            builder.append("-");

        // Guarantees a non-empty value, so the null branch below is never reached.
        if (builder.length() == 0) builder.append("-");

        if (builder.length() > 0)
            return new Pair<>(mapStringKeyToString(context, "productinfo." + key).trim(), builder.toString().trim());
        else return null;
    }


    private boolean readBcdBackendVersion(LdmValues measurements) {
        // True except when UNIT_TYPE holds the unit value tested here; only that unit gets the
        // plain decimal backend version.
        return !LdmUtils.hasValue(measurements, LdmUris.UNIT_TYPE, "HM3000_MK1");
    }

    @Override
    public void addParam(String key, String value) {
        // "serial_no.extra" becomes "serial_no", so an extra URI is added to the same row as the
        // base key.
        if (key.endsWith(EXTRA)) key = key.substring(0, key.length() - EXTRA.length()); // Strip extra.

        List<LdmUri> urisForKey;
        // A repeated key adds its URI to the existing list, so one row can combine several
        // measures. The same URI given twice is stored twice.
        if (keyList.contains(key)) {
            int index = keyList.indexOf(key);
            urisForKey = uriList.get(index);
        } else {
            urisForKey = new ArrayList<>();
            keyList.add(key);
            uriList.add(urisForKey);
        }

        urisForKey.add(new LdmUriImpl(value));
    }

    @Override
    public void addValuesToReport(Report report, Context context, String language) {
        // Refreshes before reading, so a widget that was never shown still has its list view built
        // and its values updated. The report then receives the report-labelled row list and the
        // separate unique list.
        refreshContent(context);
        report.setProductInformation(getProductInformation(context));
        report.setUniqueProductInformation(getUniqueProductInformation(context));
    }

    private void refreshContent(Context context) {
        // A null recyclerView means showAsRootWidget never ran, so a full-size FrameLayout is
        // created as a host for showInListView.
        if (recyclerView == null) {
            FrameLayout mContentLay = new FrameLayout(context);
            mContentLay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showInListView(mContentLay);
        }
        valueNotificationAsListItem(gc.getCurrentMeasurements());
    }

    /**
     * Appends one Hardware_revision row. The value is checked for "V" before "R", so "R1V2.001"
     * yields "2.00", and an absent PRODUCTION_LEVEL2 measure gives "-".
     */
    public void addHardwareRevision(Context context, List<Pair<String, String>> values, LdmValues previousMeasurements) {
        LdmMeasure hardwareRev = previousMeasurements.getMeasure(LdmUris.PRODUCTION_LEVEL2);
        String hardwareVersion = hardwareRev != null ? hardwareRev.getStringValue() : "";
        if ((hardwareVersion != null && !hardwareVersion.equals("")) && hardwareVersion.contains("V")) {
            // Takes the 4 characters after the first "V", or after "R" if there is no "V": "V1.02"
            // gives "1.02". A value of 4 characters or fewer, or fewer than 4 after the letter, gives "-".
            values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Hardware_revision"), hardwareVersion.length() > 4 && hardwareVersion.split("V").length > 1 && hardwareVersion.split("V")[1].length() >= 4 ? (hardwareVersion.split("V")[1]).substring(0, 4) : "-"));
        } else if ((hardwareVersion != null && !hardwareVersion.equals("")) && hardwareVersion.contains("R")) {
            values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Hardware_revision"), hardwareVersion.length() > 4 && hardwareVersion.split("R").length > 1 && hardwareVersion.split("R")[1].length() >= 4 ? (hardwareVersion.split("R")[1]).substring(0, 4) : "-"));
        } else
            values.add(new Pair<>(mapStringKeyToString(context, "productinfo.Hardware_revision"), "-"));

    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        // Registers these URIs with the value group in addition to the superclass set. The local
        // uriList shadows the keyed field, so the configured rows are not affected.
        super.addUrisForRootWidget(valueGroup);
        List<LdmUri> uriList = new ArrayList<>();
        uriList.add(LdmUris.MIXIT_VALVE_FLOW_SENSOR_SW);
        uriList.add(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR_SW);
        uriList.add(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR);
        uriList.add(LdmUris.MIXIT_VALVE_FLOW_SENSOR);
        uriList.add(LdmUris.MIXIT_AB_PORT_ORIENTATION);
        uriList.add(LdmUris.MIXIT_MIXITUNIT_PRODUCTTYPE);
        uriList.add(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS);
        uriList.add(LdmUris.MIXIT_ACTUATOR_DETAILS);
        uriList.add(LdmUris.MIXIT_VALVE_DETAILS);
        uriList.add(LdmUris.MIXIT_APPLICATION_SW);
        uriList.add(LdmUris.MIXIT_BLE_SW);
        uriList.add(LdmUris.ROUTING_ADDRESS);
        uriList.add(LdmUris.CHANNEL_SPECIFIER);
        uriList.add(new LdmUriImpl("/mobilitygrf/developers"));
        uriList.add(new LdmUriImpl("/mobilitygrf/compile_date"));
        uriList.add(new LdmUriImpl("/mobilitygrf/genipro_ver"));
        uriList.add(new LdmUriImpl("/mobilitygrf/hex_file_prod_no"));
        uriList.add(new LdmUriImpl("/mobilitygrf/pdm_fe_sw_ver_string"));
        addUriList(valueGroup, uriList);
        uriList.clear();
    }
}
