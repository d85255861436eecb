/*
 * Shows an editable form for one existing PersistentProject, with its name, description and
 * creation date. showAsRootWidget fills the views from the project, lets the date be changed
 * through a date picker, and wires the button to write all three values back into the same project
 * object. The button then passes the project to the caps product storage's updateProject and
 * finishes the widget. The picker and the save handler share one Calendar that is local to
 * showAsRootWidget. The view fields are set only in showAsRootWidget, so getShowAsRootHelpMap
 * needs that call to have run first.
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
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.text.DateFormat;
import java.util.Calendar;

public class CapsProjectViewDetailsWidget extends CapsGuiWidget {
	
	/**
	 * Static, so every instance shares it; each showAsRootWidget call replaces it with the medium
	 * date format of the current context.
	 */
	private static DateFormat formatter;
	
	/**
	 * Edited in place when the button is pressed; until then nothing typed in the form reaches it.
	 */
	private final PersistentProject project;
	
	/**
	 * These three views stay null until showAsRootWidget has run.
	 */
	private EditText nameText;
	private EditText description;
	private TextView dateText;
	
	public CapsProjectViewDetailsWidget(GuiContext gc, int number, PersistentProject project) {
		super(gc, "CapsProjectViewDetailsWidget", number);
		this.project = project;
	}

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_projects_show_allProjectDetails);
	}

	@Override
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, R.string.caps_projects_show_allProjectDetails);
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {
		HelpOverlayContents help = super.getShowAsRootHelpMap(context);
		// Uses the view fields, which are still null if the widget has not been shown as root yet.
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
		
		// Inflating with a root attaches the layout to root and returns root, so the lookups below
		// search the whole root.
		View innerLayout = inflater.inflate(R.layout.caps_project_view_details_widget, root);
		
		nameText = (EditText) innerLayout.findViewById(R.id.caps_project_view_details_name);
		description = (EditText) innerLayout.findViewById(R.id.caps_project_view_details_description);
		Button button = (Button) innerLayout.findViewById(R.id.caps_project_view_details_button);
		dateText = (TextView) innerLayout.findViewById(R.id.caps_project_view_details_date);
		
		nameText.setText(project.getName());
		description.setText(project.getDescription());
		
		// Holds the date being edited: the picker writes into it and the save handler reads it, so
		// the project only changes on save.
		final Calendar c = Calendar.getInstance();
		c.setTime(project.getDateCreated());
		
		dateText.setText(formatter.format(c.getTime()));
		
		// The picker opens on c's current date. Calendar.MONTH and the picker's monthOfYear are
		// both zero-based, so the values pass through unchanged. Only year, month and day are
		// replaced, and the time of day from getDateCreated is kept.
		dateText.setOnClickListener(v -> new DatePickerDialog(context, R.style.ourDatePickerDialog, (view, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateText.setText(formatter.format(c.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {{
		    // Also cancel dialog on sides of the screen, not just on back button
		    setCanceledOnTouchOutside(true);
		}}.show());

		// All three setters run before updateProject, so the stored record gets every edit at
		// once.
		button.setOnClickListener(v -> {
            project.setDescription(description.getText().toString());
            project.setName(nameText.getText().toString());
            project.setDateCreate(c.getTime());

            gc.getCapsProductStorage().updateProject(project);

            gc.widgetFinished();
        });
	}

}
