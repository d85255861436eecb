/*
 * Sends app analytics to the Adobe mobile SDK through MobileCore, using one lazily created
 * instance that getInstance shares. init must run first: it passes in the Application, registers
 * the Assurance, Analytics, Identity, Lifecycle, Signal and UserProfile extensions, and starts the
 * core. onResume and onPause report lifecycle start and pause around each foreground period. Each
 * tracking method builds a new context-data map and sends it with a name, either to trackState for
 * screen views or to trackAction for user actions. Most keys carry the gfapp. prefix and most
 * values are the flag "1". Many free-text values go through returnFormatedString first, which
 * leaves only lowercase letters and digits.
 */
package com.obnefen.adobeanalytics;

import android.app.Application;
import android.util.Log;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Assurance;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.obnefen.appanalytics.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdobeTracker implements Tracker {

    /**
     * Log tag used for the Logcat lines in the error path and in the BLE methods.
     */
    private static final String TAG = "AdobeTracker";
    /**
     * The one shared instance: getInstance creates it on its first call and keeps it for the life
     * of the process, and the private constructor blocks any other way to create it.
     */
    private static AdobeTracker adobeTracker;
    /**
     * While true, init raises SDK logging to DEBUG and the error path also writes to Logcat. The
     * BLE methods call Log.d whether or not it is set.
     */
    private static final boolean DEBUG = true;
    /**
     * Prefix that groups context-data keys under one namespace; for example "section" becomes
     * "gfapp.section".
     */
    private static final String GF_APP = "gfapp.";
    /**
     * Key that marks the end of a user journey, always sent with "1".
     * trackAdobeSelectReplacementProduct and trackAdobeConnectionLiveMode build the same string
     * inline.
     */
    private static final String USER_JOURNEY_END = GF_APP + "userjourneyend";

    /**
     * State name shared by every product catalogue step, so the steps differ only in their context
     * keys.
     */
    private static final String PRODUCT_CATALOGUE = "products>catalogue";

    private AdobeTracker() {

    }

    /**
     * Returns the shared instance and creates it on the first call. Creating it does not touch the
     * SDK, so init must still be called before any tracking.
     */
    public static AdobeTracker getInstance() {
        if (adobeTracker == null) {
            adobeTracker = new AdobeTracker();
        }

        return adobeTracker;
    }

    /**
     * Sets up the SDK, typically once from application startup. Extensions are registered before
     * MobileCore.start because start brings up the extensions registered so far.
     * configureWithAppID runs in the start callback, so configuration is asked for only after the
     * core has started.
     */
    public void init(Application application) {
        try {
            MobileCore.setApplication(application);
            if (DEBUG) {
                MobileCore.setLogLevel(LoggingMode.DEBUG);
            }

            Assurance.registerExtension();
            Analytics.registerExtension();
            Identity.registerExtension();
            Lifecycle.registerExtension();
            Signal.registerExtension();
            UserProfile.registerExtension();

            // The callback argument is ignored; the callback exists only to run configuration once
            // start completes.
            MobileCore.start(o -> MobileCore.configureWithAppID("YOUR_ADOBE_LAUNCH_APP_ID"));

        } catch (InvalidInitException e) {
            // When setup fails with InvalidInitException, only the exception's cause goes to the
            // app logger, and the message reaches Logcat only while DEBUG is on. Nothing is
            // rethrown, so the app carries on without a working tracker.
            Logger.INSTANCE.logFMUFailMessage("Adobe tracker exception", e.getCause());

            if (DEBUG) Log.e(TAG, "Message: " + e.getMessage());
        }
    }

    /**
     * Call from onResume. The Application is passed again before lifecycleStart, and the null
     * argument means the lifecycle start hit carries no extra context data.
     */
    public void onResume(Application application) {
        MobileCore.setApplication(application);

        MobileCore.lifecycleStart(null);
    }

    /**
     * Call from onPause to close the period opened by onResume, so the SDK can time each
     * foreground session.
     */
    public void onPause() {
        MobileCore.lifecyclePause();
    }

    /**
     * Opens a user journey. It sends the genre as section, the screen as the journey name, a start
     * flag, and a per-genre event under the state genre>screen. A screenName of "report" gives a
     * .create key instead of .start: ("report","sizing") sends state "sizing>report" with
     * gfapp.sizing.create=1, and ("catalogue","products") sends "products>catalogue" with
     * gfapp.products.start=1. screenName must not be null, because equals is called on it.
     */
    @Override
    public void trackAdobeStartState(String screenName, String genre) {
        Map<String, String> trackingData = new HashMap<>();

        trackingData.put(GF_APP + "section", genre);
        trackingData.put(GF_APP + "userjourney", screenName);
        trackingData.put(GF_APP + "userjourneystart", "1");
        if (screenName.equals("report")) {
            trackingData.put(GF_APP + genre + ".create", "1");
        } else {
            trackingData.put(GF_APP + genre + ".start", "1");
        }

        MobileCore.trackState(genre + ">" + screenName, trackingData);

    }

    /**
     * Closes the journey that trackAdobeStartState opened, under the same genre>screen state when
     * given the same arguments. Report screens get .created and all other screens get .end.
     * Section and journey name are not sent again, only the end flags.
     */
    @Override
    public void trackAdobeEndState(String screenName, String genre) {
        Map<String, String> trackingData = new HashMap<>();

        trackingData.put(USER_JOURNEY_END, "1");
        if (screenName.equals("report")) {
            trackingData.put(GF_APP + genre + ".created", "1");
        } else {
            trackingData.put(GF_APP + genre + ".end", "1");
        }

        MobileCore.trackState(genre + ">" + screenName, trackingData);

    }

    /**
     * Records a plain screen view. The screen name goes into the key unformatted, so
     * ("home","remote") sends state "remote>home" with gfapp.screen.home=1.
     */
    @Override
    public void trackAdobeScreenState(String trackingScreen, String trackingGenre) {
        Map<String, String> trackingData = new HashMap<>();
        trackingData.put(GF_APP + "screen" + "."+ trackingScreen, "1");


        MobileCore.trackState(trackingGenre + ">" + trackingScreen, trackingData);
    }



    /**
     * Sends the chosen sizing application under gfapp.application on state products>sizing, after
     * normalising it; for example "Heating & Cooling" becomes "heatingcooling". Null input throws
     * inside returnFormatedString.
     */
    public void trackAdobeSelectedSizingApplication(String trackingSizeApplication){

        String  trackedValue = returnFormatedString(trackingSizeApplication);
        Map<String, String> contextData = new HashMap<>();
        String context ="application";
        String key = GF_APP+context;
        contextData.put(key, trackedValue);

        MobileCore.trackState("products" + ">" + "sizing", contextData);

    }

    /**
     * Uses the same products>sizing state as the sizing application hit but sends only the
     * gfapp.sizing.noresults flag.
     */
    public void trackAdobeNoSearchResultFound() {
        Map<String, String> contextData = new HashMap<>();
        String context = "sizing.noresults";
        String key = GF_APP+context;
        contextData.put(key, "1");
        MobileCore.trackState("products" + ">" + "sizing", contextData);
    }

    /**
     * First catalogue step: sends the formatted family under gfapp.application plus a step flag.
     * The later steps (sub family, list, variant, variant end) use the same PRODUCT_CATALOGUE
     * state and differ only in their keys.
     */
    public void trackAdobeSelectProductCatalogueFamily(String trackingProduct){
        String  trackedValue = returnFormatedString(trackingProduct);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "application";
        String contextKey2="catalogue.selectproductfamily";
        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(GF_APP+contextKey2, "1");
        MobileCore.trackState(PRODUCT_CATALOGUE, contextData);
    }

    /**
     * Sends the formatted sub family under gfapp.productfamily. trackAdobeSelectProductList uses
     * the same value key, so only the step flag tells the two apart.
     */
    public void trackAdobeSelectProductSubFamily(String trackingSubFamily) {
        String trackedValue = returnFormatedString(trackingSubFamily);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "productfamily";
        String contextKey2 = "catalogue.selectproductsubfamily";
        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(GF_APP+contextKey2, "1");
        MobileCore.trackState(PRODUCT_CATALOGUE, contextData);
    }

    /**
     * The step flag is catalogue.selectproductlist; the value goes under gfapp.productfamily, as
     * in the sub family step.
     */
    public void trackAdobeSelectProductList(String trackingList){
        String trackedValue = returnFormatedString(trackingList);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "productfamily";
        String contextKey2 = "catalogue.selectproductlist";
        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(GF_APP + contextKey2, "1");
        MobileCore.trackState(PRODUCT_CATALOGUE, contextData);
    }

    /**
     * Sends the formatted variant under gfapp.product together with the variant-selection flag.
     */
    public void trackAdobeSelectProductVariant(String trackingVariant) {
        String trackedValue = returnFormatedString(trackingVariant);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "product";
        String contextKey2 = "catalogue.selectproductvariant";
        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(GF_APP+contextKey2, "1");
        MobileCore.trackState(PRODUCT_CATALOGUE, contextData);
    }

    /**
     * Last catalogue step: sends the variant under gfapp.productvariant with both the journey-end
     * flag and gfapp.catalogue.end in a single hit.
     */
    public void trackAdobeSelectedProductVariantEnd(String trackingEndVariant) {
        String trackedValue = returnFormatedString(trackingEndVariant);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "productvariant";

        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(USER_JOURNEY_END, "1");
        contextData.put(GF_APP + "catalogue.end", "1");
        MobileCore.trackState(PRODUCT_CATALOGUE, contextData);
    }

    /**
     * Starts the replacement flow on products>replacement by sending the formatted product to
     * replace along with a selection flag.
     */
    public void trackAdobeSearchForReplacement(String trackingReplacementProduct) {
        String trackedValue = returnFormatedString(trackingReplacementProduct);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "producttoreplace";
        String contextKey2 = "replacement.selectreplacement";
        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(GF_APP +contextKey2, "1");
        MobileCore.trackState("products>replacement", contextData);
    }

    /**
     * Ends the replacement flow on the same state. The inline key userjourneyend, once prefixed,
     * equals USER_JOURNEY_END.
     */
    public void trackAdobeSelectReplacementProduct(String trackingEndReplacementProduct) {
        String trackedValue = returnFormatedString(trackingEndReplacementProduct);
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "productreplacement";
        String contextKey2 = "userjourneyend";
        String contextKey3 = "replacement.end";

        contextData.put(GF_APP +contextKey, trackedValue);
        contextData.put(GF_APP +contextKey2, "1");
        contextData.put(GF_APP + contextKey3, "1");

        MobileCore.trackState("products>replacement", contextData);
    }

    /**
     * Sends the connection type unformatted, so its case and spacing reach the value exactly as
     * given, on state remote>connect.
     */
    @Override
    public void trackAdobeConnectionType(String trackingConnectionType) {
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "connectiontype";
        String contextKey2 = "connect.selectpump";
        contextData.put(GF_APP + contextKey, trackingConnectionType);
        contextData.put(GF_APP +contextKey2,"1");
        MobileCore.trackState("remote>connect", contextData);
    }

    /**
     * Demo mode carries no pump model: it sends only a demo flag and connect.mode=demo on
     * remote>connect.
     */
    public void trackAdobeConnectionDemoMode() {
        Map<String, String> contextData = new HashMap<>();
        String contextKey = "connect.demomode";
        contextData.put(GF_APP + contextKey, "1");
        String contextKey2 = "connect.mode";
        contextData.put(GF_APP + contextKey2, "demo");
        MobileCore.trackState("remote>connect", contextData);
    }

    /**
     * Reports a live connection on remote>dashboard rather than remote>connect. It sends the
     * formatted pump model, mode live, a connected flag and the journey-end flag.
     */
    public void trackAdobeConnectionLiveMode(String trackingPumpmodel) {
        String modifiedString = returnFormatedString(trackingPumpmodel);
        Map<String, String> contextData = new HashMap<>();
        String contextKey= "connect.pumpmodel";
        contextData.put(GF_APP + contextKey, modifiedString);
        String contextKey3 = "connect.mode";
        contextData.put(GF_APP + contextKey3, "live");
        String contextKey4 = "connect.connected";
        contextData.put(GF_APP + contextKey4,"1");
        String contextKey5 = "userjourneyend";
        contextData.put(GF_APP + contextKey5,"1");
        MobileCore.trackState("remote>dashboard", contextData);
    }

    /**
     * Reports a disconnect as a single flag on the same remote>dashboard state that the live
     * connection used.
     */
    public void trackAdobeDisconnection() {
        Map<String, String> contextData = new HashMap<>();
        String contextKey= "connect.disconnect";
        contextData.put(GF_APP+contextKey, "1");
        MobileCore.trackState("remote>dashboard", contextData);
    }

    /**
     * Report opened from the archive, sent as a state hit on reports>archive.
     */
    public void trackAdobeReportOpened() {
        Map<String, String> contextData = new HashMap<>();
        String key ="report.opened";
        contextData.put(GF_APP +key, "1");
        MobileCore.trackState("reports>archive", contextData);

    }

    /**
     * Emailing and printing a report are sent with trackAction, so the SDK records them as
     * actions; viewing a report goes through trackState as a page view.
     */
    public void trackAdobeEmailReport() {
        Map<String, String> contextData = new HashMap<>();
        String key ="mailreport";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackAction("email report", contextData );
    }

    public void trackAdobeViewReport() {
        Map<String, String> contextData = new HashMap<>();
        String key ="viewreport";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackState("reports>report", contextData );
    }

    public void trackAdobePrintReport() {
        Map<String, String> contextData = new HashMap<>();
        String key ="printreport";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackAction("print report", contextData );
    }

    /**
     * Starts video tracking with the raw video name. The milestone and completion methods send no
     * name, so they are linked to this start only by the order of calls.
     */
    public void trackAdobeVideoView(String trackVideoName) {
        Map<String, String> contextData = new HashMap<>();
        String key ="video.start";
        contextData.put(GF_APP + key, "1");
        String key2 = "video.name";
        contextData.put(GF_APP + key2, trackVideoName);
        MobileCore.trackAction("video start", contextData);
    }

    /**
     * Each milestone method sends only its own flag key. Nothing here checks that a start came
     * first or that milestones arrive in order.
     */
    public void trackAdobe25PercentVideoViewed() {
        Map<String, String> contextData = new HashMap<>();
        String key ="video.25";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackAction("video 25% milestone ", contextData);

    }

    public void trackAdobe50PercentVideoViewed() {
        Map<String, String> contextData = new HashMap<>();
        String key ="video.50";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackAction("video 50% milestone ", contextData);
    }

    public void trackAdobe75PercentVideoViewed() {
        Map<String, String> contextData = new HashMap<>();
        String key ="video.75";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackAction("video 75% milestone ", contextData);
    }

    public void trackAdobeVideoCompleted() {
        Map<String, String> contextData = new HashMap<>();
        String key ="video.complete";
        contextData.put(GF_APP + key,"1");
        MobileCore.trackAction("video completed", contextData);
    }

    /**
     * Download action carrying the formatted document name; for example "Data Sheet.pdf" is sent
     * as "datasheetpdf".
     */
    public void trackAdobeDownloadStatus(String trackedDownloadedDoc) {
        String  trackedValue =  returnFormatedString(trackedDownloadedDoc);
        Map<String, String> contextData = new HashMap<>();
        String key ="document.download";
        contextData.put(GF_APP + key,"1");
        String key2 ="document.name";
        contextData.put(GF_APP + key2, trackedValue);
        MobileCore.trackAction("download material", contextData);
    }

    /**
     * This method and the following ones up to trackAdobeCompare take no input: each sends one
     * gfapp. flag set to "1" under a readable action name.
     */
    public void trackAdobeSendEmail() {
        Map<String, String> contextData = new HashMap<>();
        String key ="sendemail";
        contextData.put(GF_APP + key,"1");
        MobileCore.trackAction("send email", contextData );

    }

    public void trackAdobeAddProject() {
        Map<String, String> contextData = new HashMap<>();
        String key ="addtoproject";
        contextData.put(GF_APP + key , "1");
        MobileCore.trackAction("add to project", contextData );
    }

    public void trackAdobeAddToFavorites() {
        Map<String, String> contextData = new HashMap<>();
        String key ="addtofavourites";
        contextData.put(GF_APP + key, "1");
        MobileCore.trackAction("add to favourites", contextData );
    }

    public void trackAdobeCompare() {
        Map<String, String> contextData = new HashMap<>();
        String key ="compare";
        contextData.put(GF_APP + key,"1");
        MobileCore.trackAction("compare", contextData );
    }




    /**
     * Removes every character that is not an ASCII letter or digit, then lowercases the result.
     * Accented letters are dropped rather than converted, so "Pompe À eau 3/4" becomes
     * "pompeeau34". Input made only of symbols gives an empty string, and null input throws
     * NullPointerException.
     */
    public String returnFormatedString(String trackingName) {
        trackingName = trackingName.replaceAll( "[^a-zA-Z0-9]", "");
        trackingName = trackingName.replaceAll("\\s+","");
        trackingName = trackingName.toLowerCase();
        return trackingName;
    }

    // BLE ANALYTICS

    public void trackBleDirectConnect() {
        // Every BLE method below follows the same pattern: one fixed gfapp. key set to "1", sent
        // with trackAction under a ">"-separated name, and the full key written to Logcat.
        // trackBleDirect methods use ble.direct keys, trackBleListDirect methods use
        // ble.list.direct keys, and the other trackBleList methods use ble.list keys.
        String key1 = "ble.direct.connect";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    /**
     * The user cancelled a direct connect; the action name adds >cancel to the ble>directconnect
     * base.
     */
    public void trackBleDirectCancel() {
        String key1 = "ble.direct.cancel";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>cancel",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    /**
     * A direct connect timed out. It is kept apart from the connection-error timeout in
     * trackBleDirectConnectionErrorTimeout.
     */
    public void trackBleDirectTimeOut() {
        String key1 = "ble.direct.timeout";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>timeout",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleDirectProvisionnotsupported()
    {
        // The key and the action name keep the capital P exactly as written, unlike the other
        // lowercase keys.
        String key1 = "ble.direct.Provisionnotsupported";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>Provisionnotsupported",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleDirectStopnotsupported()
    {
        String key1 = "ble.direct.Stopnotsupported";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>Stopnotsupported",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleDirectConnectButtonPushed()
    {
        String key1 = "ble.direct.buttonpushed";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>buttonpushed",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleDirectBondStateCancel()
    {
        // Pairing cancelled. The action name says pairingcanceled while the key ends in
        // bondstate.pair.cancel; the success case in trackBleDirectBondStatepair pairs
        // pairingsuccess with bondstate.pair.connect.
        String key1 = "ble.direct.bondstate.pair.cancel";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>pairingcanceled",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    public void trackBleDirectBondStatepair()
    {
        String key1 = "ble.direct.bondstate.pair.connect";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>pairingsuccess",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    /**
     * err is appended to the action name, so each distinct error string becomes its own action;
     * for example "GATT 133" gives "ble>listconnect>connectionError : GATT 133". The context key
     * stays ble.list.connectionerror.timeout for every err, and a null err is appended as the text
     * "null".
     */
    public void trackBleConnectionError(String err)
    {
        String key1 = "ble.list.connectionerror.timeout";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>listconnect>connectionError : "+err,contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleDirectConnectionErrorTimeout()
    {
        // Timeout reported as a connection error on the direct path, separate from
        // trackBleDirectTimeOut by its connectionerror key.
        String key1 = "ble.direct.connectionerror.timeout";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>connectionerror>timeout",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleDirectConnectGfPheripheral()
    {
        // Connection attempt to the peripheral. trackBleDirectConnectedGfPheripheral reports that
        // it succeeded, and trackBleDirectDataReceived reports that data arrived.
        String key1 = "ble.direct.connectgfperipheral";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>connectgfpheripheral",contextData);
        Log.d(TAG,GF_APP + key1);
    }

    public void trackBleDirectConnectedGfPheripheral()
    {
        String key1 = "ble.direct.gfperipheralconnected";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>connectedgfpheripheral",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    public void trackBleDirectDataReceived()
    {
        String key1 = "ble.direct.datareceived";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("ble>directconnect>datareceived",contextData);
        Log.d(TAG,GF_APP + key1);

    }

    public void trackBleListDirectConnect() {
        // Direct connect started from the list screen. It covers the same events as the ble.direct
        // set, but with blelist action names and ble.list.direct keys.
        String key1 = "ble.list.direct.connect";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect",contextData);
        Log.d(TAG, GF_APP + key1);

    }
    public void trackBleListDirectCancel() {
        String key1 = "ble.list.direct.cancel";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>cancel",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectTimeOut() {
        String key1 = "ble.list.direct.timeout";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>timeout",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectProvisionnotsupported()
    {
        String key1 = "ble.list.direct.Provisionnotsupported";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>Provisionnotsupported",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectStopnotsupported()
    {
        String key1 = "ble.list.direct.Stopnotsupported";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>Stopnotsupported",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectConnectButtonPushed()
    {
        String key1 = "ble.list.direct.buttonpushed";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>buttonpushed",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectConnectedGfPheripheral()
    {
        String key1 = "ble.list.direct.gfperipheralconnected";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>connectedgfpheripheral",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectBondStateCancel() {
        String key1 = "ble.list.direct.bondstate.pair.cancel";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>pairingcancel",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    public void trackBleListDirectBondStateFailed() {
        // Pairing failed on the list direct path; the key is bondstate.failed rather than
        // following the bondstate.pair pattern.
        String key1 = "ble.list.direct.bondstate.failed";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>pairingfailed",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    public void trackBleListDirectBondStatepair()
    {
        String key1 = "ble.list.direct.bondstate.pair.connect";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>pairingsuccess",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    public void trackBleListDirectConnectionErrorTimeout()
    {
        String key1 = "ble.list.direct.connectionerror.timeout";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>connectionerror>timeout",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListDirectConnectGfPheripheral()
    {
        String key1 = "ble.list.direct.connectgfperipheral";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>connectgfpheripheral",contextData);
        Log.d(TAG,GF_APP + key1);
    }

    public void trackBleListDirectDataReceived()
    {
        String key1 = "ble.list.direct.datareceived";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>directconnect>datareceived",contextData);
        Log.d(TAG,GF_APP + key1);

    }

    public void trackBleListConnect() {
        // Plain list connection outside the direct path; this method and the list methods below it
        // use ble.list keys and blelist action names.
        String key1 = "ble.list.connect";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>connect",contextData);
        Log.d(TAG,GF_APP + key1);

    }
    public void trackBleListTimeOut() {
        String key1 = "ble.list.timeout";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>timeout",contextData);
        Log.d(TAG,GF_APP + key1);

    }

    public void trackBleListConnectGfPheripheral()
    {
        String key1 = "ble.list.connectgfperipheral";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>connectgfperipheral",contextData);
        Log.d(TAG,GF_APP + key1);
    }

    public void trackBleListConnectedGfPheripheral()
    {
        String key1 = "ble.list.gfperipheralconnected";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>connectedgfperipheral",contextData);
        Log.d(TAG,GF_APP + key1);
    }
    public void trackBleListDataReceived()
    {
        String key1 = "ble.list.datareceived";
        Map<String, String> contextData = new HashMap<>();
        contextData.put(GF_APP + key1,"1");
        MobileCore.trackAction("blelist>datareceived",contextData);
        Log.d(TAG,GF_APP + key1);

    }

    public void trackGuidanceAction(String guidanceCategory, String guidanceTitle, String guidanceOntologyCurrent, String guidanceOntologyNext, String guidanceButtonClick) {

        // These keys have no gfapp. prefix. All five values are sent as given, unformatted, and
        // LinkedHashMap keeps the entries in insertion order.
        Map<String, String> contextData = new LinkedHashMap<>();
        contextData.put("project_name", guidanceCategory);
        contextData.put("project_version", guidanceTitle);
        contextData.put("name_ontology_current", guidanceOntologyCurrent);
        contextData.put("name_ontology_next", guidanceOntologyNext);
        contextData.put("button_id", guidanceButtonClick);

        MobileCore.trackAction("GuidanceAction", contextData);
    }

    /**
     * Reports the connected unit's family, type and version on state dashboard. The keys write the
     * prefix inline, equal to GF_APP plus the name, and keep their camel case.
     */
    @Override
    public void trackProductFamilyProductUnitProductVersion(String productFamily, String productUnit, String productVersion) {

        Map<String, String> contextData = new LinkedHashMap<>();
        contextData.put("gfapp.unitFamily", productFamily);
        contextData.put("gfapp.unitType", productUnit);
        contextData.put("gfapp.unitVersion",productVersion);

        MobileCore.trackState("dashboard", contextData);
    }

    /**
     * Bare action with null context data, so only the action name is recorded.
     */
    @Override
    public void trackEvent(String eventName) {

        MobileCore.trackAction(eventName,null);
    }

    /**
     * Action carrying one flag whose key contains stateName; for example ("tap","save") sends
     * gfapp.action.save=1 under action tap.
     */
    @Override
    public void trackEventWithParam(String eventName, String stateName) {

        Map<String, String> contextData = new LinkedHashMap<>();
        contextData.put(GF_APP + "action" + "."+stateName,"1");

        MobileCore.trackAction(eventName,contextData);
    }

    /**
     * Bare state hit with null context data.
     */
    @Override
    public void trackPage(String stateName) {

        MobileCore.trackState(stateName, null);
    }

    /**
     * Like trackAdobeScreenState, but the caller chooses the full state name: ("settings","fr")
     * sends state settings with gfapp.screen.fr=1.
     */
    @Override
    public void trackPageWithParam(String state, String localeName) {

        Map<String, String> contextData = new LinkedHashMap<>();
        contextData.put(GF_APP + "screen" + "."+ localeName, "1");

        MobileCore.trackState(state, contextData);
    }

    /**
     * Sends stateName as an action name, not a state, with no context data; this is the same call
     * that trackEvent makes.
     */
    @Override
    public void trackBigDataSaveInCloudAction(String stateName) {

        MobileCore.trackAction(stateName,null);
    }

    /**
     * One key/value pair with no prefix added, so the caller supplies the key's full name.
     */
    @Override
    public void trackEventsWithParamKeyValue(String eventName, String key, String value) {

        Map<String, String> contextData = new LinkedHashMap<>();
        contextData.put(key,value);

        MobileCore.trackAction(eventName,contextData);
    }

    /**
     * State version of trackEventsWithParamKeyValue: one unprefixed key/value pair on the given
     * state.
     */
    @Override
    public void trackPageWithParamKeyValue(String stateName, String key, String value) {

        Map<String, String> contextData = new LinkedHashMap<>();
        contextData.put(key,value);

        MobileCore.trackState(stateName, contextData);
    }

    /**
     * Passes the caller's map straight to trackState, so its keys must already carry any prefix
     * the caller wants.
     */
    @Override
    public void trackPageWithMultipleKeyValue(String stateName, HashMap<String,String> multipleParam) {

        MobileCore.trackState(stateName, multipleParam);
    }

    /**
     * Sends the key with an empty string value, so only the key's presence carries meaning.
     */
    @Override
    public void trackEventsAndParam(String eventName, String key) {

        Map<String, String> contextData1 = new LinkedHashMap<>();
        contextData1.put(key, "");

        MobileCore.trackAction(eventName,contextData1);
    }

    /**
     * State version of trackEventsAndParam: the key is sent with an empty value on the given
     * state.
     */
    @Override
    public void trackPagesAndParam(String stateName, String key) {

        Map<String, String> contextData1 = new LinkedHashMap<>();
        contextData1.put(key, "");

        MobileCore.trackState(stateName, contextData1);
    }

}
