/*
 * Shows a list of upgrade packages and sends the user on to buying or unlocking one.
 * showAsRootWidget builds the views, adapter, database helper and license observer, so it must run
 * before onGainingFocus. Each focus gain fetches the package list from the cloud API and caches
 * the JSON. Without a network, or when the call fails, it falls back to the cached JSON or a
 * bundled JSON resource. Matching packages become PackageListData, are de-duplicated, get
 * durations and a free-monitoring entry, and feed the RecyclerView. License rows arrive from a
 * LiveData observer and a background query, and the confirm button uses them to choose the next
 * widget.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.StreamUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.mixit.CustomJsonSerializer;
import com.obnefen.r10k.gui.mixit.adapter.PackageListAdapter;
import com.obnefen.r10k.gui.mixit.db.LicenseDatabase;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.db.MixitG4DBHelper;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.UpgradePackageData;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.FeaturePackage;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType364;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType365;
import com.obnefen.r10k.software.SoftwarePurchaseWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The widget is its own PackageUnlockStatus. It is passed as that callback to the adapter and to
 * every child widget it opens, so their success result comes back to onSuccess below.
 */
public class MixitLicenseWidget extends GuiWidget implements PackageUnlockStatus {


    /**
     * Starts as the constructor id and is post-incremented each time the confirm button opens an
     * unlock or activation widget, so each of those gets a new id.
     */
    private int mId;

    /**
     * Filtered packages from the cloud or offline source. loadPackageListData clears and refills
     * it only for a non-empty list, so an empty or failed fetch keeps the previous entries.
     */
    private List<PackageListData> packageListData;

    PackageListAdapter adapter;

    private MixitG4DBHelper mDBHelper;

    private Context mContext;
    private Activity activity;
    private FrameLayout progressLayout;
    private ViewGroup viewGroup;
    private RecyclerView recyclerView;
    private LicenseViewModel licenseViewModel;
    private TextView info_txt;
    /**
     * Static, so it is shared by all instances; onGainingFocus resets it to false.
     */
    public static boolean isReturned;
    //For observer
    private List<LicenseTable> licenseTableList;

    /**
     * Always set to this in showAsRootWidget; the anonymous listeners use it to hand this widget
     * on to child widgets.
     */
    private PackageUnlockStatus packageUnlockStatus;

    // GEP40 Upgrade packages
    // Packages
    private GeniClass10ValueType364 mPS = null;
    /**
     * mPS and mFS hold the latest feature-package values from LDM notifications and are replaced
     * only when the notified value has the expected type.
     */
    private GeniClass10ValueType365 mFS = null;

    public MixitLicenseWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.mId = id;
    }


    /**
     * Casts the parent context to Activity and then FragmentActivity, so a parent from any other
     * context throws ClassCastException. The LiveData observer is bound to that activity's
     * lifecycle and stops when the activity is destroyed.
     */
    @Override
    public void showAsRootWidget(ViewGroup parent) {

        mContext = parent.getContext();
        this.activity = (Activity) parent.getContext();

        packageUnlockStatus = this;
        packageListData = new ArrayList<>();
        Utils.getInstance().setInitialConnectUpgrade(false);

        licenseViewModel = ViewModelProviders.of((FragmentActivity) activity).get(LicenseViewModel.class);

        adapter = new PackageListAdapter(mContext, gc, name, mId, licenseViewModel, packageUnlockStatus);

        licenseViewModel.getAllWords().observe((FragmentActivity) activity, new LicenceDataUpdate());

        // The loader and list views found here are used by onGainingFocus and initialiseView,
        // which fail if this method has not run first.
        viewGroup = inflateViewGroup(R.layout.package_list_layout, parent);
        progressLayout = viewGroup.findViewById(R.id.progressloader);
        recyclerView = viewGroup.findViewById(R.id.recyclerpackageview);

        mDBHelper = new MixitG4DBHelper(mContext);

    }

    /**
     * Chooses the offline source in order: cached database JSON if it parses as an array,
     * otherwise the bundled resource. For example, a cached "{}" fails isJSONValid and the
     * resource is used instead.
     */
    private void loadOfflineList() {
        List<UpgradePackageData> list = null;

        if (mDBHelper.getIsDataExists()) {
            String jsonData = mDBHelper.getJSONData();
            Log.e("TAG", " DATA frm DB == " + jsonData);
            if (isJSONValid(jsonData))
                list = setLocalPackageDataInModel(jsonData);
            else
                list = setLocalPackageDataInModel(getLocalJsonResponse());
        } else {
            list = setLocalPackageDataInModel(getLocalJsonResponse());
        }

        loadPackageListData(list);
    }

    /**
     * Expects an array of objects with id, package_id, package_name and feature_ids. A
     * JSONException ends the loop but keeps the entries parsed before it, and text that is not an
     * array yields an empty list.
     */
    private List<UpgradePackageData> setLocalPackageDataInModel(String json) {
        List<UpgradePackageData> tempList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                UpgradePackageData data = new UpgradePackageData();

                JSONObject object = array.getJSONObject(i);
                data.setId(object.getString("id"));
                data.setPackageId(object.getInt("package_id"));
                data.setPackageName(object.getString("package_name"));

                JSONArray arr = object.getJSONArray("feature_ids");
                List<Integer> featureIdList = new ArrayList<>();
                for (int j=0; j< arr.length(); j++) {
                    featureIdList.add(arr.getInt(j));
                }
                data.setFeatureIds(featureIdList);

                tempList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * Reads the bundled snapshot from the classpath; an IOException is logged and an empty string
     * returned, which setLocalPackageDataInModel then turns into an empty list.
     */
    private String getLocalJsonResponse() {
        String json = null;
        try {

            InputStream is = MixitLicenseWidget.class.getResourceAsStream("/snapshots/mixit_upgrades_packages.json");
            json = StreamUtils.streamAsString(is);

        } catch (IOException ex) {
            Log.e(GuiWidget.class.getSimpleName(), ex.getMessage());
            return "";
        }
        return json;
    }

    /**
     * Runs after every load path, whether online, offline or failed, and rebuilds the adapter
     * contents from packageListData.
     */
    private void initialiseView() {

        progressLayout.setVisibility(View.VISIBLE);
        Button confirm_button = viewGroup.findViewById(R.id.confirm_button);
        progressLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // A package is skipped when an entry with the same name, or an equal one, is already kept.
        // Only the two names tested below survive. Example: [connect A, connect B, other C]
        // becomes [connect A], and free monitoring is appended after it.
        List<PackageListData> mTempList = new ArrayList<>();
        for (PackageListData data : packageListData) {
            boolean exists = false;
            for (PackageListData list : mTempList) {
                if (list.getName().equals(data.getName()) || list.equals(data)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                if (data.getName().equals("MIXIT DYNAMIC") || data.getName().equals("MIXIT CONNECT")) {
                    // Asks the device, through Utils, for this packet's duration. When one is
                    // found, the entry gets its duration, type and locked flag; otherwise it keeps
                    // the defaults set in loadPackageListData.
                    FeaturePackage duration = Utils.getInstance().getDuration(gc, data.getPacketID());
                   if (duration != null) {
                       data.setDuration((int) duration.getDuration());
                       data.setDurationType(duration.getDurationType());
                       data.setLocked(true);
                   }
                    mTempList.add(data);
                }
            }
        }
        // The free-monitoring entry is always appended last, even when no package passed the
        // filter.
        addFreeMonitoringToPackageList(mTempList);
        adapter.setPackageDetails(mTempList);
        recyclerView.addItemDecoration(new DividerItemDecoration(gc.getContext(), DividerItemDecoration.VERTICAL));

         info_txt = viewGroup.findViewById(R.id.info_txt);
        // The handler resets the selected package id to 0 and then chooses the next widget. With
        // stored licenses it always opens SoftwarePurchaseWidget, whatever the network state.
        // Without licenses it opens UnlockPackage when offline and ActivationCodeWidget when
        // online.
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.getInstance().setPackageID(0);

                if (!Utils.isNetworkConnected(mContext)) {

                    // licenseTableList is filled by the observer or by GetLicenseDataFromDb, so
                    // one of them must have delivered before the user taps confirm.
                    if (licenseTableList.size() > 0) {
                        gc.enterGuiWidget(new SoftwarePurchaseWidget(gc, "mixit_upgrade_mixit", 0, true,packageUnlockStatus));
                    } else {
                        gc.enterGuiWidget(new UnlockPackage(gc, "mixit_upgrade_mixit",  mId++,
                                licenseViewModel, true, packageUnlockStatus, null));
                    }
                } else {
                    if (licenseTableList.size() > 0) {
                        gc.enterGuiWidget(new SoftwarePurchaseWidget(gc, "mixit_upgrade_mixit", 0, true,packageUnlockStatus));
                    } else {
                        gc.enterGuiWidget(new ActivationCodeWidget(gc, "mixit_upgrade_mixit",
                                mId++, licenseViewModel, packageUnlockStatus, true, new FunctionalPackageDetails.WriteRequestCallback() {
                            @Override
                            public void onSuccessWrite(PackageListData data) {
                                // A null result is ignored; onFailure below is empty, so a failed
                                // activation leaves the user on the activation widget.
                                if (data != null) {
                                    gc.enterGuiWidget(new FunctionalPackageDetails(gc, data, Utils.getInstance().getPackageName(data.getPacketID()), id, packageUnlockStatus,
                                            licenseViewModel, false, true,true));
                                }
                            }

                            @Override
                            public void onFailure(PackageListData data, VoucherDetailsResponse response) {
                            }
                        }, false, ""));
                    }
                }
            }
        });

    }
    /**
     * Uses packet id 0 and a single feature id 0, so this entry never matches a device duration
     * lookup for a real package.
     */
    private void addFreeMonitoringToPackageList(List<PackageListData> tempList) {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        tempList.add(new PackageListData("","FREE MONITORING",0,list,false,-1,0));
    }

    @Override
    public String getTopTitle(Context context) {
        return mapStringKeyToString(context, "wn.mixit_upgrade_mixit");
    }

    /**
     * Retrofit runs the call off the main thread and delivers callbacks on the Android main thread
     * by default, so the view updates here are allowed. A non-successful HTTP response skips
     * caching and loading but still calls initialiseView, which then shows the previous
     * packageListData.
     */
    private void getPackageList() {

        Call<List<UpgradePackageData>> data = CloudManager.getCloudApi().getPackageID();
        data.enqueue(new Callback<List<UpgradePackageData>>() {
            @Override
            public void onResponse(Call<List<UpgradePackageData>> call, Response<List<UpgradePackageData>> response) {
                List<UpgradePackageData> list;
                if (response.isSuccessful()) {
                    final GsonBuilder builder = new GsonBuilder()
                            .registerTypeAdapter(UpgradePackageData.class, new CustomJsonSerializer())
                            .excludeFieldsWithoutExposeAnnotation()
                            .setPrettyPrinting()
                            .serializeNulls();

                    Gson gson = builder.create();
                    // This JSON is stored so that loadOfflineList can read it back when the device
                    // is offline or a later fetch fails.
                    String json = new Gson().toJson(response.body());

                    //store the fetched JSON in the local database
                    mDBHelper.saveJSONData(json);

                    list = response.body();
                    loadPackageListData(list);
                }
                initialiseView();
            }

            @Override
            public void onFailure(Call<List<UpgradePackageData>> call, Throwable t) {
                Logger.INSTANCE.responseLog(call.request(), t);
                Log.e("response", "Failure == " + t.getMessage());
                loadOfflineList();
                initialiseView();
            }
        });

    }

    /**
     * A null or empty list leaves packageListData unchanged. Otherwise only the two package ids
     * tested below are kept, each mapped with the same fixed trailing constructor values.
     */
    private void loadPackageListData(List<UpgradePackageData> list) {
        if (list != null && list.size() > 0) {
            packageListData.clear();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPackageId() == 99558420 || list.get(i).getPackageId() == 99558443) {
                    packageListData.add(new PackageListData(list.get(i).getId(), list.get(i).getPackageName(), list.get(i).getPackageId(), list.get(i).getFeatureIds(), false, -1, 0));
                }
            }

        }
    }
    // listening the GEP40 upgrade packages
    @Override
    public void valueNotificationAsRootWidget( LdmValues values, RefreshKind kind ) {
        // These values are present only because addUrisForRootWidget registers their URIs.
        LdmValue packs = values.getValue( LdmUris.GEP40_FP_PS );
        LdmValue features = values.getValue( LdmUris.GEP40_FP_FS );

        if( packs instanceof GeniClass10ValueType364)
            this.mPS = (GeniClass10ValueType364)packs;

        if( features instanceof GeniClass10ValueType365)
            this.mFS = (GeniClass10ValueType365)features;

    }
    /**
     * Maps the two known ids to localized strings; any other id falls back to its decimal text, so
     * 7 gives "7".
     */
    private String getPackName(int packageID) {
        switch (packageID) {
            case 1043:
                return mapStringKeyToString(mContext, "mixit_connect_upgrade");
            case 1044:
                return mapStringKeyToString(mContext, "mixit_upgrade");
        }

        return packageID + "";
    }

    /**
     * Shows the loader and hides the list until a load path calls initialiseView. The offline path
     * finishes synchronously, while the online path finishes in the Retrofit callback. The license
     * query runs alongside either path.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        isReturned = false;
        progressLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (Utils.isNetworkConnected(mContext)) {
            getPackageList();

        } else {
            loadOfflineList();
            initialiseView();
        }

        new GetLicenseDataFromDb(mContext).execute();
    }

    /**
     * Registers the feature, package and unlock URIs before the base class adds its own.
     */
    @Override
    public void addUrisForRootWidget( LdmValueGroup uris ) {

        // GEP40 Upgrade Packages
        // Feature
        uris.addChild( LdmUris.GEP40_FP_FS );
        // Package
        uris.addChild( LdmUris.GEP40_FP_PS );

        // GEP40 Unlock
        uris.addChild( LdmUris.GEP40_FP_UNLOCK );

        super.addUrisForRootWidget(uris);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onFailure() {

    }
    /**
     * Posted to the UI thread so a caller on any thread can use it. This widget is finished before
     * the details widget is entered.
     */
    @Override
    public void onSuccess(PackageListData mList) {
        gc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gc.finishWidget();
                gc.enterGuiWidget(new FunctionalPackageDetails(gc, mList, Utils.getInstance().getPackageName(mList.getPacketID()), id, packageUnlockStatus,
                        licenseViewModel, false, true,true));
            }
        });
    }

    /**
     * Only text that parses as a JSON array counts as valid; a JSON object or plain text returns
     * false.
     */
    private boolean isJSONValid(String json) {
        try {
            new JSONArray(json);
            return true;
        } catch (JSONException ex) {
            Log.e(GuiWidget.class.getSimpleName(), ex.getMessage());
            return false;
        }
    }

    /**
     * Runs the license query on a background thread, as database access requires. onPostExecute
     * runs on the UI thread, where it overwrites licenseTableList and publishes a copy to the
     * application.
     */
    public class GetLicenseDataFromDb extends AsyncTask<String, Void, List<LicenseTable>> {

        private Context mContext;

        public GetLicenseDataFromDb(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected List<LicenseTable> doInBackground(String... params) {
            List<LicenseTable> data = LicenseDatabase.getDatabase(mContext).licenseDaoDao().getLicenseList();
            return data;
        }

        @Override
        protected void onPostExecute(List<LicenseTable> result) {
            super.onPostExecute(result);
            licenseTableList = result;
            R10KApplication.setCopyLicenseTables(licenseTableList);
        }
    }

    /**
     * Fires on every change to the observed license table, keeping licenseTableList and the
     * application copy current without a new focus gain.
     */
    private class LicenceDataUpdate implements Observer<List<LicenseTable>> {
        @Override
        public void onChanged(List<LicenseTable> licenseList) {
            licenseTableList = licenseList;
            Log.e("LicenceDataUpdate", "::::::::::MixitLicenseWidget:::::::" + licenseList.size());

            R10KApplication.setCopyLicenseTables(licenseTableList);
        }
    }

    /**
     * Both callbacks are empty, so passing this object as a PackageUnlockStatus drops every
     * result.
     */
    private class PackageStatus implements PackageUnlockStatus {

        @Override
        public void onSuccess(PackageListData mPName) {

        }

        @Override
        public void onFailure() {

        }
    }
}
