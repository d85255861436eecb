/*
 * Builds the firmware screen from the recipe response held by the GUI context. When shown, it
 * sorts the response's updates by sequence number and picks ecuName as "RX" or "BLE". It then
 * inflates one of three layouts: a single-update card, a two-update card, or an up-to-date card
 * showing the current MIXIT application and BLE software versions. Update buttons follow the
 * shared CountTimer countdown and open FirmwareDialogs when tapped. The button helper reads the
 * context field that showAsRootWidget sets, so it must run after that method starts.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.firmware.CountDownListener;
import com.obnefen.r10k.firmware.CountTimer;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Comparator;
import java.util.List;

public class FirmwareUpdateWidget extends GuiWidget {
    /**
     * Set from the root layout in showAsRootWidget; updateButtonChange reads it to resolve the
     * enabled text colour.
     */
    Context context;
    /**
     * When true, ecuName is forced to "RX" and the single-update layout is used whatever the list
     * size.
     */
    private boolean isProtocol3;
    /**
     * A 13-character hardware number, compared with the 13-character prefix taken from the
     * response; a match selects the "BLE" ECU.
     */
    String bleEcuNumber = "00000030R0001";
    /**
     * Stays null unless a branch in showAsRootWidget picks "RX" or "BLE"; null sends the screen to
     * the up-to-date layout.
     */
    String ecuName = null;
    GetRecipeResponse getRecipeResponse;
    List<Update> updateList;

    /**
     * The widget title is fixed to "Firmware" regardless of the name argument.
     */
    public FirmwareUpdateWidget(GuiContext gc, final String name, final int level) {
        super(gc, "Firmware", level);

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(final R10kActionBar defBar) {
        // The default bar is cleared in place and the same instance is returned, so this screen
        // shows no action bar items.
        final R10kActionBar abBar = defBar;
        abBar.clear();
        return abBar;
    }

    /**
     * Shows the Firmware Update Widget on the application
     *
     * @param rootLayout - view group
     */
    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        context = rootLayout.getContext();
        // A null response leads to the up-to-date layout further down. A response whose recipe is
        // null matches neither outer branch, so no layout is inflated and only the screen tracking
        // at the end runs.
        getRecipeResponse = gc.getRecipeResponse();
        isProtocol3 = Utils.getInstance().firmwareProtocolVersion(gc);
        if (getRecipeResponse != null && getRecipeResponse.getRecipe() != null) {
            updateList = getRecipeResponse.getRecipe().getUpdates();
            if (updateList.size() > 0) {
                Log.d("FirmwareUpdateWidget", "Before sort Update " + updateList.get(0).getSeqNo());
                // Sorting happens before any index is read, so element 0 is the lowest sequence
                // number; the hardware number check and the single-update card both use that
                // element.
                updateList.sort(new SortbySeqNo());
                Log.d("FirmwareUpdateWidget", "After sort Update " + updateList.get(0).getSeqNo());
                if (isProtocol3) {
                    ecuName = "RX";
                } else {
                    // Both helpers return "" when no 13-character number is available. If both
                    // sides lack one, the strings are equal and "RX" is chosen.
                    if (getRxHwSapNoRevFromPump().equals(getRxHwSapNoRevFromResponse(updateList))) {
                        ecuName = "RX";
                    } else if (bleEcuNumber.equals(getRxHwSapNoRevFromResponse(updateList))) {
                        ecuName = "BLE";
                    }
                }
            }
            // An empty list or an unmatched ECU falls through to the up-to-date layout in the else
            // branch below.
            if (updateList.size() > 0 && (ecuName != null && !ecuName.equals(""))) {
                // With exactly one update, or under protocol 3, only the first (lowest sequence)
                // update is shown, even if the list holds more.
                if (updateList.size() == 1 || isProtocol3) {
                    final View view = ViewGroup.inflate(context, R.layout.firmware_update_common, rootLayout);
                    view.setVisibility(View.VISIBLE);
                    final Button button = view.findViewById(R.id.firmware_update_one_button);
                    // Index 1 is the text between the first and second "V". For example, a value
                    // of "123V4.5" splits into ["123", "4.5"], and the label becomes " V4.5".
                    String[] oldSwsapNoVersion = updateList.get(0).getOldSwSapNoVer().split("V");
                    String[] newSwsapNoVersion = updateList.get(0).getNewSwSapNoVer().split("V");
                    String currentFirmwareVersion = context.getString(R.string.current_version).concat(" V" + oldSwsapNoVersion[1]);
                    String newFirmwareVersion = context.getString(R.string.new_version).concat(" V" + newSwsapNoVersion[1]);
                    TextView tvFirmwareVersion = view.findViewById(R.id.tv_firmware_version);
                    setFirmwareVersion(view, tvFirmwareVersion, false, currentFirmwareVersion, newFirmwareVersion);
                    final String mValueText = context.getString(R.string.firmware_uptodate_now);

                    // A BLE product that is not connected over BLE gets a permanently disabled
                    // button with no countdown listener. Otherwise the button follows CountTimer.
                    if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && !gc.isConnectedUsingBLE()) {
                        updateButtonChange(button, false, mValueText);
                    } else {
                        getCounterUpdate(button, mValueText);
                    }
                    button.setOnClickListener((view1 -> {
                        // The dialog is given this widget's id plus one and the ECU name chosen
                        // above.
                        FirmwareDialogs firmwareDialogs = new FirmwareDialogs(gc, context, getId() + 1, ecuName);
                        firmwareDialogs.showUpdateFirmwareDialog(false);
                        TrackerUtils.getTrackerInstance().trackAdobeStartState("upDateClicked", "updateFirmwareDialogShown");
                        TrackerUtils.getTrackerInstance().trackAdobeScreenState("updateFirmwareDialogShown", "updateFirmwareDialog");
                    }));
                    ImageView productImage = view.findViewById(R.id.firmware_update_one_image);
                    ((ImageView) view.findViewById(R.id.fw_circle)).setImageResource(R.drawable.fw_in);
                    updateproductImage(gc, gc.getCurrentMeasurements(), productImage);
                } else if (updateList.size() == 2) {
                    final View view = ViewGroup.inflate(context, R.layout.firmware_update_two, rootLayout);
                    view.setVisibility(View.VISIBLE);
                    view.bringToFront();
                    final Button button = view.findViewById(R.id.firmware_two_update_button);
                    String[] oldSwsapNoVersion = updateList.get(0).getOldSwSapNoVer().split("V");
                    String[] newSwsapNoVersion = updateList.get(0).getNewSwSapNoVer().split("V");
                    String currentFirmwareVersion1 = context.getString(R.string.current_version).concat(" V" + oldSwsapNoVersion[1]);
                    String newFirmwareVersion1 = context.getString(R.string.new_version).concat(" V" + newSwsapNoVersion[1]);
                    String[] oldSwsapNoVersion2 = updateList.get(1).getOldSwSapNoVer().split("V");
                    String[] newSwsapNoVersion2 = updateList.get(1).getNewSwSapNoVer().split("V");
                    String currentFirmwareVersion2 = context.getString(R.string.current_version).concat(" V" + oldSwsapNoVersion2[1]);
                    String newFirmwareVersion2 = context.getString(R.string.new_version).concat(" V" + newSwsapNoVersion2[1]);
                    TextView tvFirmwareVersion1 = view.findViewById(R.id.tv_firmware_version_1);
                    TextView tvFirmwareVersion2 = view.findViewById(R.id.tv_firmware_version_2);
                    setFirmwareVersion(view, tvFirmwareVersion1, false, currentFirmwareVersion1, newFirmwareVersion1);
                    setFirmwareVersion(view, tvFirmwareVersion2, false, currentFirmwareVersion2, newFirmwareVersion2);

                    String mValueText = context.getString(R.string.firmware_uptodate_now);
                    // This branch always uses the countdown, with no BLE-connection check, and the
                    // click handler sends no tracking events.
                    getCounterUpdate(button, mValueText);
                    button.setOnClickListener((view1 -> {
                        FirmwareDialogs firmwareDialogs = new FirmwareDialogs(gc, context, getId() + 1, ecuName);
                        firmwareDialogs.showUpdateFirmwareDialog(false);
                    }));
                    ImageView productImage = view.findViewById(R.id.firmware_update_image_two);
                    ((ImageView) view.findViewById(R.id.fw_circle)).setImageResource(R.drawable.fw_in);
                    updateproductImage(gc, gc.getCurrentMeasurements(), productImage);
                } else {
                    final View view = ViewGroup.inflate(context, R.layout.firmware_update_common, rootLayout);
                    final Button button = view.findViewById(R.id.firmware_update_one_button);
                    button.setVisibility(View.GONE);
                    ImageView productImage = view.findViewById(R.id.firmware_update_one_image);
                    productImage.setImageResource(R.drawable.firmware_uptodate);
                    final TextView textView = view.findViewById(R.id.firmware_update_one_textview);
                    textView.setText(R.string.firmware_uptodate);
                    LdmMeasure mixItSwVer = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_SW);
                    LdmMeasure mixItBleVer = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BLE_SW);
                    // Version lines appear only when both the application and BLE software
                    // measures exist; otherwise the card shows just the up-to-date text.
                    if (mixItSwVer != null && mixItBleVer != null) {
                        String[] mixitswVersion = mixItSwVer.getStringValue().split("V");
                        String[] mixitBleVersion = mixItBleVer.getStringValue().split("V");
                        TextView tvFirmwareVersion1 = view.findViewById(R.id.tv_firmware_version);
                        TextView tvFirmwareVersion2 = view.findViewById(R.id.tv_firmware_version_2);
                        tvFirmwareVersion2.setVisibility(View.VISIBLE);
                        // Passing true shows only the current version, so the null new-version
                        // text is never concatenated.
                        setFirmwareVersion(view, tvFirmwareVersion1, true, context.getString(R.string.current_version).concat(" V" + mixitswVersion[1]), null);
                        setFirmwareVersion(view, tvFirmwareVersion2, true, context.getString(R.string.current_version).concat(" V" + mixitBleVersion[1]), null);
                    }
                    ((ImageView) view.findViewById(R.id.fw_circle)).setImageResource(R.drawable.fw_done);
                    updateproductImage(gc, gc.getCurrentMeasurements(), productImage);
                }
            } else {
                // Reached for an empty update list or when neither hardware number matched.
                final View view = ViewGroup.inflate(context, R.layout.firmware_update_common, rootLayout);
                final Button button = view.findViewById(R.id.firmware_update_one_button);
                button.setVisibility(View.GONE);
                ImageView productImage = view.findViewById(R.id.firmware_update_one_image);
                productImage.setImageResource(R.drawable.firmware_uptodate);
                final TextView textView = view.findViewById(R.id.firmware_update_one_textview);
                textView.setText(R.string.firmware_uptodate);
                LdmMeasure mixItSwVer = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_SW);
                LdmMeasure mixItBleVer = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BLE_SW);
                if (mixItSwVer != null && mixItBleVer != null) {
                    String[] mixitswVersion = mixItSwVer.getStringValue().split("V");
                    String[] mixitBleVersion = mixItBleVer.getStringValue().split("V");
                    TextView tvFirmwareVersion1 = view.findViewById(R.id.tv_firmware_version);
                    TextView tvFirmwareVersion2 = view.findViewById(R.id.tv_firmware_version_2);
                    tvFirmwareVersion2.setVisibility(View.VISIBLE);
                    setFirmwareVersion(view, tvFirmwareVersion1, true, context.getString(R.string.current_version).concat(" V" + mixitswVersion[1]), null);
                    setFirmwareVersion(view, tvFirmwareVersion2, true, context.getString(R.string.current_version).concat(" V" + mixitBleVersion[1]), null);
                }
                ((ImageView) view.findViewById(R.id.fw_circle)).setImageResource(R.drawable.fw_done);
                updateproductImage(gc, gc.getCurrentMeasurements(), productImage);
            }

        } else if (getRecipeResponse == null) {
            // No recipe response at all is treated as up to date. The card is built exactly as in
            // the other up-to-date branches.
            final View view = ViewGroup.inflate(context, R.layout.firmware_update_common, rootLayout);
            view.setVisibility(View.VISIBLE);
            final Button button = view.findViewById(R.id.firmware_update_one_button);
            button.setVisibility(View.GONE);
            ImageView productImage = view.findViewById(R.id.firmware_update_one_image);
            productImage.setImageResource(R.drawable.firmware_uptodate);
            final TextView textView = view.findViewById(R.id.firmware_update_one_textview);
            textView.setText(R.string.firmware_uptodate);
            LdmMeasure mixItSwVer = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_SW);
            LdmMeasure mixItBleVer = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BLE_SW);
            if (mixItSwVer != null && mixItBleVer != null) {
                String[] mixitswVersion = mixItSwVer.getStringValue().split("V");
                String[] mixitBleVersion = mixItBleVer.getStringValue().split("V");
                TextView tvFirmwareVersion1 = view.findViewById(R.id.tv_firmware_version);
                TextView tvFirmwareVersion2 = view.findViewById(R.id.tv_firmware_version_2);
                tvFirmwareVersion2.setVisibility(View.VISIBLE);
                setFirmwareVersion(view, tvFirmwareVersion1, true, context.getString(R.string.current_version).concat(" V" + mixitswVersion[1]), null);
                setFirmwareVersion(view, tvFirmwareVersion2, true, context.getString(R.string.current_version).concat(" V" + mixitBleVersion[1]), null);
            }
            ((ImageView) view.findViewById(R.id.fw_circle)).setImageResource(R.drawable.fw_done);
            updateproductImage(gc, gc.getCurrentMeasurements(), productImage);
        }
        // Runs after whichever branch was taken, including the case where no layout was inflated.
        TrackerUtils.getTrackerInstance().trackAdobeScreenState("firmwareUpdateWidgetShown", "firmwareUpdateWidget");
    }

    /**
     * To Set the Firmware version
     *
     * @param view                 - view group
     * @param tvFirmwareVersion    - childview
     * @param isFirmwareUpdated    - whether only the current version is shown
     * @param currentFirmwareText  - current Firmware text
     * @param newFirmwareText      - new Firmware updated text
     */
    private void setFirmwareVersion(View view, TextView tvFirmwareVersion, boolean isFirmwareUpdated, String currentFirmwareText, String newFirmwareText) {
        // Each call makes the label visible, because the layouts may hide these text views by
        // default.
        tvFirmwareVersion.setVisibility(View.VISIBLE);
        if (isFirmwareUpdated) {
            tvFirmwareVersion.setText(currentFirmwareText);
        } else {
            // Produces "current->new", for example "<current text> V1.0->" followed by "<new text>
            // V1.1".
            tvFirmwareVersion.setText(currentFirmwareText.concat("->").concat(newFirmwareText));
        }
    }

    /**
     * To get the counter for firmware update needed
     *
     * @param mBtn       - update button
     * @param mValueText - value text
     */
    public void getCounterUpdate(final Button mBtn, String mValueText) {
        // A true status enables the button with the plain text. Otherwise the button starts
        // disabled, with the seconds left on the shared timer appended.
        if (CountTimer.INSTANCE.getStatus()) {
            updateButtonChange(mBtn, true, mValueText);
        } else {
            updateButtonChange(mBtn, false, mValueText + " (" + CountTimer.INSTANCE.getSec() + " " + "sec)");
        }
        final String mValueText1 = mValueText;
        // Each tick rewrites the button with the remaining seconds and keeps it disabled; onFinish
        // re-enables it with the plain text.
        CountDownListener o = new CountDownListener() {
            @Override
            public void updateValue(String mValue) {
                updateButtonChange(mBtn, false, mValueText1 + " (" + mValue + " " + "sec)");
            }

            @Override
            public void onFinish() {
                updateButtonChange(mBtn, true, mValueText1);
            }
        };
        // The listener is registered on the singleton timer, so the countdown continues across
        // widget instances and drives whichever button was registered.
        CountTimer.INSTANCE.updateListener(o);
    }

    /**
     * To Update the firmware button and textcolor
     *
     * @param mBtn        - button
     * @param isEnable    - is button enabled
     * @param textValue   - firmware text
     */
    public void updateButtonChange(final Button mBtn, boolean isEnable, String textValue) {
        // The text, colour and enabled state are always set together, so a disabled button is also
        // greyed out.
        mBtn.setText(textValue);
        if (isEnable) {
            // This needs the context field to be set, which only happens in showAsRootWidget.
            mBtn.setTextColor(ContextCompat.getColor(context, R.color.go_merge_standard_button_text_color));
        } else {
            mBtn.setTextColor(Color.GRAY);
        }
        mBtn.setEnabled(isEnable);
    }

    /**
     * To update product image
     *
     * @param gc        - gui context
     * @param values    - current measurement values
     * @param imageView - image view
     */

    public void updateproductImage(final GuiContext gc, LdmValues values, ImageView imageView) {
        // The picture is chosen from the current measurements combined with the stored
        // device-switch preference.
        int imageName = PumpUtil.getPictureId(values, gc.getSwitchDevicePreference());
        imageView.setImageResource(imageName);
    }

    /**
     * To get RXHWSAP No from response
     *
     * @param updateList  - list of updated value
     */
    @Override
    protected String getRxHwSapNoRevFromResponse(List<Update> updateList) {
        // The list is read after sorting, so the number comes from the lowest-sequence update. It
        // returns "" for an empty list, a null value or a value shorter than 13 characters.
        if (updateList.size() > 0) {
            String rxHw13SapNo = updateList.get(0).getHwSapNoRev();
            if (rxHw13SapNo != null && rxHw13SapNo.length() >= 13) {
                // Only the first 13 characters are compared, so any revision suffix after them is
                // ignored. For example, "00000030R0001AB" yields "00000030R0001".
                return rxHw13SapNo.substring(0, 13);
            }
        }
        return "";
    }

    /**
     * To get RXHWSAP No from pumps
     *
     */
    @Override
    protected String getRxHwSapNoRevFromPump() {
        // The pump's number is read from the displayed value of this measurement. An absent
        // measure, a null value or a value under 13 characters gives "".
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV);
        if (measure != null) {
            String rxHw13SapNo = measure.getDisplayMeasurement().displayValue();
            if (rxHw13SapNo != null && rxHw13SapNo.length() >= 13) {
                return rxHw13SapNo.substring(0, 13);
            }
        }
        return "";
    }

    /**
     * To sort the api updated list value based on the sequence number
     */
    class SortbySeqNo implements Comparator<Update> {

        @Override
        public int compare(Update o1, Update o2) {
            // Sorts ascending by numeric value, so "3" comes before "10" (3 − 10 = −7), whereas
            // string order would put "10" first. Each seqNo must parse as an int, or parseInt
            // throws NumberFormatException and the sort stops.
            return Integer.parseInt(o1.getSeqNo()) - Integer.parseInt(o2.getSeqNo());
        }
    }
}
