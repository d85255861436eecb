/*
 * Entry widget of the motor protection assist sequence. When shown, it copies its hint ("motor1"
 * or another value) into the shared delegate and then starts the first step. Every later step and
 * the summary read that hint to choose pump-specific URIs, titles and images. It also adds the
 * nominal maximum value URI to the values requested by the parent class.
 */
package com.obnefen.r10k.gui.motor_current;

import android.view.ViewGroup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.List;

public class MotorProtectionWidget extends AbstractMotorProtectionWidget{

   private final int id;
   private final String hint;

    public MotorProtectionWidget(GuiContext gc, String name, int id, String hint) {
        super(gc, name, id);
        this.id  = id;
        this.hint = hint; //motor1 or motor2
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        // This has to run before startNext, because the steps that follow read the pump choice
        // from the delegate rather than from this widget.
        gcd.setHint(hint); //Storing setting motor1 or motor2

        //Start the first step
        this.startNext(new MotorProtectionScreen1Wrapper(gc, name, id));
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        // The parent class registers its URIs first, and then the nominal maximum URI is added to
        // the same value group.
        super.addUrisForRootWidget(valueGroup);

        List<LdmUri> uris = new ArrayList<LdmUri>();
        uris.add(LdmUris.LCLCD_NOMINAL_MAX_VAL);

        addUriList(valueGroup, uris);
        uris.clear();

    }


}
