/*
 * Lists stored license records in a RecyclerView. Each bind parses the row's JSON package details
 * with Gson into a VoucherDetailsResponse to build the title and the operation-limit text. When
 * the adapter was built for using licenses, a use button is shown, enabled only while unlocks
 * remain. Clicking the button stores the row's card number in the VoucherDetailsRequest singleton
 * and asks the SoftwarePurchaseWidget to show a confirmation dialog for that row.
 */
package com.obnefen.r10k.gui.mixit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.soldarel.go.R;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsRequest;
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse;
import com.obnefen.r10k.software.SoftwarePurchaseWidget;

import java.util.Collections;
import java.util.List;

public class LicenselistAdapter extends RecyclerView.Adapter<LicenselistAdapter.PackageViewHolder> {
    private List<LicenseTable> licenseList = Collections.emptyList();
    private final LayoutInflater mInflater;
    /**
     * Fixed at construction; when false the use button is hidden on every row.
     */
    boolean isUseLicense;
    /**
     * Overwritten on each bind with the row just bound, so outside onBindViewHolder it reflects
     * only the last bound row.
     */
    private VoucherDetailsResponse voucherDetailsResponse;
    private Context context;
    private SoftwarePurchaseWidget softwarePurchaseWidget;


    public LicenselistAdapter(Context context, SoftwarePurchaseWidget softwarePurchaseWidget, boolean isUseLicense) {
        this.mInflater = LayoutInflater.from(context);
        this.isUseLicense = isUseLicense;
        this.context = context;
        this.softwarePurchaseWidget = softwarePurchaseWidget;

    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.licenses_row_item, parent, false);

        return new PackageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {

        LicenseTable details = licenseList.get(position);
        Gson gson = new Gson();
        voucherDetailsResponse = gson.fromJson(details.getPackageDetails(), VoucherDetailsResponse.class);
        // Stays "-" when the parsed package name is null or empty, because TextUtils.isEmpty
        // covers both.
        String packageName = "-";
        if (!TextUtils.isEmpty(voucherDetailsResponse.getPackageName())) {
            // Every "MIXIT" substring is removed; the two recognised package ids then replace the
            // name entirely with localized strings.
            packageName = voucherDetailsResponse.getPackageName().replace("MIXIT", "");
            if (voucherDetailsResponse.getPackageId().equals("99558420")) {
                packageName = context.getString(R.string.mixit_dynamic);

            } else if (voucherDetailsResponse.getPackageId().equals("99558443")) {
                packageName = context.getString(R.string.connect_connect);

            }
            // The singular key text is used for 0 or 1 unlocks and the plural otherwise, for
            // example "3 x" plus the name and the plural string.
            if (voucherDetailsResponse.getNumberOfUnlock() == 0 || voucherDetailsResponse.getNumberOfUnlock() == 1) {
                holder.packageName.setText(voucherDetailsResponse.getNumberOfUnlock() + " x " + packageName + " " + context.getString(R.string.redeem_license_key));
            } else {
                holder.packageName.setText(voucherDetailsResponse.getNumberOfUnlock() + " x " + packageName + " " + context.getString(R.string.reedem_license_keys));
            }
        } else {
            holder.packageName.setText(packageName);
        }
        // A positive usage limit is shown as a count of operations; zero or a negative limit reads
        // as unlimited.
        if (voucherDetailsResponse.getUsageLimit() > 0) {
            holder.licenseValidity.setText(voucherDetailsResponse.getUsageLimit() + " " + context.getString(R.string.seconds_operations));
        } else {
            holder.licenseValidity.setText(context.getString(R.string.unlimited_operations));
        }

        if (isUseLicense) {
            holder.licenseButton.setVisibility(View.VISIBLE);
            // With unlocks left the button is fully opaque and enabled; with none it is disabled
            // and dimmed to 0.4 alpha.
            if (voucherDetailsResponse.getNumberOfUnlock() > 0) {
                holder.licenseButton.setAlpha(1.0f);
                holder.licenseButton.setEnabled(true);
            } else {
                holder.licenseButton.setEnabled(false);
                holder.licenseButton.setAlpha(0.4f);

            }
        } else {
            holder.licenseButton.setVisibility(View.GONE);
        }


    }


    /**
     * Keeps the given list reference and rebinds every row.
     */
    public void setPackageDetails(List<LicenseTable> words) {
        licenseList = words;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return licenseList.size();
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        private final TextView packageName;
        private final TextView licenseValidity;
        private final TextView licenseButton;

        // View holder for the item in RecyclerView
        private PackageViewHolder(View itemView) {

            super(itemView);


            packageName = itemView.findViewById(R.id.name);
            licenseValidity = itemView.findViewById(R.id.license_validity);
            licenseButton = itemView.findViewById(R.id.license_button);

            // Set once per holder; the row is found through getAdapterPosition at click time, so a
            // recycled holder acts on the row it currently shows.
            licenseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LicenseTable table = licenseList.get(getAdapterPosition());

                    // The card number is placed in the request singleton before the dialog is
                    // shown.
                    VoucherDetailsRequest.getInstance().setCardNo(table.getCardNo());
                    // Package name of the clicked row, not of the row bound last
                    VoucherDetailsResponse rowDetails = new Gson().fromJson(table.getPackageDetails(), VoucherDetailsResponse.class);
                    // The row's package name is inserted into the mixit_uselicense_desc format
                    // string.
                    String message = v.getResources().getString(R.string.mixit_uselicense_desc, rowDetails.getPackageName());
                    String title = v.getResources().getString(R.string.mixit_use_license);
                    softwarePurchaseWidget.showDialog(v.getContext(), title, message, table);
                    Log.d("ADAPTER:::", "ROW::: " + getAdapterPosition() + " clicked." );

                }
            });


        }
    }
}
