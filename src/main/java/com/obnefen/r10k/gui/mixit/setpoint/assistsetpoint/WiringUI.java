/*
 * Renders the wiring instructions screen for the assisted setpoint flow. The assist_wiring layout
 * is inflated inside a scroll view. The third terminal image is then swapped according to
 * SetPointUtil.SETPOINT_SOURCE: sources 1 and 3 each get their own drawable, and any other source
 * keeps the image defined in the layout.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;

public class WiringUI extends GuiWidget {
    public WiringUI(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return null;
    }

    @Override
    public String getTopTitle(Context context) {
        return mapStringKeyToString(context, "wn.Wiring");
    }

    @Override
    public void showAsRootWidget(ViewGroup viewGroup) {
        // The parent's root setup runs before this widget inflates its own scrollable content into
        // the same view group.
        super.showAsRootWidget(viewGroup);
        Context context = viewGroup.getContext();
        ViewGroup vg = inflateViewGroup(R.layout.assist_wiring, makeScrollView(viewGroup));
        ImageView imageView = (ImageView) vg.findViewById(R.id.image3);
        // The source is read from a static field when the screen is shown, so a change to the
        // source after that is not reflected until the screen is shown again.
        if (SetPointUtil.SETPOINT_SOURCE == 1) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.terminal_image3_flow1));
        } else if(SetPointUtil.SETPOINT_SOURCE==3) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.terminal_image3_flow5));
        }
    }
}
