/*
 * Creates a new project. It reuses the project details layout, with the button relabelled for
 * creation, and the date starts at the current moment and can be changed with a date picker.
 * Pressing the button builds a PersistentProject from the text fields and the shared Calendar,
 * saves it through the caps product storage's saveProject, and hands it to the optional callback.
 * It then finishes the widget and sends a tracking event with the project name, date and widget
 * name. Showing the widget also sends its own tracking event. setCallback has to be called before
 * the button is pressed for the callback to receive the new project.
 */
package com.obnefen.caps.gui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.mixit.util.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CapsProjectsCreateNewWidget extends CapsGuiWidget{

	 /**
	  * Optional; when null, saving skips the callback.
	  */
	 private OnListItemClicked<PersistentProject> callback = null;
	/**
	 * Static and shared by all instances; reassigned from the context's medium date format on each
	 * show.
	 */
	private static DateFormat formatter;
	private EditText nameText;
	private EditText description;
	private TextView dateText;

	/**
	 * Insertion-ordered tracking data kept across clicks; each click overwrites the same three
	 * keys rather than adding new ones.
	 */
	public HashMap<String,String> contextData = new LinkedHashMap<>();

	public CapsProjectsCreateNewWidget(GuiContext gc, int number) {
		super(gc, "CapsProjectsCreateNewWidget", number);
	}

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_projects_add_title);
	}

	@Override
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, R.string.caps_projects_add_title);
	}
	
	@Override
	public void onLoosingFocus() {
		// Hides the virtual keyboard, which editing the name or description can open, before the
		// base class handles the focus loss.
		gc.hideVirtualKeyboard();
		super.onLoosingFocus();
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {
		HelpOverlayContents help = super.getShowAsRootHelpMap(context);
		// The three views are null until showAsRootWidget has run.
		help.put(nameText, R.string.helptitle_caps_projects_edit_project_title, R.string.help_caps_projects_edit_project_title);
		help.put(description, R.string.helptitle_caps_projects_edit_project_description, R.string.help_caps_projects_edit_project_description);
		help.put(dateText, R.string.helptitle_caps_projects_edit_project_date, R.string.help_caps_projects_edit_project_date);
		
		return help;
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {
		final Context context = root.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);

		formatter = android.text.format.DateFormat.getMediumDateFormat(context);
		// Starts at the current date and time. The picker replaces only year, month and day, so
		// the saved date keeps the time of day at which the widget was shown.
		final Calendar c = Calendar.getInstance();
		
		// Same layout as the details view, so the view ids below are shared with it.
		View view = inflater.inflate(R.layout.caps_project_view_details_widget, root);

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("addNewProjectShown","widgetName","slideInMenu");
		
		nameText = (EditText) view.findViewById(R.id.caps_project_view_details_name);
		description = (EditText) view.findViewById(R.id.caps_project_view_details_description);
		dateText = (TextView) view.findViewById(R.id.caps_project_view_details_date);
		final Button button = (Button) view.findViewById(R.id.caps_project_view_details_button);
		
		// The shared layout's button text is replaced with the create label.
		button.setText(R.string.caps_projects_add_createProject);
		
		dateText.setText(formatter.format(c.getTime()));
		// Calendar.MONTH and the picker's monthOfYear are both zero-based, so the values are
		// copied directly.
		dateText.setOnClickListener(v -> new DatePickerDialog(context, R.style.ourDatePickerDialog, (view1, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateText.setText(formatter.format(c.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {{
		    // Also cancel dialog on sides of the screen, not just on back button
		    setCanceledOnTouchOutside(true);
		}}.show());

		button.setOnClickListener(v -> {
            trackProjectsEvent(28, "New project");
            // Name and description are taken exactly as typed, with no check, so empty strings are
            // accepted.
            PersistentProject project = new PersistentProject(nameText.getText().toString(), description.getText().toString(), c.getTime());

            gc.getCapsProductStorage().saveProject(project);
            // The callback receives the same instance that was just saved.
            if(callback != null) {
                callback.onItemClicked(project);
            }
            gc.widgetFinished();

            // Runs after widgetFinished and reads the name field and the Calendar again. The date
            // is sent in Date.toString form.
            contextData.put("projectName", Utils.toCamelCase(nameText.getText().toString()));
            contextData.put("dateCreated", c.getTime().toString());
            contextData.put("widgetName", "projects");
            TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue("createProjectClicked", contextData);
        });
	}
	public void setCallback(OnListItemClicked<PersistentProject> callback) {
		this.callback = callback;
	}
}
