/*
 * Lists all projects, opens a project's details when it is tapped, and offers action-bar items to
 * create a project and to choose a sort order. sortingOption stays null until the user picks an
 * order. Until then the list comes from storage's plain project list, and afterwards from the
 * ordered list. The list reloads whenever the widget regains focus, so projects created or deleted
 * on other screens appear here.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * Overview screen listing all projects. Clicking a project opens its details widget.
 */

public class CapsProjectOverviewWidget extends CapsGuiWidget implements OnListItemClicked<PersistentProject> {
    private CapsProjectOverviewListAdapter adapter;
    private ListView listView;
    private Context context;
    /**
     * Null means the user has not chosen a sort order yet.
     */
    private CapsProductStorage.SortOptions sortingOption;


    public CapsProjectOverviewWidget(GuiContext gc, int hashCode) {
        super(gc, "CapsProjectOverviewWidget", hashCode);
    }

    @Override public String getTopTitle(Context context) {
        return context.getString(R.string.caps_main_yourProjects_title);
    }

    @Override public String getTrackingStringInEnglish(Context ctx) {
    	return mapStringToTrackingStringInEnglish(ctx,R.string.caps_tabbar_more_projects);
    }

    @Override public void onGainingFocus() {
        updateList();
    }

    /**
     * The list gets a help entry only when it has at least one child view.
     */
    @Override public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents map = super.getShowAsRootHelpMap(ctx);
        if (listView.getChildCount() > 0) {
            map.put(listView, R.string.helptitle_caps_projects_project_list, R.string.help_caps_projects_project_list);
        }

        return map;
    }

    @Override public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        // Opens the create-project screen with an id of this widget's id plus 1000, and records a
        // tracking event.
        defBar.addItem(R10kActionBar.ActionType.PROJECT_ADD_NEW, 0, new Runnable() {
            @Override public void run() {
                CapsProjectsCreateNewWidget newWidget = new CapsProjectsCreateNewWidget(gc, getId()+1000);
                gc.enterGuiWidget(newWidget);
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("addNewProjectClicked", "widgetName", "projects");
            }
        });

        // Builds one wheel entry per SortOptions constant, in declaration order. It preselects the
        // current option, or ALPHABETICALLY when none has been chosen. For example, if the current
        // option is the third constant, selectedValue ends as 2.
        defBar.addItem(R10kActionBar.ActionType.PROJECT_SORT, 0, new Runnable() {
            @Override public void run() {
                CapsProductStorage.SortOptions[] options = CapsProductStorage.SortOptions.values();
                List<CharSequence> content = new LinkedList<CharSequence>();
                int selectedValue = 0;
                CapsProductStorage.SortOptions shownOption = sortingOption;
                if (shownOption==null) {
                    shownOption = CapsProductStorage.SortOptions.ALPHABETICALLY;
                }
                for (int i=0;i<options.length;i++) {
                    content.add(context.getString(options[i].getdisplayStringID()));
                    if(shownOption==options[i]) {
                        selectedValue = i;
                    }
                }
                WheelView.WheelViewAdapter wheelAdapter = new WheelView.WheelViewAdapter<CharSequence>(context, content) {

                    @Override
                    protected String getDisplayName(CharSequence element) {
                        return element.toString();
                    }

                };

                final R10kDialog picker = gc.createDialog();

                picker.setWheelInputContent(wheelAdapter);
                picker.setWheelSelectItemIndex(selectedValue);
                picker.setCenterButtonText(R.string.caps_projects_sort_done);
                picker.setCenterButtonListener(new Runnable() {

                    @Override
                    public void run() {
                        // The wheel index maps back to a constant through the same values order
                        // that built the entries. The chosen option is stored and the list is
                        // reloaded with it.
                        int selected = picker.getWheelSelectItemIndex();
                        sortingOption = CapsProductStorage.SortOptions.values()[selected];
                        updateList();
                    }
                });

                picker.show();
            }
        });
        return defBar;
    }

    @Override public void showAsRootWidget(ViewGroup root) {
        // Saved here because the sort dialog later needs a context to look up option labels.
        context = root.getContext();

        ViewGroup v = inflateViewGroup(R.layout.caps_projects_overview_widget, root);
        super.showAsRootWidget(v);
        listView = (ListView) v.findViewById(R.id.caps_projects_overview_list);
        adapter = new CapsProjectOverviewListAdapter(context, this);
        // Loads the projects before the adapter is attached, so the list shows data from its first
        // layout.
        updateList();
        listView.setAdapter(adapter);
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("projectsShown", "widgetName", "slideInMenu");
    }

    @Override public void onItemClicked(PersistentProject folderItem) {
        CapsProjectDetailsWidget ov = new CapsProjectDetailsWidget(gc, getId()+1000, folderItem);
        gc.enterGuiWidget(ov);
    }

    /**
     * Does nothing while the adapter or storage is null. This covers an onGainingFocus call that
     * arrives before showAsRootWidget has created the adapter.
     */
    private void updateList(){
        if(adapter !=null && gc.getCapsProductStorage() != null){
            adapter.clear();
            if(sortingOption==null){
                adapter.addAll(gc.getCapsProductStorage().getProjectList());
            }
            else{
                adapter.addAll(gc.getCapsProductStorage().getOrderedProjectList(sortingOption));
            }
        }
    }

}
