package com.obnefen.r10k.gui.mixit.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.software.SoftwarePurchaseWidget;

public class UnlockPackage extends GuiWidget {
    LicenseViewModel licenseViewModel;
    ViewGroup root;
    /**
     * Passed through unchanged to ActivationCodeWidget when Next is pressed.
     */
    boolean useLicence;
    FrameLayout framelayout;
    private ProgressBar progressView;
    private ImageView stausIcon;
    PackageUnlockStatus packageUnlockStatus;
    private Context mContext;
    private IntentFilter intentFilter;
    private NetworkDetectReceiver connectionReceiver;
    /**
     * Set when the receiver is registered and cleared on unregister, so unRegisterNetworkBroadcast
     * unregisters at most once per registration.
     */
    private boolean isReceiverRegistered;
    private R10kButton nxtButton;
    private TextView searchingInternet;
    /**
     * Set only by the delayed check in stopReceiver, and cleared again on the retry path; while
     * true, updateNextButton draws the no-connection state.
     */
    private boolean isNoConnectionFound = false;
    private TextView internetStatus;
    private TextView mTxtStep1 = null;
    private TextView mTxtStep3 = null;
    private ImageView mMainImage = null;
    /**
     * True only after a reconnect attempt has failed; it makes the retry label restart
     * reconnectProduct instead of the internet check.
     */
    private boolean isRetry = false;
    /**
     * Filled by the activation callback; when it is null, pressing the upgrade label only finishes
     * the widget.
     */
    private PackageListData mList = null;
    private VoucherDetailsResponse mVoucherResponse = null;
    /**
     * True when the activation callback reported onFailure; it selects the
     * FunctionalPackageDetails constructor that also takes mVoucherResponse.
     */
    private boolean offline = false;
    private int mId;
    private TextView unlockLater;
    /**
     * Used only when packageUnlockStatus is null and the Next label is pressed.
     */
    private SoftwarePurchaseWidget.OfflineVoucherCallBack voucherCallBack;

    public UnlockPackage(GuiContext gc, String name, int id, LicenseViewModel licenseViewModel, boolean useLicence,
                         PackageUnlockStatus packageUnlockStatus, SoftwarePurchaseWidget.OfflineVoucherCallBack callBack) {
        super(gc, name, id);
        mId = id;
        this.licenseViewModel = licenseViewModel;
        this.useLicence = useLicence;
        this.packageUnlockStatus = packageUnlockStatus;
        this.voucherCallBack = callBack;

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // mContext must be set before initializeViews, because updateNextButton and the click
        // handler read strings through it.
        mContext = rootLayout.getContext();
        registerReciever(mContext);
        initializeViews(rootLayout);
    }

    /**
     * The flag is set before registerReceiver so that a later unRegisterNetworkBroadcast knows
     * there is a receiver to remove.
     */
    private void registerReciever(Context pContext) {
        isReceiverRegistered = true;
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new NetworkDetectReceiver();
        pContext.registerReceiver(connectionReceiver, intentFilter);
    }

    private void initializeViews(ViewGroup rootLayout) {
        ViewGroup group = inflateViewGroup(R.layout.unlock_package_activity, rootLayout);
        searchingInternet = group.findViewById(R.id.searching_internet);
        internetStatus = group.findViewById(R.id.internet_status);
        nxtButton = group.findViewById(R.id.next_btn);
        unlockLater = group.findViewById(R.id.unlock_later);
        unlockLater.setPaintFlags(unlockLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        framelayout = group.findViewById(R.id.framelayout);
        progressView = group.findViewById(R.id.progressdialog);
        stausIcon = group.findViewById(R.id.status_imageview);

        mTxtStep1 = group.findViewById(R.id.textView1);
        mTxtStep3 = group.findViewById(R.id.textView4);
        mMainImage = group.findViewById(R.id.img_main);

        // Draws the first state from the current connectivity, before any broadcast has arrived.
        updateNextButton(mContext);

        // The link is tracked as "unlockedClicked" and simply finishes this widget, without any
        // activation.
        unlockLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("unlockedClicked");
                gc.finishWidget();
            }
        });

        framelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry label is set both by the no-connection state and by a failed
                // reconnect. isRetry tells these two cases apart.
                if (nxtButton.getText().toString().equals(mContext.getString(R.string.conn_lost_ir_retry))) {
                    if(isRetry){
                        reconnectProduct(mList);
                    } else {
                        // Clears the flag and redraws, then registers a new receiver so that the
                        // next broadcast schedules another 20 second check.
                        isNoConnectionFound = false;
                        updateNextButton(mContext);
                        registerReciever(mContext);
                    }
                } else if (nxtButton.getText().toString().equals(mContext.getString(R.string.unlock_upgrade))) {
                    gc.finishWidget();
                    if (mList != null) {
                        if (offline) {
                            gc.enterGuiWidget(new FunctionalPackageDetails(gc, mList, Utils.getInstance().getPackageName(mList.getPacketID()), id, packageUnlockStatus, licenseViewModel, false, true, true, mVoucherResponse));
                        } else {
                            gc.enterGuiWidget(new FunctionalPackageDetails(gc, mList, Utils.getInstance().getPackageName(mList.getPacketID()), id, packageUnlockStatus, licenseViewModel, false, true, true));
                        }
                    }
                } else {

                    // The remaining label is Next. Connectivity listening stops before the
                    // activation screen is entered. mId++ passes the current value and then raises
                    // the field, for example 5 is passed and mId becomes 6.
                    if (packageUnlockStatus != null) {
                        unRegisterNetworkBroadcast();
                        gc.enterGuiWidget(new
                                ActivationCodeWidget(gc, "mixit_upgrade_mixit", mId++,
                                licenseViewModel, packageUnlockStatus, useLicence, new FunctionalPackageDetails.WriteRequestCallback() {
                            @Override
                            public void onSuccessWrite(PackageListData list) {
                                // A successful write clears offline and starts reconnecting with
                                // the returned package list.
                                offline = false;
                                mList = list;
                                reconnectProduct(mList);
                            }

                            @Override
                            public void onFailure(PackageListData list, VoucherDetailsResponse voucherDetailsResponse) {
                                // On failure, the voucher details are kept so that the upgrade
                                // step can pass them on to FunctionalPackageDetails.
                                offline = true;
                                mList = list;
                                mVoucherResponse = voucherDetailsResponse;
                                reconnectProduct(mList);
                            }
                        }, true, ""));
                    } else if (voucherCallBack != null) {
                        gc.finishWidget();
                        voucherCallBack.onSuccess();
                    } else {
                        gc.finishWidget();
                    }
                }
            }
        });

    }


    /**
     * The parameter shadows the field of the same name. isRetry is reset before the attempt, so
     * that only a fresh failure in the delayed check sets it again.
     */
    private void reconnectProduct(PackageListData mList) {

        // The description starts with an empty package name and is replaced once a package list is
        // present.
        String redeemedText = mContext.getString(R.string.mixit_redemeed_description, "");
        isRetry = false;

        BLEUtils.getInstance().reconnectToLastConnectedGFBGateway(gc);

        if (mList != null) {
            redeemedText = mContext.getString(R.string.mixit_redemeed_description, Utils.getInstance().getPackageName(mList.getPacketID()));
        }


        mMainImage.setImageResource(R.drawable.mixit_product_image);

        stausIcon.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        setTextUpdateStatus(mContext.getString(R.string.mixit_redeemed_succesfully), redeemedText, mContext.getString(R.string.try_to_reconnect), false);
        // While waiting, the frame shows the upgrade label but is disabled, so it cannot be
        // pressed until the check succeeds.
        upgradeBottomButtonStatus(R.color.mixit_code_activation_button, false, mContext.getString(R.string.unlock_upgrade), R.color.mixit_code_activation_text);

        // A copy is needed because redeemedText is reassigned, and a lambda may only capture
        // effectively final locals.
        String finalRedeemedText = redeemedText;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            // After 8000 ms on the main looper, the presence of a connected gateway decides
            // between the success state and the retry state.
            if (BLEUtils.getInstance().getConnectedGFBGateway(gc) != null) {
                stausIcon.setVisibility(View.VISIBLE);
                stausIcon.setImageResource(R.drawable.status_ok);
                progressView.setVisibility(View.GONE);
                setTextUpdateStatus(mContext.getString(R.string.mixit_redeemed_succesfully), finalRedeemedText, mContext.getString(R.string.connection_success), true);
                upgradeBottomButtonStatus(R.color.mixit_green, true, mContext.getString(R.string.unlock_upgrade), R.color.white);

            } else {
                // Marks the failure so that pressing retry calls reconnectProduct again instead of
                // re-running the internet check.
                isRetry = true;
                stausIcon.setVisibility(View.VISIBLE);
                stausIcon.setImageResource(R.drawable.error);
                progressView.setVisibility(View.GONE);
                setTextUpdateStatus(mContext.getString(R.string.mixit_redeemed_succesfully), finalRedeemedText, mContext.getString(R.string.try_to_reconnect), false);
                upgradeBottomButtonStatus(R.color.mixit_green, true, mContext.getString(R.string.conn_lost_ir_retry), R.color.white);

            }

        }, 8000);
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * There are three states. With no network and no timeout yet, a 50% black overlay is shown,
     * the frame is not clickable and a progress spinner runs. Once the 20 second check has set the
     * flag, a retry label and an error icon appear. Otherwise Next is enabled with an OK icon. For
     * example, with the network off, searching is shown first, and after 20 seconds still offline,
     * retry is shown.
     */
    private void updateNextButton(Context context) {

        if (!Utils.isNetworkConnected(context) && !isNoConnectionFound) {
            searchingInternet.setVisibility(View.VISIBLE);
            searchingInternet.setText(context.getString(R.string.searching));
            internetStatus.setVisibility(View.GONE);
            framelayout.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.blackOverlayAlpha50)));
            framelayout.setFocusableInTouchMode(false);
            nxtButton.setText(mContext.getString(R.string.general_next));
            framelayout.setClickable(false);
            framelayout.setEnabled(false);
            unlockLater.setPaintFlags(unlockLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            unlockLater.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            stausIcon.setVisibility(View.GONE);
        } else if (isNoConnectionFound) {
            internetStatus.setText(context.getString(R.string.no_connection_found));
            internetStatus.setVisibility(View.VISIBLE);
            searchingInternet.setVisibility(View.GONE);
            framelayout.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.go_merge_transparent)));
            framelayout.setFocusableInTouchMode(false);
            nxtButton.setText(context.getString(R.string.conn_lost_ir_retry));
            framelayout.setClickable(true);
            framelayout.setEnabled(true);
            unlockLater.setVisibility(View.GONE);
            unlockLater.setPaintFlags(unlockLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            progressView.setVisibility(View.GONE);
            stausIcon.setImageDrawable(context.getDrawable(R.drawable.error));
            stausIcon.setVisibility(View.VISIBLE);
        } else {
            internetStatus.setText(context.getString(R.string.internet_available));
            internetStatus.setVisibility(View.VISIBLE);
            searchingInternet.setVisibility(View.GONE);
            framelayout.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.go_merge_transparent)));
            framelayout.setFocusableInTouchMode(true);
            unlockLater.setVisibility(View.GONE);
            nxtButton.setText(mContext.getString(R.string.general_next));
            framelayout.setClickable(true);
            framelayout.setEnabled(true);
            progressView.setVisibility(View.GONE);
            stausIcon.setImageDrawable(context.getDrawable(R.drawable.status_ok));
            stausIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is unregistered here. It posts a check 20 seconds later that records whether the
     * network is still missing and redraws. Each broadcast posts its own check.
     */
    private void stopReceiver(Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!Utils.isNetworkConnected(context)) {
                isNoConnectionFound = true;
                updateNextButton(context);
            } else {
                isNoConnectionFound = false;
                updateNextButton(context);
            }
        }, 20000);
    }

    /**
     * An inner, non-static class, so it reads and writes the enclosing screen's flag and views.
     */
    public class NetworkDetectReceiver extends BroadcastReceiver {
        Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            stopReceiver(context);
            // When the network is already up, the screen is redrawn at once rather than only after
            // the 20 second check.
            if (Utils.isNetworkConnected(context)) {
                updateNextButton(context);
                isNoConnectionFound = false;
            }
        }
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Listening stops whenever the screen loses focus. The guard in unRegisterNetworkBroadcast
        // makes a second call after Next harmless.
        unRegisterNetworkBroadcast();
    }


    /**
     * status controls focusability, clickability and enabled state together. The compound
     * drawables around the label are cleared in every call.
     */
    private void upgradeBottomButtonStatus(int bckgrnd, boolean status, String btnTxt, int btnTextColor) {
        framelayout.setBackgroundColor(ContextCompat.getColor(mContext, bckgrnd));
        framelayout.setFocusableInTouchMode(status);
        framelayout.setClickable(status);
        framelayout.setEnabled(status);
        nxtButton.setText(btnTxt);
        nxtButton.setTextColor(ContextCompat.getColor(mContext, btnTextColor));
        nxtButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * The searching and internet-status views are reused as the second and third lines of the
     * redeem status. Bold status text is shown at size 24 and normal text at size 16.
     */
    private void setTextUpdateStatus(String text1, String text2, String text3, boolean isBold) {
        unlockLater.setVisibility(View.GONE);
        mTxtStep3.setVisibility(View.GONE);
        mTxtStep1.setVisibility(View.VISIBLE);
        searchingInternet.setVisibility(View.VISIBLE);
        internetStatus.setVisibility(View.VISIBLE);

        setHTML(mTxtStep1, text1);
        setHTML(searchingInternet, text2);
        internetStatus.setText(text3);

        if(isBold){
            internetStatus.setTypeface(null, Typeface.BOLD);
            internetStatus.setTextSize(24);
        } else {
            internetStatus.setTypeface(null, Typeface.NORMAL);
            internetStatus.setTextSize(16);
        }
    }

    private void unRegisterNetworkBroadcast() {
        // All three conditions are needed: the context and receiver exist only after
        // showAsRootWidget, and the flag prevents unregistering the same receiver twice.
        if (mContext != null && connectionReceiver != null && isReceiverRegistered) {
            mContext.unregisterReceiver(connectionReceiver);
            isReceiverRegistered = false;
        }
    }


    @Override
    public String getTopTitle(Context context) {
        // Only these two exact names get their own titles; any other name falls back to the base
        // class title.
        if (this.name.equals("DYNAMIC upgrade"))
            return context.getString(R.string.mixit_dynamic_upgrade);
        else if (this.name.equals("Connect upgrade"))
            return context.getString(R.string.mixit_connect_upgrade);
        else
            return super.getTopTitle(context);

    }
}
