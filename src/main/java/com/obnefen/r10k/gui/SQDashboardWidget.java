/*
 * Remote-app dashboard root that inflates its layout, fills the dashboard list through the base
 * class and refills it on each manual refresh. Its action bar gains an item that disconnects from
 * the pump. It registers no URIs, parameters or help entries.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class SQDashboardWidget extends DashboardWidget
{
    private ViewGroup root;
    private ViewGroup list;

    public SQDashboardWidget(GuiContext gc, String _id, int instance_id)
    {
        super(gc, _id, instance_id);
    }


    @Override
    public void onGainingFocus()
    {
    }


    @Override
    public void onLoosingFocus()
    {
    }

    /**
     * list is assigned here and used by valueNotificationAsRootWidget, so values can only refill
     * the list after this has run.
     */
    @Override
    public void showAsRootWidget(ViewGroup root_layout)
    {
        super.showAsRootWidget(root_layout);
        this.root = inflateViewGroup(R.layout.sq_dashboard_widget, root_layout);
        list = (ViewGroup)root.findViewById(R.id.dashboard_list);
        inflateIntoDashboardList(list);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context)
    {
        HelpOverlayContents helpMap = new HelpOverlayContents();

        return helpMap;
    }

    @Override
    public GuiWidget.App getAppKind()
    {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind)
    {
        // Refreshes of any other kind leave the list as it was built.
        if (RefreshKind.MANUAL.equals(refreshKind))
        {
            inflateIntoDashboardList(list);
        }
    }

    @Override
    public void onCommunicationStateChanged(final boolean communicationStarting)
    {
    }

    @Override
    public void addParam(String name, String value)
    {
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup values)
    {
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup values)
    {
    }

    /**
     * Adds a disconnect item, with the 1 passed as given, whose action leaves the pump through gc.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar means)
    {
        R10kActionBar renewed_means = super.getActionBar(means);
        renewed_means.addItem(R10kActionBar.ActionType.DISCONNECT_PUMP, 1, ()->{
            gc.leavePump();
        });
        return renewed_means;
    }
}
