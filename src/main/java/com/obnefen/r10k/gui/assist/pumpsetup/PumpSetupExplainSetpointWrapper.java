/*
 * Wraps the setpoint explanation page as step 3 of 5 in the assisted pump setup. The control mode
 * is read from the shared AssistedPumpSetupLogic once, in the constructor, so later changes there
 * are not picked up. That mode drives both the title and the body: when
 * LdmUtils.checkDutyPointAsSetpoint holds, the duty-point strings are used, otherwise the setpoint
 * strings. Next leads to the setpoint adjustment step, which receives the same logic object.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class PumpSetupExplainSetpointWrapper extends AssistWidgetAbstraction {
  private final AssistedPumpSetupLogic aps;
  private final int controlMode;

  public PumpSetupExplainSetpointWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
    super(gc, name, id);
    this.aps = aps;
    controlMode = aps.controlMode();
  }

  @Override
  public GuiWidget getWidget() {
    // Builds a new explanation widget on every call, with an empty name and this step's id.
    return new PumpSetupExplainSetpoint(gc, "", id, controlMode);
  }

  @Override
  public int widgetTitleResId(Resources res) {
    return LdmUtils.checkDutyPointAsSetpoint(gc, controlMode) ?
      R.string.assist_pumpsetup_dutypoint_description_title
      : R.string.assist_pumpsetup_setpoint_description_title;
  }

  @Override
  public AssistWidgetAbstraction getNextStep() {
    return new PumpSetupAdjustSetpointWrapper(gc, name, id, aps);
  }

  @Override
  public int totalNumberOfSteps() {
    return 5;
  }

  @Override
  public int widgetNumber() {
    return 3;
  }

  /**
   * The duty-point check runs separately for the title and for the body; with unchanged device
   * state both pick the same branch, matching widgetTitleResId.
   */
  public static class PumpSetupExplainSetpoint extends AssistExplainStep {
    public PumpSetupExplainSetpoint(GuiContext gc, String name, int id, int controlMode) {
      super(gc, name, id,
        LdmUtils.checkDutyPointAsSetpoint(gc, controlMode) ?
          R.string.assist_pumpsetup_dutypoint_description_title
          : R.string.assist_pumpsetup_setpoint_description_title
        , LdmUtils.checkDutyPointAsSetpoint(gc, controlMode) ?
        R.string.assist_pumpsetup_dutypoint_description
        : R.string.assist_pumpsetup_setpoint_description
      );
    }
  }
}
