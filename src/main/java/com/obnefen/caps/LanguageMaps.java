package com.obnefen.caps;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup tables between Android locale codes and the language codes used by the remote
 * file.
 */
public class LanguageMaps {
    /**
     * This list contains the languages supported by the products.
     * 
     * Note: en are set on the first and second place. This ordering is
     * important since, the "en" locale is chosen for the "en" expression in
     * Android. The en_US don't seem to be able to be selected. Thereby, the
     * "en_US" need to be second to be able to find the "en_US" expression in
     * the resource file.
     */
    public static final String[] languageCodes = new String[] { "en", "en_US", "da", "nl", "fr", "it", "es", "pt", "sv", "fi", "de", "el", "pl", "ja", "ru",
            "hu", "cs", "sl", "hr", "sr", "ro", "bg", "sk", "tr", "et", "lt", "lv", "uk", "ko", "kk", "zh", "ar" };

    /*
     * Mapping from the language settings Android ( from Locale) to the
     * corresponding packages transferred as part of the remote file.
     */
    protected static Map<String, String> langToCtfLangCodes;

    /*
     * Fill the mapping between the product info and language.
     */
    static {
        // Every entry of languageCodes has a key here. Keys must match the locale string exactly,
        // so "en_US" and "en" are separate entries. A code that is not listed returns null from
        // get. The extra "xx" key does not appear in languageCodes.
        langToCtfLangCodes = new HashMap<String, String>();
        langToCtfLangCodes.put("ar", "ARA"); // Arabic
        langToCtfLangCodes.put("bg", "BGR"); // Bulgarian
        langToCtfLangCodes.put("cs", "CSY"); // Czech
        langToCtfLangCodes.put("da", "DAN"); // Danish
        langToCtfLangCodes.put("de", "DEU"); // German
        langToCtfLangCodes.put("en", "ENU"); // English
        // Looked up only when "en_US" itself is the key. Plain "en" maps to its own code.
        langToCtfLangCodes.put("en_US", "USA"); // English US
        langToCtfLangCodes.put("es", "ESP"); // Spanish
        langToCtfLangCodes.put("et", "ETI"); // Estonian
        langToCtfLangCodes.put("fi", "FIN"); // Finnish
        langToCtfLangCodes.put("fr", "FRA"); // French
        langToCtfLangCodes.put("hu", "HUN"); // Hungarian
        langToCtfLangCodes.put("hr", "HRV"); // Croatian
        langToCtfLangCodes.put("it", "ITA"); // Italian
        langToCtfLangCodes.put("ja", "JPN"); // Japanese
        langToCtfLangCodes.put("ko", "KOR"); // Korean
        langToCtfLangCodes.put("lt", "LTH"); // Lithuanian
        langToCtfLangCodes.put("lv", "LVI"); // Latvian
        langToCtfLangCodes.put("nl", "NLD"); // Dutch
        langToCtfLangCodes.put("pl", "PLK"); // Polish
        langToCtfLangCodes.put("pt", "PTG"); // Portuguese, Portugal?
        langToCtfLangCodes.put("ro", "ROM"); // Romanian, Romania
        langToCtfLangCodes.put("ru", "RUS"); // Russian
        langToCtfLangCodes.put("sv", "SVE"); // Swedish
        langToCtfLangCodes.put("tr", "TRK"); // Turkish
        langToCtfLangCodes.put("zh", "CHS"); // Chinese, simplified
        langToCtfLangCodes.put("sl", "SLV"); // Slovenian
        langToCtfLangCodes.put("sk", "SLK"); // Slovak
        langToCtfLangCodes.put("uk", "UKR"); // Ukranian
        langToCtfLangCodes.put("sr", "SRL"); // Serbian
        langToCtfLangCodes.put("kk", "KAZ"); // Kazakh, Kazakhstan
        langToCtfLangCodes.put("el", "GRC"); // Greek

        /*
         * Development language "xx".
         */
        langToCtfLangCodes.put("xx", "XXX");
    }
}
