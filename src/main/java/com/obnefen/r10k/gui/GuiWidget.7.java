package com.obnefen.r10k.gui;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.firmware.request.ConfigurationModel;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.report.ReportsWizardReporterHandler;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public abstract class GuiWidget {

    public final GuiContext gc;

    protected final int id;
    protected final String name;

    protected ViewGroup homeScreenBottomLayout;

    /**
     * Defaults to true until a widget sets it through setWidgetNeedFinish.
     */
    public boolean isWidgetNeedFinish = true;

    /**
     * Fills the bottom view with the current setpoint input source and lets the
     * user (re)configure it.
     */
    private void MixitSetpointBottomView() {
        // homeScreenBottomLayout must already be set and must contain both views.
        Button button = (Button) homeScreenBottomLayout.findViewById(R.id.bottom_view_button);
        TextView textView = (TextView) homeScreenBottomLayout.findViewById(R.id.bottom_view_text);
        // If gc is null or the source measure is missing, the button keeps whatever text and
        // listener it had before.
        if (gc != null && gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE) != null) {
            // Read once when the view is built. The click listener uses this captured value, not
            // the value at click time.
            int setpointSource = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE).getScaledValue();
            button.setText(gc.getContext().getString(R.string.Reconfigure_setpoint_input));
            // Source 0 means no input is configured yet. Sources 1 to 3 name the configured input.
            // Any other value leaves the text view unchanged.
            if (setpointSource != 0) {
                if (setpointSource == 1) {
                    setHTML(textView,
                            homeScreenBottomLayout.getResources().getString(R.string.Reconfigure_setpoint_input_description)
                                    + "\n <b>"
                                    + homeScreenBottomLayout.getResources().getString(R.string.ov_analog_input)
                                    + " </b>");
                } else if (setpointSource == 2) {
                    setHTML(textView,
                            homeScreenBottomLayout.getResources().getString(R.string.Reconfigure_setpoint_input_description)
                                    + "\n <b>"
                                    + homeScreenBottomLayout.getResources().getString(R.string.wn_mixit_fieldbus_connection)
                                    + " </b>");
                } else if (setpointSource == 3) {
                    setHTML(textView,
                            homeScreenBottomLayout.getResources().getString(R.string.Reconfigure_setpoint_input_description)
                                    + "\n <b>"
                                    + homeScreenBottomLayout.getResources().getString(R.string.ov_outdoor_temp_sensor)
                                    + " </b>");
                }
            } else {
                // Html.fromHtml folds plain newlines into spaces, so they are turned into <br/> to
                // keep the line breaks.
                setHTML(textView,
                        homeScreenBottomLayout.getResources().getString(R.string.configure_setpoint_input_description)
                                .replace("\n", "<br/>"));
            }
            button.setOnClickListener(clickedView -> {
                TrackerUtils.getTrackerInstance().trackEvent("reconfigureSetPointInputClicked");
                if (setpointSource != 0) {
                    // Any other nonzero source passes a single space as the source key.
                    String source = setpointSource == 1 ? "setpoint_analog_input"
                            : setpointSource == 2 ? "setpoint_fieldbus_connection"
                            : setpointSource == 3 ? "setpoint_outdoor_temp_sensor" : " ";
                    gc.enterGuiWidget(new AssistSetPointWidget(gc, source, id, "reconfiguresummary"));
                } else {
                    gc.enterGuiWidget(new AssistSetPointWidget(gc, name, id, "controlsetup"));
                }
            });
        }
    }

    protected void showInfoForSoldarelEmail(final String fileName) {

        // The address is copied only after the user confirms. The mail is composed right after, so
        // the user can paste the address.
        final R10kDialog alertDialog = gc.createDialog();

        alertDialog.setText(R.string.alert_msg_email_soldarel_with_emailaddress);
        alertDialog.setTitle(R.string.general_info);
        alertDialog.setYesListener(
                () -> {
                    // The application context is used so the clipboard service doesn't depend on
                    // the current activity.
                    copytext(gc.getContext().getApplicationContext());
                    sendGRFEmail(fileName);
                });
        alertDialog.showDarkBg(R.color.go_merge_dark_transparent);
        alertDialog.show();
    }

    /**
     * Replaces the primary clip with the fixed contact address.
     */
    public void copytext(Context context) {
        //Creating the instance of ClipboardManager
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //Creating the ClipData
        ClipData clipData = ClipData.newPlainText("label", "contact@mail.example");
        //Setting clip data
        clipboardManager.setPrimaryClip(clipData);

    }

    private void sendGRFEmail(String fileName) {
        FileManager fileManager = gc.getFileManager();
        // The two-file branch needs user level 1000 or higher, isMagna() and the CSV preference
        // all at once. Otherwise only the PDF is sent.
        if (R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna() && R10KPreferences.isReportGeniCSVData()) {
            // PDF report plus the matching CSV data file
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("message/rfc822");

            ArrayList<File> files = new ArrayList<>();
            files.add(new File(fileManager.getGBReportV2Dir().getAbsolutePath() + "/" + fileName));

            // Every ".pdf" in the name is replaced, so the CSV must share the PDF's base name and
            // sit in the CSV report directory.
            String csvInputFileName = fileName.replace(".pdf", ".csv");
            files.add(new File(fileManager.getCSVReportDir().getAbsolutePath() + "/" + csvInputFileName));

            ArrayList<Uri> arrayList = new ArrayList<>();
            for (File file : files) {
                // Files that don't exist are skipped. If neither exists, EXTRA_STREAM is never set
                // and the mail goes out with no attachment.
                if (file != null && file.exists()) {
                    Uri uriForFile = GenericFileProvider.getUriForFile(
                            gc.getContext(),
                            "com.soldarel.go.GenericFileProvider",
                            file);
                    // Read permission is granted for each URI before it is added, so receiving
                    // apps can open every attachment.
                    UriUtils.grantAllUriPermissions(gc.getContext(), intent, uriForFile);
                    arrayList.add(uriForFile);
                }
            }

            if (!arrayList.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
            }

            // The subject is built from the measurements and report state at send time.
            String subjectString = getGRFEmailSubject(gc);
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
            try {
                // The file is marked as sent before the chooser starts, so it stays marked even
                // when ActivityNotFoundException is thrown.
                gc.getReportStatusStorage().storeFilenameSendStatus(fileName, true);
                gc.startActivity(Intent.createChooser(intent, gc.getContext().getResources().getString(R.string.general_email)));
                gc.startActivity(intent);
                // Tracking only runs if both startActivity calls return without throwing.
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (ActivityNotFoundException e) {
                com.obnefen.r10k.Log.d("GuiWidget", "No email clients found... ignoring");
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // Unlike the two-file branch, this one doesn't check that the file exists before
            // building its URI.
            Uri uriForFile = GenericFileProvider.getUriForFile(
                    gc.getContext(), "com.soldarel.go.GenericFileProvider",
                    new File(fileManager.getGBReportV2Dir().getAbsolutePath() + "/" + fileName));
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            UriUtils.grantAllUriPermissions(gc.getContext(), intent, uriForFile);

            String subjectString = getGRFEmailSubject(gc);
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
            try {
                gc.getReportStatusStorage().storeFilenameSendStatus(fileName, true);
                gc.startActivity(Intent.createChooser(intent, gc.getContext().getResources().getString(R.string.general_email)));
                com.obnefen.r10k.Log.i("GuiWidget", ">>>Filename::file://" + fileManager.getGBReportV2Dir().getAbsolutePath() + "/" + fileName);
                gc.startActivity(intent);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (ActivityNotFoundException e) {
                com.obnefen.r10k.Log.d("GuiWidget", "No email clients found... ignoring");
            }
        }
    }

    public String getGRFEmailSubject(GuiContext gc) {
        StringBuilder sb = new StringBuilder();
        // Stored preferences are zero-based, so one is added before building the prefix. A stored
        // life cycle of 0 gives "IQ10.", and a stored 3 with a stored maintenance choice of 1
        // gives "IQ42.". A result of 0 or above 6 adds no prefix at all.
        int lifeCycle = R10KPreferences.getLifeCycle() + 1;
        int choose_mainteanace = R10KPreferences.getChooseMaintence() + 1;
        int choose_service = R10KPreferences.getChooseService() + 1;
        if ((lifeCycle > 0 && lifeCycle < 4) || lifeCycle == 6) {

            sb.append("IQ").append(lifeCycle).append("0.");
        }
        else if (lifeCycle == 4) {
            sb.append("IQ").
                    append(lifeCycle).
                    append(choose_mainteanace).
                    append(".");
        }
        else if (lifeCycle == 5) {
            sb.append("IQ").
                    append(lifeCycle).
                    append(choose_service).
                    append(".");
        }
        LdmValues ldmValues = gc.getCurrentMeasurements();
        if (ldmValues.getMeasure(LdmUris.UNIT_FAMILY) != null) {
            int i = (int) ldmValues.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
            // The value is appended after a literal "00" with no padding, so family 7 gives "007."
            // but family 12 gives "0012.". A missing measure gives "00.".
            sb.append("00").append(i).append(".");
        } else
            sb.append("00.");
        if (ldmValues.getMeasure(LdmUris.UNIT_TYPE) != null) {
            int i = (int) ldmValues.getMeasure(LdmUris.UNIT_TYPE).getScaledValue();
            sb.append("00").append(i).append(".");
        } else
            sb.append("00.");
        if (ldmValues.getMeasure(LdmUris.UNIT_VERSION) != null) {
            int i = (int) ldmValues.getMeasure(LdmUris.UNIT_VERSION).getScaledValue();
            sb.append("00").append(i).append(".");
        } else
            sb.append("00.");
        LdmMeasure measure = ldmValues.getMeasure(LdmUris.PRODUCT_NAME);
        if (measure != null) {
            String productName = measure.getStringValue();
            if (productName != null && !productName.equals(""))
                sb.append(productName).append(".");
            else
                sb.append("-.");
        } else
            sb.append("-.");
        measure = ldmValues.getMeasure(LdmUris.PRODUCT_NUMBER);
        if (measure != null) {
            String productNumber = measure.getStringValue();
            if (productNumber != null && !productNumber.equals(""))
                sb.append(productNumber).append(".");
            else
                sb.append("-.");
        } else
            sb.append("-.");
        measure = ldmValues.getMeasure(LdmUris.SERIAL_NO);
        if (measure != null) {
            String serialNo = measure.getStringValue();
            if (serialNo != null && !serialNo.equals(""))
                sb.append(serialNo).append(".");
            else
                sb.append("-.");
        } else
            sb.append("-.");
        String serviceReportID = ReportsWizardReporterHandler.serviceReportIDText;
        if (serviceReportID != null && !serviceReportID.equals(""))
            sb.append(serviceReportID).append(".");
        else
            sb.append("-.");
        // The last segment has no trailing dot. A full subject reads like
        // "IQ10.007.003.001.Name.12345678.999.-.-".
        if (ReportsWizardReporterHandler.warranty != null && ReportsWizardReporterHandler.warranty.equals("Available"))
            sb.append("WARRANTY");
        else
            sb.append("-");
        return sb.toString();

    }

    public boolean isWidgetNeedFinish() {
        return isWidgetNeedFinish;
    }

    public void setWidgetNeedFinish(boolean widgetNeedFinish) {
        isWidgetNeedFinish = widgetNeedFinish;
    }

    /**
     * The same name goes into both prop 7 and eVar 7 so the two reports match.
     */
    protected void trackReportEvent(int eventIndex, String name) {
        Track readyTrack = new Track();
        readyTrack.setEventId(eventIndex);
        readyTrack.setProp(7, name);
        readyTrack.setEvar(7, name);
        gc.track(readyTrack);
    }

    protected void trackReportEmailed() {
        // Event id 10 is the report-emailed event and is only sent after the mail intent starts.
        this.trackReportEvent(10, "Report emailed");
    }

    protected ConfigurationModel getLicenseTarget() {
        // All three unit measures must be present, because getScaledValue is called on them with
        // no null check.
        LdmMeasure licenseUnitFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        LdmMeasure licenseUnitType = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        LdmMeasure licenseVersionFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_VERSION);
        ConfigurationModel configurationModel = new ConfigurationModel();
        configurationModel.setType("product");
        configurationModel.setUnitFamily("" + (int) licenseUnitFamily.getScaledValue());
        configurationModel.setUnitType("" + (int) licenseUnitType.getScaledValue());
        configurationModel.setUnitVersion("" + (int) licenseVersionFamily.getScaledValue());

        String productNumber = Utils.getDisplayMeasrementValue(gc, LdmUris.PRODUCT_NUMBER);
        // requireNonNull throws if the helper returns null. A product number of "-" or "" is
        // replaced by the fixed placeholder.
        if (!Objects.requireNonNull(productNumber).equals("-") && !productNumber.equals("")
                && !(productNumber.length() == 0)) {
            // The revision is the first 8 characters, for example "98765432" from "98765432A1".
            // Shorter numbers leave the revision unset.
            if (productNumber.length() >= 8) {
                configurationModel.setProductSapNoRev(productNumber.substring(0, 8));
            }
            configurationModel.setProductSapNo(productNumber);
        } else {
            configurationModel.setProductSapNoRev("166666665");
            configurationModel.setProductSapNo("166666665");
        }

        // The helper is called again for each check and set, so each call reads the current
        // measurement.
        if (Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_YEAR) != null && !Objects.equals(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_YEAR), ""))
            configurationModel.setProductYear(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_YEAR));
        else
            configurationModel.setProductYear("-");

        if (Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_WEEK) != null && !Objects.equals(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_WEEK), ""))
            configurationModel.setProductWeek(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_WEEK));
        else
            configurationModel.setProductWeek("-");

        String productSerialNumber = Utils.getDisplayMeasrementValue(gc, LdmUris.SERIAL_NO);

        // A serial number of "-" or "" gets the same placeholder as the product number.
        if (!Objects.requireNonNull(productSerialNumber).equals("-") && !(productSerialNumber.length() == 0)) {
            configurationModel.setProductSerialNo(productSerialNumber);
        } else {
            configurationModel.setProductSerialNo("166666665");
        }
        return configurationModel;
    }


    public static void setHTML(TextView textView, String html) {
        // Null or empty input returns early, so the view keeps its previous text instead of being
        // cleared.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        // FROM_HTML_MODE_COMPACT needs API 24 or higher.
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Codes not listed here leave m_data unchanged. 255 and 65535 have their own entries.
     */
    public void displayValue(Context context, TextView m_data, int parameter) {
        switch (parameter) {
            case 255:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.NOT_AVAILABLE"));
                break;
            case 1:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.level"));
                break;
            case 2:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.FLOW_RATE"));
                break;
            case 3:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Pressure"));
                break;
            case 4:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Current"));
                break;
            case 5:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.percentage"));
                break;
            case 6:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.temperature"));
                break;
            case 7:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Speed"));
                break;
            case 8:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Power"));
                break;
            case 9:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ph"));
                break;
            case 10:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.conductivity"));
                break;
            case 11:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Turbidity"));
                break;
            case 12:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Salinity"));
                break;
            case 13:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.DigitalState"));
                break;

            case 512:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.pump_flow"));
                break;
            case 513:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.SupplyFlow"));
                break;
            case 514:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.flow_rate"));
                break;
            case 515:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.flow_rate_reverse"));
                break;
            case 516:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ResultFlow"));
                break;


            case 768:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.pump_outlet_pressure"));
                break;
            case 769:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.pump_inlet_pressure"));
                break;
            case 770:
                setFormattedText(m_data, mapStringKeyToString(context, "help.pressure"));
                break;
            case 771:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.SupplyDifferentialPressure"));
                break;
            case 772:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.shunt_relative_pressure"));
                break;
            case 1024:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.system_flow"));
                break;
            case 1025:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.system_power"));
                break;
            case 2048:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.current_pump_1"));
                break;
            case 2049:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.power_pump_1"));
                break;
            case 2304:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.current_pump_2"));
                break;
            case 2305:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.power_pump_2"));
                break;

            case 1536:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.forward_temperature"));
                break;
            case 1537:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.PumpFlowTemperature"));
                break;
            case 1538:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.SupplyFlowTemperature"));
                break;
            case 1539:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ReturnFlowTemperature"));
                break;
            case 1540:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ZoneAirSupplyTemperature"));
                break;
            case 1541:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.OutdoorTemperature"));
                break;
            case 65535:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Reserved"));
                break;
            case 256:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.InletWaterLevel"));
                break;
            case 257:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.OutletWaterLevel"));
                break;
        }
    }

}
