/*
 * Step 4 of 5 that reuses the flow limit editor already registered in GuiContext and hides the
 * header. On Next it commits the editor's value, and afterwards continues either to controller
 * setup or directly to pump naming.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

public class PumpSetupFlowLimitWrapper extends AssistWidgetAbstraction {
  private final AssistedPumpSetupLogic aps;
  private EditorWidget editor;

  public PumpSetupFlowLimitWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
    super(gc, name, id);
    this.aps = aps;
  }

  @Override
  public GuiWidget getWidget() {
    // The lookup is cached after it first returns a widget; a null result is looked up again on
    // the next call.
    if(editor == null) {
      editor = (EditorWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.FLOWLIMIT);
    }
    return editor;
  }

  @Override
  public boolean onNextClicked() {
    // editor is only assigned in getWidget, so that must have run before Next is handled.
    editor.handleOkClicked();
    return true;
  }


  @Override
  public AssistWidgetAbstraction getNextStep() {
    // Controller setup follows only when the setup logic asks for it after the setpoint and the
    // current CONTROLMODE measure is not flow-adapt; in every other case the pump name step is
    // next.
    if(aps.startControllerSetupAfterSetpoint() && !LdmUtils.isFlowAdaptMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE))) {
      return new PumpSetupExplainControllerWrapper(gc, name, id, aps);
    } else {
      return new PumpSetupPumpNameWrapper(gc, name, id, aps);
    }
  }

  @Override
  public boolean isHeaderVisible() {
    return false;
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
    return R.string.assist_pumpsetup_title;
  }
}
