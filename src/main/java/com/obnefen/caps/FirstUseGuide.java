package com.obnefen.caps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.CapsProductCatalogueWidget;
import com.obnefen.caps.gui.CapsStandardAdapterStrings;
import com.obnefen.caps.gui.CapsStandardAdapterToggle;
import com.obnefen.caps.gui.CapsStandardPickingWidget;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.List;

/**
 * First use guide. This will at first usage of CAPS ask the endUser about 
 * application and designation.
 *
 */
public class FirstUseGuide extends GuiWidget {

	/**
	 * Holds the container passed to showAsRootWidget, not the inflated layout, and stays null
	 * until that method runs; getShowAsRootHelpMap searches its buttons from here.
	 */
	private ViewGroup root;
	private TextView currentApplications;
	private TextView currentDesignation;
	private boolean skipWidgetOnReturn = false;
    
    public FirstUseGuide(final GuiContext gc, final String title, final int id) {
        super(gc, title, id);
    }
    

    @Override
    public String getTopTitle(Context context) {
    	return context.getString(R.string.caps_firstUseGuide_title);
    }
    
    @Override
    public App getAppKind() {
        return App.REMOTE;    
    }
    
    
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents map =  super.getShowAsRootHelpMap(ctx);
		// Must only be called after showAsRootWidget, because root is assigned there.
		map.put(root.findViewById(R.id.first_use_applications_btn), R.string.caps_settings_application, R.string.caps_firstUseGuide_applications_description);
		map.put(root.findViewById(R.id.first_use_designation_btn), R.string.caps_settings_designation, R.string.caps_firstUseGuide_designation_description);
		return map;
	}
    
    @Override
	public void showAsRootWidget(ViewGroup root) {
    	// Stored before the parameter is reassigned, so the field keeps the outer container.
    	this.root = root;
    	final Context context = root.getContext();
    	// From here on, the local root is the inflated layout and all lookups below go through it.
    	root = inflateViewGroup(R.layout.first_use_widget, root);
    	super.showAsRootWidget(root);
    	
    	currentApplications = (TextView) root.findViewById(R.id.caps_current_applications);
    	currentDesignation = (TextView) root.findViewById(R.id.caps_current_designation);
    	
    	root.findViewById(R.id.first_use_applications_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applicationsButton(gc,context);
			}
		});
    	
    	root.findViewById(R.id.first_use_designation_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				designationButton(gc, context);
			}
		});
    	
    	root.findViewById(R.id.first_use_done_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before leaving so that back navigation skips this guide. Nothing resets it,
				// so it stays true for the life of this instance.
				skipWidgetOnReturn = true;			
				gc.openFlyInMenu();
				startCatalogue();
			}
		});
    	
    	
    	
    	// Fill both labels from the current CapsContext state when the guide is shown.
    	updateCurrentApplications(context);
    	updateCurrentDesignation(context);
	}
    
    /**
     * At the end of First Use guide go to the catalogue.
     */
    private void startCatalogue() {
    	gc.enterGuiWidget(new CapsProductCatalogueWidget(gc, getId(), "", true, ""));
	}
    
    
    
	@Override
	public boolean skipWidgetOnReturn() {
		// We don't want the first use guide widget again it we should pop from
		// the landing page. 
		// (FirstUseGuide -> Catalogue -> Landing page -> back button) 
		// => Catalogue (and not FirstUseGuide)
		return skipWidgetOnReturn;
	}
	
	@Override
	public R10kActionBar getActionBar(R10kActionBar actionbar) {
	    R10kActionBar actionBar = super.getActionBar(actionbar);
	    
	    actionBar.clear();
	    // we don't want the help toggle button.
        return actionBar;
	    
	}
    
    
	/**
	 * Pop up the applications selector widget.
	 * 
	 * @param gc
	 * @param context
	 */
	private void applicationsButton(final GuiContext gc, final Context context) {

		final CapsStandardAdapterToggle adapter = new CapsStandardAdapterToggle(context, 0);
		final CapsApplication[] supportedApplications = CapsApplication.values();
		// Adapter position i must equal the index into supportedApplications, because the click
		// callback maps the clicked position back through the same array.
		for (int i = 0; i < supportedApplications.length; i++) {
			CapsApplication app = supportedApplications[i];
			adapter.add(app.getStringId());
			adapter.setItemAt(i, app.isActivated(gc.getCapsContext()));
		}

		adapter.setCallback(new OnListItemClicked<Integer>() {

			@Override
			public void onItemClicked(Integer item) {
				// The adapter's on/off state at the clicked position decides between activating
				// and deactivating, then the label is refreshed.
				if(adapter.isItemOnAt(item)) {
					gc.getCapsContext().activateApplication(supportedApplications[item]);
				} else {
					gc.getCapsContext().deactivateApplication(supportedApplications[item]);
				}
				updateCurrentApplications(context);
			}
		});

		CapsStandardPickingWidget widget = new CapsStandardPickingWidget(gc, 0, R.string.caps_settings_application_title);
		widget.setHeader(LayoutInflater.from(context).inflate(R.layout.caps_standard_item_radio_botton_header, null));

		widget.setAdapter(adapter);
		gc.enterGuiWidget(widget);
	}
	
	private void updateCurrentApplications(final Context context) {
		final CapsContext capsContext = gc.getCapsContext();

		// Checked before counting, so when every application is activated the label shows "all"
		// rather than "multiple".
		if (capsContext.isAllApplicationActivated()) {
		    GuiWidget.setFormattedText(currentApplications, context.getString(R.string.caps_settings_application_all));
		} else {
			List<CapsApplication> allActivatedApplications = capsContext.getActivatedApplications();
			// With 0 activated the label shows "none", with 1 the application's own name, and with
			// 2 or more "multiple".
			if (allActivatedApplications.size() == 0) {
			    GuiWidget.setFormattedText(currentApplications, context.getString(R.string.caps_settings_application_none));
			} else if (allActivatedApplications.size() == 1) {
			    GuiWidget.setFormattedText(currentApplications, allActivatedApplications.get(0).getDisplayString(context));
			} else { // more than 1
			    GuiWidget.setFormattedText(currentApplications, context.getString(R.string.caps_settings_application_multiple));
			}
		}
	}
	
	/**
	 * Designation selection.
	 */
	public void designationButton(final GuiContext gc, final Context context) {
		final CapsStandardAdapterStrings adapter = new CapsStandardAdapterStrings(context, 0);

		String designation = gc.getCapsContext().getDesignation();
		// Positions follow DESIGNATIONS order, and the callback indexes the same array. The label
		// key is "caps.designation." followed by the entry. If no entry equals the stored
		// designation, no position is checked.
		for (int i = 0; i < DesignationMaps.DESIGNATIONS.length; i++) {
			String d = DesignationMaps.DESIGNATIONS[i];
			adapter.add(mapStringKeyToString(context, "caps.designation." + d));
			if (d.equals(designation)) {
				adapter.setCheckedPosition(i); // default one
			}
		}

		adapter.setCallback(new OnListItemClicked<Integer>() {
			@Override
            public void onItemClicked(Integer item) {
				// The designation is stored and shown first, then frequency and unit are reset to
				// that designation's defaults. Any frequency or unit chosen earlier is
				// overwritten.
				final String selDesignation = DesignationMaps.DESIGNATIONS[item];
				
				gc.getCapsContext().setDesignation(selDesignation);
				updateCurrentDesignation(context);
				setFrequency(gc, selDesignation);
				setUnit(gc, selDesignation);
			}
		});

		CapsStandardPickingWidget widget = new CapsStandardPickingWidget(gc, getId() + 100, R.string.caps_settings_designation_title);
		widget.setAdapter(adapter);
		gc.enterGuiWidget(widget);
	}
	
	private void updateCurrentDesignation(Context context) {
		GuiWidget.setFormattedText(currentDesignation, mapStringKeyToString(context, "caps.designation." + gc.getCapsContext().getDesignation()));
	}
	
	/**
	 *  Sets the frequency of a physical quantity by choosing its default value.
	 * @param gc the matching {@link GuiContext}.
	 * @param designation the designation which should be set as default.
	 * @see DesignationMaps to get know the documentation for the default mapping.
	 */
	private static void setFrequency(final GuiContext gc, final String designation) {
        // A designation missing from the map gives null here, and that null is passed on to the
        // CapsContext.
        final CapsFrequency fre = DesignationMaps.getDesignationToDefFrequency().get(designation);
        
        setFrequency(gc, fre);
	}
    
	/**
     * Sets the unit of a physical quantity by choosing it relative to the default value.
     * @param gc the matching {@link GuiContext}.
     * @param designation the designation which should be set as default.
     * @see DesignationMaps to get know the documentation for the default mapping.
     */
	private static void setUnit(final GuiContext gc, final String designation) {
        // As with frequency, a designation with no entry yields a null unit.
        final CapsUnits unit = DesignationMaps.designationToDefUnits.get(designation);
        
        setUnit(gc, unit);
	}
    
    
    private static void setUnit(final GuiContext gc, final CapsUnits unit) {
        final CapsContext context = gc.getCapsContext();
        context.setUnits(unit);
    }
    
    
    private static void setFrequency(final GuiContext gc, final CapsFrequency freq) {
        final CapsContext context = gc.getCapsContext();
        context.setFrequency(freq);
    }
}
