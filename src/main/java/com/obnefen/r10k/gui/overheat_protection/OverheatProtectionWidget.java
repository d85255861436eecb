/*
 * Starts the overheat protection wizard. On show it writes its hint into the shared delegate and
 * then starts the first step, so each later step's "overheat1" test reads that hint.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.view.ViewGroup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

/**
 * The main container for all overheat protection wizard screens.
 */
public class OverheatProtectionWidget extends AbstractOverheatProtectionWidget {

  public OverheatProtectionWidget(GuiContext gc, String name, int id, String hint) {
    super(gc, name, id);
    this.id = id;
    this.hint = hint;
  }

  private final int id;
  private final String hint;

  @Override
  public void showAsRootWidget(ViewGroup rootLayout) {
    super.showAsRootWidget(rootLayout);
    	// Must come before startNext, because the step screens read the hint from the delegate.
    	gcd.setHint(hint);
    startNext(new OverheatProtectionScreen1Wrapper(gc, name, id));
  }

  @Override
  public App getAppKind() {
    return GuiWidget.App.REMOTE;
  }

}
