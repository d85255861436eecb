/*
 * Shows whether an internet connection is available before unlocking, checking connectivity once
 * when the page is shown. When offline, it shows the searching text and the unlocking text, dims
 * the frame with a dark overlay and disables the retry button. When online, the overlay is
 * transparent and the button is enabled. The page is skipped on return while MixitLicenseWidget's
 * static return flag is set.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class LicenseConnectionWidget extends GuiWidget {
    private Context mContext;
    ViewGroup root;
    private int mId = 0;

    public LicenseConnectionWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.mId = id;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        this.mContext = rootLayout.getContext();
        // initializeViews stores this layout in the root field; this local only passes it along.
        ViewGroup root = inflateViewGroup(R.layout.license_connection_activity, rootLayout);
        initializeViews(root);
    }

    private void initializeViews(ViewGroup rootLayout){
        this.root = rootLayout;
        ImageView search_image = root.findViewById(R.id.r10k_image_1);
        TextView searching_internet = root.findViewById(R.id.searching_internet);
        TextView internet_available = root.findViewById(R.id.internet_available);
        TextView unlocking = root.findViewById(R.id.unlocking);
        FrameLayout fl = root.findViewById(R.id.framelayout);
        R10kButton retry_btn = root.findViewById(R.id.next_btn);

        // The underline is applied whichever connectivity state follows.
        unlocking.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The state is decided once here, so a connection gained or lost later does not change the
        // page until it is shown again.
        if (!Utils.isNetworkConnected(mContext)) {
            searching_internet.setVisibility(View.VISIBLE);
            internet_available.setVisibility(View.GONE);
            unlocking.setVisibility(View.VISIBLE);

            fl.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.blackOverlayAlpha50)));
            fl.setFocusableInTouchMode(false);
            retry_btn.setClickable(false);
            retry_btn.setEnabled(false);

        }else {
            searching_internet.setVisibility(View.GONE);
            internet_available.setVisibility(View.VISIBLE);
            unlocking.setVisibility(View.GONE);

            fl.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.go_merge_transparent)));
            fl.setFocusableInTouchMode(true);
            retry_btn.setClickable(true);
            retry_btn.setEnabled(true);
        }

        // Consume clicks on the overlay
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty handler still matters: registering a listener makes the frame
                // clickable, so taps on it are absorbed here.
                return;
            }
        });

    }

    @Override
    public boolean skipWidgetOnReturn() {
        // Reads the shared static flag at return time rather than a per-widget value.
        return MixitLicenseWidget.isReturned;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "unlock_energy");
    }
}
