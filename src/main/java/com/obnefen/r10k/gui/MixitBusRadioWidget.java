/*
 * Shows the current Mixit Modbus parity (page type 1) or stop-bit setting (page type 2) as a list
 * of radio rows and sends the chosen option value. showAsRootWidget reads the matching measure,
 * and inflateRadio sorts its available options, inflates one row per option and preselects the one
 * equal to the current value. selectOption unchecks every stored radio, checks the tapped one and
 * records its option value. The OK row sends that value through sendValueToPump only once
 * something has been selected.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixitBusRadioWidget extends GuiWidget {
    Context mContext;
    private int mPagetype = 0;

    /**
     * PageType 1 : parity, 2 : stop bits
     */
    public MixitBusRadioWidget(GuiContext gc, String name, int id, int pageType) {
        super(gc, name, id);
        mPagetype = pageType;
    }

    /**
     * Radio buttons keyed by row position 0 to n-1; selectOption walks keys 0 up to size-1, so
     * positions must stay contiguous from 0.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
    /**
     * Option value, not row position, of the last selected row; meaningful only once hasSelection
     * is true.
     */
    int selection = 0;
    /**
     * Stays false when no option matches the current value and the user has tapped none, so OK
     * then sends nothing.
     */
    private boolean hasSelection = false;

    @Override
    public void showAsRootWidget(ViewGroup contentViewGroup) {
        super.showAsRootWidget(contentViewGroup);
        mContext = contentViewGroup.getContext();
        final ViewGroup child = inflateViewGroup(R.layout.bus_radio_layout, contentViewGroup);

        LinearLayout final_ok = (LinearLayout) child.findViewById(R.id.final_ok);
        LinearLayout options = (LinearLayout) child.findViewById(R.id.options);

        final_ok.setOnClickListener(v -> {
            // Sends the last selected option value, if any. The page type decides which URI it goes to.
            if (hasSelection) {
                sendValueToPump(selection);
            }
        });

        LdmValues values = gc.getCurrentMeasurements();

        // Page types other than 1 and 2 inflate no rows.
        switch (mPagetype) {
            case 1:
                inflateRadio(values.getMeasure(LdmUris.MIXIT_SETPOINT_MODBUSPARITY), options);
                break;
            case 2:
                inflateRadio(values.getMeasure(LdmUris.MIXIT_SETPOINT_STOPBITS), options);
                break;
        }
    }

    /**
     * 功能描述: inflate radio options
     */
    private void inflateRadio(LdmMeasure measured, ViewGroup options) {
        // A null measure, or a null or empty option list, leaves the list with no rows.
        if (measured != null) {
            List<LdmOptionValue> availableOptions = measured.getAvailableOptions();
            if (availableOptions != null && !availableOptions.isEmpty()) {
                compare(availableOptions);
                for (int i = 0; i < availableOptions.size(); i++) {
                    final int position = i;
                    final LdmOptionValue selectedOption = availableOptions.get(i);
                    ViewGroup item = inflateViewGroup(R.layout.cio_widget, options);
                    TextView measure_title = (TextView) item.findViewById(R.id.measure_title);
                    RadioButton measure_radio = (RadioButton) item.findViewById(R.id.measure_radio);

                    // Stop-bit rows are titled from the option name; a name other than the three
                    // handled gets no title set here.
                    if (mPagetype == 2) {
                        if (selectedOption.getName().equalsIgnoreCase("zero_stop_bit")) {
                            measure_title.setText(mapStringKeyToString(item.getContext(), "ov.0_stop_bits"));
                        } else if (selectedOption.getName().equalsIgnoreCase("one_stop_bit")) {
                            measure_title.setText(mapStringKeyToString(item.getContext(), "ov.1_stop_bits"));
                        } else if (selectedOption.getName().equalsIgnoreCase("two_stop_bit")) {
                            measure_title.setText(mapStringKeyToString(item.getContext(), "ov.2_stop_bits"));
                        }
                    } else {
                        measure_title.setText(mapOptionValueToString(item.getContext(), selectedOption));
                    }
                    // Both the title and the radio select the row, passing its position, its radio
                    // and its option.
                    measure_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectOption(position, measure_radio, selectedOption);
                        }
                    });
                    measure_radio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectOption(position, measure_radio, selectedOption);
                        }
                    });
                    // Preselects the row whose option value equals the current value truncated to
                    // int; for example, a scaled value of 1.0 checks the option with value 1.
                    // selectOption also stores the radio under i, so the put below repeats it for
                    // this row.
                    if (selectedOption != null && selectedOption.getValue() == ((int) measured.getScaledValue())) {
                        selectOption(i, measure_radio, selectedOption);
                    }
                    checkViews.put(i, measure_radio);
                }
            }
        }
    }

    /**
     * 功能描述: sort options
     */
    private void compare(List<LdmOptionValue> optionValues) {
        // Sorts the list in place, ascending by option value, so options valued 2, 0, 1 appear as
        // 0, 1, 2 and row positions follow that order.
        Collections.sort(optionValues, new Comparator<LdmOptionValue>() {
            @Override
            public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
                return lhs.getValue() - rhs.getValue();
            }
        });
    }

    private void selectOption(int position, RadioButton measure_radio, LdmOptionValue selectedOption) {
        // Unchecks every radio stored so far; during inflation, rows after the current one are not
        // yet in the map.
        for (int i = 0; i < checkViews.size(); i++) {
            RadioButton info = checkViews.get(i);
            info.setChecked(false);
        }
        measure_radio.setChecked(true);
        checkViews.put(position, measure_radio);
        // selection holds the option value that sendValueToPump later writes, not the row
        // position.
        selection = selectedOption.getValue();
        hasSelection = true;
    }

    /**
     * 功能描述: send the selected value to the pump
     */
    private void sendValueToPump(int selection) {
        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        // Page type 1 writes parity; any other page type writes stop bits.
        if (mPagetype == 1) {
            ldmRequestSet.setScaled(LdmUris.MIXIT_SETPOINT_MODBUSPARITY, selection);
        } else {
            ldmRequestSet.setScaled(LdmUris.MIXIT_SETPOINT_STOPBITS, selection);
        }
        ldmRequestSet.setNoPiggyBackPoll(true);
        gc.sendRequestSetThenFinish(ldmRequestSet);
    }

    @Override
    public void showInListView(ViewGroup contentViewGroup) {
        mContext = contentViewGroup.getContext();
        helpListLayout = inflateViewGroup(R.layout.measurewidget, contentViewGroup);
        setFormattedText((TextView) helpListLayout.findViewById(R.id.measure_title), getTopTitle(mContext));
        helpListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.enterGuiWidget(MixitBusRadioWidget.this);
            }
        });
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valuesToFetch) {
        super.addUrisForRootWidget(valuesToFetch);
        // Both URIs are fetched whatever the page type.
        valuesToFetch.addChild(LdmUris.MIXIT_SETPOINT_MODBUSPARITY);
        valuesToFetch.addChild(LdmUris.MIXIT_SETPOINT_STOPBITS);
    }

    @Override
    public String getTopTitle(Context context) {
        if (mPagetype == 1) {
            return mapStringKeyToString(context, "wn.title_parity");
        } else if (mPagetype == 2) {
            return mapStringKeyToString(context, "wn.title_stopbits");
        }
        return super.getTopTitle(context);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
}
