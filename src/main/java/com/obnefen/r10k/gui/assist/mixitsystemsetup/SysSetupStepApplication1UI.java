/*
 * Displays the first application screen of the mixing-system setup as fixed cards, one per
 * category in data, each listing its sub-applications as dash-prefixed lines. Every card tap
 * starts the heating/cooling step, and which card was tapped is not recorded here. The shared
 * layout's illustration is hidden.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SysSetupStepApplication1UI extends GuiWidget {
    /**
     * Maps each category title to its display lines; it is filled once in the constructor with two
     * categories.
     */
    private final HashMap<String, ArrayList<String>> data = new HashMap<>();

    SysSetupStepApplication1UI(GuiContext gc, String name, int id) {
        super(gc, name, id);

        ArrayList<String> coolingOption = new ArrayList<>();
        coolingOption.add("Cooling Coil");
        data.put("Cooling", coolingOption);

        ArrayList<String> heatingOption = new ArrayList<>();
        heatingOption.add("Radiator heating");
        heatingOption.add("Heating coil");
        heatingOption.add("Underfloor heating");
        data.put("Heating", heatingOption);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        ViewGroup widgetMainLayout = inflateViewGroup(R.layout.mixitsystem_setup, root);

        ImageView graphicImg = widgetMainLayout.findViewById(R.id.graphic_image);
        graphicImg.setVisibility(View.GONE);

        inflateCard(widgetMainLayout);
    }

    private void inflateCard(ViewGroup root) {
        // HashMap iteration order is not insertion order, so the puts above do not fix the order
        // of the cards on screen.
        for (Map.Entry<String, ArrayList<String>> entry : data.entrySet()) {
            ViewGroup widget = inflateViewGroup(R.layout.assist_card_item, root);
            TextView title = widget.findViewById(R.id.assist_card_title);

            setFormattedText(title, entry.getKey());

            ArrayList<String> items = new ArrayList<>(entry.getValue());
            TextView content = widget.findViewById(R.id.assist_card_content);

            StringBuilder builder = new StringBuilder();
            // Each line ends with a newline, including the last one. For Cooling, the text is "-
            // Cooling Coil" followed by a line break.
            for (String item : items) {
                builder.append("- ")
                        .append(item)
                        .append("\n");
            }
            content.setText(builder.toString());
            widget.setOnClickListener(view -> gc.startNextWidget(new SysSetupStep2Wrapper(gc, name, id)));
        }
    }
}
