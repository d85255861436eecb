/*
 * Displays the system-name text field and prefills it with the current PRODUCT_NAME value. The
 * field is stored on the owning SysSetupStep3Wrapper, which reads it when moving on. This widget
 * must therefore be shown before the wrapper's getNextStep runs.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUris;

public class SysSetupStep3UI extends GuiWidget {
    Context ctx;
    SysSetupStep3Wrapper wrapper;

    public SysSetupStep3UI(GuiContext gc, String name, int id, SysSetupStep3Wrapper wrapper) {
        super(gc, name, id);
        this.wrapper = wrapper;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ctx = rootLayout.getContext();
        ViewGroup textFieldLayout = inflateViewGroup(R.layout.mixit_systemname, rootLayout);
        // Replaced on every showing, so the wrapper reads the field of the most recently shown
        // view.
        wrapper.sys_name = (EditText) textFieldLayout.findViewById(R.id.sys_name);
        wrapper.sys_name.setText(gc.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_NAME).getStringValue());

    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "assist.mixit.title");
    }

    @Override
    public App getAppKind() {
        return null;
    }
}
