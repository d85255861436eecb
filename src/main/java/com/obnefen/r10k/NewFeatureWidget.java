/*
 * Shows a what's-new screen whose title carries the installed version name, and logs an analytics
 * page view when shown. Dismissing it logs a click event, passes the installed version code to
 * R10KPreferences.isVersionCodeUpdate and finishes the widget. mContext is set only in
 * showAsRootWidget, so the version helpers depend on that having run first.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;

import java.util.Objects;

public class NewFeatureWidget extends GuiWidget {
    private Context mContext;

    public NewFeatureWidget(GuiContext gc, String title, int layout) {
        super(gc, title, layout);
    }
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        ViewGroup vg = inflateViewGroup(R.layout.activity_new_feature, rootLayout);
        super.showAsRootWidget(rootLayout);
        // Exposes the inflated group through the inherited helpListLayout field.
        helpListLayout = vg;
        mContext = gc.getContext();
        TrackerUtils.getTrackerInstance().trackPageWithParam("newFeatureShown", "newFeatureScreenNavigate");

        ImageView remove = vg.findViewById(R.id.cross_button);
        // The cross is hidden, so the dismiss view is the screen's own control for closing it.
        remove.setVisibility(View.GONE);
        TextView whatsNewDescription = vg.findViewById(R.id.newFeatureText);
        TextView whatsNewTitle = vg.findViewById(R.id.whatsNewTitle);
        whatsNewTitle.setText(vg.getResources().getString(R.string.whats_new_title) + " " + getVersionName());

        View dismiss = vg.findViewById(R.id.dismiss);
        whatsNewDescription.setText(vg.getResources().getString(R.string.whats_new_description));
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("dismissClicked");
                versionCodeSavedInSharedPreferences();
            }
        });

    }

    /**
     * Records the version code before finishing, so the record is made before the widget closes.
     */
    public void versionCodeSavedInSharedPreferences() {
        getSaveVersionCode();
        gc.finishWidget();
    }

    /**
     * Returns an empty string when the package cannot be found, and the title then ends in a bare
     * trailing space.
     */
    public String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        return "";
    }

    public void getSaveVersionCode() {

        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // Nothing is recorded when the lookup fails; the error is only logged.
            if (info != null)
                R10KPreferences.isVersionCodeUpdate(info.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Error", e.getMessage());
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
}
