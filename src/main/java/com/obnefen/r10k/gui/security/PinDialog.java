/*
 * Shows a four-cell numeric PIN pad as a dialog. Depending on the mode set before show(), it
 * either collects a new PIN for a caller or checks an entered PIN against the device. onCreate
 * wires one shared keyboard view that text watchers move forward from cell to cell, while
 * backspace walks back the other way. In mode 1 a full entry is checked after a short delay by
 * validationPin, which counts failures in the static SecurityWidget counter and switches to the
 * warning view once the limit is reached. Any other mode reveals a confirm button that hands the
 * PIN to the IConfirm callback.
 */
package com.obnefen.r10k.gui.security;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardAddressView;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

public class PinDialog extends Dialog
{
    /**
     * Main-looper handler for the delayed PIN check and the lockout reset, so both run on the UI
     * thread and can touch the views.
     */
    private Handler handler;
    private TextView cell1, cell2, cell3, cell4;

    /**
     * The single keyboard, which is re-attached to whichever cell should receive the next digit.
     */
    private KeyboardNumericView kb;
    private TextView warningMessage;
    /**
     * Mode read in onCreate: 1 checks the entry against the device, and any other value collects a
     * new PIN for the callback. It must be set before the dialog is first shown, because onCreate
     * reads it there.
     */
    private int                 dialogVisibility = 0;
    /**
     * Receives the four-character PIN. It is used without a null check, so a callback must be set
     * before confirm is pressed or a check succeeds.
     */
    private IConfirm iConfirm;
    private Context context;
    private GuiContext gc;
    /**
     * Clears the shared failed-attempt counter. Being static, it works across dialog instances; it
     * is scheduled 120000 ms (two minutes) after the limit is reached.
     */
    private static Runnable resetRunnable = () -> SecurityWidget.MAX_GO_PASSWORD_ATTEMPT_COUNTER = 0;

    public PinDialog(Context context, GuiContext gc1)
    {
        super(context);
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.gc = gc1;
    }

    public void setCallback(IConfirm iConfirm)
    {
        this.iConfirm = iConfirm;
    }

    /**
     * Sets only the mode; the callback is left as it was.
     */
    public void dialogDisplayType(int dailogType)
    {
        dialogVisibility = dailogType;

    }

    /**
     * Sets the mode and the callback together, like dialogDisplayType followed by setCallback.
     */
    public void showDialogFromListing(int dailogType,IConfirm iConfirm)
    {
        dialogVisibility = dailogType;
        this.iConfirm = iConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The title is removed and the window background made transparent so only the layout's own
        // shape shows. setCancelable(false) keeps the back key from closing it, leaving the
        // dismiss icon, the OK buttons and a successful check as the ways out.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_pincode);
        setCancelable(false);

        ImageView dismiss = (ImageView) findViewById(R.id.r10k_dialog_dismiss);
        Button confirm = (Button) findViewById(R.id.r10k_dialog_confirm_button);

        cell1 =  (TextView) findViewById(R.id.pincode_cell_1);
        cell2 =  (TextView) findViewById(R.id.pincode_cell_2);
        cell3 =  (TextView) findViewById(R.id.pincode_cell_3);
        cell4 =  (TextView) findViewById(R.id.pincode_cell_4);
        warningMessage = (TextView) findViewById(R.id.r10k_dialog_warnning_message);
        // When LdmUtils.isMixit holds for the current measurements, the wrong-PIN message uses the
        // login_incorrect_pin string; the message stays hidden until a failed check shows it.
        if(LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            warningMessage.setText(getContext().getString(R.string.login_incorrect_pin));
        }

        ImageView locked = (ImageView) findViewById(R.id.r10k_dialog_locked);
        locked.setColorFilter(Color.BLACK);

        final ViewGroup keyboardFrame = (ViewGroup) findViewById(R.id.keyboard_type_numeric);
        kb = new KeyboardAddressView(context,keyboardFrame);

        TextView pointTextView = (TextView)keyboardFrame.findViewById(R.id.keyboard_number_point_text);
        TextView okTextView = (TextView)keyboardFrame.findViewById(R.id.keyboard_number_ok);
        TextView signTextView = (TextView)keyboardFrame.findViewById(R.id.keyboard_number_sign);
        TextView cancelTextView = (TextView)keyboardFrame.findViewById(R.id.keyboard_number_cancel);
        TextView backtextView = (TextView)keyboardFrame.findViewById(R.id.keyboard_number_backspace);
        ImageView iv = (ImageView)keyboardFrame.findViewById(R.id.keyboard_number_sign_image);

        // Only the digit keys and backspace stay active: point, OK, sign, cancel and the sign
        // image are disabled, blanked and hidden, so the pad can only produce digits.
        disableKey(pointTextView);
        disableKey(okTextView);
        disableKey(signTextView);
        disableKey(cancelTextView);
        disableKey(iv);

        pointTextView.setText("");
        okTextView.setText("");
        signTextView.setText("");
        cancelTextView.setText("");
        iv.setVisibility(View.INVISIBLE);

        TrackerUtils.getTrackerInstance().trackPage("createSecurityPincodePopupShown");
        // In check mode the dialog opens straight into the warning view if earlier failures
        // already reached the limit and the reset has not run yet. Otherwise it shows the
        // enter-PIN title with a forgot-PIN link.
        if(dialogVisibility==1)
        {
            if(SecurityWidget.MAX_GO_PASSWORD_ATTEMPT_COUNTER >= SecurityWidget.MAX_GO_PASSWORD_ATTEMPT){
                Warning();
            }
            else
            ForgotPassword();
        }

        // Entry always starts at the first cell.
        kb.attachToTextView(cell1);
        dismiss.setOnClickListener(v -> dismiss());
        // Confirm becomes visible only in collect mode, once all four cells are filled. It joins
        // the cells (for example 4, 0, 7, 1 gives "4071"), passes that to the callback, dismisses,
        // and opens settings 100 ms later on the main looper.
        confirm.setOnClickListener(v -> {

            TrackerUtils.getTrackerInstance().trackEvent("confirmClicked");
            String p1 = cell1.getText().toString();
            String p2 = cell2.getText().toString();
            String p3 = cell3.getText().toString();
            String p4 = cell4.getText().toString();
            String confirmPinCode = p1 +  p2 + p3 + p4;

            iConfirm.onConfirm(confirmPinCode);
            SecurityWidget.isGOEnabled = true;
            dismiss();
            new Handler(Looper.getMainLooper()).postDelayed(gc::gotoSettings, 100);
        });

        // Clears the last non-empty cell, searching from cell4 down to cell1, and moves the
        // keyboard there so the next digit refills that same cell. With every cell empty it does
        // nothing.
        backtextView.setOnClickListener(v -> {
            if(cell4.getText().toString().length()>0)
            {
                cell4.setText("");
                kb.attachToTextView(cell4);
            }
            else  if(cell3.getText().toString().length()>0)
            {
                cell3.setText("");
                kb.attachToTextView(cell3);
            }
            else if(cell2.getText().toString().length()>0)
            {
                cell2.setText("");
                kb.attachToTextView(cell2);
            }
            else if(cell1.getText().toString().length()>0)
            {
                cell1.setText("");
                kb.attachToTextView(cell1);
            }
        });

        // The four watchers form the forward chain: a non-empty cell moves the keyboard on to the
        // next cell. Typing into cell1 also hides the wrong-PIN message, so it disappears as a new
        // attempt begins.
        cell1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                warningMessage.setVisibility(View.INVISIBLE);
                if(cell1.getText().toString().length()>0)
                {
                    kb.attachToTextView(cell2);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cell2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(cell2.getText().toString().length()>0)
                {

                    kb.attachToTextView(cell3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cell3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(cell3.getText().toString().length()>0)
                {
                    kb.attachToTextView(cell4);


                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cell4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every change to cell4, including being cleared. With all four cells
                // holding text, check mode schedules validationPin 500 ms later using the PIN
                // captured now, and collect mode shows confirm and hides the keyboard. Any other
                // state hides confirm, so backspacing a cell withdraws it.
                if(cell1.getText().toString().length()>0 &&
                   cell2.getText().toString().length()>0 &&
                   cell3.getText().toString().length()>0 &&
                   cell4.getText().toString().length()>0)
                {
                    if(dialogVisibility==1)
                    {
                        String p1 = cell1.getText().toString();
                        String p2 = cell2.getText().toString();
                        String p3 = cell3.getText().toString();
                        String p4 = cell4.getText().toString();
                        String pin = p1 +  p2 + p3 + p4;

                        handler.postDelayed(new myRunnable(pin), 500);
                    }
                    else
                    {
                        confirm.setVisibility(View.VISIBLE);
                        keyboardFrame.setVisibility(View.INVISIBLE);
                    }

                }
                else
                    confirm.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping any cell brings back the keyboard, which collect mode hides once four digits are
        // in.
        View.OnClickListener pinPadOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Code for showing numkeyboard

                keyboardFrame.setVisibility(View.VISIBLE);


            }

        };

        cell1.setOnClickListener(pinPadOnclick);
        cell2.setOnClickListener(pinPadOnclick);
        cell3.setOnClickListener(pinPadOnclick);
        cell4.setOnClickListener(pinPadOnclick);

    }
    /**
     * Removes the click listener, disables the view and gives it the plain 1x1 key background.
     */
    private void disableKey(View Key)
    {
        Key.setOnClickListener(null);
        Key.setEnabled(false);
        Key.setBackgroundResource(R.drawable.keyboard_key_background_1x1);
    }

    /**
     * Shows the forgot-PIN link and turns its whole text into one clickable span that opens the
     * forgot-PIN view.
     */
    private void ForgotPassword() {

        TrackerUtils.getTrackerInstance().trackPage("enterPincodeShown");
        TextView forgotPasssword = (TextView) findViewById(R.id.r10k_dialog_forgot_password);
        forgotPasssword.setVisibility(View.VISIBLE);

        TextView createPincode = (TextView) findViewById(R.id.r10k_dialog_create_pincode);
        GuiWidget.setFormattedText(createPincode, createPincode.getContext().getString(R.string.general_enter_pincode));


        String pin = forgotPasssword.getText().toString().trim();
        if(LdmUtils.isMixit(gc.getCurrentMeasurements())) {

            pin = context.getString(R.string.mixit_forgot_pin);
        }
        // The span ends at lastPossition + 1, which equals the text length, so the span covers the
        // full text; for example 11 characters give a span from 0 to 11.
        int lastPossition = pin.length() - 1;

        // LinkMovementMethod is what lets taps reach the ClickableSpan. BufferType.SPANNABLE makes
        // getText() return a Spannable, so the cast two lines down holds.
        forgotPasssword.setMovementMethod(LinkMovementMethod.getInstance());
        forgotPasssword.setText(pin, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) forgotPasssword.getText();
        ClickableSpan click_span = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                TrackerUtils.getTrackerInstance().trackEvent("forgotYouPinClicked");
                ForogtPasswordMethod();
            }

        };
        spans.setSpan(click_span, 0, lastPossition+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


    }
    /**
     * Hides the PIN cells and the keyboard and shows the forgot-PIN layout, using the
     * isMixit-specific title and message when that check holds. Its OK button only dismisses the
     * dialog.
     */
    private void ForogtPasswordMethod()
    {
        TrackerUtils.getTrackerInstance().trackPage("forgotYourPinAlertShown");
        LinearLayout password_cell_Layout = (LinearLayout) findViewById(R.id.r10k_dialog_password_cell_layout);
        password_cell_Layout.setVisibility(View.GONE);
        LinearLayout keyboard_type_numericLayout = (LinearLayout) findViewById(R.id.keyboard_type_numeric_layout);
        keyboard_type_numericLayout.setVisibility(View.INVISIBLE);

        LinearLayout forgot_password_layout = (LinearLayout) findViewById(R.id.r10k_dialog_forgot_password_layout);
        forgot_password_layout.setVisibility(View.VISIBLE);

        TextView createPincode = (TextView) findViewById(R.id.r10k_dialog_create_pincode);
        Button button = (Button) findViewById(R.id.r10k_dialog_ok_button_forgot_password);
        if(LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            GuiWidget.setFormattedText(createPincode, createPincode.getContext().getString(R.string.mixit_forgot_pin));
            TextView dialog_forgot_message = (TextView) findViewById(R.id.r10k_dialog_forgot_password_message);
            dialog_forgot_message.setText(dialog_forgot_message.getContext().getString(R.string.general_soldarel_call_message_mixit));
        }
        else {
            GuiWidget.setFormattedText(createPincode, createPincode.getContext().getString(R.string.login_forgot_password));

        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("okClicked");
                dismiss();
            }
        });

    }
    /**
     * Lockout view: hides the link, cells, keyboard and forgot-PIN layout, and shows only the
     * warning layout, whose OK button closes the dialog. It does not reset the counter;
     * resetRunnable does that.
     */
    private void Warning()
    {

        TextView forgotPasssword = (TextView) findViewById(R.id.r10k_dialog_forgot_password);
        forgotPasssword.setVisibility(View.GONE);
        LinearLayout password_cell_Layout = (LinearLayout) findViewById(R.id.r10k_dialog_password_cell_layout);
        password_cell_Layout.setVisibility(View.GONE);
        LinearLayout keyboard_type_numericLayout = (LinearLayout) findViewById(R.id.keyboard_type_numeric_layout);
        keyboard_type_numericLayout.setVisibility(View.INVISIBLE);

        LinearLayout forgot_password_layout = (LinearLayout) findViewById(R.id.r10k_dialog_forgot_password_layout);
        forgot_password_layout.setVisibility(View.GONE);

        LinearLayout warninglayout = (LinearLayout) findViewById(R.id.r10k_dialog_warning_layout);
        warninglayout.setVisibility(View.VISIBLE);

        TextView createPincode = (TextView) findViewById(R.id.r10k_dialog_create_pincode);
        GuiWidget.setFormattedText(createPincode, createPincode.getContext().getString(R.string.Warning));
        Button button = (Button) findViewById(R.id.r10k_dialog_ok_button_warning);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    /**
     * Carries the PIN captured when cell4 was filled into the delayed check, so later edits to the
     * cells during the 500 ms do not change what is checked.
     */
    private class myRunnable implements Runnable {

        private String pin;

        public myRunnable(String pin) {
            this.pin = pin;
        }


        @Override
        public void run() {
            validationPin(pin);
        }
    }
    /**
     * If the pincode measurement is absent, the dialog just closes. Otherwise the cells are
     * cleared and the keyboard returned to cell1 first. That fires the watchers and hides the
     * message, so a mismatch found afterwards can show it again.
     */
    private void validationPin(String pin)
    {

        LdmMeasure gocurrentpin= gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_GO_SECURITY_PINCODE);
        if(gocurrentpin != null)

        {
            cell1.setText("");
            cell2.setText("");
            cell3.setText("");
            cell4.setText("");
            kb.attachToTextView(cell1);

            // The stored pincode text is derived from the measurement's scaled value through the
            // two GuiWidget binary helpers.
            String goPincode = GuiWidget.binaryToString(GuiWidget.intToBinaryString((int) (gocurrentpin.getScaledValue()), 4));
            String serialPin = "";
            // Second accepted PIN: the last four characters of the displayed serial number, found
            // by reversing, taking four and reversing back. For example "12345678" becomes
            // "87654321", then "8765", then "5678". A serial shorter than four leaves it empty,
            // which an entry of four non-empty cells can never equal.
            LdmMeasure serialNo = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_SERIAL_NO);
            if(serialNo != null)
            {
                StringBuilder sb = new StringBuilder(serialNo.getDisplayMeasurement().displayValue());
                sb.reverse();
                if(sb.toString().length() >= 4)
                {
                    String temppin = sb.substring(0,4);
                    StringBuilder pinBuilder = new StringBuilder(temppin);
                    pinBuilder.reverse();
                    serialPin= pinBuilder.toString();
                }

            }

            // On a match the callback gets the PIN, security validation in GuiContext is turned
            // off, the shared counter is reset and the dialog closes.
            if(pin.equals(goPincode) || pin.equals(serialPin) )
            {

                iConfirm.onConfirm(pin);
                gc.setSecurityValidation(false);
                SecurityWidget.MAX_GO_PASSWORD_ATTEMPT_COUNTER = 0;
                dismiss();

            }
            else
            {
                // Each mismatch raises the shared counter. Reaching the limit switches to the
                // warning view and schedules the two-minute reset. The wrong-PIN message is shown
                // in both cases.
                SecurityWidget.MAX_GO_PASSWORD_ATTEMPT_COUNTER++;

                if(SecurityWidget.MAX_GO_PASSWORD_ATTEMPT_COUNTER >= SecurityWidget.MAX_GO_PASSWORD_ATTEMPT){
                    Warning();
                    handler.postDelayed(resetRunnable, 120000);
                }
                warningMessage.setVisibility(View.VISIBLE);

            }
        }
        else
            dismiss();

    }
}
