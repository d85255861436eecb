/*
 * Informational screen about the valve type: inflates its layout, sets one illustration and two
 * fixed texts, and records an analytics page view. There is no choice to make, so Next is enabled
 * as soon as the screen is shown. The constructor keeps the NextDisability it is given and picks
 * up the first Mixit delegate.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;

public class ApplicationHydraulicsSelectUI extends GuiWidget {

    private MixitGuiContextDelegate gcd;
    private NextDisability nextDisability;
    private Context context;

    public ApplicationHydraulicsSelectUI(GuiContext guiContext, String widget_id, int dbId, NextDisability nextDisability) {
        super(guiContext, widget_id, dbId);
        this.nextDisability = nextDisability;
        for (GuiContextDelegate guiContextDelegate : guiContext.getListDelegate()) {
            if (guiContextDelegate instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) guiContextDelegate;
                break;
            }
        }
    }


    @Override
    public App getAppKind() {
        return null;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        // Enabled at once since the screen has nothing for the user to select.
        nextDisability.setNextDisability(true);
        // Inflated straight into root, without the scroll view the list screens use.
        ViewGroup viewGroup = inflateViewGroup(R.layout.application_hydraulic_option, root);
        ImageView image1 = (ImageView) viewGroup.findViewById(R.id.r10k_image_1);
        TextView tvHydralicTypeQuestion = viewGroup.findViewById(R.id.tvr10kinitial);
        TextView bottom_text = viewGroup.findViewById(R.id.bottomTextView);
        context = gc.getContext();

        // Both texts use the same 16sp size as the other assist screens.
        tvHydralicTypeQuestion.setTextSize(16.0F);
        bottom_text.setTextSize(16.0F);
        image1.setImageResource(R.drawable.mixit_way);
        // Analytics page name that identifies this screen in tracking.
        TrackerUtils.getTrackerInstance().trackPage("chooseValveTypeShown");

        tvHydralicTypeQuestion.setText(viewGroup.getResources().getString(R.string.mixt_works_type));
        bottom_text.setText(viewGroup.getResources().getString(R.string.choose_operation_type));


    }
}
