/*
 * Lets the user pick a server preset and an auth type from two spinners, fills two text fields
 * from the choice, and stores the trimmed texts through R10KPreferences on submit and on losing
 * focus. showAsRootWidget inflates the layout into a ScrollView, wires the listeners, fills the
 * auth spinner, then restores the saved spinner positions and texts. The listeners share the
 * restoredSystemPos and restoredAuthPos flags with that restore step, and they persist positions
 * through the static prefs field, which showAsRootWidget must set before any of them runs.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;

import java.util.ArrayList;
import java.util.List;

public class CommunicationSettingsWidget extends GuiWidget {

    static final int LOGIN_PWD_MIN_LENGTH = 6;
    /**
     * Last positions picked through each listener; static, so shared by every instance of the
     * widget.
     */
    private static int systemspinnerselectpos;
    private static int authspinnerselectpos;
    private Spinner systemconfig;
    private Spinner authentication;
    /**
     * Position whose first selection callback is ignored; -1 means none, and since no spinner
     * position is -1 it never matches.
     */
    private int restoredSystemPos = -1, restoredAuthPos = -1;
    private EditText setserver, setserverauth;
    private Button btnSubmit;
    private EditText setuser;
    private EditText setpwd;
    public static SharedPreferences prefs;


    public static final String SETTING_SYSTEM = "settings.system";
    public static final String SETTING_SYSTEM_USER = "settings.system_user";
    public static final String SETTING_SYSTEM_AUTH = "settings.system_auth";
    public static final String SETTING_SYSTEM_POS = "settings.systempos";
    public static final String SETTING_AUTH_POS = "settings.authpos";
    public static final String TAG = "CommunicationSettingsWidget";

    /**
     * Taken from the root layout in showAsRootWidget; addItemsOnAuthentication builds its adapter
     * with it, so it must be assigned first.
     */
    Context context;

    public CommunicationSettingsWidget(GuiContext gc, String currentOption, int settingsLevel) {
        super(gc, currentOption, settingsLevel);

    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        prefs = gc.getSharedPreferences();
        this.context = rootLayout.getContext();
        ScrollView screen = new ScrollView(context);
        rootLayout.addView(screen);
        ViewGroup rootMenu = inflateViewGroup(R.layout.communication_settings_widget, screen);
        systemconfig =  rootMenu.findViewById(R.id.systemconfig);
        authentication = rootMenu.findViewById(R.id.authentication);
        btnSubmit =  rootMenu.findViewById(R.id.btnSubmit);
        setserver =  rootMenu.findViewById(R.id.systemconfig_edt);
        setserverauth =  rootMenu.findViewById(R.id.systemconfig_edt_auth);
        // Returning true for an ENTER key-down consumes it, so Enter does nothing in the auth
        // field; every other key event is passed on by returning false.
        setserverauth.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
            }
            return false;
        });

        systemconfig.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        authentication.setOnItemSelectedListener(new AuthOnItemSelectedListener());
        // The auth adapter is attached before the restore below, so setSelection on this spinner
        // has items; with two entries the valid positions are 0 and 1.
        addItemsOnAuthentication();

        try {
            int getspinnerpos = prefs.getInt(SETTING_SYSTEM_POS, 0);
            int getAuthpos = prefs.getInt(SETTING_AUTH_POS, 0);
            String azureServer= R10KPreferences.getAzureServer();
            String azureAUth= R10KPreferences.getAzureAuth();
            // Skipping is armed only when both texts are stored; otherwise the flags stay -1, the
            // first callback runs its case, and the preset texts fill the fields. Example: saved
            // positions 2 and 0 with both texts present skip the first callbacks at 2 and at 0.
            if (azureServer!=null && azureAUth!=null){
                restoredSystemPos = getspinnerpos;
                restoredAuthPos = getAuthpos;
            }
            // Each selection fires its listener on first layout; that first callback at the
            // restored position is skipped when stored texts exist, so they are kept.
            systemconfig.setSelection(getspinnerpos);
            authentication.setSelection(getAuthpos);

            if (azureServer!=null && azureAUth!=null){
                // The empty-string concatenation turns the stored values into the text set on each
                // field.
                setserver.setText(""+azureServer);
                setserverauth.setText(""+azureAUth);
            }
        } catch
        (Exception e) {
            // A failure while restoring is only logged; the submit handler below is still attached
            // because it is outside the try.
            Log.i("TAG EXE", "Seting exception" + e);
        }
        btnSubmit.setOnClickListener(v -> {
            saveDetails();
            gc.finishWidget();
        });
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        saveDetails();
    }
    /**
     * Trims both fields before storing, so leading or trailing spaces never reach the preferences.
     */
    private void saveDetails() {
        R10KPreferences.setAzureServer(setserver.getText().toString().trim());
        R10KPreferences.setAzureAuth(setserverauth.getText().toString().trim());
    }



    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.GENERAL;
    }

    /**
     * The order of these two entries matches the AuthOnItemSelectedListener cases: position 0 puts
     * auth in the field, position 1 puts tauth.
     */
    public void addItemsOnAuthentication() {
        List<String> list = new ArrayList<String>();
        list.add("auth");
        list.add("tauth");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authentication.setAdapter(dataAdapter);
    }
 
    /**
     * Attaches a new system listener, replacing the one showAsRootWidget set.
     */
    public void addListenerOnSpinnerItemSelection() {
        systemconfig.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    public void AuthListenerOnSpinnerItemSelection() {
        authentication.setOnItemSelectedListener(new AuthOnItemSelectedListener());
    }

    // get the selected dropdown list value
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The flag is cleared on every callback, so only the very first one can be skipped.
            // Example: armed at 1, the first callback at 1 returns, and a later pick of 1 fills
            // the fields again.
            boolean restoring = pos == restoredSystemPos;
            restoredSystemPos = -1;
            if (restoring) return;
            // Each case saves its position, fills the server field with its preset and the auth
            // field with tauth, and saves auth position 1 without moving the auth spinner;
            // positions outside 0 to 2 change nothing.
            switch (pos) {
                case 0: {
                    setPrefSystemSpinnerPosition(0);
                    systemspinnerselectpos = 0;
                    setserver.setText("https://server-one.example");
                    setserverauth.setText("tauth");
                    setPrefAuthSpinnerPosition(1);
                    break;
                }
                case 1: {
                    setPrefSystemSpinnerPosition(1);
                    systemspinnerselectpos = 1;
                    setserver.setText("https://server-two.example");
                    setserverauth.setText("tauth");
                    setPrefAuthSpinnerPosition(1);
                    break;
                }
                case 2: {
                    setPrefSystemSpinnerPosition(2);
                    systemspinnerselectpos = 2;
                    setserver.setText("https://server-three.example");
                    setserverauth.setText("tauth");
                    setPrefAuthSpinnerPosition(1);
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Follows the same skip rule as the system listener using restoredAuthPos; each case saves its
     * position and sets the auth field.
     */
    public class AuthOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            boolean restoring = pos == restoredAuthPos;
            restoredAuthPos = -1;
            if (restoring) return;
            switch (pos) {
                case 0: {
                    setPrefAuthSpinnerPosition(0);
                    authspinnerselectpos = 0;
                    setserverauth.setText("auth");
                    break;
                }
                case 1: {
                    setPrefAuthSpinnerPosition(1);
                    authspinnerselectpos = 1;
                    setserverauth.setText("tauth");
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Stores the value as given, without the trimming saveDetails applies; setPrefSystemAuth below
     * does the same for the auth text.
     */
    public void setPrefSystem(String system) {
        R10KPreferences.setAzureServer(system);
    }

    public void setPrefSystemAuth(String systemUser) {
        R10KPreferences.setAzureAuth(systemUser);
    }

    /**
     * commit writes synchronously, so the position is stored when this returns; the auth setter
     * works the same way.
     */
    public void setPrefSystemSpinnerPosition(int systempos) {
        prefs.edit().putInt(SETTING_SYSTEM_POS, systempos).commit();
    }

    public void setPrefAuthSpinnerPosition(int authpos) {
        prefs.edit().putInt(SETTING_AUTH_POS, authpos).commit();
    }

}
