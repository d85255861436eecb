/*
 * Edits the product name held by the setup delegate. showAsRootWidget fills an EditText from
 * gcd.getProductName and writes the full text back through setProductName after every change, so
 * the delegate holds what is on screen.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;

public class InitialSetupScreen7Xconnect extends GuiWidget {
    InitialSetupGuiContextDelegateXconnect gcd;

    public InitialSetupScreen7Xconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
        for (GuiContextDelegate m : gc.getListDelegate()) {
            if (m instanceof InitialSetupGuiContextDelegateXconnect) {
                gcd = (InitialSetupGuiContextDelegateXconnect) m;
                break;
            }

        }
    }


    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootWidget) {
        super.showAsRootWidget(rootWidget);
        ViewGroup v = inflateViewGroup(R.layout.initial_setup_pump_name, makeScrollView(rootWidget));
        EditText etName = (EditText) v.findViewById(R.id.et_pump_name);
        // Made clickable and focusable in touch mode so that a tap can focus the field for typing.
        etName.setClickable(true);
        etName.setFocusable(true);
        etName.setFocusableInTouchMode(true);
        etName.setText(gcd.getProductName());
        // The listener is added after setText, so filling in the stored name does not echo it back
        // to the delegate.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                gcd.setProductName(s.toString());
            }
        });
    }

}
