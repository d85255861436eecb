package com.obnefen.caps.model;

import com.obnefen.caps.responses.GuidedSearchResponseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One suggestion of a guided search, shown in the search and replacement lists. A suggestion of
 * type "product" is an actual product whose id is its product number; any other suggestion (a
 * product name or group) is a text to search further with.
 */
public class GuidedSearchSuggestion {

    private static final String TYPE_PRODUCT = "product";

    private final String text;
    private final String id;
    private final String type;

    private GuidedSearchSuggestion(GuidedSearchResponseEntry entry) {
        this.text = entry.getText();
        this.id = entry.getId();
        this.type = entry.getType();
    }

    /**
     * One suggestion per response entry, in the order of the response.
     */
    public static List<GuidedSearchSuggestion> parseRes(List<GuidedSearchResponseEntry> entries) {
        List<GuidedSearchSuggestion> suggestions = new ArrayList<GuidedSearchSuggestion>();
        if (entries != null) {
            for (GuidedSearchResponseEntry entry : entries) {
                suggestions.add(new GuidedSearchSuggestion(entry));
            }
        }
        return suggestions;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public boolean isActualProduct() {
        return TYPE_PRODUCT.equalsIgnoreCase(type);
    }
}
