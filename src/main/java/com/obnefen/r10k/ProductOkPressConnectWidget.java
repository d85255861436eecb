/*
 * Shows connect instructions for a chosen product and starts the matching discovery.
 * radioOrIRConnection maps the product to Radio, BLE DIRECT or IR, and gives null when the product
 * is unmapped. Radio and BLE products get product-specific text and image, while IR and unknown
 * products get the dongle text and IR image. Each path stores the radio flag in shared
 * preferences, and BLE DIRECT connects through connectBle. Leaving by back or loss of focus stops
 * discovery and sends "FFFF" with 0 to the peripheral.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.gui.AbstractConnectWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.HashMap;
import java.util.Map;

public class ProductOkPressConnectWidget extends AbstractConnectWidget {

    private LinearLayout viewListLayout;
    private TextView connectInfoTxt, soldarelEyeBlink;
    private ImageView connectInfoImg;
    private ViewGroup outerFrame;
    private String product;

    public ProductOkPressConnectWidget(GuiContext gc, String name, int layout, String product) {
        super(gc, name, layout);
        this.product = product;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootFrame) {
        outerFrame = inflateViewGroup(R.layout.connection_pressok_onproduct, rootFrame);
        connectInfoTxt = rootFrame.findViewById(R.id.connect_info_txt);
        setFontStyle(connectInfoTxt);
        soldarelEyeBlink = rootFrame.findViewById(R.id.soldarel_eye_blink);
        setFontStyle(soldarelEyeBlink);
        viewListLayout = rootFrame.findViewById(R.id.view_list_layout);
        connectInfoImg = rootFrame.findViewById(R.id.connect_info_img);
        viewListLayout.setVisibility(View.GONE);

        // Products missing from the map give null and fall to the IR branch, together with
        // products mapped to IR.
        if (radioOrIRConnection(product) != null && radioOrIRConnection(product).equals("Radio")) {
            // Any running discovery is stopped before radio-direct discovery starts, and the radio
            // flag is saved as enabled.
            gc.stopDeviceDiscovery();
            connectInfoTxt.setText(Html.fromHtml(getConnectText(product)), TextView.BufferType.SPANNABLE);
            connectInfoImg.setImageResource(getConnectImage(product));
            gc.discoverDevices(GuiContext.CONNECT.RADIO_DIRECT);
            radioEnable(true, true);
        } else if (radioOrIRConnection(product) != null && radioOrIRConnection(product).equals("BLE DIRECT")) {
            connectInfoTxt.setText(Html.fromHtml(getConnectText(product)));
            connectInfoImg.setImageResource(getConnectImage(product));
            radioEnable(false, true);
            connectBle();
        } else {
            gc.stopDeviceDiscovery();
            viewListLayout.setVisibility(View.GONE);
            // A null product selects the dongle text and the IR image.
            connectInfoTxt.setText(getConnectText(null));
            connectInfoImg.setImageResource(getConnectImage(null));
            gc.discoverDevices(GuiContext.CONNECT.IR);
            radioEnable(false, true);
            setFontStyle(connectInfoTxt);
        }

        // The base class is shown with the inflated frame only after all views are configured.
        super.showAsRootWidget(outerFrame);
        // Runs on every path. On the BLE path, connectBle has already started the same scan.
        BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
    }

    private void setFontStyle(TextView textView) {
        FontUtils.setFont(textView, FontUtils.getGrfSansSl());
    }

    /**
     * Keys are matched exactly, so "Saver" matches but "SAVER" does not, whereas the text and
     * image helpers ignore case. Unmapped products give null, and the map is rebuilt on each call.
     */
    private String radioOrIRConnection(String product) {
        Map<String, String> pumpNames = new HashMap<>();

        pumpNames.put("MAGNA3", "Radio");
        pumpNames.put("MAGNA1", "Radio");
        pumpNames.put("Saver", "Radio");
        pumpNames.put("HM", "IR");
        pumpNames.put("MP-204", "IR");
        pumpNames.put("CU 300", "IR");
        pumpNames.put("CU 301", "IR");
        pumpNames.put("SQFlex", "IR");
        pumpNames.put("CU 362", "Radio");
        pumpNames.put("SEG_Autoadapt", "IR");
        pumpNames.put("LC 231", "BLE DIRECT");
        pumpNames.put("LC 241", "BLE DIRECT");
        pumpNames.put("Multi-e", "IR");
        pumpNames.put("IO351", "IR");
        pumpNames.put("ALPHA3 MODEL B", "BLE DIRECT");

        String res = "";
        try {
            res = pumpNames.get(product);
        } catch (Exception e) {
            return res;
        }
        return res;
    }

    /**
     * Defaults to the BLE press text; null selects the dongle text. MAGNA3 also makes
     * soldarelEyeBlink visible, so that view must be looked up before this is called.
     */
    private String getConnectText(String product) {
        String connectText = outerFrame.getContext().getResources().getString(R.string.connect_ble_press_text);
        if (product != null) {
            if (product.equalsIgnoreCase("MAGNA1")) {
                connectText = outerFrame.getContext().getResources().getString(R.string.connect_button_press);
            } else if (product.equalsIgnoreCase("MAGNA3")) {
                connectText = outerFrame.getContext().getResources().getString(R.string.connection_press_ok_product);
                soldarelEyeBlink.setVisibility(View.VISIBLE);
            } else if (product.equalsIgnoreCase("SAVER")) {
                connectText = outerFrame.getContext().getResources().getString(R.string.connection_press_ok_product);
            } else if (product.equalsIgnoreCase("LC 231") || product.equalsIgnoreCase("LC 241") || product.equalsIgnoreCase("ALPHA3 MODEL B")) {
                connectText = outerFrame.getContext().getResources().getString(R.string.connect_ble_press_text);
            } else if (product.equalsIgnoreCase("MIXIT")) {
                connectText = outerFrame.getContext().getResources().getString(R.string.connect_ble_press_text);
            } else if (product.equalsIgnoreCase("CU 362")) {
                connectText = outerFrame.getContext().getResources().getString(R.string.connect_button_press);
            }
        } else {
            connectText = outerFrame.getContext().getResources().getString(R.string.connection_point_dongle__product);
        }
        return connectText;
    }

    /**
     * Writes both flags to the TABPREFERENCE preferences, and apply saves them asynchronously. The
     * second argument is stored under ISNEWCONNECTFAILURE, and all three callers pass true for it.
     */
    private void radioEnable(boolean enable, boolean isNewConnectPressOk) {
        SharedPreferences prefs = outerFrame.getContext().getSharedPreferences("TABPREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ISRADIOENABLE", enable);
        editor.putBoolean("ISNEWCONNECTFAILURE", isNewConnectPressOk);
        editor.apply();
    }

    /**
     * MAGNA1 and CU 362 get the forward image, any other non-null product gets the press-OK image,
     * and null gets the IR image. For example, "LC 241" is not listed by name but passes the final
     * clause because it is not CU 362, so it gets press-OK.
     */
    private int getConnectImage(String product) {
        int connectImage = R.drawable.connect_press_forward;
        if (product != null) {
            if (!product.equalsIgnoreCase("MAGNA1") && (product.equalsIgnoreCase("MAGNA3") || product.equalsIgnoreCase("SAVER") || product.equalsIgnoreCase("LC 231") || product.equalsIgnoreCase("ALPHA3 MODEL B") || product.equalsIgnoreCase("MIXIT") || !product.equalsIgnoreCase("CU 362"))) {
                connectImage = R.drawable.connect_press_ok;
            }
        } else {
            connectImage = R.drawable.connect_ir_mi300;
        }
        return connectImage;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after stopping discovery and sending "FFFF" with 0, the same shutdown that
        // onLoosingFocus performs.
        gc.stopDeviceDiscovery();
        BLEUtils.getInstance().sendCmdToGFPeripheral("FFFF", (byte) 0, gc);
        return false;
    }

    /**
     * Acts only when BLEUtils has a handler for gc. It marks the direct-button path in
     * R10KApplication and clears both list-connection flags, then starts scanning and sends "FFFF"
     * with 2.
     */
    protected void connectBle() {
        if (BLEUtils.getInstance().getBleHandler(gc) != null) {
            R10KApplication.setBleDirectButtonPressed(true);
            R10KApplication.setBleListDirectConnection(false);
            R10KApplication.setBleListConnection(false);
            BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
            BLEUtils.getInstance().sendCmdToGFPeripheral("FFFF", (byte) 2, gc);
            // Moving to BLE_DIRECT only from IDLE keeps a repeated call from restarting discovery.
            // onLoosingFocus returns the state to IDLE.
            if (getState() == STATE.IDLE) {
                setState(STATE.BLE_DIRECT);
                gc.discoverDevices(GuiContext.CONNECT.BLE_DIRECT);
            }
        }
    }

    @Override
    public void onLoosingFocus() {
        setState(STATE.IDLE);
        gc.stopDeviceDiscovery();
        BLEUtils.getInstance().sendCmdToGFPeripheral("FFFF", (byte) 0, gc);
    }
}
