/*
 * Background task that takes one from the stored unlock count of one license record, then reports
 * on the UI thread. doInBackground loads the row keyed by the constructor's data string and parses
 * its package-details JSON. It then writes the lowered count back as re-serialized JSON.
 * onPostExecute notifies packageUnlockStatus when no write callback was given; otherwise it runs
 * the write path, which may store data in preferences. The arguments passed to execute are
 * ignored.
 */
package com.obnefen.r10k.gui.mixit.util;

import android.content.Context;

import com.google.gson.Gson;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.azure.PreferenceManager;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.mixit.db.LicenseDao;
import com.obnefen.r10k.gui.mixit.db.LicenseDatabase;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageDetails;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;

public class UpdateDataInDb extends AsyncTask<String, Void, LicenseTable> {
    private LicenseDatabase db;
    private String data;

    private GuiContext gc;
    private Context context;
    private PackageUnlockStatus packageUnlockStatus;
    private FunctionalPackageDetails.WriteRequestCallback mCallback = null;

    private PackageListData mList = null;

    /**
     * The non-null mCallback chosen here selects the write path in onPostExecute, which reads
     * mList's packet ID, so mList must be non-null.
     */
    public UpdateDataInDb(GuiContext gc, Context context, String data,
                          PackageUnlockStatus packageUnlockStatus,
                          FunctionalPackageDetails.WriteRequestCallback mCallback, PackageListData mList) {
        this.gc = gc;
        this.data = data;
        this.context = context;
        this.packageUnlockStatus = packageUnlockStatus;
        this.mCallback = mCallback;
        this.mList = mList;
    }

    /**
     * Leaves mCallback null, so onPostExecute only passes mList to packageUnlockStatus, if one is
     * set.
     */
    public UpdateDataInDb(GuiContext gc, Context context, String data,
                          PackageUnlockStatus packageUnlockStatus, PackageListData mList) {
        this.gc = gc;
        this.data = data;
        this.context = context;
        this.packageUnlockStatus = packageUnlockStatus;
        this.mList = mList;
    }

    @Override
    protected LicenseTable doInBackground(String... strings) {
        db = LicenseDatabase.getDatabase(this.context);
        LicenseDao myDao = db.licenseDaoDao();
        // A row must exist for this key, because its package details are read without a check.
        LicenseTable data = myDao.licenseData(this.data);
        VoucherDetailsResponse responseData = new Gson().fromJson(data.getPackageDetails(), VoucherDetailsResponse.class);
        // Example: a stored count of 3 is written back as 2.
        responseData.setNumberOfUnlock(responseData.getNumberOfUnlock() - 1);
        // The write is keyed by the card number taken from the parsed JSON, not by the lookup
        // string.
        myDao.updateNumberOfUnlock(new Gson().toJson(responseData), responseData.getCardNo());
        return data;
    }

    @Override
    protected void onPostExecute(LicenseTable dataLicense) {
        super.onPostExecute(dataLicense);

        gc.runOnUiThread(() -> {
            if (mCallback == null) {
                if (packageUnlockStatus != null) {
                    packageUnlockStatus.onSuccess(mList);
                }
            } else {
                // For this packet ID the widget is finished before preferences are updated and the
                // callback fires.
                if (mList.getPacketID() == 99558443) {
                    gc.widgetFinished();
                }
                updateVoucherCode();
                mCallback.onSuccessWrite(mList);
            }
        });
    }

    /**
     * Stores the lookup string under the preference that matches the packet ID; any other ID
     * stores nothing.
     */
    private void updateVoucherCode() {
        if (mList.getPacketID() == 99558420) {
            PreferenceManager.getInstance().setDynamicPackage(data);
        } else if (mList.getPacketID() == 99558443) {
            PreferenceManager.getInstance().setConnectPackage(data);
        }
    }
}
