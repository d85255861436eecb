/*
 * Shows the name, image and description of one of three packages, chosen by page type, with an
 * activate button. The button opens LicenseActivateWidget for that type unless the product code
 * passed in shows the package is already installed. In that case the button is relabelled, greyed
 * out and made unclickable. The product code is a sum of the flags 2, 4 and 8, one each for
 * package types 1, 2 and 3.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class DetailLicenseWidget extends GuiWidget {
    private TextView activate_txt;
    private int mPagetype;
    private Context mContext;
    private int packagevalue;
    private int mId;

    /**
     * type selects the package shown, and packagecode is a product code made of package flags.
     */
    public DetailLicenseWidget(GuiContext gc, String widgetName, int id, int type,int packagecode) {
        super(gc, widgetName, id);
        mPagetype = type;
        mId = id;
        packagevalue =packagecode;
    }

    @Override
    public void showAsRootWidget(ViewGroup panel) {
        // Set before the base class shows the widget.
        MixitLicenseWidget.isReturned = true;
        super.showAsRootWidget(panel);
        mContext = panel.getContext();
        ViewGroup ViewDetail = inflateViewGroup(R.layout.license_detail_layout, panel);
        activate_txt = ViewDetail.findViewById(R.id.pack_activate);
        TextView pack_title = ViewDetail.findViewById(R.id.pack_title);
        TextView pack_description = ViewDetail.findViewById(R.id.pack_description);
        ImageView pack_img = ViewDetail.findViewById(R.id.pack_img);
        if (mPagetype == 1) {
            pack_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_mixit_premium_stand_alone));
            pack_title.setText(R.string.Premium_package_name_1);
            pack_description.setText(R.string.Premium_package_description_1);
        }else if (mPagetype == 2) {
            pack_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_building_automation_integration));
            pack_title.setText(R.string.Premium_package_name_2);
            pack_description.setText(R.string.Premium_package_description_2);
        }else if (mPagetype == 3) {
            pack_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mix_premium_icon));
            pack_title.setText(R.string.Premium_package_name_3);
            pack_description.setText(R.string.Premium_package_description_3);
        }

        checkActiveValues();

    }

    /**
     * The click listener is set first and then removed for an installed package; in the reverse
     * order an installed package would stay clickable.
     */
    private void checkActiveValues() {
        activate_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mId++ passes the current id and then increments it, so each click opens the
                // activate screen with the next id.
                gc.enterGuiWidget(new LicenseActivateWidget(gc, name, mId++,mPagetype));
            }
        });

        if (mPagetype == 1) {
            // These are the sums from 0 to 14 that contain flag 2; for example 6 = 2 + 4 means
            // packages 1 and 2 are installed. Codes above 14 are not matched.
            if(packagevalue == 2|| packagevalue == 6|| packagevalue == 10|| packagevalue == 14) {
                activate_txt.setText(R.string.premium_package_button_installed);
                activate_txt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.go_merge_reports_dark_grey));
                activate_txt.setTextColor(ContextCompat.getColor(mContext,R.color.calendar_greyed_out_normal));
                activate_txt.setOnClickListener(null);
            }
        }else if (mPagetype == 2) {
            // The sums that contain flag 4, for example 12 = 4 + 8.
            if(packagevalue == 4|| packagevalue == 6|| packagevalue == 12|| packagevalue == 14) {
                activate_txt.setText(R.string.premium_package_button_installed);
                activate_txt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.go_merge_reports_dark_grey));
                activate_txt.setTextColor(ContextCompat.getColor(mContext,R.color.calendar_greyed_out_normal));
                activate_txt.setOnClickListener(null);
            }
        }else if (mPagetype == 3) {

            // The sums that contain flag 8, for example 10 = 2 + 8.
            if(packagevalue == 8|| packagevalue == 10|| packagevalue == 12|| packagevalue == 14) {
                activate_txt.setText(R.string.premium_package_button_installed);
                activate_txt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.go_merge_reports_dark_grey));
                activate_txt.setTextColor(ContextCompat.getColor(mContext,R.color.calendar_greyed_out_normal));
                activate_txt.setOnClickListener(null);
            }
        }
    }

    @Override
    public String getTopTitle(Context ctx) {
        String topTitle = mapStringKeyToString(ctx,"wn.Functional_packages");
        return topTitle;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return App.REMOTE;
    }

}
