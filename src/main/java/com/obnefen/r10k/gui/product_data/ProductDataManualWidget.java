/*
 * Manual product entry step with four numeric fields sharing the context's numeric keyboard.
 * Tapping a field marks it in the static flags, sets the keyboard's accepted range and attaches
 * the keyboard. On OK the keyboard is closed, each field's text length sets the matching error
 * flag on the wrapper, which gates ProductDataManualWrapper.getNextStep, and all four texts go
 * into the delegate's product map. The constructor casts the context's current delegate, so it
 * must be built after AbstractProductionSetup has pushed a ProductionSetupGuiContextDelegate.
 */
package com.obnefen.r10k.gui.product_data;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.ldm.LdmUris;

public class ProductDataManualWidget extends GuiWidget {

    private ProductDataManualWrapper wrapper;
    private ProductionSetupGuiContextDelegate gcd;
    private KeyboardNumericView keyboardNumericView;
    public R10kEditText productNumber;
    public R10kEditText productCode;
    public R10kEditText productSerial;
    public R10kEditText productGSC;
    /**
     * Exactly one of these is set true by the most recent field tap; being static, they are shared
     * by all instances.
     */
    public static boolean isItProductNumber = false;
    public static boolean isItProductCode = false;
    public static boolean isItProductSerial = false;
    public static boolean isItProductGSC = false;

    public ProductDataManualWidget(GuiContext gc, String defaultHelptextId, int whoami, ProductDataManualWrapper wrapper) {
        super(gc, defaultHelptextId, whoami);
        gcd = (ProductionSetupGuiContextDelegate) (gc.getDelegate());
        this.wrapper = wrapper;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup widgetRoot) {
        super.showAsRootWidget(widgetRoot);
        final ViewGroup vg = inflateViewGroup(R.layout.production_setup_manual, widgetRoot);

        productNumber = vg.findViewById(R.id.production_setup_edit_text1);
        productCode = vg.findViewById(R.id.production_setup_edit_text2);
        productSerial = vg.findViewById(R.id.production_setup_edit_text3);
        productGSC = vg.findViewById(R.id.production_setup_edit_text4);

        keyboardNumericView = createKeyboardView(gc.getContext());

        productNumber.setOnClickListener(v -> {
            isItProductNumber = true;
            isItProductCode = false;
            isItProductSerial = false;
            isItProductGSC = false;
            // Range 10000000 to 99999999 allows exactly eight digits, matching the length check of
            // 8 on OK.
            keyboardNumericView.setMin(10000000);
            keyboardNumericView.setMax(99999999);
            setKeyboardFocus(productNumber.getTextView());
        });

        productCode.setOnClickListener(v -> {
            isItProductCode = true;
            isItProductNumber = false;
            isItProductSerial = false;
            isItProductGSC = false;
            // Range 1700 to 9952 is four-digit, matching the length check of 4 on OK.
            keyboardNumericView.setMin(1700);
            keyboardNumericView.setMax(9952);
            setKeyboardFocus(productCode.getTextView());
        });

        productSerial.setOnClickListener(v -> {
            isItProductSerial = true;
            isItProductNumber = false;
            isItProductCode = false;
            isItProductGSC = false;
            keyboardNumericView.setMin(1);
            keyboardNumericView.setMax(99999999);
            setKeyboardFocus(productSerial.getTextView());
        });

        productGSC.setOnClickListener(v -> {
            isItProductGSC = true;
            isItProductNumber = false;
            isItProductSerial = false;
            isItProductCode = false;
            keyboardNumericView.setMin(10000000);
            keyboardNumericView.setMax(99999999);
            setKeyboardFocus(productGSC.getTextView());
        });

        keyboardNumericView.disableKeys();

        keyboardNumericView.setOnOkay(() -> {
            gc.getKeyboardManager().onBackPressed();
            // Only text length is checked, not value: '1234567' has 7 characters and sets the
            // error, '12345678' clears it. The flags start true in the wrapper, so the flow cannot
            // advance until OK has run once with all four fields long enough.
            wrapper.isproductNumberError = productNumber.getTextView().getText().length() < 8;
            wrapper.isproductCodeError = productCode.getTextView().getText().length() < 4;
            wrapper.isproductSerialError = productSerial.getTextView().getText().length() < 1;
            wrapper.isproductGSCError = productGSC.getTextView().getText().length() < 8;

            // Texts are stored even when a field is in error; only the flags keep the flow from
            // advancing.
            gcd.getProductUriKeyValue().put(LdmUris.PRODUCT_NUMBER.getUri(), productNumber.getTextView().getText().toString());
            gcd.getProductUriKeyValue().put(LdmUris.PRODUCT_CODE.getUri(), productCode.getTextView().getText().toString());
            gcd.getProductUriKeyValue().put(LdmUris.LCLCD_SERIAL_NO.getUri(), productSerial.getTextView().getText().toString());
            gcd.getProductUriKeyValue().put("GSC_FILE_NAME", productGSC.getTextView().getText().toString());
        });

    }

    /**
     * Switches the shared keyboard manager to numeric and returns its current keyboard, which each
     * field tap then reconfigures.
     */
    protected KeyboardNumericView createKeyboardView(Context context) {
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        return gc.getKeyboardManager().getKeyboard();
    }

    @Override
    public void onLoosingFocus() {
        gc.getKeyboardManager().detach();
    }

    /**
     * Attaches only when keyboard input is enabled for this widget; otherwise any attached
     * keyboard is detached.
     */
    protected void setKeyboardFocus(TextView tv) {
        if (this.isKeyboardEnabled()) {
            gc.getKeyboardManager().attachToTextView(tv);
        } else {
            gc.getKeyboardManager().detach();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press with the keyboard attached only detaches it and is consumed; otherwise the
        // keyboard manager's result is returned.
        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach();
            return true;
        } else {
            return gc.getKeyboardManager().onBackPressed();
        }
    }

}
