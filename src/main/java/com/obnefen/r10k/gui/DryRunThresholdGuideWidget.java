/*
 * Shows a guide screen that explains the dry-run detection threshold before the threshold slider
 * opens. showAsRootWidget inflates the guide layout, fills three text views from string resources
 * and wires the OK button, which enters a DryRunThresholdWidget built from the same context, name
 * and id. addParam fills two parallel lists of names and URIs, so the URI at index i belongs to
 * the name at index i. getLatestKwValue reads the first of those URIs from the current
 * measurements, and addUrisRequiredForDisplay asks for the latest kW usage and the threshold
 * values.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

public class DryRunThresholdGuideWidget extends GuiWidget
{
    String wName;
    int wId;

    GuiContext gc;
    /**
     * Parameter names in the order addParam first saw them; each index lines up with the same
     * index in uriList.
     */
    private final List<String> keyList = new ArrayList<String>();
    protected List<LdmUri> uriList = new ArrayList<LdmUri>();

    public DryRunThresholdGuideWidget(GuiContext gc, String name, int id)
    {
        super(gc, name, id);
        wName = name;
        wId = id;
        this.gc = gc;
    }

    @Override
    public App getAppKind()
    {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup guiLayoutHolder)
    {
        ViewGroup dryRunThresholdGuideLayout = inflateViewGroup(R.layout.dryrun_detection_threshold_guide_layout, guiLayoutHolder);

        // Text and the OK listener are set on the inflated layout before it is handed to the base
        // class to be shown.
        updateUI(dryRunThresholdGuideLayout);

        super.showAsRootWidget(dryRunThresholdGuideLayout);
    }

    protected void getLatestKwValue()
    {
        // Guards against addParam never having been called; only the first stored URI is looked
        // up.
        if (uriList != null && !uriList.isEmpty())
        {
            gc.getCurrentMeasurements().getMeasure(uriList.get(0));
        }
    }

    private void updateUI(View rootview)
    {
        getLatestKwValue();

        setDescText(rootview.getContext(), rootview,
                R.string.wn_lclcd_dry_run_detection_threshold_guide_desc_top,
                R.string.wn_lclcd_dry_run_detection_threshold_guide_desc_body,
                R.string.wn_lclcd_dry_run_detection_threshold_guide_desc_bottom);
    }

    public void setDescText(Context ctx, View body, int top, int midd, int bottom)
    {

        TextView tvTop = (TextView) body.findViewById(R.id.description_body_top);
        TextView tvMiddl = (TextView) body.findViewById(R.id.description_body_midd1);
        TextView tvBottom = (TextView) body.findViewById(R.id.description_body_bottom);

        Button btnOk = (Button) body.findViewById(R.id.okBtn);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleOkClicked();
            }
        });
        final String topStr = ctx.getResources().getString(top);
        final String middStr = ctx.getResources().getString(midd);
        final String bottomStr = ctx.getResources().getString(bottom);

        setFormattedText(tvTop, topStr);
        setFormattedText(tvBottom, bottomStr);

        if (middStr != null)
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Items are separated by "##"; the text before the first separator is skipped
            String[] items = middStr.split("##");
            // The bullet gap is 20 dp in pixels; at a display density of 2.0 that is 40 px.
            int gapWidth = (int) dp(ctx);

            // Example: "intro##Flow##Pressure" splits into three items, so i runs from 1 to 2 and
            // gives "Flow" and "Pressure" as bulleted lines joined by one newline, with no newline
            // after the last.
            for (int i = 1; i < items.length; i++)
            {
                String item = items[i];
                SpannableString spannableString = new SpannableString(item);
                spannableString.setSpan(new BulletSpan(gapWidth), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);

                if (i < (items.length - 1))
                {
                    builder.append("\n");
                }
            }

            tvMiddl.setText(builder);
        }
    }

    private float dp(Context context)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return 20F * scale;
    }

    protected void handleOkClicked()
    {
        // The new widget takes its title from its own constructor, so wName only passes through.
        final DryRunThresholdWidget DryRunThresholdWidget = new DryRunThresholdWidget(gc, wName, wId);

        gc.enterGuiWidget(DryRunThresholdWidget);
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup valueGroup)
    {
        super.addUrisRequiredForDisplay(valueGroup);
        valueGroup.addChild(LdmUris.PUMP_LATEST_KW_USAGE);
        valueGroup.addChild(LdmUris.PUMP_THRESHOLD);
    }

    @Override
    public void addParam(String name, String value)
    {
        LdmUri u = null;
        // A repeated name keeps the URI already stored for it and drops the new value, so the
        // first value given for each name wins.
        if (keyList.contains(name))
        {
            int index = keyList.indexOf(name);
            u = uriList.get(index);
        }
        else
        {
            u = new LdmUriImpl(value);
            keyList.add(name);
            uriList.add(u);
        }
    }
}
