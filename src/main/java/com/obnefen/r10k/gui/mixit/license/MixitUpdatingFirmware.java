/*
 * Shows the firmware update page and uses its progress bar to decide whether to offer the package
 * unlock button. The unlock button opens FunctionalPackageDetails with the flag true. Like the
 * other license pages, it is skipped on return while MixitLicenseWidget's static return flag is
 * set.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;

public class MixitUpdatingFirmware extends GuiWidget {
    ViewGroup root;
    private int mId=0;
    private TextView textView1,textView2,textView3,textView4;
    private Context mContext;
    private ProgressBar progressBar;
    private ImageView imageView;
    private R10kButton unlock_package;
    private int package_value=0;

    public MixitUpdatingFirmware(GuiContext gc, String name, int id){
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
        root = inflateViewGroup(R.layout.mixit_firmware_update_activity, rootLayout);
        textView1=root.findViewById(R.id.textView1);
        textView2=root.findViewById(R.id.textView2);
        textView3=root.findViewById(R.id.textView3);
        textView4=root.findViewById(R.id.textView4);
        unlock_package=root.findViewById(R.id.unlock_package);
        progressBar=root.findViewById(R.id.progressBar);
        imageView=root.findViewById(R.id.imageView);


        // The bar is read right after inflation, so the choice rests on its initial progress: any
        // value other than exactly 100 shows the unlock button and the offline image, while 100
        // shows textView4 and the online image. Nothing here updates the bar, so the choice is
        // made only once.
        if (progressBar.getProgress() != 100) {
            unlock_package.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.GONE);
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mixit_offline_image));
        }else {
            unlock_package.setVisibility(View.GONE);
            textView4.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mixit_online_image));
        }
        unlock_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mId++ hands out the current ID and then increments it, so repeated taps push
                // details pages with rising IDs.
                gc.enterGuiWidget(new FunctionalPackageDetails(gc, name, mId++, true));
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
