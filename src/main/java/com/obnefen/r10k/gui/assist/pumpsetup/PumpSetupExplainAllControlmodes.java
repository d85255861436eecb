/*
 * Builds the assist page that explains the control modes offered by the control mode grid: a title
 * and intro text, then, for each mode in sorted order, a heading, an optional picture and a
 * description. All text and images are looked up by name at runtime. A missing text resource only
 * logs a warning and adds nothing, and a missing picture is skipped without a warning.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.Collections;
import java.util.List;

public class PumpSetupExplainAllControlmodes extends AssistStep {

    private static final String TAG = "PumpSetupExplainAllControlmodes";

    public PumpSetupExplainAllControlmodes(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_pumpsetup_description_title;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        final Context applicationContext = root.getContext();
        final Resources res = applicationContext.getResources();

        ViewGroup body = setTextBody(applicationContext, res.getString(R.string.assist_pumpsetup_description_title), R.string.assist_pumpsetup_description);

        // The modes come from the widget registered under CONTROLMODE, and the cast expects it to
        // be a ControlModeGridWidget.
        ControlModeGridWidget controlmodeGrid = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
        List<ModeSelectWidget.Mode> controlModes = controlmodeGrid.getControlModes(applicationContext);
        // Sorts in place by Mode's natural ordering, so the page order comes from Mode's compareTo
        // rather than from the grid.
        Collections.sort(controlModes);

        for(ModeSelectWidget.Mode mode : controlModes) {

            // The heading key keeps the option value's case (ConstantFlow gives ov.ConstantFlow),
            // while the image and description keys use the lowercased form.
            addTextPart(body, "ov." + mode.optionValue, true);

            String controlModeOptionValue = mode.optionValue.toLowerCase();
            String imageName = "assist_control_mode_brief_description_" +controlModeOptionValue;
            // getIdentifier returns 0 when no drawable with that name exists, so a mode without a
            // picture simply gets none.
            int imageRes = res.getIdentifier(imageName, "drawable", GuiWidget.PACKAGE);
            if(imageRes != 0) {
                addImagePreserveAspect(body, imageRes);
            }

            // Redwolf devices use the MAGNA descriptions for these control modes
            if (LdmUtils.isRedwolfDevice((GeniDevice) gc.getCurrentDevice()) && controlModeOptionValue.trim().equalsIgnoreCase("constantdifftemperature")) {
                addTextPart(body, "assist.pumpsetup.magna.constantdifftemperature.description", false);

            } else if (LdmUtils.isRedwolfDevice((GeniDevice) gc.getCurrentDevice()) && controlModeOptionValue.trim().equalsIgnoreCase("constantflow")) {
                addTextPart(body, "assist.pumpsetup.magna.constantflow.description", false);

            } else {
                // Other modes, and all modes on devices that are not Redwolf devices, use the
                // lowercased value untrimmed. For example, constantflow gives
                // assist.pumpsetup.constantflow.description.
                addTextPart(body, "assist.pumpsetup." + controlModeOptionValue + ".description", false);
            }
        }

        body.invalidate();

        TrackerUtils.getTrackerInstance().trackPage("pumpSetupExplainAllControlmodesShown");

    }

    /**
     * Resolves strKey to a string resource and appends it to body as a TextView, using the title
     * layout when title is true and the body-text layout otherwise.
     */
    private void addTextPart(ViewGroup body, String strKey, boolean title) {
        // Given the string-name, find the corresponding resource-id
        final Context context = body.getContext();
        final Resources resources = context.getResources();
        final int textResid = GuiWidget.mapStringKeyToResId(resources, strKey);
        if (textResid != 0) {

            // We inflate a view and text it
            final int layoutId = title ? R.layout.assist_description_body_title : R.layout.assist_description_body_text;
            final TextView textView = (TextView) inflateOrphanView(layoutId, context);
            final String text = resources.getString(textResid);
            setFormattedText(textView, text);

            // Finally add it to the parent-view
            body.addView(textView);

        } else {
            Log.w(TAG, "No text known for '" + strKey + "'");
        }
    }

}
