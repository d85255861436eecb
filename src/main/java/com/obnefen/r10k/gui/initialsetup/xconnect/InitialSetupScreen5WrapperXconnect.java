/*
 * Assist step that reuses the QH curve editor as the set-point page. On its first call, getWidget
 * builds a QHCurveWidgetXconnect, named and numbered like the context's registered QHCURVEXCONNECT
 * widget and configured for assist, then returns that same instance on every later call.
 * getNextStep runs that widget's handleInitialSetupNext and then moves to the Screen7 wrapper, so
 * getWidget must have run before it.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.QHCurveWidgetXconnect;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen5WrapperXconnect extends AssistWidgetAbstraction{
    private QHCurveWidgetXconnect curveWidget;
    private EditorWidget selectedWidget;
    private InitialSetupGuiContextDelegateXconnect gcd;

    public InitialSetupScreen5WrapperXconnect(GuiContext gc, String name, int id) {

        super(gc, name, id);
        for (GuiContextDelegate m : gc.getListDelegate()) {
            if (m instanceof InitialSetupGuiContextDelegateXconnect) {
                gcd = (InitialSetupGuiContextDelegateXconnect) m;
                break;
            }
        }
    }

    @Override
    public GuiWidget getWidget() {
        // Cached, so each call returns the same instance and getNextStep acts on the widget that
        // was shown.
        if (selectedWidget == null) {
            selectedWidget = selectWidget();
        }
        return selectedWidget;
    }
    private EditorWidget selectWidget() {
        // A widget with this id must be registered; its name and id are copied, and a null result
        // would throw on getName.
        GuiWidget w = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVEXCONNECT);
        curveWidget = new QHCurveWidgetXconnect(gc, w.getName(), w.getId());
        curveWidget.configureForAssist();
        return curveWidget;
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidgetXconnect.CurrentPageNumber;
    }

    @Override
    public AssistWidgetAbstraction getNextStep(){
        curveWidget.handleInitialSetupNext();
        return new InitialSetupScreen7WrapperXconnect(gc, name, id);
    }

    @Override
    public boolean isHeaderVisible(){ return  true;}

    @Override
    public int totalNumberOfSteps() {
        return 10;
    }
    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.setpoint_set_value;
    }
}
