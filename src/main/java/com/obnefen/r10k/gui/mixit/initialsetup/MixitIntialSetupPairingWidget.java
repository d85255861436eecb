/*
 * Shows the two pump-pairing instruction steps from string resources rendered as HTML and hides
 * the tick icon. The skip button is made visible so the user can go on to
 * MixitIntialSetupPairingTwoWrapper with the same name and id. It inflates the same pair-with-pump
 * layout that the second pairing widget uses.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.io.NextDisability;

public class MixitIntialSetupPairingWidget extends GuiWidget {

    private TextView textView1, textView2, pairOne, pairTwo;
    private NextDisability nextDisability;
    private int count = 0;
    private int id;

    public MixitIntialSetupPairingWidget(GuiContext gc, String name, int id, final NextDisability nextDisability) {
        super(gc, name, id);
        this.id = id;
        this.nextDisability = nextDisability;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);
        Context context = rootView.getContext();

        ViewGroup viewGroup = inflateViewGroup(R.layout.mixit_initial_setup_pair_with_pump, rootView);

        ImageView imageView = viewGroup.findViewById(R.id.tick_icon);
        imageView.setVisibility(View.GONE);
        textView1 = viewGroup.findViewById(R.id.textView1);
        textView2 = viewGroup.findViewById(R.id.textView2);

        String pairWithPumpOne = context.getResources().getString(R.string.mixit_intialsetup_pair_pump1);
        String pairWithPumpTwo = context.getResources().getString(R.string.mixit_intialsetup_pair_pump2);
        pairOne = viewGroup.findViewById(R.id.txt_paring_step1);
        pairTwo = viewGroup.findViewById(R.id.txt_paring_step2);

        // Newlines become <br> first because HTML rendering folds a plain newline into a space; a
        // text such as "Press A\nPress B" would otherwise show on one line.
        pairOne.setText(HtmlCompat.fromHtml(pairWithPumpOne.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
        pairTwo.setText(HtmlCompat.fromHtml(pairWithPumpTwo.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY));

        R10kButton skipButton = viewGroup.findViewById(R.id.final_next);
        // Made visible here; tapping it opens the second pairing step.
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.startNextWidget(new MixitIntialSetupPairingTwoWrapper(gc, name, id));
            }
        });

    }

}
