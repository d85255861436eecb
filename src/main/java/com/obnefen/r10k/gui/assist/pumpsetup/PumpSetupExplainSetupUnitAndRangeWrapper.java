/*
 * Step 3 of 5 that explains the sensor signal choice using fixed strings. It then routes to one of
 * two unit-and-range setup steps, depending on which input the setup logic recorded as the first
 * selection.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainSetupUnitAndRangeWrapper extends AssistWidgetAbstraction {
  private final AssistedPumpSetupLogic aps;

  public PumpSetupExplainSetupUnitAndRangeWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
    super(gc, name, id);
    this.aps = aps;
  }

  @Override
  public GuiWidget getWidget() {
    return new PumpSetupExplainChooseMeasuredParameter(gc, "", id);
  }

  @Override
  public AssistWidgetAbstraction getNextStep() {
    // The stored first step is a string resource id. Matching either of the two Pt100/1000 input
    // ids leads to the Range2 step, and any other value leads to Range1.
    int step = aps.getSelectInputFirstStep();
    boolean usePT1000 = step == R.string.wn_Pt100_1000_input_1 || step == R.string.wn_Pt100_1000_input_2;
    if (usePT1000) {
      // On this path the Range2 step is built with null as its last argument.
      return new PumpSetupSensorSetupUnitAndRange2Wrapper(gc, name, id, aps, null);
    } else {
      return new PumpSetupSensorSetupUnitAndRange1Wrapper(gc, name, id, aps);
    }
  }

  @Override
  public int totalNumberOfSteps() {
    return 5;
  }

  @Override
  public int widgetNumber() {
    return 3;
  }

  @Override
  public int widgetTitleResId(Resources res) {
    return R.string.assist_pumpsetup_sensor_signal_title;
  }

  public static class PumpSetupExplainChooseMeasuredParameter extends AssistExplainStep {
    public PumpSetupExplainChooseMeasuredParameter(GuiContext gc, String name, int id) {
      super(gc, name, id, R.string.assist_pumpsetup_sensor_signal_title, R.string.assist_pumpsetup_sensor_signal_description);
    }
  }
}
