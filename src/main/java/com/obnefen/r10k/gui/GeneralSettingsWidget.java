/*
 * General settings screen that shows the app language, a prevent-sleep switch, the app version
 * and, while the Bluetooth link is connected, the dongle's type and firmware version.
 * showAsRootWidget wraps the inflated layout in a ScrollView added to the row. It then wires the
 * language button to open LanguageSelectorWheel, and the switch to save the preference, apply it
 * through gc and record an analytics event. The action bar is emptied, and the dongle rows are
 * filled once, when the screen is built.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.bt.BTSTATE;

public class GeneralSettingsWidget extends GuiWidget {
    
    public GeneralSettingsWidget(GuiContext gc, String name, int iconResId) {
        super(gc, name,iconResId);
    }

    private Context context;
    private TextView currentLanguage;


    /**
     * Clears the default actions, so this screen shows none.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultActions) {
        defaultActions.clear();
        return defaultActions;

    }

    @Override
    public App getAppKind() {
        return App.GENERAL;
    }


    @Override
    public void showAsRootWidget(ViewGroup rowLayout) {
        super.showAsRootWidget(rowLayout);
        context = rowLayout.getContext();


        ScrollView scroller = new ScrollView(context);
        rowLayout.addView(scroller);


        // The layout goes inside the scroller, so both the language views and the preferences
        // wrapper are looked up under it.
        ViewGroup layout = inflateViewGroup(R.layout.general_settings_widget, scroller);
        ViewGroup preferencesLayout = scroller.findViewById(R.id.preferences_wrapper);
        layout.findViewById(R.id.caps_settings_language_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Records an analytics event before opening the language picker.
                        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("phoneLanguageClicked", "widgetName", "slideInMenuSettings");
                        languageButton();
                    }
                });
        currentLanguage = (TextView) layout
                .findViewById(R.id.caps_settings_current_language);
        // updateCurrentLang needs context and currentLanguage, both set just above.
        updateCurrentLang();

        final SharedPreferences sharedPreferences = gc.getSharedPreferences();
        R10kToggle preventDeviceSleep = preferencesLayout
                .findViewById(R.id.preferences_prevent_sleep_toggle);
        // The switch starts from the stored preference. Each change writes it through the
        // SharedPreferences fetched above, applies it through gc right away and records an enable
        // or disable event.
        preventDeviceSleep.setChecked(R10KPreferences.getPreventDeviceSleep());
        preventDeviceSleep
                .setOnCheckedChangeListener(new R10kToggle.R10kToggleCheckedListener() {
                    @Override
                    public void onCheckedChanged(boolean checked) {
                        R10KPreferences.setPreventDeviceSleep(sharedPreferences,
                                checked);
                        gc.enableDisableDeviceSleep(checked);
                        if (checked) {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("preventDeviceSleepSwitchEnabled", "widgetName", "slideInMenuSettings");
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("preventDeviceSleepSwitchDisabled", "widgetName", "slideInMenuSettings");
                        }
                    }
                });

        // Dongle details are filled only while connected; otherwise these rows are left as the
        // layout defines them.
        if(gc.getBsate()== BTSTATE.CONNECTED) {

            RelativeLayout dongleVersionLayout=(RelativeLayout)preferencesLayout.findViewById(R.id.preferences_dongle_version_layout);
            RelativeLayout fwversionLayout=(RelativeLayout)preferencesLayout.findViewById(R.id.preferences_firmware_version_layout);
            dongleVersionLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView)preferencesLayout.findViewById(R.id.preferences_dongle_version_info_textview);
            TextView Firmwaretv = (TextView)preferencesLayout.findViewById(R.id.preferences_firmware_version_info_textview);
            Firmwaretv.setText(gc.getDongleVersionString());
            // When gc.isMI301V2() is true, a fixed type string is shown along with the firmware
            // version row. Otherwise the type comes from a string resource, and the firmware row
            // is hidden.
            if(gc.isMI301V2()){
                tv.setText("MI301M02");
                fwversionLayout.setVisibility(View.VISIBLE);
            }else{
                tv.setText(R.string.dongle_info_typevalues);
                fwversionLayout.setVisibility(View.GONE);}
        }
        // The app version line is set whether or not a dongle is connected.
        TextView tv = (TextView)preferencesLayout.findViewById(R.id.preferences_version_info_textview);
        tv.setText(getPackageVersion(context));


    }

    private void updateCurrentLang() {
        String lang = LanguageSelectorWheel.getCurrentLocale(gc).getDisplayName();
        // A null or empty display name falls back to the text mapped from the default-language
        // key.
        if(lang == null || "".equals(lang)) {
            lang = mapStringKeyToString(context, "caps.settings.language.default");
        }
        GuiWidget.setFormattedText(currentLanguage, lang);
    }

    private void languageButton() {

        // The picker gets an id offset by 50 from this widget's own.
        gc.enterGuiWidget(new LanguageSelectorWheel(gc, "Select Language", getId()+50));
    }
    /**
     * Joins versionName and versionCode with "-RC", so name X and code 7 give "X-RC7". Returns
     * null if the package manager can't find this package.
     */
    public static String getPackageVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            return version+"-RC"+verCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
