/*
 * Runs pump venting for the device in the current GuiContext: it reads the latest measurements,
 * shows the start, countdown, override and blocking dialogs, and sends the device writes. Starting
 * goes through checkAlarmWarning, then checkOperatingMode, and only reaches the writes when no
 * alarm or warning code is set and the operating mode is Normal or has been changed to it. The
 * writes are chained, each one sent from the delivered callback of the one before: operating mode
 * if needed, remaining timeout, control source, then the start bit, after which the venting time
 * status is set. Stopping writes the control bit back to zero and clears that status.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.XconnectDashboardWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class PumpVentingHelper {

    /**
     * Flags carried through the start chain: the venting widget passes pumpVenting, which makes a
     * successful start also finish two widgets; the start dialog passes initialSetup, which only
     * sets the status.
     */
    private static final String pumpVenting = "pumpVenting";
    private static final String initialSetupVenting = "initialSetup";

    private final GuiContext gc;

    public PumpVentingHelper(GuiContext gc) {
        this.gc = gc;
    }

    /**
     * Chain step that rewrites the remaining venting timeout from its current measured value and,
     * once delivered, moves on to the control source write. If the measurements hold no such
     * value, nothing is sent and the chain ends here.
     */
    private void pumpVentingTimeOutZero(final String flag) {
        LdmValues lastMeasures = gc.getCurrentMeasurements();
        LdmValue oldRemainingValue = lastMeasures.getValue((LdmUris.XCONNECT_PUMP_VENTING_REMAINING_TIMEOUT));
        GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) oldRemainingValue;

        if (oldRemainingValue != null) {
            LdmRequestSet timeOutZero = new LdmRequestSet();
            // The update is called on the measured value object itself, and that same object is
            // then sent as the new value.
            geniClass10ValueType.updateDataValueToParent(2, 0, 0, 16);
            timeOutZero.setObject((LdmUris.XCONNECT_PUMP_VENTING_REMAINING_TIMEOUT), geniClass10ValueType);
            timeOutZero.setNoPiggyBackPoll(true);
            // Only delivery is overridden, so the next step runs only after this write is
            // delivered.
            GuiContext.RequestSetStatusAdapter null_callback = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    writePumpVentingControlSource(flag);
                }
            };
            gc.sendRequestSet(timeOutZero, null_callback);
        }
    }

    /**
     * Chain step that writes the venting control source from its current measured value and, once
     * delivered, sends the start bit; with no measured value it sends nothing.
     */
    private void writePumpVentingControlSource(final String s) {
        LdmValues lastMeasures = gc.getCurrentMeasurements();
        LdmValue oldVentingControlSourceValue = lastMeasures.getValue((LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE_PARENT));
        GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) oldVentingControlSourceValue;

        if (oldVentingControlSourceValue != null) {
            LdmRequestSet ventingControlRequest = new LdmRequestSet();
            geniClass10ValueType.updateDataValueToParent(0, 0, 111, 8);
            ventingControlRequest.setObject((LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE_PARENT), geniClass10ValueType);
            ventingControlRequest.setNoPiggyBackPoll(true);
            GuiContext.RequestSetStatusAdapter null_callback = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    writePumpVentingStart(s);
                }
            };
            gc.sendRequestSet(ventingControlRequest, null_callback);
        }
    }

    /**
     * Last start step: sets the raw bits of the venting control URI to 1. On delivery, the
     * pumpVenting flag finishes two widgets before setting the venting time status to true, while
     * any other flag only sets the status. The other outcomes do nothing, and handleTimeOut
     * returns false.
     */
    private void writePumpVentingStart(final String s) {
        LdmRequestSet rs = new LdmRequestSet();

        LdmUriImpl ldmUri = new LdmUriImpl(LdmUris.XCONNECT_PUMP_VENTING_CONTROL.getUri());
        rs.setRawBits(ldmUri, 1);
        rs.setNoPiggyBackPoll(true);

        gc.sendRequestSet(rs, new RequestSetStatus() {
            @Override
            public void delivered() {
                if (s.equals(pumpVenting)) {
                    gc.widgetFinished();
                    gc.widgetFinished();
                    gc.setPumpVentingTimeStatus(true);
                } else {
                    gc.setPumpVentingTimeStatus(true);
                }
            }

            @Override
            public void rejected() {

            }

            @Override
            public void cancelled() {

            }

            @Override
            public boolean handleTimeOut() {
                return false;
            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean readOnlyFlagWasSetInReply) {

            }
        });
    }

    /**
     * Stops venting by writing raw bits 0 to the same control URI, with no operating mode or
     * timeout writes first; on delivery the venting time status becomes false. Used by the Stop
     * buttons of the countdown and override dialogs.
     */
    private void writePumpVentingStop() {
        LdmRequestSet rs = new LdmRequestSet();

        LdmUriImpl ldmUri = new LdmUriImpl(LdmUris.XCONNECT_PUMP_VENTING_CONTROL.getUri());

        rs.setRawBits(ldmUri, 0);
        rs.setNoPiggyBackPoll(true);

        gc.sendRequestSet(rs, new RequestSetStatus() {
            @Override
            public void delivered() {
                gc.setPumpVentingTimeStatus(false);
            }

            @Override
            public void rejected() {

            }

            @Override
            public void cancelled() {

            }

            @Override
            public boolean handleTimeOut() {
                return false;
            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean readOnlyFlagWasSetInReply) {

            }
        });
    }

    /**
     * Returns the scaled control source reading cast to int, so 2.7 becomes 2, or 0 when the
     * measurement is absent; a real reading of 0 looks the same as no reading.
     */
    public int pumpVentingStatus() {
        LdmValues lastMeasures = gc.getCurrentMeasurements();
        LdmMeasure ventingStatusMeasure = lastMeasures.getMeasure(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_READ);
        int pumpVentingStatus = 0;
        if (ventingStatusMeasure != null) {
            pumpVentingStatus = (int) ventingStatusMeasure.getScaledValue();
        }
        return pumpVentingStatus;
    }

    /**
     * Start prompt, shown only when a context and a current device exist; it cannot be dismissed
     * by back or by an outside touch. Close and Skip log an end state and dismiss. Start logs a
     * start state, dismisses and begins the checks with the initialSetup flag, so a successful
     * start does not finish any widget.
     */
    public void pumpVentingDialog(final Context context) {
        if (context == null || gc.getCurrentDevice() == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_image_with_two_button);
        ImageView crosBtn = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.r10k_dialog_des);
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Button InitialSetup = (Button) dialog.findViewById(R.id.bt_submit);

        dialogTitle.setText(context.getResources().getString(R.string.wn_pumpventing));
        dialogText.setText(context.getResources().getString(R.string.xconnect_pump_venting_title) + "\n \n" + context.getResources().getString(R.string.xconnect_pump_venting_dialog_description));
        dialogText.setTypeface(null, Typeface.NORMAL);

        btnCancel.setText(context.getResources().getString(R.string.caps_login_skip));
        InitialSetup.setText(context.getResources().getString(R.string.ov_Start));
        crosBtn.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("crossClicked", "pumpVentingDialogClose");
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("skipClicked", "pumpVentingDialogClose");
            dialog.dismiss();
        });

        InitialSetup.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeStartState("startClicked", "xConnectDashboardWidgetNavigate");
            dialog.dismiss();
            checkAlarmWarning(context, initialSetupVenting);
        });

        dialog.show();
    }

    /**
     * Countdown dialog for a running venting: the timeout in seconds is shown as minutes and
     * seconds, e.g. 125 gives 2 and 5, shown as "02:05". Minutes are not capped, so 6000 shows
     * "100:00". The live text view and dialog are handed to the callback before showing, and every
     * way of closing hands it nulls after dismissing; only Stop also writes the stop bit.
     */
    public void pumpVentingDialog(Context context, long timeout, XconnectDashboardWidget.DialogTextViewDescription dialogTextViewDescription) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_image_with_two_button);
        ImageView crosBtn = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.r10k_dialog_des);
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Button InitialSetup = (Button) dialog.findViewById(R.id.bt_submit);

        dialogTitle.setText(context.getResources().getString(R.string.wn_pumpventing) + "...");
        long vs = timeout % 60;
        long min = (timeout / 60);
        String sec = hourConvert((int) vs);
        String minutes = hourConvert((int) min);
        dialogText.setText(String.valueOf(minutes) + ":" + sec);
        dialogText.setTextSize(40);

        btnCancel.setText(context.getResources().getString(R.string.general_cancel));
        InitialSetup.setText(context.getResources().getString(R.string.xconnect_pump_venting_stop));

        crosBtn.setOnClickListener(v -> {
            dialog.dismiss();
            dialogTextViewDescription.onCall(null, null);
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            dialogTextViewDescription.onCall(null, null);
        });

        InitialSetup.setOnClickListener(v -> {
            dialog.dismiss();
            dialogTextViewDescription.onCall(null, null);
            writePumpVentingStop();
        });
        dialogTextViewDescription.onCall(dialogText, dialog);

        dialog.show();
    }

    /**
     * Asks whether to stop a venting in progress through an R10kDialog from the context. Stop
     * hides it and writes the stop bit, while Cancel and the cross only hide it.
     */
    public void pumpVentingOverRideDialog(Context context) {
        if (context == null) {
            return;
        }
        R10kDialog r10kDialog = gc.createDialog();
        r10kDialog.setTitle(R.string.xconnect_pump_venting_override_title);
        r10kDialog.setText(R.string.xconnect_pump_venting_override_description);
        r10kDialog.setNoButtonText(R.string.general_cancel);
        r10kDialog.setYesButtonText(R.string.xconnect_pump_venting_stop);
        r10kDialog.showCrossCloseImage();
        r10kDialog.setTextAtCenter();
        r10kDialog.setYesListener(() -> {
            r10kDialog.hide();
            writePumpVentingStop();

        });
        r10kDialog.setNoListener(() -> r10kDialog.hide());
        r10kDialog.setCloseListener(() -> r10kDialog.hide());

        r10kDialog.show();
    }

    /**
     * Pads a value under 10 with one leading zero, e.g. 7 gives "07" and 42 gives "42".
     */
    public static String hourConvert(int h) {
        if (h < 10) {
            return "0" + h;
        } else {
            return String.valueOf(h);
        }
    }

    /**
     * Shown when the operating mode is not Normal. The change button dismisses and writes the
     * operating mode, which continues the start chain with the same flag, while the cross and
     * cancel only dismiss.
     */
    private void pumpVentingOperatingModeDialog(Context context, String s) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_des_two_button);

        ImageView crossButton = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);
        Button cancelBtn = (Button) dialog.findViewById(R.id.bt_cancel);
        Button changeToNormalBtn = (Button) dialog.findViewById(R.id.bt_change_to_normal);

        crossButton.setOnClickListener(v -> dialog.dismiss());

        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        changeToNormalBtn.setOnClickListener(v -> {
            dialog.dismiss();
            writeOperatingMode(s);
        });

        dialog.show();
    }

    /**
     * Blocks the start while an alarm or warning code is set. The alarm button finds the alarms
     * and warnings widget and, if it exists, finishes two widgets before entering it; if it is not
     * found, only the dialog closes.
     */
    private void pumpVentingAlarmDialog(Context context) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_des_two_button_horizontal);
        ImageView crossImageView = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);
        Button cancelBtn = (Button) dialog.findViewById(R.id.bt_cancel);
        Button alarmBtn = (Button) dialog.findViewById(R.id.bt_alarm);

        crossImageView.setOnClickListener(v -> dialog.dismiss());

        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        alarmBtn.setOnClickListener(v -> {
            dialog.dismiss();
            GuiWidget currentWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
            if (currentWidget != null) {
                gc.widgetFinished();
                gc.widgetFinished();
                gc.enterGuiWidget(currentWidget);
            }
        });

        dialog.show();
    }

    /**
     * Chain step reached from the operating mode dialog: it rewrites the operating mode from its
     * current measured value and, once delivered, continues with the timeout write. Without a
     * measured value, nothing is sent and the start stops.
     */
    private void writeOperatingMode(final String s) {
        Log.e("venting_mode", s);
        LdmRequestSet writeOperationMode = new LdmRequestSet();
        LdmValues lastMeasures = gc.getCurrentMeasurements();
        LdmValue oldoperatingModeValue = lastMeasures.getValue((LdmUris.XCONNECT_OPERATION_MODE));
        GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) oldoperatingModeValue;

        if (oldoperatingModeValue != null) {
            geniClass10ValueType.updateDataValueToParent(1, 0, 0, 8);
            writeOperationMode.setObject(LdmUris.XCONNECT_OPERATION_MODE, geniClass10ValueType);
            writeOperationMode.setNoPiggyBackPoll(true);
            gc.sendRequestSet(writeOperationMode, new RequestSetStatus() {
                @Override
                public void delivered() {
                    Log.e("venting_mode", "delivered");
                    pumpVentingTimeOutZero(s);
                }

                @Override
                public void rejected() {

                }

                @Override
                public void cancelled() {

                }

                @Override
                public boolean handleTimeOut() {
                    return false;
                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean readOnlyFlagWasSetInReply) {

                }
            });
        }
    }

    /**
     * Normal mode goes straight to the timeout write, and any other named option shows the
     * operating mode dialog. If the measurement or its option value is missing, nothing happens.
     */
    private void checkOperatingMode(Context context, String s) {

        LdmValues lastMeasures = gc.getCurrentMeasurements();
        LdmMeasure operatingModeMeasure = lastMeasures.getMeasure(LdmUris.XCONNECT_OPERATION_MODE);
        if (operatingModeMeasure != null) {
            if (operatingModeMeasure.getLdmOptionValue() != null) {
                if (operatingModeMeasure.getLdmOptionValue().getName().equals("Normal")) {
                    pumpVentingTimeOutZero(s);
                } else {
                    pumpVentingOperatingModeDialog(context, s);
                }
            }
        }
    }

    /**
     * Public entry point of the start flow. The alarm code is checked first, then the warning
     * code; a nonzero value in either opens the alarm dialog and stops there, while zero or absent
     * codes pass on to the operating mode check.
     */
    public void checkAlarmWarning(Context context, String s) {

        LdmValues lastMeasures = gc.getCurrentMeasurements();
        LdmMeasure alarmMeasures = lastMeasures.getMeasure(LdmUris.ALARM_CODE);
        LdmMeasure warningMeasures = lastMeasures.getMeasure(LdmUris.WARNING_CODE);
        if (alarmMeasures != null && alarmMeasures.getScaledValue() != 0) {
            pumpVentingAlarmDialog(context);
        } else if (warningMeasures != null && warningMeasures.getScaledValue() != 0) {
            pumpVentingAlarmDialog(context);
        } else {
            checkOperatingMode(context, s);
        }
    }
}
