/*
 * Builds a search screen that loads parameter groups and their values for one unit and application
 * from a database, lets the user pick one value per group, and then opens a results widget with
 * the chosen property ids. showAsRootWidget inflates the layout, StoreParametersInformation fills
 * searchParameters through AddParameters, and LoadListItems then builds one row per map key, so
 * that order is required. Tapping a row opens AppParameterEditWidget with values filtered by the
 * other groups' choices, and its callback writes the pick back into the map and the row. A
 * selected id of 0 means "Not selected" and is left out of every search.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDBAdapter;
import com.obnefen.r10k.gsc.PropertyData;
import com.obnefen.r10k.gsc.PropertyInfo;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10KPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GscParametersSearchListWidget      extends GuiWidget {

	private ViewGroup gscFileList;
	private ViewGroup gscScroolFileList;
    private Button searchButton;
    private Context context;
    /**
     * Maps a group name to its values and selected id; the LinkedHashMap keeps cursor order, so
     * rows appear and ids are returned in that order.
     */
    public Map<String, PropertyData> searchParameters = null;
    private ImageView indicatorImage;
    /**
     * Static, so shared by every instance; each inflateUnitCategory call reassigns both fields,
     * leaving them on the most recently built row's line.
     */
    static TextView nameView;
    static TextView valueView;
    private GscDBAdapter gscDBAdapter;

    
    private String gscUnitName;
	private String appname;
	/**
	 * updateViews walks this map on focus and recycle clears it; the code shown never adds to it.
	 */
	private Map<String,TextView> views = new HashMap<String, TextView>();

	/**
	 * Holds one title view per row built by inflateUnitCategory, so every row gets the same help
	 * entry.
	 */
	private List<TextView> titleWidgetList = new ArrayList<TextView>();
	
	private GuiContext gc;
	
	/**
	 * This form leaves gscUnitName and appname null, and they are passed as they are to the
	 * database queries and the action bar title.
	 */
	public GscParametersSearchListWidget(GuiContext gc, String title, int widgetId) {
		super(gc, title, widgetId);

		this.gc = gc;

		searchParameters = new LinkedHashMap<String, PropertyData>();

	}
	
    public GscParametersSearchListWidget(GuiContext gc, String title, int widgetId, String gscUnit,String appName) {
		super(gc, title, widgetId);
		
		this.gc = gc;
		this.gscUnitName=gscUnit;
		this.appname=appName;

		searchParameters = new LinkedHashMap<String, PropertyData>();

	}
    
	/**
	 * Shows the widget as being a root widget.
	 * 
	 * @param viewGroup
	 *            the root container that is also a suitable parent for the the
	 *            views to be added. This can be used by this function in order
	 *            to obtain a Context instance as a side-effect.
	 */
	@Override
	public void showAsRootWidget(ViewGroup viewGroup) {

		// The inflated layout is kept in gscFileList first because the list container and search
		// button are looked up inside it.
		super.showAsRootWidget(this.gscFileList = inflateViewGroup(R.layout.gsc_searching_parameter, viewGroup));
		
		this.gscScroolFileList = (ViewGroup)gscFileList.findViewById(R.id.gsc_parameters_widget_list_state);
		
		// Must be set before LoadListItems, which passes this context to the row inflation.
		this.context= viewGroup.getContext();
		
		StoreParametersInformation();
		LoadListItems();
		
        searchButton = (Button)gscFileList.findViewById(R.id.gsc_parameters_search_button); 

        searchButton.setOnClickListener(new View.OnClickListener () {
        	private long lastClickAt = 0;
            public void onClick(View v) {
            	// Ignores clicks within two seconds of the last accepted one; for example, after a
            	// click at 10000 ms, one at 11500 ms is dropped and one at 12100 ms opens the
            	// results.
            	if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
            		
            		List<Integer> param = GetListPropertieIds();
            		
    				// The results widget gets the id just above this widget's and only the
    				// non-zero selections.
    				GscApplicationSearchResultListViewWidget associatedWidget = new GscApplicationSearchResultListViewWidget(gc, "ApplicationSearchResult", getId()+1, param,gscUnitName,appname);
    				
    				gc.enterGuiWidget(associatedWidget);
    				
    				lastClickAt = SystemClock.uptimeMillis();
            	}
            }
        });
	}
	
	/**
	 * Groups values by key: the first value for a new key creates a PropertyData with selection 0,
	 * and later values are appended to it without any duplicate check.
	 */
	public void AddParameters(String key, PropertyInfo propertyInfo){
		
		if(searchParameters.containsKey(key)){
			
			//Add value to key
			PropertyData temp = searchParameters.get(key);
			temp.AddPropertyInfo(propertyInfo);

		}
		else{
			
			//Create new and add value
			List<PropertyInfo> propertyInfos = new ArrayList<PropertyInfo>();
			propertyInfos.add(propertyInfo);

			
			PropertyData temp = new PropertyData(propertyInfos);
			temp.SelectedPropertieId = 0;
			searchParameters.put(key, temp);

		}
	}
	/**
	 * Returns a map of contexual help to be showns while this widget is being
	 * shown as a root widget. 
	 */
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {

		HelpOverlayContents helpIds = new HelpOverlayContents();
		
		for (int i = 0; i < titleWidgetList.size(); i++)
		{
			helpIds.put(titleWidgetList.get(i),
					R.string.helptitle_gsc_parameters_cells, R.string.help_gsc_parameters_cells);
		}
		return helpIds;
	}
	
	
	/**
	 * Collects the selected id of each group, skipping 0; for example, selections A=5, B=0, C=9
	 * give [5, 9].
	 */
	public List<Integer>GetListPropertieIds(){
		List<Integer> temp = new ArrayList<Integer>();
		for(Map.Entry<String, PropertyData> element : searchParameters.entrySet()) {
			PropertyData e = element.getValue();
			if(e.SelectedPropertieId != 0)
				temp.add(e.SelectedPropertieId);
		}
		
		return temp;
	}
	/**
	 * Same as the overload but drops the group whose selected entry's GroupName equals fileName,
	 * so a group's picker is filtered only by the other groups' choices.
	 */
	public List<Integer>GetListPropertieIds(String fileName){
		
		List<Integer> temp = new ArrayList<Integer>();
		for(Map.Entry<String, PropertyData> element : searchParameters.entrySet()) {
			PropertyData e = element.getValue();
			if(e.SelectedPropertieId != 0){
				// The selected entry is found by index, not id, through getSelectedPropertieIndex.
				PropertyInfo info = e.getPropertyInfos().get(e.getSelectedPropertieIndex());
				if(!info.GroupName.equals(fileName))
				temp.add(e.SelectedPropertieId);
			}
		}
		return temp;
	}
	
	public void StoreParametersInformation()
	{
		gscDBAdapter = new GscDBAdapter(R10KApplication.getInstance());
		
		Cursor cursor = gscDBAdapter.getParameterValues(appname,gscUnitName);
		
		if(cursor!= null && cursor.getCount()!=0){
			// The do-while reads the current row before moving, so it relies on the cursor already
			// being on its first row.
			do{
				
				String gscParameterGroup = cursor.getString(cursor.getColumnIndex("GroupName"));
				String gscParameterValue = cursor.getString(cursor.getColumnIndex("Value"));
				int gscPropertieId = cursor.getInt(cursor.getColumnIndex("PropertieID"));
				
				PropertyInfo propertyInfo = new PropertyInfo();
				
				propertyInfo.GroupName = gscParameterGroup;
				propertyInfo.PropertieValue = gscParameterValue;
				propertyInfo.PropertieId = gscPropertieId;
				
				AddParameters(gscParameterGroup,propertyInfo);
				
			}while(cursor.moveToNext());
		}
		else
		{
			if(cursor!=null)
				cursor.getCount();
				
		}
		
		// Both the cursor and the adapter are closed once every row is read.
		if(cursor!=null)
			cursor.close();
		gscDBAdapter.close();
	}
	
	public void LoadListItems(){
		
		for(Map.Entry<String, PropertyData> element : searchParameters.entrySet()) {
			String key = element.getKey();		
			inflateUnitCategory(gscScroolFileList, context, key);
		}
		
	}
	
	/**
	 * Builds one row: a titled container holding a single name/value line, wired to open the value
	 * picker for its group.
	 */
	protected void inflateUnitCategory(ViewGroup gscViewListGroup, final Context context,final String fileName) {

		final ViewGroup singleMesureWidgetButton = (ViewGroup)inflateOrphanView(R.layout.parametermeasurewidget, context);

		ViewGroup linesLayout = (ViewGroup) singleMesureWidgetButton.findViewById(R.id.measure_lines_container);
		ViewGroup mesureLine = (ViewGroup)inflateOrphanView(R.layout.parameter_measurewidget_line, context);

		linesLayout.addView(mesureLine);
		
        indicatorImage = (ImageView)singleMesureWidgetButton.findViewById(R.id.singlemeasure_enter_arrow);

        TextView widgetTitle = (TextView)singleMesureWidgetButton.findViewById(R.id.measure_title); 
		
        widgetTitle.setText(fileName);
        
        titleWidgetList.add(widgetTitle);

        nameView = (TextView) mesureLine.findViewById(R.id.measure_name);
        valueView = (TextView) mesureLine.findViewById(R.id.measure_value);

 		if(searchParameters.containsKey(fileName)){
 	        // A placeholder with id 0 is inserted at index 0 so the first value in every group
 	        // stands for "any", and the selection is reset to it.
 	        PropertyInfo propertyInfo =new PropertyInfo();
 	        
 	        propertyInfo.GroupName = fileName;
 	        propertyInfo.PropertieValue = "Not selected";
 	        propertyInfo.PropertieId = 0;
 	        
 	        nameView.setText(R.string.gsc_parameters_selected);
 	        valueView.setText(R.string.gsc_parameters_any);
 	       searchParameters.get(fileName).AddPropertyInfo(0, propertyInfo);
 	       searchParameters.get(fileName).SelectedPropertieId = 0;
 			
 	        singleMesureWidgetButton.setOnClickListener(new View.OnClickListener() {
 	 	    	private long lastClickAt = 0;
 				public void onClick(final View v) {
 					if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
 						
 						parameterListRowClicked(v,singleMesureWidgetButton,fileName);
 						lastClickAt = SystemClock.uptimeMillis();
 					}	
 	         }
 	 	    });

 		}
		gscViewListGroup.addView(singleMesureWidgetButton);		
	
	}
	
    /**
     * The group is read from the row's title text, and the pick list is fetched fresh with the
     * other groups' selections as a filter.
     */
    private void parameterListRowClicked(View v,final ViewGroup buttonPressed,String fileName) {    	
    	FrameLayout listItem = (FrameLayout)v;
		TextView name = (TextView) listItem.findViewById(R.id.measure_title);
				
		gscDBAdapter = new GscDBAdapter(R10KApplication.getInstance());
		
		if(searchParameters.containsKey(name.getText()))
		{
			int Id = searchParameters.get(name.getText()).SelectedPropertieId;
			
			List<Integer> param = GetListPropertieIds(fileName);
			
			List<PropertyInfo> listParameterValues = gscDBAdapter.getParameterValuesFilter(appname,gscUnitName,param,fileName);
			gscDBAdapter.close();
	
	        PropertyInfo propertyInfo =new PropertyInfo();
	        
	        propertyInfo.GroupName = fileName;
	        propertyInfo.PropertieValue = "Not selected";
	        propertyInfo.PropertieId = 0;
	        
	        // The same id-0 placeholder is prepended so the picker offers "Not selected" first.
	        listParameterValues.add(0, propertyInfo);
	        
	        int index=0;
	        
	        // Finds the position of the current selection in the filtered list; for example,
	        // selected id 7 in ids [0, 3, 7] gives 2, and an id missing from the list leaves 0,
	        // the placeholder.
	        for(int i=0;i<listParameterValues.size();i++){
	        	int temp = listParameterValues.get(i).PropertieId;
	        	if(temp==Id){
	        		index = i;
	        		break;
	        	}
	        
	        }
	        
	        AppParameterEditWidget associatedWidget =  new AppParameterEditWidget(
	        		gc,"",getId()+1, listParameterValues,index,fileName,
                    new OnListItemClicked<Integer>() {
                        private long lastClickAt= 0;
                        @Override
                        public void onItemClicked(Integer propertieId) {

                            if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
                                // The picked id is stored and shown on the row, and with auto-back
                                // enabled the picker closes itself.
                                updateNumberOfPumpsView(buttonPressed, searchParameters,propertieId);
                                lastClickAt = SystemClock.uptimeMillis();
                                if(R10KPreferences.isAutoBackEnabled()) gc.finishWidget();
                            }
                        }
                    });
	       	        
	      
			gc.enterGuiWidget(associatedWidget);
			
		}
	}

	/**
	 * The index parameter carries a property id, which is matched against the group's values from
	 * the initial load, not the filtered list.
	 */
	private void updateNumberOfPumpsView(View clickedSearchButton, Map<String, PropertyData> searchParameters,int index) {
  
		FrameLayout numberOfPumps = (FrameLayout)clickedSearchButton;
		
		TextView title = (TextView)numberOfPumps.findViewById(R.id.measure_title);
		TextView name = (TextView)numberOfPumps.findViewById(R.id.measure_name);
		TextView value = (TextView)numberOfPumps.findViewById(R.id.measure_value);
		
		List<PropertyInfo> listParameterValues = searchParameters.get(title.getText()).getPropertyInfos();
		int selectedIndex=0;
		// An id not found leaves selectedIndex at 0, so the row falls back to the placeholder and
		// the selection becomes 0.
		for(int i=0;i<listParameterValues.size();i++){
        	int temp = listParameterValues.get(i).PropertieId;
        	if(temp==index){
        		selectedIndex = i;
        		break;
        	}
        
        }
		PropertyInfo domain = listParameterValues.get(selectedIndex);
		
		name.setText(R.string.gsc_parameters_selected);
		value.setText(domain.PropertieValue);
		
		// Storing the matched entry's id is what later makes GetListPropertieIds include or skip
		// this group.
		searchParameters.get(title.getText()).SelectedPropertieId= domain.PropertieId;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();

		// Views are refreshed and the action bar title is set to the application name on each
		// return to this widget.
		updateViews();
		gc.updateActionBarTitle(appname);	
	}

	private void updateViews() {
		for (Map.Entry<String, TextView> entry: views.entrySet()) {
		     String name = entry.getKey();
		     TextView view = entry.getValue();
		     updateText(name, view, view.getContext());
		}
	}

	private void updateText(String name, TextView view, Context c) {
	}
		
	@Override
	public void recycle() {

		super.recycle();
		views.clear();
	}

	@Override
	public com.obnefen.r10k.gui.GuiWidget.App getAppKind() {
		return App.REMOTE;
	}
	
	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultBar) {
		R10kActionBar bar = super.getActionBar(defaultBar);

		// The action bar's download icon is refreshed through the configuration update task each
		// time the bar is built.
		GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(bar, this.gc);
				
		return bar;
	}
}
