/*
 * Step 4 of 5 where the pump is named. getWidget lazily creates a string editor bound to a device
 * user-string URI, Next commits the entered value, and the summary step follows.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.StringEditorWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupPumpNameWrapper extends AssistWidgetAbstraction {
  private final AssistedPumpSetupLogic aps;
  private EditorWidget selectedWidget;

  public PumpSetupPumpNameWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
    super(gc, name, id);
    this.aps = aps;
  }

  @Override
  public GuiWidget getWidget() {
    // Created once and reused, so the value entered survives repeated getWidget calls on this
    // wrapper.
    if(selectedWidget == null) {
      selectedWidget = selectWidget();
    }
    return selectedWidget;
  }

  EditorWidget selectWidget() {
    // The editor gets id + 1 instead of this step's id; the uri parameter fixes which device
    // string the editor reads and writes.
    StringEditorWidget stringEditorWidget = new StringEditorWidget(gc, "Pumpname", id + 1);
    stringEditorWidget.setHelpId("edit_pumpname");
    stringEditorWidget.addParam("uri", "/ProductAndProductionRelated/user_string/1");
    return stringEditorWidget;
  }

  @Override
  public boolean onNextClicked() {
    // selectedWidget is only set in getWidget, so that must have been called before Next is
    // handled.
    selectedWidget.handleOkClicked();
    return true;
  }

  @Override
  public AssistWidgetAbstraction getNextStep() {
    return new PumpSetupSummaryWrapper(gc, name, id, aps);
  }

  @Override
  public int totalNumberOfSteps() {
    return 5;
  }

  @Override
  public int widgetNumber() {
    return 4;
  }

  @Override
  public int widgetTitleResId(Resources res) {
    return R.string.wn_Pumpname;
  }
}
