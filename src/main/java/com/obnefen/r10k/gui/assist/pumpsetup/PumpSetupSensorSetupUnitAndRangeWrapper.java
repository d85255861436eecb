/*
 * Base for the unit-and-range assist steps. A subclass names the chosen input as a string resource
 * id, and getWidgetId maps it to one of the three analog-input widget ids. The MeasureWidget with
 * that id is looked up in the GuiContext, and a SensorTypeAndFunctionsWidget is built once around
 * it and configured from it. That one editor is the shown widget, the source of the step title and
 * the target of the Next action.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.SensorTypeAndFunctionsWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public abstract class PumpSetupSensorSetupUnitAndRangeWrapper extends AssistWidgetAbstraction {

    protected SensorTypeAndFunctionsWidget editor;
    protected final AssistedPumpSetupLogic aps;
    private AssistedPumpSetupLogic logic;

    /**
     * Defaults to false; only the five-argument constructor sets it, and it is passed into the
     * editor when that is built.
     */
    private boolean sensor2 = false;

    protected PumpSetupSensorSetupUnitAndRangeWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps) {
        super(gc, name, id);
        this.aps = aps;
        this.logic = aps;
    }

    protected PumpSetupSensorSetupUnitAndRangeWrapper(GuiContext gc, String name, int id, AssistedPumpSetupLogic aps, boolean sensor2) {
        super(gc, name, id);
        this.aps = aps;
        this.logic = aps;
        this.sensor2 = sensor2;
    }

    @Override
    public GuiWidget getWidget() {
        ensureEditor();

        return editor;
    }

    /**
     * Leaves editor null when the input is not an analog input or the found widget is not a
     * MeasureWidget. widgetTitleResId and onNextClicked dereference editor, so they need it
     * resolved.
     */
    protected final void ensureEditor() {
        if (editor == null) {
            if (getEditorId() != null) {
                GuiWidget widget = gc.findWidgetOrNullById(getEditorId());

                if (widget instanceof MeasureWidget) {
                    MeasureWidget measure = (MeasureWidget) widget;
                    editor = new SensorTypeAndFunctionsWidget(gc, measure.getName(), id, sensor2, this.logic);
                    // Runs once per editor, right after construction, because editor is non-null
                    // from then on.
                    configureEditor(measure);
                }
            }
        }
    }

    protected void configureEditor(MeasureWidget configured) {
        editor.cloneConfigFrom(configured);
        editor.setPreselectedMeasuredParameter(aps.getSelectedMeasuredParameter());
    }

    @Override
    public boolean onNextClicked() {
        editor.handleOkClicked();
        return true;
    }

    private GuiContext.WIDGET_ID getEditorId() {
        int selectedAnalogInputString = getEditedInput();
        return getWidgetId(selectedAnalogInputString);
    }

    /**
     * Any other resource id, for example a Pt100_1000 input, gives null. The first-step wrapper
     * uses that to tell whether a second analog input exists.
     */
    public static GuiContext.WIDGET_ID getWidgetId(int selectedAnalogInputString) {
        GuiContext.WIDGET_ID editorId = null;
        switch (selectedAnalogInputString) {
            case R.string.wn_Analog_input_1:
                editorId = GuiContext.WIDGET_ID.ANALOG_INPUT_1;
                break;
            case R.string.wn_Analog_input_2:
                editorId = GuiContext.WIDGET_ID.ANALOG_INPUT_2;
                break;
            case R.string.wn_Analog_input_3:
                editorId = GuiContext.WIDGET_ID.ANALOG_INPUT_3;
                break;
        }
        return editorId;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        ensureEditor();
        return GuiWidget.mapStringKeyToResId(resources, editor.widgetName2Key());
    }

    /**
     * Returns the string resource id of the input chosen in the matching selection step.
     */
    protected abstract int getEditedInput();

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }
}
