package com.obnefen.azure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.ti.ti_oad.R;
import com.obnefen.r10k.gui.GuiContext;

/**
 * Adapter to map the items of the list
 */
public class ReportItemAdapter extends ArrayAdapter<Reports> {

    Context mContext;
    int mLayoutResourceId;
    GuiContext gc;
    /**
     * Mobile Service Table used to access data
     */
    MobileServiceTable<Reports> mTable;

    ReportItemAdapter mAdapter;

    String mContainerName = "reportimage";

    /**
     * Initializes the adapter
     *
     * @param context          The current context
     * @param resource         The resource ID for a layout file containing a layout to use when
     *                         instantiating views.
     * @param reportItemTable  The mobile service table holding the reports
     */
    public ReportItemAdapter(Context context, int resource, MobileServiceTable<Reports>
            reportItemTable, GuiContext gc) {
        super(context, resource);
        this.gc = gc;
        mContext = context;
        mLayoutResourceId = resource;
        mTable = reportItemTable;
        mAdapter = this;

        // The whole GUI stays disabled until getView binds the row at position 0, or until the
        // items change and there are none.
        gc.setDisableEntireGui(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;

        // A recycled row from convertView is reused; a new row is inflated only when none is
        // supplied.
        final Reports currentItem = getItem(position);

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(mLayoutResourceId, parent, false);
        }

        TextView txtTitle = (TextView) row.findViewById(R.id.title);
        // The subtitle id comes from a different R class than the title id.
        TextView txtText = (TextView) row.findViewById(com.soldarel.go.R.id.sub_title);

        txtTitle.setText(currentItem.getTitle());
        txtText.setText(currentItem.getAuthor());

        // Stores the item on the row so it can be read back from the view.
        row.setTag(currentItem);

        // Re-enables the GUI that was disabled in the constructor. This runs every time position 0
        // is bound again.
        if(position==0){
            gc.setDisableEntireGui(false);
        }

        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // An empty table binds no row at position 0, so the GUI is enabled here.
        if (getCount() == 0) {
            gc.setDisableEntireGui(false);
        }
    }

}
