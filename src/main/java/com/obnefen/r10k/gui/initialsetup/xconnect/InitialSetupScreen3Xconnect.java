/*
 * Static information page: showAsRootWidget inflates the balance layout in a scroll view and fills
 * its image and two texts from fixed resources; nothing here reads or writes setup state.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;

public class InitialSetupScreen3Xconnect extends GuiWidget {


    public InitialSetupScreen3Xconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
        for (GuiContextDelegate m : gc.getListDelegate()) {
            if (m instanceof InitialSetupGuiContextDelegateXconnect) {
                InitialSetupGuiContextDelegateXconnect gcd = (InitialSetupGuiContextDelegateXconnect) m;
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
        // The layout must contain the three ids looked up below; a missing one yields null and the
        // following setter call throws.
        ViewGroup v = inflateViewGroup(R.layout.xconnect_initialsetup_balance, makeScrollView(rootWidget));

        ImageView image = (ImageView) v.findViewById(R.id.r10k_image_1);
        TextView label = (TextView) v.findViewById(R.id.tvr10kinitial);
        TextView labelSmall = (TextView) v.findViewById(R.id.tvr10kinitial1);

        image.setImageResource(R.drawable.ic_initial_setup_balance);
        label.setText(R.string.xconnect_initial_setup_three_1);
        labelSmall.setText(R.string.xconnect_initial_setup_three_2);

    }

    /**
     * Always false, with no keyboard handling, unlike the selection pages.
     */
    public boolean onBackPressed() {
        return false;
    }
}
