/*
 * Shows the confirmation that a code was redeemed, and lets the user fetch pump information
 * afterwards. One constructor serves the activation-code path (package status and voucher); the
 * other serves the software-purchase path (license table). Views are inflated in showAsRootWidget.
 * A tap on the unlock text first checks the network, then hands the shared progress bar to
 * whichever widget was supplied, with ActivationCodeWidget checked first. Without a network, an
 * explanatory dialog is shown.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.software.SoftwarePurchaseWidget;

public class ActivateCode extends GuiWidget {

    private int mId;
    private TextView textView1;
    private TextView activate_code_desc;
    private TextView textView4;
    /**
     * The context is taken from the root layout when the widget is shown, and stays null before
     * that.
     */
    private Context mContext;
    private TextView searchingInternet;
    private TextView unlockLater;
    ProgressBar progressBar;
    private TextView licenseSuccessText;
    private R10kButton unlockpkg;
    IntentFilter intentFilter;
    Activity activity;
    R10kButton nxtButton;
    ViewGroup root;
    boolean isReceiverRegistered;
    ActivationCodeWidget activationCodeWidget;
    PackageUnlockStatus packageUnlockStatus;
    VoucherDetailsResponse voucherDetailsResponse;
    SoftwarePurchaseWidget softwarePurchaseWidget;
    LicenseTable licenseTable;


    /**
     * This constructor leaves softwarePurchaseWidget and licenseTable null.
     */
    public ActivateCode(GuiContext gc, String name, int id, ActivationCodeWidget activationCodeWidget,
                        PackageUnlockStatus packageUnlockStatus, VoucherDetailsResponse voucherDetailsResponse) {
        super(gc, name, id);
        this.activationCodeWidget = activationCodeWidget;
        this.packageUnlockStatus = packageUnlockStatus;
        mId = id;
        this.voucherDetailsResponse=voucherDetailsResponse;
    }

    /**
     * This constructor leaves activationCodeWidget null, so unlock taps go to the purchase widget.
     */
    public ActivateCode(GuiContext gc, String name, int id, SoftwarePurchaseWidget softwarePurchaseWidget,
                        LicenseTable licenseTable, PackageUnlockStatus packageUnlockStatus, VoucherDetailsResponse voucherDetailsResponse1) {
        super(gc, name, id);
        this.softwarePurchaseWidget = softwarePurchaseWidget;
        this.packageUnlockStatus = packageUnlockStatus;
        mId = id;
        this.licenseTable=licenseTable;
        this.voucherDetailsResponse=voucherDetailsResponse1;
    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        this.mContext = rootLayout.getContext();
        initializeViews(rootLayout);
    }

    private void initializeViews(final ViewGroup rootLayout) {
        final ViewGroup inflate = inflateViewGroup(R.layout.activate_code, rootLayout);
        textView1 = inflate.findViewById(R.id.textView1);
        searchingInternet = inflate.findViewById(R.id.searching_internet);
        unlockLater = inflate.findViewById(R.id.unlock);
        textView4 = inflate.findViewById(R.id.textView4);
        activate_code_desc = inflate.findViewById(R.id.activate_code_desc);
        progressBar=inflate.findViewById(R.id.progress_bar);
        licenseSuccessText=inflate.findViewById(R.id.license_success_text);
        // The string resource contains markup, which is rendered in legacy HTML mode.
        licenseSuccessText.setText(HtmlCompat.fromHtml(inflate.getResources().getString(R.string.mixit_redeemed_succesfully), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // "ENERGY" is substituted as the format argument of the description before the HTML is
        // parsed.
        activate_code_desc.setText(Html.fromHtml(inflate.getResources().getString(R.string.mixit_redemeed_description, "ENERGY")));
        unlockLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked on every tap, not once when the widget is shown.
                if (Utils.isNetworkConnected(v.getContext())) {
                    // If neither widget was supplied, a tap with a network connection does
                    // nothing.
                    if(activationCodeWidget!=null) {
                        activationCodeWidget.getPumpInformation(progressBar, packageUnlockStatus, voucherDetailsResponse);
                    }else if(softwarePurchaseWidget!=null){
                        softwarePurchaseWidget.getPumpInformation(progressBar, licenseTable);
                    }
                } else {
                    Utils.showDialog(gc, R.string.gsc_download_libary_no_internet_title, R.string.without_internet_message, false);
                }

            }
        });

    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public String getTopTitle(Context context) {
        // The title is looked up by string key through the base class helper.
        return mapStringKeyToString(context, "mixit_activate_code");
    }


}
