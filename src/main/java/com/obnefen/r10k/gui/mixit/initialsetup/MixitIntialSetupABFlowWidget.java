/*
 * Lets the user pick the valve's AB port flow direction. On display it reads the stored
 * orientation and the valve variant, shows the matching image and keeps the choice in mABPort. The
 * decrement and increment buttons rotate the choice through four directions. When the widget's
 * name is "Application and hydraulics", the next button is hidden and each change goes straight to
 * the delegate's URI map. Otherwise next sends the orientation and update flags for heating and
 * cooling to the pump; after delivery and a two-second delay, ldmValueNotificationUpdate stores
 * the choice and starts the pairing step. The delegate is the first MixitGuiContextDelegate in the
 * context's list.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.List;

public class MixitIntialSetupABFlowWidget extends GuiWidget {

    /**
     * Assigned in showAsRootWidget; setDirection draws on it, so direction changes need the view
     * to be shown first.
     */
    private ImageView imageView;
    private NextDisability nextDisability;
    /**
     * Boxed and set only when both orientation and variant measures exist; setDirection unboxes
     * it, so it must be set before any direction change.
     */
    private Boolean isLeftValve;
    /**
     * Orientation as read from the device, with 255 or demo mode replaced by 0.
     */
    private int currentDirection;
    /**
     * Current choice; its getABPort value is what gets stored in the delegate and sent to the
     * pump.
     */
    private Utils.ABPOrt_Direction mABPort;
    private String arrowSymbol;
    private MixitGuiContextDelegate gcd;
    private LdmMeasure measuredABPort;
    private int currentVariant;
    /**
     * Kept so the listener can build the pairing step with the same id.
     */
    private int id;
    private LdmMeasure measuredpumpPairing;
    private String TAG = "MixitIntialSetupABFlowWidget";

    /**
     * Runs only after a delivered request plus its delay. It writes the chosen port under both the
     * heating and the cooling config keys, then starts the pairing step.
     */
    LdmValueNotificationUpdate ldmValueNotificationUpdate = new LdmValueNotificationUpdate() {
        @Override
        public void onLdmValueUpdate(boolean isUpdate) {
            gcd.setAbPort(mABPort.getABPort());
            gcd.getUriKeyValue().put(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG.getUri(), (float)mABPort.getABPort());
            gcd.getUriKeyValue().put(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG_COOL.getUri(), (float)mABPort.getABPort());
            gc.startNextWidget(new MixitIntialSetupPairingTwoWrapper(gc, name, id));
        }
    };

    public MixitIntialSetupABFlowWidget(GuiContext gc, String name, int id, NextDisability nextDisability) {
        super(gc, name, id);
        this.id = id;
        this.nextDisability = nextDisability;

        List<GuiContextDelegate> listDelegate = gc.getListDelegate();
        for (GuiContextDelegate delegate : listDelegate) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    /**
     * Maps 1, 2 and 3 to right, up and down, and any other value to left, and sets mABPort to
     * match. Each case picks the left-valve image or its right-valve counterpart.
     */
    public void setDirection(int direction) {
        switch (direction) {
            case 1:
                mABPort = Utils.ABPOrt_Direction.AB_PORT_RIGHT;
                if (isLeftValve) {
                    imageView.setImageResource(R.drawable.abflow_2);
                } else {
                    imageView.setImageResource(R.drawable.abflow_r2);
                }
                arrowSymbol = "\u2192";
                break;
            case 2:
                mABPort = Utils.ABPOrt_Direction.AB_PORT_UP;
                if (isLeftValve) {
                    imageView.setImageResource(R.drawable.abflow_1);
                } else {
                    imageView.setImageResource(R.drawable.abflow_r1);
                }
                arrowSymbol = "\u2193";
                break;
            case 3:
                mABPort = Utils.ABPOrt_Direction.AB_PORT_DOWN;
                if (isLeftValve) {
                    imageView.setImageResource(R.drawable.abflow_3);
                } else {
                    imageView.setImageResource(R.drawable.abflow_r3);
                }
                arrowSymbol = "\u2190";
                break;
            default:
                mABPort = Utils.ABPOrt_Direction.AB_PORT_LEFT;
                if (isLeftValve) {
                    imageView.setImageResource(R.drawable.abflow_4);
                } else {
                    imageView.setImageResource(R.drawable.abflow_r4);
                }
                arrowSymbol = "\u2191";
        }
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootlayout) {
        super.showAsRootWidget(rootlayout);
        Context context = rootlayout.getContext();
        ViewGroup testView = inflateViewGroup(R.layout.mixit_initial_setup_abflow_direction, rootlayout);
        imageView = (ImageView) testView.findViewById(R.id.imageView);
        TextView warningText = (TextView) testView.findViewById(R.id.textView2);
        String warningMsg = context.getResources().getString(R.string.mixit_intialsetup_abflow_direction);
        warningMsg = warningMsg.replace("\n", "<br>");
        warningText.setText(HtmlCompat.fromHtml(warningMsg, HtmlCompat.FROM_HTML_MODE_LEGACY));
        warningText.setTextColor(Color.WHITE);

        RelativeLayout nextDisabilityLayout = testView.findViewById(R.id.final_ok);
        View decrementButton = testView.findViewById(R.id.decrement_button);
        View incrementButton = testView.findViewById(R.id.increment_button);

        LdmValues measurements = gc.getCurrentMeasurements();
        measuredABPort = measurements.getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
        LdmMeasure valveType = measurements.getMeasure(LdmUris.MIXIT_VALVE_LEFT_RIGHT_VARIANT);
        measuredpumpPairing = measurements.getMeasure(LdmUris.MIXIT_PUMP_PAIRING);

        if (measuredABPort != null && valveType != null) {
            currentDirection = (int) measuredABPort.getScaledValue();
            // A scaled variant of exactly 0 means a left valve; any other value means right.
            if (valveType.getScaledValue() == 0f) {
                isLeftValve = true;
            } else {
                isLeftValve = false;
            }
            // Both 255 and demo mode fall back to 0.
            if (currentDirection == 255 || gc.isInDemoMode()) {
                currentDirection = 0;
            }
            Utils.ABPOrt_Direction[] valuesArray = Utils.ABPOrt_Direction.values();
            // Uses the orientation as an index into the enum's declaration order; setDirection
            // right after sets mABPort again from its own switch.
            mABPort = valuesArray[currentDirection];

            // When either measure is missing, no direction or image is set here.
            setDirection(currentDirection);
        }

        // Steps back from the current port value. Only under the "Application and hydraulics" name
        // does it also update the delegate and its map.
        decrementButton.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("undoArrowClicked");
            setDecrementImage(mABPort.getABPort());
            if (name.equals("Application and hydraulics")) {
                gcd.setAbPort(mABPort.getABPort());
                gcd.getUriKeyValue().put(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG.getUri(), (float)mABPort.getABPort());
            }
        });
        // Always updates the delegate's port, but writes the URI map only under the "Application
        // and hydraulics" name.
        incrementButton.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("redoArrowClicked");
            setIncrementImage(mABPort.getABPort());
            gcd.setAbPort(mABPort.getABPort());
            if (name.equals("Application and hydraulics")) {
                gcd.getUriKeyValue().put(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG.getUri(), (float)mABPort.getABPort());
            }
        });

        if (name.equals("Application and hydraulics")) {
            nextDisabilityLayout.setVisibility(View.GONE);

        } else {
            nextDisabilityLayout.setVisibility(View.VISIBLE);

        }

        // Sends with the listener, so the pairing step starts only after the pump confirms
        // delivery.
        nextDisabilityLayout.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("nextClicked");
            Log.d(TAG," isLeftValve :" + isLeftValve +" mABPort:" + mABPort);
            gcd.setAbPort(mABPort.getABPort());
            sendValueToPump(mABPort.getABPort(),ldmValueNotificationUpdate);
        });

        // Stores the initial choice right away, so the delegate holds a value even if no button is
        // pressed.
        if (name.equals("Application and hydraulics") && mABPort != null) {
            gcd.setAbPort(mABPort.getABPort());
            gcd.getUriKeyValue().put(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG.getUri(), (float)mABPort.getABPort());
        }

        TrackerUtils.getTrackerInstance().trackPage("chooseTheABFlowDirectionShown");
    }

    /**
     * Maps 0 or less to 3, 1 to 2, 2 to 0 and 3 to 1; values above 3 change nothing.
     */
    private void setDecrementImage(int direction) {
        if (direction <= 0) {
            setDirection(3);
        } else if (direction == 1) {
            setDirection(2);
        } else if (direction == 2) {
            setDirection(0);
        } else if (direction == 3) {
            setDirection(1);
        }
    }

    /**
     * Maps 0 to 2, 1 to 3, 2 to 1 and 3 or more to 0; negatives change nothing. For 0 to 3 it
     * undoes setDecrementImage: decrement from 2 gives 0, and increment from 0 gives 2.
     */
    private void setIncrementImage(int direction) {
        if (direction == 0) {
            setDirection(2);
        } else if (direction == 1) {
            setDirection(3);
        } else if (direction == 2) {
            setDirection(1);
        } else if (direction >= 3) {
            setDirection(0);
        }

    }
    /**
     * Sends without a listener, so no follow-up step is started.
     */
    public void updateValueInClass10(float currentVal){
        sendValueToPump(currentVal, null);

    }

    /**
     * Builds one request holding up to four objects. Each is included only if its current value is
     * a GeniClass10ValueType, and is updated in place on the object taken from the current
     * measurements. The orientation is cast to long, so any fraction is dropped.
     */
    public void sendValueToPump(float currentVal, LdmValueNotificationUpdate listener) {

        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        LdmValue abFlowDir = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
        final LdmValue abFlowDirCool = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG_COOL);
        LdmValue ABFlowBoolUpdate = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_AB_FLOW_BOOL_UPDATE);
        LdmValue ABFlowBoolUpdateCool = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_AB_FLOW_BOOL_UPDATE_COOL);

        if (abFlowDir instanceof GeniClass10ValueType) {
            GeniClass10ValueType ABValue = (GeniClass10ValueType) abFlowDir;
            ABValue.updateDataValueToParent(13, 0, (long) currentVal, 8);
            ldmRequestSet.setObject(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG, ABValue);
        }

        if (ABFlowBoolUpdate instanceof GeniClass10ValueType) {
            GeniClass10ValueType ABFlowBoolUpdateValue = (GeniClass10ValueType) ABFlowBoolUpdate;
            ABFlowBoolUpdateValue.updateDataValueToParent(0, 5, 1L, 1);
            ldmRequestSet.setObject(LdmUris.MIXIT_AB_FLOW_BOOL_UPDATE, ABFlowBoolUpdateValue);
        }

        if (abFlowDirCool instanceof GeniClass10ValueType) {
            GeniClass10ValueType ABValue = (GeniClass10ValueType)abFlowDirCool;
            ABValue.updateDataValueToParent(13, 0, (long)currentVal, 8);
            ldmRequestSet.setObject(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG_COOL, ABValue);
        }

        if (ABFlowBoolUpdateCool instanceof GeniClass10ValueType) {
            GeniClass10ValueType ABFlowBoolUpdateValue = (GeniClass10ValueType)ABFlowBoolUpdateCool;
            ABFlowBoolUpdateValue.updateDataValueToParent(0, 5, 1L, 1);
            ldmRequestSet.setObject(LdmUris.MIXIT_AB_FLOW_BOOL_UPDATE_COOL, ABFlowBoolUpdateValue);
        }

        // Only delivery has an effect: it runs the listener on gc's handler two seconds later.
        // Cancellation, rejection, timeout and replies do nothing, so in those cases the listener
        // never runs.
        ldmRequestSet.setNoPiggyBackPoll(true);
        gc.sendRequestSet(ldmRequestSet, new RequestSetStatus() {
            @Override
            public void delivered() {
                if (listener != null) {
                    gc.getHandler().postDelayed(() -> listener.onLdmValueUpdate(true), 2000);
                }
            }

            @Override
            public void cancelled() {

            }

            @Override
            public boolean handleTimeOut() {
                return false;
            }

            @Override
            public void rejected() {

            }

            @Override
            public void geniReply(GeniTelegram telReq, GeniTelegram telRsp, LdmValues measuresSentAlong,
                                  boolean piggybackPoll) {

            }
        });
    }
}
