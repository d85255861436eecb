/*
 * Binds CAPS documents to list rows for the document list widget. Each row shows the title and
 * description, plus one line made of the publication date, the size in megabytes and the
 * publication number. Tapping a row passes its Document to the callback given to the constructor.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.parser.Document;
import com.obnefen.r10k.Log;

import java.text.DecimalFormat;

/**
 * List adapter which shows documents in a list for CAPS
 *
 */
public class CapsDocListAdapter extends CapsListAdapter<Document> {

    private static final String TAG = "CapsDocListAdapter";
    /**
     * Receives the Document of the tapped row; the row listener is attached on every bind.
     */
    private final OnListItemClicked<Document> callback;

    /**
     * @param context Context for the list
     * @param callback Click callback interface
     */
    public CapsDocListAdapter(Context context, OnListItemClicked<Document> callback) {

        super(context, 0);
        this.callback = callback;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Document doc = getItem(position);

        if (convertView == null) {
            // The round background is set only when a row is inflated, so a recycled row keeps the
            // background chosen for the position it was first created at.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.caps_docs_list_item, null);
            CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);
        }

        TextView title = (TextView) convertView.findViewById(R.id.caps_docs_list_item_title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.caps_docs_list_item_subtitle);
        TextView data = (TextView) convertView.findViewById(R.id.caps_docs_list_item_data);

        // Update doc item to list
        title.setText(doc.getTitle());
        subTitle.setText(doc.getDescription());
        String size = doc.getSize();
        // The size string is read as a byte count: "1572864" divided by 1048576 gives 1.5, shown
        // as "1.5" plus the megabyte abbreviation, and 5242880 shows as "5".
        double devisor = 1024 * 1024;
        try {
            double mb = Integer.parseInt(size) / devisor;
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(1);
            size = decimalFormat.format(mb) + " "
                    + getContext().getString(R.string.caps_size_megabyte_abbr);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        data.setText(doc.getPublicationDate()
            + " / " + size + " / " + doc.getPublicationNumber());
        // The listener is set on every bind, so a recycled row always reports the document it
        // currently shows.
        convertView.setOnClickListener(v -> CapsDocListAdapter.this.callback.onItemClicked(doc));
        return convertView;
    }
}
