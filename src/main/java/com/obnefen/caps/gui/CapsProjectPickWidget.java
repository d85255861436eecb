/*
 * Lets the user pick a project for a caller. It lists all stored projects and, on a tap, hands the
 * chosen project to the caller's callback and then finishes itself. The action bar can open the
 * create-project screen instead. A project created there goes through the same onItemClicked, so a
 * new project also reaches the caller and closes this picker.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;

public class CapsProjectPickWidget extends CapsGuiWidget implements OnListItemClicked<PersistentProject> {

    private CapsProjectPickListAdapter adapter;
    private OnListItemClicked<PersistentProject> callback;
    private Context context;

    public CapsProjectPickWidget(GuiContext gc, int hashCode, OnListItemClicked<PersistentProject> callback) {
        super(gc, "CapsProjectPickWidget", hashCode);
        this.callback = callback;
        // Stays null until showAsRootWidget stores the context of the root view.
        context = null;
    }

    @Override public String getTopTitle(Context context) {
        return context.getString(R.string.caps_projects_addProduct_title);
    }
    
    @Override public String getTrackingStringInEnglish(Context ctx) {
    	return mapStringToTrackingStringInEnglish(ctx,R.string.caps_projects_addProduct_title);
    }

    @Override public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        defBar.addItem(R10kActionBar.ActionType.PROJECT_ADD_NEW, 0, new Runnable() {
            @Override public void run() {
                // The create screen gets an id of this widget's id plus 1000. Its callback sends
                // the new project through this picker's own selection path.
                CapsProjectsCreateNewWidget newWidget = new CapsProjectsCreateNewWidget(gc, getId()+1000);
                newWidget.setCallback(new OnListItemClicked<PersistentProject>() {
                    @Override public void onItemClicked(PersistentProject item) {
                        CapsProjectPickWidget.this.onItemClicked(item);
                    }
                });
                gc.enterGuiWidget(newWidget);
            }
        });
        return defBar;
    }

    @Override public void showAsRootWidget(ViewGroup root) {
        context = root.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.caps_projects_pick_widget, root);
        ListView list = (ListView) v.findViewById(R.id.caps_projects_pick_list);
        adapter = new CapsProjectPickListAdapter(context, this);
        updateList();
        list.setAdapter(adapter);

    }

    /**
     * The caller's callback runs before this widget finishes.
     */
    @Override public void onItemClicked(PersistentProject folderItem) {
        callback.onItemClicked(folderItem);
        gc.widgetFinished();
    }

    /**
     * Uses storage's plain project list, with no sort order. It needs the adapter that
     * showAsRootWidget creates.
     */
    private void updateList(){
        adapter.clear();
        adapter.addAll(gc.getCapsProductStorage().getProjectList());
    }

}
