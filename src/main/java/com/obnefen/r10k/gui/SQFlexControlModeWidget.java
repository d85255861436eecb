/*
 * Editor that offers a wheel with two fixed control-mode names and writes the chosen index to the
 * first URI in uriList. After each showAsRootWidget, the wheel is preselected once from that URI's
 * measure. Both the OK button and the wheel's set handler send the current index and finish
 * through gc. In lists the value is shown as a pump text for 0, or as a class label followed by
 * the number.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.List;

public class SQFlexControlModeWidget extends EditorWidget
{

    private WheelView wheelView;

    /**
     * Reset on every showAsRootWidget and set once a notification carries the measure; after that,
     * notifications no longer move the wheel away from the user's choice.
     */
    private boolean wheelInitialized;

    public SQFlexControlModeWidget(GuiContext gc, String _id, int instance_id)
    {
        super(gc, _id, instance_id);

    }

    @Override
    public void showAsRootWidget(ViewGroup root_layout)
    {
        ensureParameterList();

        final Context context = root_layout.getContext();
        final ViewGroup root = inflateViewGroup(R.layout.wheelwidget, root_layout);

        final LinearLayout wheelHorizontalLayout = (LinearLayout)root.findViewById(R.id.wheelwidget_horizontal);

        final Resources resources = context.getResources();

        final List<String> items = createTripClassNames(resources);

        this.wheelView = new WheelView();
        final WheelView.StringUntranslatedWheelWidgetAdapter adapter = new WheelView.StringUntranslatedWheelWidgetAdapter(context, items);
        this.wheelView.setAdapter(adapter);
        this.wheelView.inflateInto(wheelHorizontalLayout, 240);
        this.wheelView.setSetHandler(this::handleOkClicked);
        this.wheelInitialized = false;

        View ok = root.findViewById(R.id.general_ok_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleOkClicked();
            }
        });
    }

    /**
     * If the measure is absent the flag stays false, and each later notification tries again. For
     * example, a scaled value of 1.0 selects index 1, "Stop by R100".
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind)
    {
        if (this.wheelInitialized)
        {
            return;
        }
        LdmMeasure m = values.getMeasure(uriList.get(0));
        if (m != null)
        {
            this.wheelView.setSelectedItem((int)m.getScaledValue());
            this.wheelInitialized = true;
        }
    }

    /**
     * The wheel index is written directly as the scaled value: "Normal" at index 0 sends 0, and
     * the second entry sends 1.
     */
    protected void setTripClass(int iectripclass)
    {
        LdmRequestSet rs = new LdmRequestSet();
        rs.setScaled(uriList.get(0), iectripclass);
        gc.sendRequestSetThenFinish(rs);
    }

    /**
     * The names are fixed strings, not looked up in resources, and their order fixes the values
     * that are sent.
     */
    private List<String> createTripClassNames(Resources resources)
    {
        List<String> ret = new ArrayList<String>();
        ret.add("Normal");
        ret.add("Stop by R100");
        return ret;
    }

    @Override
    protected boolean isEnterWidget()
    {
        return true;
    }

    @Override
    protected void enterWidget()
    {
        gc.enterGuiWidget(this);
    }

    /**
     * For example, a value of 0 shows the ov_Pump string, and a value of 2 shows the wn_iec_class
     * string, a space and "2".
     */
    @Override
    protected void updateMeasureValueField(int indexSignal, LdmValues values, TextView valueField)
    {
        LdmMeasure m = values.getMeasure(uriList.get(indexSignal));
        if (m != null)
        {
            int valueInt = (int)m.getScaledValue();
            setFormattedText(valueField, valueInt==0?valueField.getContext().getResources().getString(R.string.ov_Pump):valueField.getContext()
                .getResources().getString(R.string.wn_iec_class)+ " " + valueInt);
        }
    }

    @Override
    public void handleOkClicked()
    {
        setTripClass(wheelView.getSelectedItemIndex());
    }

}
