/*
 * Builds the upgrade screen: it inflates a layout inside a scroll view and underlines one label.
 * Tapping its frame layout records an event, clears the initial upgrade popup flag in Utils and
 * enters the license widget. The back key is consumed only to close a visible keyboard.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.license.MixitLicenseWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class MixitInitialSetupUpgradeMixitWidget extends GuiWidget {

    public MixitInitialSetupUpgradeMixitWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        ViewGroup mScrollview = super.makeScrollView(root);

        TrackerUtils.getTrackerInstance().trackPage("upgradeMixitShown");

        ViewGroup searchGroup = inflateViewGroup(R.layout.initial_setup_ams, mScrollview);
        TextView mTextView = (TextView) searchGroup.findViewById(R.id.searching_internet);
        // Used as the span's end, so the span runs from 0 to the text's length and underlines the
        // whole label; empty text gives a zero-length span.
        int start = mTextView.getText().length();
        String text = mTextView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, start, 0);
        mTextView.setText(spannableString);

        FrameLayout nextDisabilityLayout = searchGroup.findViewById(R.id.framelayout);

        nextDisabilityLayout.setOnClickListener(view -> {

        TrackerUtils.getTrackerInstance().trackEvent("upgradeMixitClicked");
        // Cleared before the license widget is entered.
        Utils.getInstance().setInitialUpgradePopupFlow(false);
        // The license widget gets a fixed name and this widget's id.
        gc.enterGuiWidget(new MixitLicenseWidget(gc,"mixit_upgrade_mixit",id));
        });
    }

    @Override
    public boolean onBackPressed() {

        // Returns true only when a visible keyboard was hidden; it returns false when none is
        // shown or gc is null.
        if (gc != null) {
            if (gc.getKeyboardManager().isKeyboardVisible()) {
                gc.getKeyboardManager().hideKeyboard();
                return true;
            }
        }
            return false;

    }
}
