/*
 * Step 3 of 5 that explains the choice between one and two sensors using fixed title and
 * description strings, then passes the shared AssistedPumpSetupLogic unread to the sensor setup
 * step.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistExplainStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class PumpSetupExplainSetup1Or2SensorsWrapper extends AssistWidgetAbstraction {
  private final AssistedPumpSetupLogic aps;

  public PumpSetupExplainSetup1Or2SensorsWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
    super(gc, name, id);
    this.aps = aps;
  }

  @Override
  public GuiWidget getWidget() {
    // A new widget with an empty name is created on every call.
    return new PumpSetupExplainsetup1Or2Sensors(gc, "", id);
  }

  @Override
  public AssistWidgetAbstraction getNextStep() {
    // The next step receives the same name, id and logic object as this one.
    return new PumpSetupSensorSetup1Or2SensorsWrapper(gc, name, id, aps); }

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
    return R.string.assist_pumpsetup_number_of_sensors_title;
  }

  public static class PumpSetupExplainsetup1Or2Sensors extends AssistExplainStep {
    public PumpSetupExplainsetup1Or2Sensors(GuiContext gc, String name, int id) {
      super(gc, name, id, R.string.assist_pumpsetup_number_of_sensors_title, R.string.assist_pumpsetup_number_of_sensors_description);
    }
  }

}
