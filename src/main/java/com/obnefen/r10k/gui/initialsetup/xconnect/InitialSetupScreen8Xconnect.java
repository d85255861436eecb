/*
 * Builds a setup summary screen that shows the product name in an editable field, plus the control
 * mode and set point, all read from the setup delegate found in the constructor. Tapping the edit
 * row makes the name field focusable and raises the soft keyboard, and every later change to the
 * name text is written straight back to that delegate, so the delegate holds what the field shows.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;

public class InitialSetupScreen8Xconnect extends GuiWidget {

    InitialSetupGuiContextDelegateXconnect gcd;
    private EditText etProductName;

    public InitialSetupScreen8Xconnect(GuiContext gc, String title, int iconResourceId) {
        super(gc, title, iconResourceId);

        // Keeps the first delegate in the context's list that has the setup delegate type; if none
        // matches, gcd stays null.
        for (GuiContextDelegate _gcd : gc.getListDelegate()) {
            if (_gcd instanceof InitialSetupGuiContextDelegateXconnect) {
                gcd = (InitialSetupGuiContextDelegateXconnect) _gcd;
                break;
            }
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ViewGroup scrollView = super.makeScrollView(rootLayout);
        ViewGroup view = super.inflateViewGroup(R.layout.initial_setup_pump_summary, scrollView);

        etProductName = (EditText) view.findViewById(R.id.et_pump_name);
        RelativeLayout rlEdit = (RelativeLayout) view.findViewById(R.id.rlEdit);
        TextView tvControlModeValue = (TextView) view.findViewById(R.id.tv_control_mode_value);
        TextView tvSetPointValue = (TextView) view.findViewById(R.id.tv_set_point_value);
        etProductName.setText(String.valueOf(gcd.getProductName()));
        // Puts the cursor after the last character of the prefilled name.
        etProductName.setSelection(etProductName.getText().toString().length());
        tvControlModeValue.setText(String.valueOf(gcd.getControlMode()));
        // Both pressure modes round the set point and divide by ten to show metres, e.g. 123.4
        // rounds to 123 and shows as "12.3 m". Constant curve shows the raw value with a percent
        // sign, and any other mode shows a dash.
        if (gcd.getControlMode().equals("Constant pressure")) {
            double value = Math.round(gcd.getValueSetPoint());
            tvSetPointValue.setText(String.valueOf(value / 10) + " m");
        } else if (gcd.getControlMode().equals("Proportional pressure")) {
            double value = Math.round(gcd.getValueSetPoint());
            tvSetPointValue.setText(String.valueOf(value / 10) + " m");
        } else if (gcd.getControlMode().equals("Constant curve")) {
            tvSetPointValue.setText(String.valueOf(gcd.getValueSetPoint()) + " %");
        } else {
            tvSetPointValue.setText("-");
        }

        rlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enables clicking and focus on the name field before asking for the keyboard,
                // since requestFocus only takes effect on a focusable view.
                etProductName.setClickable(true);
                etProductName.setFocusable(true);
                etProductName.setFocusableInTouchMode(true);
                showAutoKeyBoard();
            }
        });

        // Added after the initial setText, so the prefill itself is not written back; each edit
        // afterwards stores the full current text in the delegate.
        etProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                gcd.setProductName(editable.toString());
            }
        });
    }

    /**
     * Does nothing before the screen has been shown; otherwise it focuses the name field and
     * forces the soft keyboard open through the input method service.
     */
    private void showAutoKeyBoard() {
        if (etProductName != null) {
            etProductName.requestFocus();
            InputMethodManager imm = (InputMethodManager) etProductName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }
}
