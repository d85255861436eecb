/*
 * Edits a device address limited to 1–199 on the numeric keyboard, in one of two modes chosen by
 * the isFromGeniBusOption flag. When shown, it builds the layout and picks which measure to
 * display, clamping the shown value into range. It then wires the keyboard's OK callback, which
 * parses the text and commits it. In GENIbus mode the value only goes into the MIXIT delegate's
 * URI map. Otherwise it is recorded in SetPointUtil.AssistUriKeyValue and sent to the pump through
 * the request set prepared during showAsRootWidget.
 */
package com.obnefen.r10k.gui.mixit;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.text.DecimalFormat;

public class MixitGENIDeviceID extends GuiWidget {


    /**
     * Measure read fresh on every show, from the GENIbus device id URI or from UNITADDRESS
     * depending on the mode; if it is null the edit field is left empty.
     */
    private LdmMeasure deviceId;
    private Context mContext;
    /**
     * Default DecimalFormat shared by parsing the typed text and formatting the 1 and 199 range
     * labels and the accepted value.
     */
    private DecimalFormat df;
    /**
     * Recreated on every show; in address mode it is seeded with the current UNITADDRESS scaled
     * value, so a send carries the address even before the user edits it.
     */
    private LdmRequestSet requestSet;
    /**
     * First MixitGuiContextDelegate in the context's delegate list, captured once at construction;
     * it stays null if the list has none and is read only in GENIbus mode.
     */
    private MixitGuiContextDelegate gcd;

    /**
     * True selects GENIbus mode, where the value is stored locally and not sent; false selects
     * unit address mode, where the value is sent to the pump.
     */
    private boolean isFromGeniBusOption;

    public MixitGENIDeviceID(GuiContext gc, String name, int id, boolean  isFromGeniBusOption) {
        super(gc, name, id);
        df = new DecimalFormat();
        this.isFromGeniBusOption= isFromGeniBusOption;

        for (GuiContextDelegate cd : gc.getListDelegate()) {
            if (cd instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) cd;

                // Use the first MIXIT delegate found.
                break;
            }
        }

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup containerLayout) {
        super.showAsRootWidget(containerLayout);

        // Get window and use this instead of rootLayout that we get above.
        ViewGroup root = super.makeScrollView(containerLayout);

        // Context of the scroll view, used only to load the header title string.
        mContext = root.getContext();

        // Add xml layout which acts as parent frame.
        ViewGroup numbersWidget = inflateViewGroup(R.layout.numbers_widget, root);
        Button okButton = (Button) numbersWidget.findViewById(R.id.general_ok_button);
        // The layout's own OK button is hidden because the numeric keyboard's OK callback commits
        // the value.
        okButton.setVisibility(View.GONE);


        ViewGroup numberFrame = (ViewGroup) numbersWidget.findViewById(R.id.numbers_widget_number_frame);

        // Inflate the device id layout into the number frame.
        ViewGroup deviceIdLayout= inflateViewGroup(R.layout.mixit_device_id, numberFrame);

        ViewGroup numbersLeft = (ViewGroup) numberFrame.findViewById(R.id.numbers_left);

        ViewGroup layoutAddressRange = (ViewGroup)deviceIdLayout.findViewById(R.id.layout_address_range_header);
        TextView headerTitle = (TextView)deviceIdLayout.findViewById(R.id.header_title);

        final R10kEditText valueEditText = (R10kEditText) numbersLeft.findViewById(R.id.numbers_value);

        requestSet= new LdmRequestSet();

        // GENIbus mode hides the address range header. Address mode shows "1-199" in the header,
        // records the current address string in AssistUriKeyValue and seeds requestSet with it
        // before any edit.
        if(isFromGeniBusOption){
            layoutAddressRange.setVisibility(View.GONE);
            deviceId= gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_GENIBUS_DEVICE_ID);
        }else {
            headerTitle.setText(mContext.getResources().getString(R.string.title_textField) + " 1-199");
            deviceId = gc.getCurrentMeasurements().getMeasure(LdmUris.UNITADDRESS);
            SetPointUtil.AssistUriKeyValue.put(LdmUris.UNITADDRESS,deviceId.getStringValue());
            requestSet.setScaled(LdmUris.UNITADDRESS, (float)deviceId.getScaledValue());
        }
        // Clamping affects only the text shown, not the measure: a scaled value of 250 shows
        // "199", 0 shows "1", and 42 shows the measure's own string value.
        if(deviceId!=null) {
            if(deviceId.getScaledValue()>199) {
                valueEditText.setText("199");
            }else if(deviceId.getScaledValue()<1) {
                valueEditText.setText("1");
            }else {
                valueEditText.setText(deviceId.getStringValue());
            }
        }

        // Make the value clickable and make it trigger the keyboard.
        valueEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.getKeyboardManager().attachToTextView(valueEditText.getTextView());
            }
        });

        TextView valueMinText = (TextView) numbersLeft.findViewById(R.id.numbers_value_min);
        // Range labels use the same bounds passed to the keyboard through setMin and setMax at the
        // end of this method.
        valueMinText.setText(df.format(1));

        TextView valueMaxText = (TextView) numbersLeft.findViewById(R.id.numbers_value_max);
        valueMaxText.setText(df.format(199));

        // The numeric keyboard is made active first, so getKeyboard returns the view whose OK
        // callback and bounds are set below.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();

        // Reads the text when OK is pressed, not when the widget is shown, so it sees the user's
        // current input.
        keyboard.setOnOkay(() -> {
            String valueText = valueEditText.getTextView().getText().toString();
            // If parsing throws, the exception is logged and nothing is stored or sent.
            float newValue = 1;
            try {
                newValue = parseDecimalValue(valueText, df);
                // The accepted value is written back through df, so a typed "42" is shown as "42"
                // in df's format.
                valueEditText.setText(df.format(newValue));

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                return;
            }

            /* Set to measure */
            if(isFromGeniBusOption){
                // GENIbus mode only puts the id into the delegate's map keyed by the URI string,
                // and also puts 1.0f under the GENIbus config URI; nothing is sent from this
                // widget.
                gcd.getUriKeyValue().put(LdmUris.MIXIT_GENIBUS_DEVICE_ID.getUri(),newValue);
                // To enable geniBus
                gcd.getUriKeyValue().put(LdmUris.MIXIT_GENIBUS_CONFIG.getUri(), 1.0f);

            }else {
                // To save device Id value remotely
                SetPointUtil.AssistUriKeyValue.put(LdmUris.UNITADDRESS, String.valueOf(newValue));
                // String.valueOf on a float stores text such as "42.0" in AssistUriKeyValue, while
                // the request set gets the float itself before it is sent.
                requestSet.setScaled(LdmUris.UNITADDRESS, newValue);
                sendValuesToPump(requestSet);
            }
            // Reached only when parsing succeeded, because the catch branch returns first.
            gc.getKeyboardManager().hideKeyboard();
        });

        // Bounds are applied after the OK callback is set and match the 1 and 199 labels shown
        // above.
        keyboard.setMin(1);
        keyboard.setMax(199);
    }


    /**
     * Send values to the pump.
     * @param requestSet The request set to send.
     */
    private void sendValuesToPump(LdmRequestSet requestSet) {
        // Turns off the piggy-back poll on the set and then hands it to the context's
        // send-then-finish call.
        requestSet.setNoPiggyBackPoll(true);
        gc.sendRequestSetThenFinish(requestSet);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    // Top title.
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public String getTopTitle(Context c) {
        return c.getString(R.string.wn_device_id);
    }


    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        super.addUrisForRootWidget(group);

        // Only UNITADDRESS is added to the read group; the GENIbus device id URI is not requested
        // here.
        group.addChild(LdmUris.UNITADDRESS);
    }
}
