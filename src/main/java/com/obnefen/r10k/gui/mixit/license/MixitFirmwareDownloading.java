/*
 * Shows the firmware download page with one of two status texts, chosen by a single connectivity
 * check. Its install button opens MixitUpdatingFirmware. The page is skipped on return while
 * MixitLicenseWidget's static return flag is set.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class MixitFirmwareDownloading extends GuiWidget{
     private int mId=0;
    ViewGroup root;
    private R10kButton install_firmware;
    private Context mContext;
    private TextView textView1, textView2, textView3, textView4;

    public MixitFirmwareDownloading(GuiContext gc, String name, int id){
        super(gc,name,id);
        this.mId=id;
    }
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        mContext = rootLayout.getContext();
        initializeViews(rootLayout);
    }

    private void initializeViews(ViewGroup rootLayout){
        root = inflateViewGroup(R.layout.mixit_firmware_downloading, rootLayout);
        textView1=root.findViewById(R.id.textView1);
        textView2=root.findViewById(R.id.textView2);
        textView3=root.findViewById(R.id.textView3);
        textView4=root.findViewById(R.id.textView4);
        install_firmware=root.findViewById(R.id.install_firmware);

        // textView3 shows only when offline and textView4 only when online; the check is not
        // repeated while the page stays open.
        if (!Utils.isNetworkConnected(mContext)) {
            textView3.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.GONE);
        }else {
            textView3.setVisibility(View.GONE);
            textView4.setVisibility(View.VISIBLE);
        }
        install_firmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post-increment: the new widget gets the current mId, and later taps get rising
                // IDs.
                gc.enterGuiWidget(new MixitUpdatingFirmware(gc, name, mId++));


            }
        });
    }
    @Override
    public boolean skipWidgetOnReturn() {
        return MixitLicenseWidget.isReturned;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "unlock_energy");
    }

}
