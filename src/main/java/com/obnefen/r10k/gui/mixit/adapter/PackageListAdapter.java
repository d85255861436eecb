/*
 * Shows upgrade and free-monitoring packages in a RecyclerView and opens a screen for the tapped
 * row. Binding picks the lock icon from isLocked, then picks image and title by packet id for two
 * upgrade ids and id 0, which is free monitoring. Binding either upgrade row or the
 * free-monitoring row also sends an analytics event, so events are sent whenever those rows are
 * bound. A tap on an upgrade row enters a FunctionalPackageDetails widget and records the id in
 * the Utils singleton; a tap on id 0 enters FreeMonitoringSetup.
 */
package com.obnefen.r10k.gui.mixit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.freemonitoring.FreeMonitoringSetup;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageDetails;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;

import java.util.Collections;
import java.util.List;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {
    private List<PackageListData> packageData = Collections.emptyList();
    private final LayoutInflater mInflater;
    private String name;
    /**
     * Widget id handed to opened screens; it is post-incremented for each upgrade screen, so
     * successive upgrade screens get distinct ids, while the free-monitoring screen gets the
     * current value unchanged.
     */
    private int id;
    private PackageUnlockStatus packageUnlockStatus;
    private GuiContext guiContext;
    private LicenseViewModel licenseViewModel;

    public PackageListAdapter(Context context, GuiContext gc, String name, int mId, LicenseViewModel licenseViewModel, PackageUnlockStatus packageUnlockStatus) {
        this.mInflater = LayoutInflater.from(context);
        this.name = name;
        this.id = mId;
        this.guiContext = gc;
        this.licenseViewModel = licenseViewModel;
        this.packageUnlockStatus = packageUnlockStatus;

    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recyclerview_package_row_item, parent, false);
        return new PackageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {

        PackageListData data = packageData.get(position);
        // isLocked true shows terms_selected and false shows locked_icon.
        if (data.isLocked()) {
            holder.LockImageView.setImageResource(R.drawable.terms_selected);
        } else {
            holder.LockImageView.setImageResource(R.drawable.locked_icon);
        }

        if (data.getPacketID() == 99558420) {
            holder.ImageView.setImageResource(R.drawable.mixit_upgrade_icon);
            holder.packageName.setText(R.string.mixit_dynamic_upgrade);
            TrackerUtils.getTrackerInstance().trackEvent("dynamicUpgradeClicked"); // UPGRADE-DYNAMIC PACKAGE

        } else if (data.getPacketID() == 99558443) {
            holder.ImageView.setImageResource(R.drawable.connect_upgrade_icon);
            holder.packageName.setText(R.string.mixit_connect_upgrade);
            TrackerUtils.getTrackerInstance().trackEvent("connectUpgradeClicked"); // UPGRADE-CONNECT PACKAGE

        } else if (data.getPacketID() == 0) { //free monitoring
            holder.LockImageView.setImageResource(R.drawable.terms_selected);
            holder.ImageView.setImageResource(R.drawable.connect_upgrade_icon);
            holder.packageName.setText(R.string.wn_mixit_free_monitoring);
            TrackerUtils.getTrackerInstance().trackEvent("freeMonitoringClicked"); // FREE-MONITORING


        }

        // A duration type of -1 means no duration: the text is cleared and hidden. The (int) cast
        // drops any fraction before formatting.
        if (data.getDurationType() != -1) {
            holder.packageTime.setText(Utils.getDurationData(data.getDurationType(), (int) data.getDuration()));
            holder.packageTime.setVisibility(View.VISIBLE);
        } else {
            holder.packageTime.setText("");
            holder.packageTime.setVisibility(View.GONE);
        }


    }

    /**
     * Keeps the given list reference and rebinds every row.
     */
    public void setPackageDetails(List<PackageListData> words) {
        packageData = words;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return packageData.size();
    }

    class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView packageName;
        private final ImageView LockImageView;
        private final ImageView ImageView;
        private final TextView packageTime;

        /**
         * The holder registers itself as the whole row's click listener and looks up its four
         * child views once.
         */
        private PackageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            packageTime = itemView.findViewById(R.id.measure_title_msg);
            packageName = (TextView) itemView.findViewById(R.id.measure_title);
            LockImageView = (ImageView) itemView.findViewById(R.id.lock3);
            ImageView = (ImageView) itemView.findViewById(R.id.packimg3);


        }


        @Override
        public void onClick(View v) {

            // The row is read through getAdapterPosition at click time, so a recycled holder opens
            // the row it currently shows.
            PackageListData data = packageData.get(getAdapterPosition());

            if (data.getPacketID() == 99558420) {
                // id++ passes the current id to the new widget and then advances the counter.
                guiContext.enterGuiWidget(new FunctionalPackageDetails(guiContext, data
                        , "DYNAMIC upgrade"
                        , id++, packageUnlockStatus, licenseViewModel, data.isLocked(), false, false));
                // The package id is stored in the Utils singleton right after the details widget
                // is entered.
                Utils.getInstance().setPackageID(99558420);
            } else if (data.getPacketID() == 99558443) {
                guiContext.enterGuiWidget(new FunctionalPackageDetails(guiContext, data
                        , "Connect upgrade"
                        , id++, packageUnlockStatus, licenseViewModel, data.isLocked(), false, false));

                Utils.getInstance().setPackageID(99558443);
            } else if (data.getPacketID() == 0) {//free monitoring
                // Passes the adapter's name and current id, plus the "UpgradeScreen" tag.
                guiContext.enterGuiWidget(new FreeMonitoringSetup(guiContext
                        , name, id, "UpgradeScreen"));

            }

        }
    }
}
