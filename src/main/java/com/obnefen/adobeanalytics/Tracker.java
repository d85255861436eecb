/*
 * Declares the tracking calls an implementation must supply. Events and pages can be sent plain,
 * with one parameter, or with one key-value pair, and pages also with a map of pairs. Further
 * calls take a page and a name for start, screen and end states, and others take a connection type
 * or a product family, unit and version.
 */
package com.obnefen.adobeanalytics;

import java.util.HashMap;

public interface Tracker {
    void trackEvent(final String eventName);

    void trackEventWithParam(final String eventName, final String param);

    void trackEventsWithParamKeyValue(final String eventName, final String key, final String value);

    void trackEventsAndParam(final String eventName, final String param);

    void trackPage(final String pageName);

    void trackPageWithParam(final String pageName, final String param);

    void trackPageWithParamKeyValue(final String pageName, final String key, final String value);

    void trackPageWithMultipleKeyValue(final String pageName, final HashMap<String, String> keyValue);

    void trackPagesAndParam(final String pageName, final String param);

    void trackBigDataSaveInCloudAction(String bigDataShownValue);

    void trackAdobeStartState(final String pageName, final String name);
    void trackAdobeScreenState(final String pageName, final String name);
    void trackAdobeEndState(final String pageName, final String name);

    void trackAdobeConnectionType(final String connectionType);

    void trackProductFamilyProductUnitProductVersion(final String productFamily, final String productUnit, final String productVersion);
}
