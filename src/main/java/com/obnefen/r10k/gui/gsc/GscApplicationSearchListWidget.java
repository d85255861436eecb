/*
 * Lists the applications stored in the GSC database for the supported unit name as tappable rows
 * in a scroll view, and opens a parameter search widget for the application tapped.
 * showAsRootWidget queries the database, inflates one row per result through inflateUnitCategory,
 * and records each row's title view in titleWidgetList, which the help overlay later reads. Row
 * taps are throttled per row. The title text is then read back from the tapped view and passed on
 * together with gscUnitName.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.HelpTag;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDBAdapter;
import com.obnefen.r10k.gsc.parser.GscParserUtil;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GscApplicationSearchListWidget extends GuiWidget
{
    private List<TextView> titleWidgetList;
    private List<HelpTag> tags;
    /**
     * Keys are the texts that updateText writes into the mapped views on each focus gain; recycle
     * empties it.
     */
    private Map<String, TextView> views = new HashMap<String, TextView>();
    private String gscUnitName;
    private GuiContext guiContext;

    public GscApplicationSearchListWidget(GuiContext gc, String widgetName, int titleId)
    {
        super(gc, widgetName, titleId);
        titleWidgetList = new ArrayList<TextView>();
        this.guiContext = gc;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout)
    {
        ViewGroup scrollView = super.makeScrollView(rootLayout);
        Context ctx = scrollView.getContext();

        GscDBAdapter gscDb = new GscDBAdapter(R10KApplication.getInstance());
        tags = new ArrayList<HelpTag>();
        // Unit name is kept in a field because row clicks pass it on to the parameter search
        // widget.
        gscUnitName = GscParserUtil.getGscSupportedUnitName(guiContext);
        Cursor appListCursor = gscDb.getAllApplications(gscUnitName);
        if (appListCursor != null && appListCursor.getCount() > 0)
        {
            // The do-while reads the current row before advancing, so it relies on the cursor
            // already being on its first row when returned. A null or empty cursor adds no rows.
            do
            {
                int index = appListCursor.getColumnIndex("Application");
                String applicationName = appListCursor.getString(index);
                inflateUnitCategory(scrollView, ctx, applicationName);
            } while (appListCursor.moveToNext());
        }
        if (appListCursor != null)
        {
            appListCursor.close();
        }
    }

    protected void inflateUnitCategory(ViewGroup scrollView, final Context ctx, final String applicationName)
    {
        ViewGroup unitCategoryView = (ViewGroup) inflateOrphanView(R.layout.measurewidget, ctx);

        /* Attach the help tags to the row */
        unitCategoryView.setTag(R.id.help_tag_id, tags);

        TextView viewName = (TextView) unitCategoryView.findViewById(R.id.measure_title);
        viewName.setText(applicationName);
        titleWidgetList.add(viewName);
        unitCategoryView.setOnClickListener(new View.OnClickListener()
        {
            private long lastClickAt = 0;

            @Override
            public void onClick(View v)
            {
                // Each row's listener keeps its own last accepted click time, and clicks within
                // 2000 ms of it are dropped. Example: after a click accepted at 10000, a click at
                // 11500 is ignored and one at 12100 goes through.
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000)
                {
                    applicationListRowClicked(v);
                    lastClickAt = SystemClock.uptimeMillis();
                }
            }
        });
        scrollView.addView(unitCategoryView);

    }

    private void applicationListRowClicked(View v)
    {
        // Relies on the measurewidget root being a FrameLayout. The application name is read from
        // the row's title text rather than captured when the row was built.
        FrameLayout frm = ((FrameLayout) v);
        TextView txv = (TextView) frm.findViewById(R.id.measure_title);
        String unitTypeSelected = txv.getText().toString();
        GscParametersSearchListWidget parameterSearchPage = new GscParametersSearchListWidget(guiContext, "Parameters", this.getId() + 1, gscUnitName, unitTypeSelected);
        guiContext.enterGuiWidget(parameterSearchPage);
    }

    @Override
    public void onGainingFocus()
    {
        super.onGainingFocus();
        updateViews();
    }

    private void updateViews()
    {
        for (Map.Entry<String, TextView> entry : views.entrySet())
        {
            updateText(entry.getKey(), entry.getValue());
        }
    }

    protected void updateText(String gscConfigCategory, TextView textWidgetInCategory)
    {
        String unitTypeTxt = gscConfigCategory;
        textWidgetInCategory.setText(unitTypeTxt);
    }

    @Override
    public void recycle()
    {
        super.recycle();
        views.clear();
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar)
    {
        R10kActionBar bar = super.getActionBar(defBar);
        // Adds the configuration download icon to the action bar returned by the superclass before
        // handing it back.
        GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(bar, guiContext);
        return bar;
    }

    @Override
    public App getAppKind()
    {
        return App.REMOTE;
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
    {
        HelpOverlayContents retVal = new HelpOverlayContents();
        // One help entry per application title view, all with the same help text.
        for (int i = 0; i < titleWidgetList.size(); i++)
        {
            retVal.put(titleWidgetList.get(i), R.string.gsc_application_search_title, R.string.help_gsc_application_search_cell);
        }
        return retVal;
    }
}
