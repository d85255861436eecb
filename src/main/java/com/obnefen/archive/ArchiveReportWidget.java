/*
 * Shows the locally stored reports as a searchable list and lets the user open one or move on to
 * an export step. showAsRootWidget inflates the layout, opens a ReportDataBaseHelper and fills the
 * list with every stored report. Typing more than one character, or pressing the search key, runs
 * a ReportQueryTask. The task reads the search text on the UI thread, queries the same database in
 * the background and swaps in a new adapter. Tapping a report rebuilds its JSON data with its
 * stored photo and signature paths and pushes a SelectedConfigurationFileWidget. The action bar
 * item only reveals the confirm panel, whose button pushes ArchiveCloudFavouritesWidget.
 */
package com.obnefen.archive;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.azure.ReportImages;
import com.obnefen.azure.Reports;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;
import com.obnefen.r10k.report.ReportDataHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveReportWidget extends GuiWidget {
    private static final String TAG = "ArchiveReportWidget";
    /**
     * Opened in showAsRootWidget and then shared with ReportQueryTask and the item click handler,
     * so both rely on showAsRootWidget having run first.
     */
    private ReportDataBaseHelper reportDatabase;
    /**
     * Replaced with a new adapter after every search, so other code should not keep a reference to
     * an old one.
     */
    private ArchiveReportsAdapter reportadapter;
    private ListView mListView;
    private EditText reportSearch;
    private Context mContext;
    /**
     * Confirm panel that stays as the layout defines it until the action bar item sets it visible;
     * it holds the button that moves on to the cloud favourites screen.
     */
    private ViewGroup sendpdf;
    /**
     * Photo and signature arrays built from the last tapped report; each tap overwrites both.
     */
    private JSONArray image;
    private JSONArray signimage;

    public ArchiveReportWidget(GuiContext gc, String callerName, int callerWidgetId) {
        super(gc, callerName, callerWidgetId);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        defBar.addItem(
                R10kActionBar.ActionType.MOVE_TO_ARCHIVE,
                1,
                () -> sendpdf.setVisibility(View.VISIBLE)
        );
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup ll) {
        super.showAsRootWidget(ll);
        mContext = ll.getContext();
        ViewGroup vg = inflateViewGroup(R.layout.archive_reports_widget, ll);
        reportSearch = vg.findViewById(R.id.report_search_edittext);
        reportSearch.setVisibility(View.VISIBLE);

        mListView = vg.findViewById(R.id.list_report);
        sendpdf  = vg.findViewById(R.id.reportswizard_confirm_export);
        reportSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves at least two characters starts its own task, one per
                // keystroke; a single character or cleared text leaves the current list unchanged.
                if (s != null && s.length() > 1) new ReportQueryTask().execute();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        reportSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                new ReportQueryTask().execute();
            }
            // Returning false leaves the editor action to its default handling after the query
            // starts.
            return false;
        });

        mListView.setOnTouchListener((v, event) -> {
            // Hides the keyboard as soon as the list is scrolled; returning false still lets the
            // list handle the touch itself.
            if(event.getAction() == MotionEvent.ACTION_MOVE) { gc.hideVirtualKeyboard(); }
            return false;
        });

        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);

        Button continueBtn = sendpdf.findViewById(R.id.report_confirm_pdf);
        continueBtn.setOnClickListener(view -> {
            ArchiveCloudFavouritesWidget archiveCloudWigdet = new ArchiveCloudFavouritesWidget(
                    gc,
                    "Move to archive",
                    getId()+1
            );
            gc.enterGuiWidget(archiveCloudWigdet);
        });

        reportDatabase = new ReportDataBaseHelper(mContext);
        // Must be open before getAllReports here and before any ReportQueryTask reads from it.
        reportDatabase.open();

        List<Reports> reports = reportDatabase.getAllReports();
        reportadapter = new ArchiveReportsAdapter(mContext, reports);
        mListView.setSelector(android.R.color.transparent);
        mListView.setAdapter(reportadapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows are Reports objects because the adapter was built from a List<Reports>.
            Reports recyclerReport = (Reports) parent.getItemAtPosition(position);
            List<ReportImages> reportImagess = reportDatabase.getAllReportImages(recyclerReport.getReportid());
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(recyclerReport.getData());

            } catch (JSONException error) {
                Log.e("Error",error.getMessage());
            }

            // The photo array has one slot per image, but only category 1 images fill their slot;
            // images with categories 1, 3, 1 give path, null, path. Only one signature is kept, so
            // a later category 3 image replaces an earlier one.
            final String[] multipleFileToUpload = new String[reportImagess.size()];
            final String[] multipleSignFileToUpload = new String[1];
            for (int index = 0; index< reportImagess.size(); index++){
                ReportImages images =  reportImagess.get(index);
                if(images.getCategory() == 1){
                    multipleFileToUpload[index] = images.getStorageurl();
                }else if(images.getCategory() == 3){
                    multipleSignFileToUpload[0] = images.getStorageurl();
                }
            }
            image = ReportDataHolder.getPhotoJSONArray(multipleFileToUpload);

            if (jsonObject != null) {
                try {
                    jsonObject.put("Photos", image);
                } catch (JSONException error) {
                    Log.e(TAG, "Exception :"+  error.getMessage());
                }
            }

            signimage =  ReportDataHolder.getSignJSONArray(multipleSignFileToUpload);

            if (jsonObject != null) {
                try {
                    jsonObject.put("Signature", signimage);
                } catch (JSONException error) {
                    Log.e(TAG, "Exception :"+  error.getMessage());
                }
            }
            // Navigation happens only when the report data parsed, carrying the added Photos and
            // Signature arrays.
            if (jsonObject != null) {
                SelectedConfigurationFileWidget selectedConfigurationFileWidget = new SelectedConfigurationFileWidget(
                        gc,
                        recyclerReport.getTitle(),
                        getId()+1,
                        jsonObject
                );
                gc.enterGuiWidget(selectedConfigurationFileWidget);
            }
        });
    }

    public class ReportQueryTask extends AsyncTask<Void, Void, List<Reports>> {
        /**
         * Filled in onPreExecute on the UI thread, so doInBackground works from this copy and
         * never reads the EditText.
         */
        private String searchResReport ="";
        private List<Reports> resultReports;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            searchResReport = reportSearch.getText().toString().trim();
            // The whole GUI stays disabled while the query runs and is re-enabled in
            // onPostExecute.
            gc.setDisableEntireGui(true);
        }

        @Override
        protected List<Reports> doInBackground(Void... params) {
            try{
                resultReports = reportDatabase.getSearchReports(searchResReport);
            }catch (Exception e){
                Log.e(TAG,"Error "+e.getMessage());
            }
            return resultReports;
        }

        @Override
        public void onPostExecute(List<Reports> parameterStringlist) {
            super.onPostExecute(parameterStringlist);
            gc.setDisableEntireGui(false);
            // Empties the old adapter first, then a fresh adapter with the search result takes its
            // place.
            reportadapter.clear();
            reportadapter = new ArchiveReportsAdapter(mContext,parameterStringlist);
            mListView.setAdapter(reportadapter);
        }
    }
}
