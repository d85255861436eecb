/*
 * Shows search results for one application name and unit as a list, and opens a configuration file
 * widget when a row is tapped. Showing the widget starts an AsyncTask on the thread pool. The task
 * queries GscDBAdapter with the joined property ids, uses the shared GscGroup to turn result rows
 * into display strings, and hands them to the adapter in onPostExecute. The running task and an
 * enable flag are static, so they are shared by all instances, and a newer search replaces the
 * stored task. Back press cancels the stored task, and cancellation empties the list.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDBAdapter;
import com.obnefen.r10k.gsc.GscGroup;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class GscApplicationSearchResultListViewWidget extends GuiWidget {

    /**
     * Holds only the most recently started search, and onBackPressed cancels whichever task is
     * stored here.
     */
    private static GscConfigApplicationSearchTask gscApplicationSearchTask;

    private AppParameterAdapter adapter;

    private ListView searchByApplicationParametersListView = null;

    private final List<Integer> propertyIds;
    /**
     * Set true when the widget is shown, and false after an accepted row click or a back press.
     */
    private static boolean isGSCAppSearchEnable = false;
    private final String appName;
    private final String gscUnitName;
    private GscGroup gscGroup;
    private final GscDBAdapter gsc = new GscDBAdapter(R10KApplication.getInstance());

    public GscApplicationSearchResultListViewWidget(GuiContext gc, String name, int id, List<Integer> propertyIds, String gscUnitName, String appName) {
        super(gc, name, id);
        this.propertyIds = propertyIds;
        this.appName = appName;
        this.gscUnitName = gscUnitName;
    }

    public static GscConfigApplicationSearchTask getGscApplicationSearchTask() {
        return gscApplicationSearchTask;
    }

    public static void setGscApplicationSearchTask(GscConfigApplicationSearchTask gscApplicationSearchTask) {
        GscApplicationSearchResultListViewWidget.gscApplicationSearchTask = gscApplicationSearchTask;
    }

    public static boolean isGSCAppSearchEnable() {
        return isGSCAppSearchEnable;
    }

    public static void setGSCAppSearchEnable(boolean GSCAppSearchEnable) {
        isGSCAppSearchEnable = GSCAppSearchEnable;

    }

    /**
     * The layout is inflated into the root before super is called, so the base widget receives the
     * inflated group.
     */
    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        Context context = rootView.getContext();
        rootView = inflateViewGroup(R.layout.gsc_search_by_application_include, rootView);
        super.showAsRootWidget(rootView);
        // The search started below reads gscGroup on its own thread, so it is made first.
        gscGroup = new GscGroup();
        // The task is started before the adapter below is created, so its result callbacks depend
        // on adapter having been assigned by the time they run.
        setupSearchByAppParameter(rootView);
        setGSCAppSearchEnable(true);

        adapter = new AppParameterAdapter(context, 0, new OnListItemClicked<String>() {
            private long lastClickAt;

            public void onItemClicked(String appName) {
                // Ignore repeated clicks within two seconds
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
                    applicationResultListRowClicked(appName);
                    // The time is stored after the next widget is entered. The two-second window
                    // counts from the end of the handling, and lastClickAt starting at 0 lets the
                    // first click through.
                    lastClickAt = SystemClock.uptimeMillis();
                    setGSCAppSearchEnable(false);
                }
            }
        });
        searchByApplicationParametersListView.setAdapter(adapter);
    }

    private void applicationResultListRowClicked(String appName) {
        // Only the field before the first pipe is used as the file name, so "a.cfg|x|y" gives
        // "a.cfg". A string without a pipe is used whole.
        String[] adaptedName = appName.split("\\|");
        String file = adaptedName[0];
        // The opened widget takes the id after this one.
        GuiWidget w = new GscConfigurationFileWidget(gc, "Configurationfile", getId() + 1, file, true, false);
        gc.enterGuiWidget(w);
        gc.hideVirtualKeyboard();
    }

    private void setupSearchByAppParameter(ViewGroup rootView) {
        searchByApplicationParametersListView = (ListView) rootView.findViewById(R.id.gsc_search_by_confignumber_result_list);
        setGscApplicationSearchTask(new GscConfigApplicationSearchTask());
        // THREAD_POOL_EXECUTOR runs the search alongside other AsyncTasks instead of queueing it
        // on the serial default executor.
        gscApplicationSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        searchByApplicationParametersListView.setFocusable(false);
        searchByApplicationParametersListView.setFocusableInTouchMode(false);
    }

    /**
     * Being an inner class, the task reads the widget's property ids, names, database adapter and
     * gscGroup, and writes into its adapter.
     */
    public class GscConfigApplicationSearchTask extends AsyncTask<Void, Void, List<String>> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Turned back off in onPostExecute, in onCancelled and in onBackPressed.
            gc.setDisableEntireGui(true);
        }

        protected List<String> doInBackground(Void... none) {

            List<String> gscList = new ArrayList<>();
            Cursor properties = null;
            Cursor searchCursor = null;

            try {
                // For example, ids [3, 7, 12] become "3,7,12", and an empty list gives "".
                String propertiesString = propertyIds.stream().map(String::valueOf).collect(Collectors.joining(","));

                searchCursor = gsc.getFinalSearchResults(propertiesString, appName, gscUnitName);
                // Checking here lets a cancelled search skip the second query. The list returned
                // then goes to onCancelled rather than onPostExecute.
                if (isCancelled())
                    return gscList;
                if (searchCursor != null && searchCursor.getCount() != 0) {
                    // Product numbers built from the search rows feed the second query. Its rows
                    // are loaded into gscGroup before any lookup by file name below.
                    String productNumbers = gscGroup.getGscQueryString(searchCursor);
                    properties = gsc.getProductNumbersAndParameters(productNumbers);
                    gscGroup.setParameters(properties);

                    if (searchCursor.moveToFirst()) {
                        do {
                            String filename = searchCursor.getString(searchCursor.getColumnIndex("GSCFileName"));
                            String foundGscNumber = gscGroup.getParameterStrings(filename);
                            // A file with no match yields null and is left out, so the list can be
                            // shorter than the row count.
                            if (foundGscNumber != null) {
                                gscList.add(foundGscNumber);
                            }
                            if (isCancelled()) {
                                break;
                            }
                        } while (searchCursor.moveToNext());
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the search, and the rows gathered so far are still returned.
                Log.e("Error", String.valueOf(ex.getMessage()), ex);
            } finally {
                // Both cursors are closed on every path, including the early return on cancel.
                if (properties != null)
                    properties.close();
                if (searchCursor != null)
                    searchCursor.close();
            }
            return gscList;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            gc.setDisableEntireGui(false);
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        public void onPostExecute(List<String> receivedList) {
            super.onPostExecute(receivedList);
            gc.setDisableEntireGui(false);
            // An empty result leaves the adapter untouched, so rows from an earlier run stay
            // shown.
            if (receivedList.isEmpty()) {
                return;
            }
            adapter.clear();
            adapter.addAll(receivedList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (gscApplicationSearchTask != null) {
            gc.setDisableEntireGui(false);
            // With true, the background thread may be interrupted while it runs the queries.
            gscApplicationSearchTask.cancel(true);
            setGSCAppSearchEnable(false);
        }
        return false;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        actionBar = super.getActionBar(actionBar);
        GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(actionBar, gc);
        return actionBar;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(appName);
    }
}
