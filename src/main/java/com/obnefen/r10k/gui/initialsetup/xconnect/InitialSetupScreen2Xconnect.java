/*
 * Shows the second initial-setup page: a radio list built from the Labels enum, an image, and a
 * text that changes with the choice. showAsRootWidget inflates the layout, adds one row per Labels
 * constant keyed by its ordinal in checkViews, then preselects position 0. Every tap on a row or
 * radio goes through selectOption. It unchecks all radios, swaps the image and text, and stores
 * the choice as 0 or 1 in the static screen2Value of InitialSetupGuiContextDelegateXconnect. For
 * position 0, part of the text becomes a link that opens a modal dialog.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.HashMap;
import java.util.Map;

public class InitialSetupScreen2Xconnect  extends GuiWidget{


    /**
     * Radio buttons keyed by row position from 0 upward; the clearing loop in selectOption counts
     * on the keys running from 0 without gaps so that it reaches every button.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
    /**
     * The first delegate of type InitialSetupGuiContextDelegateXconnect in the context's list; it
     * stays null if there is none.
     */
    private InitialSetupGuiContextDelegateXconnect gcd;
    private TextView tvLabel;
    /**
     * Set in showAsRootWidget and read by selectOption and dialog, so both only work after the
     * page has been shown.
     */
    private Context ctx;
    private ImageView image;

    public InitialSetupScreen2Xconnect(GuiContext gc, String name, int id) {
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
        // Must be set before the rows are built and before the first selectOption call, since both
        // read ctx.
        this.ctx = rootWidget.getContext();
        ViewGroup v = inflateViewGroup(R.layout.xconnect_initialsetup_widget, makeScrollView(rootWidget));

        image = (ImageView) v.findViewById(R.id.r10k_image_1);
        tvLabel = (TextView) v.findViewById(R.id.tvr10kinitial);
        ViewGroup buttonLayout = (ViewGroup) v.findViewById(R.id.initial_radio_layout);
        // Enum order fixes the positions: balancing_setup is 0 and manual_setup is 1, matching the
        // cases in selectOption.
        Labels[] labels = Labels.values();
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i].name();
            inflateCategory(buttonLayout, ctx, label, i);
        }
        // Preselects the first option, so the page opens with balancing chosen and screen2Value at
        // 0.
        selectOption(0, checkViews.get(0));
    }


    private void inflateCategory(ViewGroup rootLayout, Context ctx, final String category, final int position) {
        ViewGroup v = inflateViewGroup(R.layout.initial_setup_list_item, rootLayout);
        TextView title = (TextView) v.findViewById(R.id.measure_title);
        final RadioButton rb = (RadioButton) v.findViewById(R.id.measure_radio);

        // The title comes from the key "ov." plus the enum name, for example "ov.manual_setup".
        title.setText(mapStringKeyToString(ctx, "ov." + category));

        checkViews.put(position, rb);

        // Both the row and the radio itself are listened to, so a tap anywhere on the row selects
        // it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(position, rb);
            }
        });
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(position, rb);
            }
        });
    }

    private void selectOption(int position, RadioButton rb) {
        // Clears every radio first, so only rb is left checked at the end.
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        // A position other than 0 or 1 changes neither image nor text, but rb is still checked.
        switch (position) {
            case 0:
                image.setImageResource(R.drawable.ic_initial_setup_balance);
                // The plain text is set first; the try block below replaces it with the linked
                // version.
                String balanceApp = ctx.getResources().getString(R.string.xconnect_initial_setup_balance_app);
                tvLabel.setText(balanceApp);

                ClickableSpan balanceAppClickedSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                       dialog();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link in blue and without an underline.
                        ds.setColor(ContextCompat.getColor(ctx, R.color.blue));
                        ds.setUnderlineText(false);
                    }
                };

                try{
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(balanceApp);

                    // Characters 17 to 34 of the text become the link. If the translated string is
                    // shorter, setSpan throws and the catch makes the whole text the link instead.
                    stringBuilder.setSpan(balanceAppClickedSpan, 17, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvLabel.setText(stringBuilder);
                }catch (IndexOutOfBoundsException exp){
                    Log.d("GuiWidget", "IndexOutOfBoundsException", exp);
                    SpannableStringBuilder wholeBuilder = new SpannableStringBuilder(balanceApp);
                    wholeBuilder.setSpan(balanceAppClickedSpan, 0, balanceApp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvLabel.setText(wholeBuilder);
                }

                // LinkMovementMethod makes the TextView pass taps to the ClickableSpan; the
                // transparent highlight hides the selection colour on tap.
                tvLabel.setMovementMethod(LinkMovementMethod.getInstance());
                tvLabel.setHighlightColor(Color.TRANSPARENT);

                // A static field, so the choice outlives this widget and other code can read it
                // through the delegate class.
                InitialSetupGuiContextDelegateXconnect.screen2Value = 0;
                break;
            case 1:
                image.setImageResource(R.drawable.ic_initial_setup_manual);
                tvLabel.setText(R.string.xconnect_initial_setup_manual_setup);
                InitialSetupGuiContextDelegateXconnect.screen2Value = 1;
                break;
        }
        rb.setChecked(true);
        checkViews.put(position, rb);
    }

    private void dialog(){

        // Not cancelable, so the back key and outside taps leave it open; only the dismiss image
        // closes it.
        final Dialog dialog = new Dialog( ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_hydronic_balancing);

        ImageView dismiss = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it hid a visible soft keyboard, otherwise false.
        if (gc != null && gc.getKeyboardManager().isKeyboardVisible()) {
            gc.getKeyboardManager().hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Declaration order sets the row positions and the "ov." string keys.
     */
    enum Labels {
        balancing_setup,
        manual_setup
    }
}
