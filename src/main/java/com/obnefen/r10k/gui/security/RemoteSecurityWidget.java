/*
 * Shows a switch for locking remote GO access, reads its starting position from the device, and
 * writes changes back as class 10 requests. Applying with the switch on opens a PinDialog in
 * collect mode with this widget as the callback, and onConfirm then writes the enabled flag as 1
 * together with the four PIN digits. Applying with the switch off writes 0 to both the flag and
 * the pincode. Values are staged through setLdmRequest and getClass10Setup into one request set.
 * After delivery the GUI is blocked until a delayed runnable restores it and ends the widget.
 */
package com.obnefen.r10k.gui.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.Map;

public class RemoteSecurityWidget extends MeasureWidget implements IConfirm
{
    private Context context;
    private ToggleButton mToggleSwitch;
    /**
     * Last scaled value read for the lock URI; 0 means unchecked.
     */
    int hmiValue = 0;
    /**
     * The lock flag URI, replaced by the first configured URI when uriList has one.
     */
    private LdmUri    ldmUri = LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED;
    public static int Delay = 2000;
    private Handler handler;

    /**
     * Runs after delivery plus the delay: it re-enables the GUI, recycles this widget and reports
     * it finished to GuiContext twice.
     */
    private Runnable runnable = () -> {
        gc.setDisableEntireGui(false);
        recycle();
        gc.widgetFinished();
        gc.widgetFinished();
    };

    public RemoteSecurityWidget(GuiContext gc, String name, int id)
    {
        super(gc,name,id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout)
    {
        super.showAsRootWidget(rootLayout);
        // The shared flag starts false on each display and afterwards follows the switch and the
        // apply button.
        SecurityWidget.isGOEnabled = false;
        if(uriList != null && !uriList.isEmpty())
        {
            ldmUri = uriList.get(0);
        }
        handler = new Handler(Looper.getMainLooper());
        context = rootLayout.getContext();
        ViewGroup securityLayout = inflateViewGroup(R.layout.security_layout, rootLayout);
        Button cancelButton = (Button)securityLayout.findViewById(R.id.connect_progress_cancel_button);
        TextView firstLine = (TextView) securityLayout.findViewById(R.id.r10k_text);
        firstLine.setText( context.getString(R.string.wn_Lock_GO_Remote));
        SecurityWidget.Screen = SecurityWidget.SubScreen.GO;

        mToggleSwitch = (ToggleButton) rootLayout.findViewById(R.id.r10k_initial_switch);

        // A click sets isGOEnabled opposite to the checked state. The apply button sets the flag
        // again, so its final value depends on which control was pressed last.
        mToggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToggleButton switchButton = (ToggleButton) v;
                if(switchButton.isChecked()) {

                    SecurityWidget.isGOEnabled = false;
                }
                else {
                    SecurityWidget.isGOEnabled = true;
                }
            }
        });
        // The switch starts out mirroring the device: 0 gives unchecked and any other value
        // checked. With no measurement it keeps the layout default.
        LdmMeasure ldmMeas = gc.getCurrentMeasurements().getMeasure(ldmUri);
        if (ldmMeas != null) {
            hmiValue = (int)ldmMeas.getScaledValue();
            if(hmiValue == 0) {
                mToggleSwitch.setChecked(false);
            }
            else {
                mToggleSwitch.setChecked(true);
            }
        }
        // This button applies the switch state: checked asks for a new PIN, and unchecked writes 0
        // to the flag and the pincode.
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                if(mToggleSwitch.isChecked()) {
                    SecurityWidget.isGOEnabled = true;
                    final PinDialog dialog = gc.createPinDialog();
                    dialog.setCallback(RemoteSecurityWidget.this);
                    dialog.dialogDisplayType(0);
                    dialog.show();
                }
                else {
                    SecurityWidget.isGOEnabled = false;
                    LdmRequestSet class10SetupSet = new LdmRequestSet();
                    final HashMap<String, GeniClass10ValueType> tempStore = new HashMap<String, GeniClass10ValueType>();
                    class10SetupSet = setLdmRequest(class10SetupSet, tempStore, ldmUri, 0);
                    class10SetupSet = setLdmRequest(class10SetupSet, tempStore, LdmUris.LCLCD_GO_SECURITY_PINCODE, 0);
                    class10SetupSet = getClass10Setup(class10SetupSet, tempStore);
                    class10SetupSet.setNoPiggyBackPoll(true);
                    setClass10Value(class10SetupSet);
                }

            }});



    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    /**
     * Adds each merged parent value staged in tempStore to the set, keyed by its URI string. It
     * must run after every setLdmRequest call so their parent updates are included.
     */
    private LdmRequestSet getClass10Setup(LdmRequestSet class10SetupSet, HashMap<String, GeniClass10ValueType> tempStore)
    {
        for (Map.Entry<String, GeniClass10ValueType> entry: tempStore.entrySet())
        {
            class10SetupSet.setObject(new LdmUriImpl(entry.getKey()), entry.getValue());
        }
        return class10SetupSet;
    }

    /**
     * Stages one value; anything that is not a GeniClass10ValueType is skipped. A value with a
     * parent is merged into the parent's value, which is fetched once and cached in tempStore by
     * parent URI, so several children of one parent end up in a single object. A value without a
     * parent is updated and put into the set directly.
     */
    protected LdmRequestSet setLdmRequest(LdmRequestSet class10SetupSet, final HashMap<String, GeniClass10ValueType> tempStore, LdmUri uri, float scaledValue)
    {
        final LdmValues currentMeasurements = gc.getCurrentMeasurements();
        LdmValue value = currentMeasurements.getValue(uri);
        if (value instanceof GeniClass10ValueType)
        {
            GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) value;
            LdmUri parentUri = geniClass10ValueType.getParentUri();
            if(parentUri != null)
            {
                GeniClass10ValueType tempValue = tempStore.get(parentUri.getUri());
                if(tempValue == null)
                {
                    tempValue = (GeniClass10ValueType) currentMeasurements.getValue(parentUri);
                    tempValue.updateValueInParentUri(scaledValue, geniClass10ValueType.getExpression());
                    tempStore.put(parentUri.getUri(),tempValue);
                } else {
                    tempValue.updateValueInParentUri(scaledValue, geniClass10ValueType.getExpression());
                }
            } else {
                geniClass10ValueType.updateDataValue(scaledValue);
                class10SetupSet.setObject(uri, geniClass10ValueType);
            }
        }
        return class10SetupSet;
    }

    /**
     * Sends the set. On delivery the whole GUI is disabled and runnable is posted after
     * SecurityWidget.Delay milliseconds.
     */
    protected void setClass10Value(LdmRequestSet class10SetupSet)
    {
        GuiContext.RequestSetStatusAdapter adp = new GuiContext.RequestSetStatusAdapter()
        {
            @Override
            public void delivered()
            {
               gc.setDisableEntireGui(true);
                handler.postDelayed(runnable,(long)SecurityWidget.Delay);
            }
        };
        gc.sendRequestSet(class10SetupSet, adp);
    }

    /**
     * Reads the first four characters as digits, so "4071" gives 4, 0, 7 and 1; a shorter or
     * non-digit string throws. The flag is staged as 1 before the pincode, then the parent values
     * are added and the set is sent without piggyback polling.
     */
    @Override
    public void onConfirm(String pincodeValue)
    {
        int digit1 =  Integer.parseInt(pincodeValue.substring(0,1));
        int digit2 =  Integer.parseInt(pincodeValue.substring(1,2));
        int digit3 =  Integer.parseInt(pincodeValue.substring(2,3));
        int digit4 =  Integer.parseInt(pincodeValue.substring(3,4));

        LdmRequestSet class10SetupSet = new LdmRequestSet();
        final HashMap<String, GeniClass10ValueType> tempStore = new HashMap<String, GeniClass10ValueType>();
        class10SetupSet = setLdmRequest(class10SetupSet, tempStore, ldmUri, 1);
        class10SetupSet = getDataObject(class10SetupSet, tempStore, LdmUris.LCLCD_GO_SECURITY_PINCODE, digit1, digit2, digit3, digit4);
        class10SetupSet = getClass10Setup(class10SetupSet, tempStore);
        class10SetupSet.setNoPiggyBackPoll(true);
        setClass10Value(class10SetupSet);
    }

}
