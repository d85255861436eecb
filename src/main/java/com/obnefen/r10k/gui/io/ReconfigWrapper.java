/*
 * Provides the reconfigure step of an assist flow. It shows a ReconfigureWidget and then chooses
 * the next screen wrapper from the short name of the current CIO group. The header-image and
 * reconfig listeners are stored by setter overrides and handed to the widget only when getWidget
 * runs, so they need to be set before that call to reach it. The family type given at construction
 * is forwarded only to the CIO, DIO, AI, DI and default wrappers.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class ReconfigWrapper extends AssistWidgetAbstraction {

    private ReconfigListener mReconfigListener;
    /**
     * Family type passed on unchanged to the next-step wrappers that accept one.
     */
    private int type;
    private IWidgetImageResource IWidgetImageResource;
    private String fullName;

    public ReconfigWrapper(GuiContext gc, int familytype, String name, int id,
                           String fullName) {
        super(gc, name, id);
        this.type = familytype;
        this.fullName = fullName;
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public boolean isReconfigWidget() {
        return true;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        AssistWidgetAbstraction assistWidget = null;
        // The delegate is cast unconditionally. A GuiContext whose delegate is not a
        // CIOGuiContextDelegate throws ClassCastException here.
        CIOGuiContextDelegate cioguicontextdel = (CIOGuiContextDelegate) gc.getDelegate();
        switch (cioguicontextdel.getGroup().getShortName()) {
            case IOEnumValues.SHORT_NAME_CIO: {
                assistWidget = new CIOControlScreenWrapper(gc, type, name, id);
                break;
            }
            case IOEnumValues.SHORT_NAME_AI: {
                assistWidget = new CIOAnalogInputScreen1Wrapper(gc, name, id, type);
                break;
            }
            case IOEnumValues.SHORT_NAME_DI: {
                assistWidget = new CIODigitalInputScreen1WrapperSP(gc, type, name, id);
                break;
            }
            case IOEnumValues.SHORT_NAME_DO: {
                assistWidget = new CIODigitalOutputScreen1Wrapper(gc, name, id);
                break;
            }
            // DIO, CIO and unknown short names all lead to the same control screen wrapper.
            case IOEnumValues.SHORT_NAME_DIO: {
                assistWidget = new CIOControlScreenWrapper(gc, type, name, id);
                break;
            }
            // The relay branch starts the two-step path relay screen, then summary.
            case IOEnumValues.SHORT_NAME_RELAY: {
                assistWidget = new RelayScreenWrapper(gc, name, id);
                break;
            }
            default:
                assistWidget = new CIOControlScreenWrapper(gc, type, name, id);
                break;
        }


        return assistWidget;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        // A single step, with this widget as number 1 of 1.
        return 1;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_select_function_digital_input;
    }

    @Override
    public void setReconfigView(ReconfigListener g) {
        this.mReconfigListener = g;

    }

    /**
     * Builds a new widget on every call, using the listener fields as they stand at that moment.
     */
    @Override
    public GuiWidget getWidget() {
        return new ReconfigureWidget(gc, name, id, IWidgetImageResource,
                mReconfigListener, fullName);
    }

    /**
     * this method stores the listener for the Widget Header Resource Id
     */
    @Override
    public void widgetHeaderResId(IWidgetImageResource IWidgetImageResource) {
        this.IWidgetImageResource = IWidgetImageResource;
    }
}
