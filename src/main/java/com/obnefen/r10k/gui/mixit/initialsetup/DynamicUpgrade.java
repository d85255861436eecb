/*
 * Shows the closing screen of the dynamic-upgrade step. It inflates the dynamic_upgrade layout
 * into the given root. When the success message contains a '#', that character is drawn as an
 * up-arrow image inside the message text. The title comes from the mixit_dynamic_upgrade string,
 * and the widget reports itself as a remote app with a dynamic name.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;

public class DynamicUpgrade extends GuiWidget {

    public DynamicUpgrade(GuiContext agc, String name, int oid, NextDisability iNextDisability) {
        super(agc, name, oid);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        Context context = root.getContext();
        // The layout is inflated into the root passed in, after the base class has shown itself
        // there.
        ViewGroup layout = (ViewGroup) inflateViewGroup(R.layout.dynamic_upgrade, root);

        String successMsg = layout.getResources().getString(R.string.dynamic_success_content);
        TextView textView = (TextView) layout.findViewById(R.id.textMsg);
        // The '#' in the message is replaced by the arrow icon
        int menuIconindex = successMsg.indexOf('#');
        // Without a '#', setText is never called, so the TextView keeps the text the layout gives
        // it.
        if (menuIconindex != -1) {
            SpannableString s = new SpannableString(successMsg);
            // The span covers exactly one character: if the '#' sits at index 12, the image
            // replaces the range 12 to 13 and the rest of the message is kept as written.
            s.setSpan(new ImageSpan(context, R.drawable.ic_up_arrow), menuIconindex, menuIconindex + 1, 0);
            textView.setText(s);
        }
    }

    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.mixit_dynamic_upgrade);
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }
}
