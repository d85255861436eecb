/*
 * Shows the user's personal details in an editable form and stores them back into
 * SharedPreferences when the widget loses focus. showAsRootWidget fills the fields from the
 * "userinfo.*" keys and must run first, because onLoosingFocus reads the EditText fields it
 * assigns. The notes field also serves for entering a user level password. Text that
 * R10KPreferences turns into a level above zero is stored as that password instead of as a note.
 */
package com.obnefen.r10k.gui;

import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kActionBar;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class UserInfoWidget extends GuiWidget {

	private EditText notes;
	private EditText etTitle;
	private EditText etName;
	private EditText address;
	private EditText zip;
	private EditText city;
	private EditText phone;
	private EditText email;

	public HashMap<String, String> contextData = new LinkedHashMap<String, String>();




	public UserInfoWidget(GuiContext gc, String title, int instanceSource) {

		super(gc, title, instanceSource);
	}

	/**
	 * Empties the action bar that is passed in and returns it, so this screen shows no actions.
	 */
	@Override
	public R10kActionBar getActionBar(R10kActionBar actionBarPassedViaCaller) {
		actionBarPassedViaCaller.clear();
		return actionBarPassedViaCaller;
	}

	@Override
	public App getAppKind() {
		return GuiWidget.App.GENERAL;
	}

	@Override
	public boolean shouldContinueWithoutDongle() {
		return true;
	}




	@Override
	public void showAsRootWidget(ViewGroup container) {

		SharedPreferences preferences = gc.getSharedPreferences();

		ViewGroup scrollView = makeScrollView(container);
		container.findViewById(R.id.homescreen_scrollablelayout_last_divider).setVisibility(View.GONE);

		ViewGroup layout = inflateViewGroup(R.layout.personal_info, scrollView);

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("personalInfoShown", "widgetName", "slideInMenu");

		etTitle = (EditText) layout.findViewById(R.id.personal_info_title);
		etName = (EditText) layout.findViewById(R.id.personal_info_name);
		address = (EditText) layout.findViewById(R.id.personal_info_address);
		zip = (EditText) layout.findViewById(R.id.personal_info_zip);
		city = (EditText) layout.findViewById(R.id.personal_info_city);
		phone = (EditText) layout.findViewById(R.id.personal_info_phone);
		email = (EditText) layout.findViewById(R.id.personal_info_email);
		notes = (EditText) layout.findViewById(R.id.personal_info_notes);

		etTitle.setText(preferences.getString("userinfo.title", ""));
		etName.setText(preferences.getString("userinfo.name", ""));
		address.setText(preferences.getString("userinfo.address", ""));
		zip.setText(preferences.getString("userinfo.zip", ""));
		city.setText(preferences.getString("userinfo.city", ""));
		phone.setText(preferences.getString("userinfo.phone", ""));
		email.setText(preferences.getString("userinfo.email", ""));

		String toPutInNotesEditText;
		// A saved note takes priority. Only when none exists is the stored user level password
		// placed in the notes field, masked if it is not empty.
		String existingNote = preferences.getString("userinfo.personal.notes", "");
		if (existingNote.length() > 0) {
			toPutInNotesEditText = preferences.getString("userinfo.personal.notes", "");

		} else {
			String userLevelPassword = preferences.getString("UserLevelPassword", "");
			if (!"".equals(userLevelPassword)) {
				// Hide the stored password until the user starts editing the field
				notes.setTransformationMethod(new PasswordTransformationMethod());
				// The listener fires on the first focus change of either kind. It clears the
				// masked text, so the stored text is never shown unmasked, and then removes itself
				// so that later focus changes keep what the user typed.
				notes.setOnFocusChangeListener((v, hasFocus) -> {
						notes.getText().clear();
						notes.setTransformationMethod(null);
						notes.setOnFocusChangeListener(null);
				});

			}
			toPutInNotesEditText = userLevelPassword;
		}
		notes.setText(toPutInNotesEditText);
		// The tracked user level is computed from whatever text was put into the field, whether
		// that is the note or the stored password.
		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("personalInfo", "userLevel",
				String.valueOf(R10KPreferences.getUserLevelPasswordFromPasswordString(toPutInNotesEditText)));
	}

	/**
	 * Saves every field. Notes text that yields a level above zero replaces the stored password
	 * and clears the saved note; any other text is kept as the note and the stored password is set
	 * to empty. A masked password that was never focused is therefore written back as the
	 * password.
	 */
	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		SharedPreferences preferences = gc.getSharedPreferences();
		final SharedPreferences.Editor editor = preferences.edit();

		String notesString = null;
		if(notes.getText() != null) {
			notesString = notes.getText().toString();
		}
		int userLevelPassword = R10KPreferences.getUserLevelPasswordFromPasswordString(notesString);
		if(userLevelPassword > 0) {
			R10KPreferences.setUserLevelPassword(preferences, notesString);
			editor.putString("userinfo.personal.notes", "");

		} else {
			saveEditText(editor, "userinfo.personal.notes", notes);
			R10KPreferences.setUserLevelPassword(preferences, "");
		}



		saveEditText(editor, "userinfo.title", etTitle);
		saveEditText(editor, "userinfo.name", etName);
		saveEditText(editor, "userinfo.address", address);
		saveEditText(editor, "userinfo.zip", zip);
		saveEditText(editor, "userinfo.city", city);
		saveEditText(editor, "userinfo.phone", phone);
		saveEditText(editor, "userinfo.email", email);



		// All changes made through this editor, including the emptied note, take effect only at
		// this commit.
		R10KPreferences.commitPreference(editor);

	}

	/**
	 * Stores the field's text under keyString, or an empty string when getText returns null.
	 */
	private void saveEditText(final SharedPreferences.Editor editor, final String keyString, final EditText editText) {
		String value = "";
		if(editText.getText() != null) {
			value = editText.getText().toString();
		}
		editor.putString(keyString, value);
	}


}
