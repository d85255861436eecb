/*
 * Shows report lists from ReportDataBaseHelper on two ViewPager pages, with a two-tab strip kept
 * in step with the pager in both directions and a search box that reruns a database search.
 * showAsRootWidget must run first: it opens the database, builds both pages and their
 * CloudFavouritesAdapter lists, and wires the listeners, and getList and the search task rely on
 * the pager and arrays it fills. A search runs in ReportQueryTask, which disables the whole GUI,
 * queries in doInBackground and then replaces the contents of the adapter for whichever page is
 * current. Clicking a file item opens it as a PDF.
 */
package com.obnefen.archive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soldarel.go.R;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.azure.Reports;
import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.SimpleTextWatcher;
import com.obnefen.r10k.gui.FileBrowserWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ReportsBrowserPagerAdapter;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;
import com.obnefen.r10k.report.ReportsUtil;

import java.util.Collections;
import java.util.List;

public class ArchiveCloudFavouritesWidget extends FileBrowserWidget {

    private static final String TAG = "ReportsBrowserWidget";
    /**
     * Static, so it is shared by every instance; showAsRootWidget resets it to false, and only the
     * accessors below read or change it here.
     */
    private static boolean onclickName=false;
    private LinearLayout tabHolder;
    private ViewPager pager;
    /**
     * Index i in views, adapters and lists is pager page i; the tab strip numbers the same pages 1
     * and 2.
     */
    private final View[] views = new View[2];
    private final CloudFavouritesAdapter[] adapters = new CloudFavouritesAdapter[2];
    private final ListView[] lists = new ListView[2];
    private Context mContext;
    private ReportDataBaseHelper reportDatabase;
    private EditText reportSearch;

    public ArchiveCloudFavouritesWidget(GuiContext gc, String prev, int titleTextId) {
        super(gc, prev, titleTextId);

    }

    public static boolean isOnclickName() {
        return onclickName;
    }

    public static void setOnclickName(boolean onclickName) {
        ArchiveCloudFavouritesWidget.onclickName = onclickName;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup into) {
        mContext= into.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(into.getContext());
        // Opened before setupViews, which reads all reports from it to fill both adapters.
        reportDatabase = new ReportDataBaseHelper(mContext);
        reportDatabase.open();
        onclickName=false;
        View v = layoutInflater.inflate(R.layout.archive_cloud, into);
        pager = (ViewPager) v.findViewById(R.id.reportsbrowser_pager);
        reportSearch = (EditText) v.findViewById(R.id.report_search_edittext);
        setupViews(into.getContext());

        tabHolder = (LinearLayout)v.findViewById(R.id.tab_holder);
        setupTabs(tabHolder);
        reportSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every edit once the text has at least two characters: typing "ab"
                // queries and "a" does not, and deleting back to one character leaves the last
                // results shown.
                if((s != null) && (s.length() > 1))
                    new ReportQueryTask().execute();
            }

        });
        reportSearch.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                new ReportQueryTask().execute();
            }
            // Returning false lets the editor's default action handling still run after the search
            // starts.
            return false;
        });
        res= into.getResources();
        ReportsBrowserPagerAdapter adapter = new ReportsBrowserPagerAdapter(into.getContext(), views);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pages count from 0 and tabs from 1.
                setTabSelection(tabHolder, position + 1);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });


    }

    private void setTabSelection(LinearLayout tabholder, int selectedTabindex) {
        TextView tabfooter1, tabfooter2;
        tabfooter1 = (TextView) tabholder.findViewById(R.id.tab1_footer);
        tabfooter2 = (TextView) tabholder.findViewById(R.id.tab2_footer);


        //setting the  layout params for the selected and deselected tabs
        LinearLayout.LayoutParams laytParamsSelected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) tabholder.getContext().getResources().getDimension(R.dimen.go30_interaction_archive_tab_selected_height));
        LinearLayout.LayoutParams laytParamsNonSelected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) tabholder.getContext().getResources().getDimension(R.dimen.go30_interaction_archive_tab_unselected_height));

        // Any index other than 1 selects the second tab, so both 2 and a stray 0 mark tab two.
        if (selectedTabindex == 1) {
            tabfooter1.setLayoutParams(laytParamsSelected);
            tabfooter2.setLayoutParams(laytParamsNonSelected);
            tabfooter1.setBackgroundColor(Color.parseColor("#00497C"));
            tabfooter2.setBackgroundColor(Color.parseColor("#575F63"));
        } else {
            tabfooter1.setLayoutParams(laytParamsNonSelected);
            tabfooter2.setLayoutParams(laytParamsSelected);
            tabfooter1.setBackgroundColor(Color.parseColor("#575F63"));
            tabfooter2.setBackgroundColor(Color.parseColor("#00497C"));
        }
    }

    private void setupTabs(final LinearLayout tabholder) {
        ImageView tabImageIcon1, tabImageIcon2;

        tabImageIcon1 = (ImageView) tabholder.findViewById(R.id.tab1_icon);
        tabImageIcon2 = (ImageView) tabholder.findViewById(R.id.tab2_icon);

        tabImageIcon1.setImageResource(R.drawable.favourites_no_products);
        tabImageIcon2.setImageResource(R.drawable.favourites_no_products);

        // Marks tab one at start to match the pager, which begins on page 0.
        setTabSelection(tabholder, 1);

        LinearLayout tab1 = (LinearLayout) tabholder.findViewById(R.id.tab1);
        LinearLayout tab2 = (LinearLayout) tabholder.findViewById(R.id.tab2);

        tab1.setOnClickListener(v -> {

            // Each click moves the pager with smooth scrolling and also sets the tab marker itself
            // rather than waiting for onPageSelected.
            pager.setCurrentItem(0, true);
            setTabSelection(tabholder, 1);

        });


        tab2.setOnClickListener(v -> {

            pager.setCurrentItem(1, true);
            setTabSelection(tabholder, 2);


        });


    }

    private void setupViews(final Context context) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        for (int i=0;i<views.length;i++) {
            views[i] = layoutInflater
                    .inflate(R.layout.reportsbrowserwidget_list, null);
            // Each page gets its own adapter from a separate getAllReports call, so both start
            // with the same reports; item clicks only log.
            adapters[i] = new CloudFavouritesAdapter(mContext,reportDatabase.getAllReports());
            adapters[i].setOnClickCallback(reports -> Log.d("Archive" ," Clicked item " + reports));
            lists[i] = (ListView) views[i].findViewById(R.id.reportsbrowserwidget_list);
            lists[i].setAdapter(adapters[i]);
        }



    }

    @Override
    protected void removeAllViews() {
        ViewGroup list = getList();
        populateListView(list);
    }

    @Override
    public boolean shouldContinueWithoutDongle() {
        return true;
    }

    @Override
    protected ViewGroup getList() {
        // Returns the ListView of the page shown now, so the list used by refreshView and
        // removeAllViews follows the pager.
        return lists[pager.getCurrentItem()];
    }

    @Override
    protected int getCheckedFilesCount() {
        return 1;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }

    @Override
    protected void populateListView(ViewGroup l) {


    }

    @Override
    protected void itemClicked(Resources res, FileInfo fi) {
        // Opens the clicked file as a PDF using its parent folder and file name.
        ReportsUtil.showPdfInReader(gc, res, fi.getParent(), fi.getFilename());
    }

    @Override
    protected void refreshView() {
        ViewGroup list = getList();
        populateListView(list);
    }

    @Override
    protected List<FileInfo> createFileInfo(Resources res) {
        return Collections.emptyList();
    }

    private class ReportQueryTask extends AsyncTask<Void, Void, List<Reports>> {

        /**
         * Stays null unless the search succeeds; each search builds a new task, so a failed search
         * never returns an older result.
         */
        List<Reports> resultReports ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the whole GUI until onPostExecute re-enables it.
            gc.setDisableEntireGui(true);
        }

        @Override
        protected List<Reports> doInBackground(Void... params) {
            try {
                // Search the reports by the text entered by the user
                resultReports = reportDatabase.getSearchReports(reportSearch.getText().toString().trim());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return resultReports;
        }

        @Override
        public void onPostExecute(List<Reports> result){
            super.onPostExecute(result);
            gc.setDisableEntireGui(false);
            // The page index is read when the search finishes, so results go to whichever page is
            // current then, not the page shown while typing.
            int i = pager.getCurrentItem();
            //Clear the adapter data then add the result and notify dataset changed.
            adapters[i].clear();
            // A null result, as after a failed search, leaves the page empty because the adapter
            // was already cleared.
            if (result != null) {
                adapters[i].addAll(result);
            }
            adapters[i].notifyDataSetChanged();
        }

    }
}
