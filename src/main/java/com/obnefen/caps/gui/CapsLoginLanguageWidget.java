/*
 * Shows the language-selection step of the login flow. It builds locales from
 * LanguageMaps.languageCodes, plus one extra entry when developer features are enabled, and sorts
 * them by the name each gives itself. It then fills a string adapter with capitalized labels.
 * Tapping a row writes the chosen language to the "userpref.locale" shared preference and asks the
 * application to apply it. getCurrentLocale reads that same preference back, and
 * setLanguageToPreset uses it to check the matching row when the screen opens. A button moves on
 * to the country widget.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.LanguageMaps;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CapsLoginLanguageWidget extends CapsGuiWidget {

    private static final String WIDGET_NAME = "CapsLoginLanguageWidget";
     
    /**
     * Filled anew on each showAsRootWidget; read later by the click callback and by
     * setLanguageToPreset.
     */
    private List<Locale> locales;	

    /**
     * First set to the container, then replaced by the inflated layout; the click callback reads
     * its resources at click time.
     */
    private ViewGroup viewRoot;
    private final GuiContext guiContext;
    private R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    

    public CapsLoginLanguageWidget(GuiContext gc, int id) {
        super(gc, WIDGET_NAME, id);      
        guiContext=gc;
    }
 
 
    /**
     * Sends a show event whose prop and evar in slot 11 both carry the widget name.
     */
    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);

        int slot = 11;
        t.setProp(slot, WIDGET_NAME);
        t.setEvar(slot, WIDGET_NAME);
        gc.track(t);
    }


    @Override
    public void showAsRootWidget(ViewGroup root) {
        viewRoot = root;
        trackShowEvent();

        Context context = root.getContext(); 

        super.showAsRootWidget(root);

        viewRoot = inflateViewGroup(R.layout.user_login_language, root);
        ListView langauageListView = (ListView)viewRoot.findViewById(R.id.caps_userlogin_langauage_list);

        // The capacity is only a hint; in developer mode the list holds one more entry than the
        // code table.
        this.locales = new ArrayList<Locale>(LanguageMaps.languageCodes.length);

        // Developer builds get an extra locale with language code "xx", added before sorting so it
        // is placed by display name like any other.
        if (R10KApplication.globalDeveloperFeatureEnable()) {
            Locale developmentLocale = new Locale("xx");
            this.locales.add(developmentLocale);
        } 
        
        for (String lc : LanguageMaps.languageCodes) {
            // Null entries in the code table are skipped.
            if (lc != null) {

                Locale l;
                if (lc.length() == 5) {
                    // A language code with country specifier.
                    // Extract language code and country code.
                    
                    String language = lc.substring(0, 2);
                    // Index 2 is the separator and is skipped, so "pt_BR" gives language "pt" and
                    // country "BR"; codes of any other length are taken whole as a language.
                    String country = lc.substring(3, 5);
                    l = new Locale(language, country);
                } else {
                    l = new Locale(lc);
                }
                this.locales.add(l);
            }
        }


        // Sorting happens before the labels are built, so adapter rows are added in the same order
        // as locales.
        Collections.sort(this.locales, new LocaleComparator());

        // The device's current configuration locale, used only to upper-case the first letter of
        // each label.
        Locale loc = viewRoot.getResources().getConfiguration().locale;

        CapsStandardAdapterStrings languages = new CapsStandardAdapterStrings(context, 0);

        for (Locale i : this.locales) {
            // Each language is named in its own language, e.g. German shows as "Deutsch".
            String s = i.getDisplayName(i);
            if ( s != null) {

                if (R10KApplication.globalDeveloperFeatureEnable()) {
                    // Developer mode appends the raw language code, e.g. "Deutsch(de)".
                    s = s + "("+ i.getLanguage() +")";
                }

                // Upper-cases only the first character, so "français" becomes "Français".
                s = s.substring(0, 1).toUpperCase(loc) + s.substring(1);
                languages.add(s);
            }
        }
        OnListItemClicked<Integer> ic = new OnListItemClicked<Integer>() {			 
            @Override
            public void onItemClicked(Integer item) {
                try {
                    // The clicked row index is used directly as an index into locales.
                    Locale loc  = (Locale)locales.get(item);
                    String language = loc.getLanguage();
                    
                    // Only US English keeps its country, stored as "en_US"; every other choice is
                    // stored as a bare language code.
                    if (language.equals("en") && loc.getCountry().equals("US")) {
                        language = "en_US";
                    }
                    
                    // A choice equal to the system-wide locale's language is stored as an empty
                    // string, which getCurrentLocale treats as no preference and maps to
                    // Locale.getDefault().
                    if (R10KApplication.getSystemWideLocale().getLanguage().equals(language)) {
                        language = "";
                    }
                    
                    SharedPreferences.Editor edit = gc.getSharedPreferences().edit();
                    edit.putString("userpref.locale", language);
                    
                    Log.d(WIDGET_NAME,"Switched language to: "+language);

                    // Committed before updateLocale is called on the inflated view's resources.
                    R10KPreferences.commitPreference(edit);

                    R10KApplication.updateLocale(viewRoot.getResources());
                    
                } catch (Exception e) {
                    // Any failure is only logged, so the list stays shown and the preference may
                    // be left as it was.
                    Log.d(WIDGET_NAME, "Exception:" + e.getMessage());
                }
            }
        };
        languages.setCallback(ic);
        langauageListView.setAdapter(languages);

        // Runs after the adapter is attached, checking the row that matches the saved preference.
        setLanguageToPreset(languages);

        Button languageSwipRight = (Button) viewRoot.findViewById(R.id.btnLanguageSwipRight);
        languageSwipRight.setOnClickListener(view -> 
        {
            CapsLoginCountryWidget widget = new CapsLoginCountryWidget(guiContext, 20002015);

            // Removal is guarded because this widget's own stack may be empty.
            if (!widgetStack.isEmpty())
            {
                widgetStack.removeCurrentWidget();
            }

            // This widget is finished before the country widget is entered.
            guiContext.widgetFinished();
            guiContext.enterGuiWidget(widget);
        });
    }

    /**
     * Parses the stored preference. A 5-character value like "en_US" becomes language plus
     * country, and a 2-character value becomes a language only. A missing value, an empty one or
     * one of any other length falls back to Locale.getDefault().
     */
    public static Locale getCurrentLocale(GuiContext gc) {
        String localeString = gc.getSharedPreferences().getString("userpref.locale", null);

        Locale locale = null;
        if (localeString != null) {
            if (localeString.length() == 5) {
                String language = localeString.substring(0, 2);
                String country = localeString.substring(3, 5);
                locale = new Locale(language, country);
            } else if (localeString.length() == 2) {
                locale = new Locale(localeString);
            }

        }
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Picks the row to check in three passes: exact language and country, then the first row with
     * the same language, then row 0. For example, a saved "en_GB" with only "en" and "en_US"
     * listed matches neither exactly, so the first English entry in sorted order is checked.
     */
    private void setLanguageToPreset(CapsStandardAdapterStrings languages) {
        Locale currentLocale = getCurrentLocale(gc);;
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();

        int pos = 0;
        for (pos = 0; pos < this.locales.size(); pos++) {
            Locale candidate = this.locales.get(pos);

            if (language.equals(candidate.getLanguage()) && country.equals(candidate.getCountry())) {
                break;
            }
        }

        // The loop ends with pos equal to the size only when no exact match broke out of it.
        if (pos == this.locales.size()) {
            pos = -1;
        }

        if (pos == -1) {
            // No match found. Pick the first language match
            for (int i = 0; i < this.locales.size(); i++) {
                Locale candidate = this.locales.get(i);

                if (language.equals(candidate.getLanguage())) {
                    pos = i;
                    break;
                }
            }
        }

        if (pos == -1) {
            pos = 0;
        }

        languages.setCheckedPosition(pos);
    }

    @Override
    public String getTopTitle(Context context) {
        return "User login";
    }

    /**
     * Orders locales case-insensitively by their self-named display names, the same text the rows
     * show before capitalization.
     */
    private static class LocaleComparator implements Comparator<Locale> {

        public int compare(Locale a, Locale b) {

            return a.getDisplayName(a).compareToIgnoreCase(b.getDisplayName(b));
        }
    }


    @Override
    public String getTrackingStringInEnglish(Context context) {
        return "Language";
    }


}
