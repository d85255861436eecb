/*
 * Shows a wheel of interface languages and saves the chosen one as the user's locale preference.
 * showAsRootWidget turns each code in LanguageMaps into a Locale and sorts the list by each
 * locale's name in its own language. It fills the wheel with those names in the same order, so a
 * wheel index is also an index into locales. The wheel starts on the stored preference, read by
 * getCurrentLocale. OK opens a confirm dialog whose Yes path writes "userpref.locale", updates
 * resources and calls gc.leavePump.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.LanguageMaps;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LanguageSelectorWheel extends GuiWidget {

   /**
    * Compares each locale's display name in its own language, ignoring case. The list is therefore
    * ordered by native names such as Deutsch or Español, not by names in the phone's language.
    */
   private static class LocaleComparator implements Comparator<Locale> {

      @Override
      public int compare(Locale lhs, Locale rhs) {
         return lhs.getDisplayName(lhs).compareToIgnoreCase(rhs.getDisplayName(rhs));
      }
   }

   private static final String LOG = "LanguageSelectorWheel";

   private ViewGroup rootView;
   private WheelView view;
   protected List<Locale> locales;

   public LanguageSelectorWheel(GuiContext gc, String deviceId, int id) {
      super(gc, deviceId, id);
   }

   @Override
   public String getTrackingStringInEnglish(Context ctx) {
      return R10KApplication.getEnglishStringResources(R.string.prefs_override_phone_lang);
   }

   @Override
   public String getTopTitle(Context ctx) {
      return ctx.getString(R.string.prefs_override_phone_lang);
   }
   
   @Override
   public App getAppKind() {
       return App.GENERAL;
   }

   @Override
   public void showAsRootWidget(ViewGroup viewGroup) {
      super.showAsRootWidget(viewGroup);
      view = new WheelView();

      // get locales from map
      locales = new ArrayList<Locale>(LanguageMaps.languageCodes.length);
      TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("wheelViewShown", "widgetName", "slideInMenuSettings");
      for (String lang : LanguageMaps.languageCodes) {
         Locale locale;
         // A five-character code is split into language at characters 0-1 and country at
         // characters 3-4, so de_AT gives Locale("de", "AT"). Any other length is used as the
         // language alone.
         if (lang.length() == 5) {
            String l = lang.substring(0, 2);
            String c = lang.substring(3, 5);
            locale = new Locale(l, c);
         } else {
            locale = new Locale(lang);
         }
         locales.add(locale);
      }

      // sort locales according to translated name
      Collections.sort(locales, new LocaleComparator());

      Locale systemLocale = viewGroup.getResources().getConfiguration().locale;

      List<String> texts = new ArrayList<String>();
      for (Locale loc : locales) {
         String name = loc.getDisplayName(loc);
         // With developer features enabled, the language code is appended, for example "(de)".
         if (R10KApplication.globalDeveloperFeatureEnable()) {
            name += "(" + loc.getLanguage() + ")";
         }
           // Only the first character is uppercased, using the system locale's rules, so "español"
           // becomes "Español".
           texts.add(name.substring(0, 1).toUpperCase(systemLocale) + name.substring(1));
      }

      WheelView.StringUntranslatedWheelWidgetAdapter adapter = new WheelView.StringUntranslatedWheelWidgetAdapter(viewGroup.getContext(), texts);
      view.setAdapter(adapter);

      rootView = inflateViewGroup(R.layout.wheelwidget, viewGroup);
      LinearLayout radio_linear_layout = (LinearLayout) rootView.findViewById(R.id.wheelwidget_horizontal);

      int width = 240;
      view.inflateInto(radio_linear_layout, width);
      rootView.findViewById(R.id.general_ok_button).setOnClickListener(v -> handleSetClicked());
      setWheelToPreset(view);
   }

   /**
    * Reads "userpref.locale". A five-character value gives language and country, and a
    * two-character value gives a language only. Null or any other length, including an empty
    * string, falls back to Locale.getDefault().
    */
   public static Locale getCurrentLocale(GuiContext gc) {
      // load the preset value from shared preferences
      String preset = gc.getSharedPreferences().getString("userpref.locale", null);
      if (preset != null) {
         if (preset.length() == 5) {
            String l = preset.substring(0, 2);
            String c = preset.substring(3, 5);
            return new Locale(l, c);
         }
         else if (preset.length() == 2) {
            return new Locale(preset);
         }
      }

      // no usable preset found, return the default locale
      return Locale.getDefault();
   }

   private void setWheelToPreset(WheelView view) {
      int selectedItem = 0;
      Locale locale = getCurrentLocale(gc);
      String lang = locale.getLanguage();
      String country = locale.getCountry();

      // iterate and match both country and language first
      for (int itr = 0; itr < locales.size(); ++itr) {
         Locale local = locales.get(itr);
         if (lang.equals(local.getLanguage()) && country.equals(local.getCountry())) {
            selectedItem = itr;
            break;
         }
         selectedItem = -1;
      }

      // if we failed matching country AND language together, try matching just language
      if (selectedItem == -1) {
         for (int itr = 0; itr < locales.size(); ++itr) {
            Locale local = locales.get(itr);
            if (lang.equals(local.getLanguage())) {
               selectedItem = itr;
               break;
            }
            selectedItem = -1;
         }
      }

      // if we failed even to match the language, just pick the first
      if (selectedItem == -1) {
         selectedItem = 0;
      }

      view.setSelectedItem(selectedItem);
   }

   public void handleSetClicked() {
      TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "widgetName", "slideInMenuSettings");
      R10kDialog dialog = gc.createDialog();
      dialog.setTitle(R.string.prefs_restart_app_title);
      dialog.setText(R.string.prefs_restart_app_text);
      dialog.setNoListener(() -> { dialog.hide(); });
      // The preference is written only after the user confirms with Yes.
      dialog.setYesListener(() -> {
         int selectedItem = view.getSelectedItemIndex();
         Locale selectedLocale = locales.get(selectedItem);
         String locale = selectedLocale.getLanguage();
         String country = selectedLocale.getCountry();
         // Only en_US keeps its country; any other choice is stored as a bare language code. For
         // example, fr_CA is saved as "fr" and read back as Locale("fr").
         if (locale.equals("en") && country.equals("US")) {
            locale = "en_US";
         }
         // check if the system wide locale has the same language as the selected one
         if (R10KApplication.getSystemWideLocale().getLanguage().equals(locale)) {
            locale = "";
         }
         TrackerUtils.getTrackerInstance().trackEventWithParam("value", locale);
         SharedPreferences pref = gc.getSharedPreferences();
         SharedPreferences.Editor edit = pref.edit();
         edit.putString("userpref.locale", locale);
         Log.d(LOG, "switched language to: " + locale);
         R10KPreferences.commitPreference(edit);
         R10KApplication.updateLocale(rootView.getResources());
         gc.leavePump();
      });
      dialog.show();
   }
}
