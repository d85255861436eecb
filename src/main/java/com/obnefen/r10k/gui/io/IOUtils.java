/*
 * Builds the IO status and IO settings pages from the device's current measurements.
 * AvailableIOTerminal reads how many terminals are available and builds measurement URIs for each
 * with getAvailableIOTerminal. GroupParentFamily reads those URIs into Groups records, and
 * getGroup buckets them by parent unit family. Each bucket then goes to one of two container
 * widgets through updateIOStatusUI or updateIOSettingsUI, which first write per-terminal URIs into
 * the Groups and then add IOMeasureWidget children. The static gc set by AvailableIOTerminal is
 * also what getValues reads, and each AvailableIOTerminal call uses a fresh instance, so widget
 * ids start again from their base values.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.Header;
import com.obnefen.r10k.gui.IOMeasureWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static entry point and helpers for the IO pages; the SHORT_NAME_* constants compared in the
 * update methods come from the IOEnumValues interface it implements.
 */
public class IOUtils implements IOEnumValues {
    /**
     * Category labels passed as the fourth IOMeasureWidget argument; the configurable and digital
     * in/out branches pass their own inline strings instead.
     */
    public final static String ANALOG_INPUT = "Analog input";
    public final static String DIGITAL_INPUT = "Digital input";
    public final static String DIGITAL_OUTPUT = "Digital output";
    public final static String PULSE_INPUT = "Pulse input";
    public final static String RELAY_OUTPUT = "Relay output";
    public final static String TEMPERATURE_INPUT = "Temperature input";
    /**
     * Shared by every caller: assigned on each AvailableIOTerminal call and read by getValues, so
     * getValues sees the context of the most recent pass.
     */
    private static GuiContext gc;
    /**
     * Static, so one list is shared by every instance; updateIOSettingsUI clears and refills it.
     */
    private static ArrayList<Groups> availableIOTerminalGroup = new ArrayList<Groups>();
    /**
     * Next status widget id for this pass, carried across updateIOStatusUI calls on one instance.
     */
    private int statusSemanticId = 2000000000;
    /**
     * Next settings widget id for this pass, carried across updateIOSettingsUI calls on one instance.
     */
    private int settingsSemanticId = 2100000000;

    /**
     * Walks the path count, then URI list, then Groups, then buckets keyed by parent unit family,
     * then widgets, for the chosen screen. The instance created below owns the id counters, so ids
     * are only unique within this one call.
     */
    public static void AvailableIOTerminal(final GuiContext gc, Screen screen) {
        IOUtils obj = new IOUtils();
        // Stored before any measurement is read so that getValues, called from elsewhere, works
        // against the same context.
        IOUtils.gc = gc;
        // A missing count measure leaves availableIOCount at 0. In that case the method returns
        // without hiding or showing either container, so their earlier visibility remains.
        LdmUri availableIOTerminalCountURI = new LdmUriImpl("/lclcd/available_ioterminals_overview_obj_count");
        LdmMeasure availableIOTerminalCountMeasure = gc.getCurrentMeasurements().getMeasure(availableIOTerminalCountURI);
        int availableIOCount = 0;
        if (availableIOTerminalCountMeasure != null) {
            availableIOCount = (int) availableIOTerminalCountMeasure.getScaledValue();
        }
        // A count of 3 yields URIs for objects 1024 to 1026. Each one becomes one Groups record,
        // and the records are bucketed in a HashMap whose iteration order is not the order of the
        // terminals.
        if (availableIOCount > 0) {

            /**
             Get all available IOTerminals
             */
            ArrayList<AvailableIOTerminalURI> availableIOTerminalURIArrayList = obj.getAvailableIOTerminal(availableIOCount);
            /**
             Getting a hashMap of groups
             */
            HashMap<Integer, ArrayList<Groups>> groupHashMap = obj.getGroup(obj.new GroupParentFamily(gc, availableIOTerminalURIArrayList).getGroupFamily());


            // A screen value other than STATUS or SETTINGS, including null, matches neither branch
            // and nothing is drawn.
            if (screen == Screen.STATUS) {
                // Either container may be absent from the widget tree; every branch below checks
                // for null before touching it.
                GuiWidget gw1 = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.IO1STATUS);
                GuiWidget gw2 = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.IO2STATUS);
                // Both containers are hidden first, so one that receives no bucket in the loop
                // stays hidden.
                if (gw1 != null) {
                    gw1.setDisplayToUser(false);
                }
                if (gw2 != null) {
                    gw2.setDisplayToUser(false);
                }
                // Keys are Integer and are unboxed against the int literals, so this is a value
                // comparison. Buckets with a key other than 49, 50, 48 or 46 are ignored.
                for (Map.Entry<Integer, ArrayList<Groups>> hashMap : groupHashMap.entrySet()) {
                    if (hashMap.getKey() == 49 && gw1 != null) {
                        gw1.setDisplayToUser(true);
                        obj.updateIOStatusUI(gw1, hashMap.getKey(), gc, hashMap.getValue());
                    } else if (hashMap.getKey() == 50 && gw2 != null) {
                        gw2.setDisplayToUser(true);
                        obj.updateIOStatusUI(gw2, hashMap.getKey(), gc, hashMap.getValue());
                    } else if ((hashMap.getKey() == 48 || hashMap.getKey() == 46)
                            && LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements()) && gw1 != null) {

                        // On the 23X series, buckets 48 and 46 are drawn into the same first
                        // container as bucket 49. Their children are appended after any already
                        // added, and their ids continue from the instance counter.
                        gw1.setDisplayToUser(true);
                        obj.updateIOStatusUI(gw1, hashMap.getKey(), gc, hashMap.getValue());

                    }
                }
            } else if (screen == Screen.SETTINGS) {
                // Same routing as the status branch, but against the settings containers and
                // through updateIOSettingsUI.
                GuiWidget gw1 = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.IO1SETTINGS);
                GuiWidget gw2 = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.IO2SETTINGS);
                if (gw1 != null) {
                    gw1.setDisplayToUser(false);
                }
                if (gw2 != null) {
                    gw2.setDisplayToUser(false);
                }
                // When several buckets land in the first container, each updateIOSettingsUI call
                // adds its own pair of headers, so the container gets one
                // configured/not-configured section per bucket.
                for (Map.Entry<Integer, ArrayList<Groups>> hashMap : groupHashMap.entrySet()) {
                    if (hashMap.getKey() == 49 && gw1 != null) {
                        gw1.setDisplayToUser(true);
                        obj.updateIOSettingsUI(gw1, gc, hashMap.getKey(), hashMap.getValue());
                    } else if (hashMap.getKey() == 50 && gw2 != null) {
                        gw2.setDisplayToUser(true);
                        obj.updateIOSettingsUI(gw2, gc, hashMap.getKey(), hashMap.getValue());
                    } else if ((hashMap.getKey() == 48 || hashMap.getKey() == 46)
                            && LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements()) && gw1 != null) {

                        // The key is passed on so that configurable terminals in bucket 50 get the
                        // analog/digital titles.
                        gw1.setDisplayToUser(true);
                        obj.updateIOSettingsUI(gw1, gc, hashMap.getKey(), hashMap.getValue());

                    }
                }
            }
        }
    }

    /**
     * Updating Status page according to the type of IO connected
     *
     * @param gw
     * @param key
     * @param gc
     * @param availableIOTerminalGroups
     */

    private void updateIOStatusUI(GuiWidget gw, int key, GuiContext gc, ArrayList<Groups> availableIOTerminalGroups) {
        // First pass: stores, on each Groups, the URIs the widgets bind to, before any widget is
        // built. A terminal id of 7 gives configuration object 2055 and status object 3079. A
        // record whose terminal id measure was missing keeps -1, giving 2047 and 3071.
        for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
            int typeId = availableIOTerminalGroups.get(i).getTerminalId() + 2048;
            // The digital function and logic-state paths are the defaults, replaced below only
            // when the electrical config reads as one of the listed types.
            String typeuri = "/lclcd/io_terminals_configuration_objs_" + typeId + "/electrical_config";
            String functionUri = "/lclcd/io_terminals_configuration_objs_" + typeId + "/digital_function";
            int valueId = availableIOTerminalGroups.get(i).getTerminalId() + 3072;
            String valueUri = "/lclcd/io_terminals_status_objs_" + valueId + "/digital_status/logic_state";
            String baseUnitUri = "/lclcd/io_terminals_status_objs_" + valueId + "/analog_status/unit";
            String presentationUnit = "/lclcd/io_terminals_status_objs_" + valueId + "/analog_status/presentation_unit";

            final LdmUri typeidUri = new LdmUriImpl(typeuri);
            LdmMeasure typeMeasure = gc.getCurrentMeasurements().getMeasure(typeidUri);
            // If the electrical config measure is absent, the terminal keeps the digital function
            // and logic-state URIs.
            if (typeMeasure != null) {
                int type = (int) typeMeasure.getScaledValue();
                // Types 1 to 5 and 20 switch both the function and the value to the analog paths;
                // for example, type 3 makes Value read analog_status/value instead of
                // digital_status/logic_state.
                if (type == 1 || type == 2 || type == 3
                        || type == 4 || type == 5
                        || type == 20) {
                    functionUri = "/lclcd/io_terminals_configuration_objs_" + typeId + "/analog_function";
                    valueUri = "/lclcd/io_terminals_status_objs_" + valueId + "/analog_status/value";
                }
            }

            // Writes into the Groups objects the caller passed in; the widgets built below receive
            // these same objects.
            availableIOTerminalGroups.get(i).setTypeUri(typeuri);
            availableIOTerminalGroups.get(i).setFunctionUri(functionUri);
            availableIOTerminalGroups.get(i).setBaseUnitUri(baseUnitUri);
            availableIOTerminalGroups.get(i).setPresentationUnitUri(presentationUnit);
            availableIOTerminalGroups.get(i).setValueUri(valueUri);
        }

        // Takes up where the previous call on this instance stopped. With four matched terminals
        // starting at 2000000000, ids 2000000000 to 2000000007 are used and the next call starts
        // at 2000000008.
        int semanticId = statusSemanticId;
        // Second pass: each terminal whose short name matches a branch adds exactly two children,
        // the first built with true and the second with false. A terminal matching no branch adds
        // nothing and uses no id.
        for (int i = 0; i < availableIOTerminalGroups.size(); i++) {

            if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_CIO) {
                String title = "";
                String subtitle = "";
                // The index is shown one-based, so index 0 is labelled "... 1".
                int index = availableIOTerminalGroups.get(i).getIndex();
                // Bucket 50 relabels configurable terminals with the analog/digital input strings;
                // other buckets use the configurable input/output strings.
                if (key == 50) {
                    title = GuiWidget.mapStringKeyToString(gc.getContext(), "Analog_Digital_input.title") + " " + (index + 1);
                    subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "ADI.title") + " " + (index + 1);
                } else {
                    title = GuiWidget.mapStringKeyToString(gc.getContext(), "Configurable_inputoutput.title") + " " + (index + 1);
                    subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "CIO.title") + " " + (index + 1);
                }
                // The widget built with true gets the Type, Function and Value URIs to display;
                // the one built with false below only gets the function URI under NotConfigured.
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Configurable input/output", semanticId++, availableIOTerminalGroups.get(i), true, Screen.STATUS);
                // ShortName carries the function URI, not the short name number.
                ioMeasureWidget.addParam("ShortName",  availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Type", availableIOTerminalGroups.get(i).getTypeUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Value", availableIOTerminalGroups.get(i).getValueUri());
                gw.addChild(ioMeasureWidget);
                ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Configurable input/output", semanticId++, availableIOTerminalGroups.get(i), false, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("NotConfigured", availableIOTerminalGroups.get(i).getFunctionUri());
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
                // Analog inputs add no Type parameter.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Analog_input.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "AI.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, ANALOG_INPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Value", availableIOTerminalGroups.get(i).getValueUri());
                gw.addChild(ioMeasureWidget);
                ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, ANALOG_INPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("NotConfigured", availableIOTerminalGroups.get(i).getFunctionUri());
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DI) {
                // Digital inputs add ButtonState as well, bound to the same value URI as Value.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_input.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DI.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_INPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Type", availableIOTerminalGroups.get(i).getTypeUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Value", availableIOTerminalGroups.get(i).getValueUri());
                ioMeasureWidget.addParam("ButtonState", availableIOTerminalGroups.get(i).getValueUri());
                gw.addChild(ioMeasureWidget);
                ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_INPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("NotConfigured", availableIOTerminalGroups.get(i).getFunctionUri());
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DO) {
                // Digital outputs add Function and Value but neither Type nor ButtonState.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DO.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Value", availableIOTerminalGroups.get(i).getValueUri());
                gw.addChild(ioMeasureWidget);
                ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("NotConfigured", availableIOTerminalGroups.get(i).getFunctionUri());
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DIO) {
                // Digital in/out terminals get the same parameters as digital inputs, including
                // Type and ButtonState.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_in_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DIO.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Digital input/output", semanticId++, availableIOTerminalGroups.get(i), true, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Type", availableIOTerminalGroups.get(i).getTypeUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Value", availableIOTerminalGroups.get(i).getValueUri());
                ioMeasureWidget.addParam("ButtonState", availableIOTerminalGroups.get(i).getValueUri());
                gw.addChild(ioMeasureWidget);
                ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Digital input/output", semanticId++, availableIOTerminalGroups.get(i), false, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("NotConfigured", availableIOTerminalGroups.get(i).getFunctionUri());
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_RELAY) {
                // Relays use the relay title key for both the title and the subtitle.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, RELAY_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Value", availableIOTerminalGroups.get(i).getValueUri());
                gw.addChild(ioMeasureWidget);
                ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, RELAY_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.STATUS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("NotConfigured", availableIOTerminalGroups.get(i).getFunctionUri());
                gw.addChild(ioMeasureWidget);
            }
        }
        // Saving the counter keeps ids unique when AvailableIOTerminal routes more than one bucket
        // into the same instance.
        statusSemanticId = semanticId;
    }


    /**
     * Method to change UI of IO settings page
     *
     * @param gw
     * @param gc
     * @param key
     * @param availableIOTerminalGroups
     */

    private void updateIOSettingsUI(GuiWidget gw, GuiContext gc, final Integer key, ArrayList<Groups> availableIOTerminalGroups) {
        // Clearing before the addAll below means the shared list holds only this call's terminals,
        // not those of an earlier bucket in the same pass.
        availableIOTerminalGroup.clear();
        // Unlike the status path, all URIs here point at the configuration object (terminal id +
        // 2048), including min, max, units and the enabled state; no value URI is set.
        for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
            String stateUri;
            String typeUri;
            String functionUri;
            String minUri;
            String maxUri;
            String presentationUnit;
            String baseUnitUri;
            String parentUri;

            int id = availableIOTerminalGroups.get(i).getTerminalId() + 2048;
            stateUri = "/lclcd/io_terminals_configuration_objs_" + id + "/enabled";
            typeUri = "/lclcd/io_terminals_configuration_objs_" + id + "/electrical_config";
            functionUri = "/lclcd/io_terminals_configuration_objs_" + id + "/digital_function";
            maxUri = "/lclcd/io_terminals_configuration_objs_" + id + "/max";
            minUri = "/lclcd/io_terminals_configuration_objs_" + id + "/min";
            presentationUnit = "/lclcd/io_terminals_configuration_objs_" + id + "/presentation_unit";
            baseUnitUri = "/lclcd/io_terminals_configuration_objs_" + id + "/unit";
            // The parent URI is the configuration object itself, without a member path.
            parentUri = "/lclcd/io_terminals_configuration_objs_" + id;

            final LdmUri typeidUri = new LdmUriImpl(typeUri);
            LdmMeasure typeMeasure = gc.getCurrentMeasurements().getMeasure(typeidUri);
            // With the electrical config absent, the digital function URI is kept, as on the
            // status page.
            if (typeMeasure != null) {
                int type = (int) typeMeasure.getScaledValue();
                // Same analog type set as on the status page: 1 to 5 and 20 select
                // analog_function.
                if (type == 1 || type == 2 || type == 3
                        || type == 4 || type == 5
                        || type == 20
                        ) {
                    functionUri = "/lclcd/io_terminals_configuration_objs_" + id + "/analog_function";
                }
            }

            // These setters fill the same Groups instances the widgets below receive, so the URIs
            // must be set before the widgets are built.
            availableIOTerminalGroups.get(i).setStateUri(stateUri);
            availableIOTerminalGroups.get(i).setTypeUri(typeUri);
            availableIOTerminalGroups.get(i).setFunctionUri(functionUri);
            availableIOTerminalGroups.get(i).setMaxUri(maxUri);
            availableIOTerminalGroups.get(i).setMinUri(minUri);
            availableIOTerminalGroups.get(i).setBaseUnitUri(baseUnitUri);
            availableIOTerminalGroups.get(i).setPresentationUnitUri(presentationUnit);
            availableIOTerminalGroups.get(i).setParentUri(parentUri);
        }
        availableIOTerminalGroup.addAll(availableIOTerminalGroups);
        // Each terminal uses two ids here, one for the IOMeasureWidget and one for its CIOWidget
        // child. Each header takes one more. With three terminals the first call's ids run from
        // 2100000000 to 2100000013; a later call of the same pass goes on from there.
        int semanticId = settingsSemanticId;

        // The first header takes the first id of this call and starts the configured section; the
        // second header starts the not-configured section.
        Header header = new Header(gc, "", semanticId++);
        header.addParam("title", "lclcd_IO_header");
        header.addParam("header", "lclcd_configured");
        gw.addChild(header);

        // Configured section: one IOMeasureWidget built with true per matching terminal, each with
        // a CIOWidget child that takes the following id.
        for (int i = 0; i < availableIOTerminalGroups.size(); i++) {

            if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_CIO) {
                String title = "";
                String subtitle = "";
                int index = availableIOTerminalGroups.get(i).getIndex();
                // Bucket 50 changes the CIO titles exactly as on the status page.
                if (key == 50) {
                    title = GuiWidget.mapStringKeyToString(gc.getContext(), "Analog_Digital_input.title") + " " + (index + 1);
                    subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "ADI.title") + " " + (index + 1);
                } else {
                    title = GuiWidget.mapStringKeyToString(gc.getContext(), "Configurable_inputoutput.title") + " " + (index + 1);
                    subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "CIO.title") + " " + (index + 1);
                }
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Configurable input/output", semanticId++, availableIOTerminalGroups.get(i), true, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                // State binds to the enabled URI set in the first loop.
                ioMeasureWidget.addParam("State", availableIOTerminalGroups.get(i).getStateUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Type", availableIOTerminalGroups.get(i).getTypeUri());
                // Only the configurable branch passes the key to CIOWidget; the other kinds use
                // the constructor without it.
                ioMeasureWidget.addChild(new CIOWidget(gc, key, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
                // Analog inputs carry no Type parameter in this section.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Analog_input.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "AI.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, ANALOG_INPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("State", availableIOTerminalGroups.get(i).getStateUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DI) {
                // Digital inputs carry Type, as the configurable and digital in/out branches do.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_input.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DI.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_INPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("State", availableIOTerminalGroups.get(i).getStateUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Type", availableIOTerminalGroups.get(i).getTypeUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DO) {
                // Digital outputs carry State and Function only.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DO.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("State", availableIOTerminalGroups.get(i).getStateUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DIO) {
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_in_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DIO.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Digital input/output", semanticId++, availableIOTerminalGroups.get(i), true, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("State", availableIOTerminalGroups.get(i).getStateUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("Type", availableIOTerminalGroups.get(i).getTypeUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_RELAY) {
                // Relays carry State and Function only, with the same string for title and
                // subtitle.
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, RELAY_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), true, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addParam("State", availableIOTerminalGroups.get(i).getStateUri());
                ioMeasureWidget.addParam("Function", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            }
        }

        // Every terminal appears again under this header, so each one is listed in both sections
        // and the widgets decide what to show.
        header = new Header(gc, "", semanticId++);
        header.addParam("header", "lclcd_not_configured");
        gw.addChild(header);

        // Not-configured section: the widget built with false carries only ShortName, and its
        // CIOWidget child takes the next id.
        for (int i = 0; i < availableIOTerminalGroups.size(); i++) {

            if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_CIO) {
                String title = "";
                String subtitle = "";
                int index = availableIOTerminalGroups.get(i).getIndex();
                if (key == 50) {
                    title = GuiWidget.mapStringKeyToString(gc.getContext(), "Analog_Digital_input.title") + " " + (index + 1);
                    subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "ADI.title") + " " + (index + 1);
                } else {
                    title = GuiWidget.mapStringKeyToString(gc.getContext(), "Configurable_inputoutput.title") + " " + (index + 1);
                    subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "CIO.title") + " " + (index + 1);
                }
                // The false flag is what distinguishes this entry from the configured one built
                // for the same terminal.
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Configurable input/output", semanticId++, availableIOTerminalGroups.get(i), false, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                // The key is passed again so the CIO child for bucket 50 sees the same context as
                // in the configured section.
                ioMeasureWidget.addChild(new CIOWidget(gc, key, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Analog_input.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "AI.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, ANALOG_INPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DI) {
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_input.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DI.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_INPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DO) {
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DO.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, DIGITAL_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DIO) {
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Digital_in_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DIO.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, "Digital input/output", semanticId++, availableIOTerminalGroups.get(i), false, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            } else if (availableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_RELAY) {
                int index = availableIOTerminalGroups.get(i).getIndex();
                String title = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (index + 1);
                String subtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (index + 1);
                IOMeasureWidget ioMeasureWidget = new IOMeasureWidget(gc, title, subtitle, RELAY_OUTPUT, semanticId++, availableIOTerminalGroups.get(i), false, Screen.SETTINGS);
                ioMeasureWidget.addParam("ShortName", availableIOTerminalGroups.get(i).getFunctionUri());
                ioMeasureWidget.addChild(new CIOWidget(gc, title, subtitle, semanticId++, availableIOTerminalGroups.get(i)));
                gw.addChild(ioMeasureWidget);

            }
        }
        // Saving the counter lets a later bucket drawn into the same container continue without
        // reusing ids.
        settingsSemanticId = semanticId;
    }

    /**
     * Getting URI of Available_IO_Terminals
     */
    public ArrayList<AvailableIOTerminalURI> getAvailableIOTerminal(int io_currently_available) {
        // Builds only URI strings; nothing is read here. An argument of 0 or less skips the loop
        // and returns an empty list.
        ArrayList<AvailableIOTerminalURI> availableIOTerminalURIList = new ArrayList<AvailableIOTerminalURI>();
        // Object numbers start at 1024, so the loop covers 1024 to 1024 + count - 1; a count of 2
        // gives 1024 and 1025.
        for (int i = 1024; i < (io_currently_available + 1024); i++) {

            /**
             Getting Available IOs URI
             */

            AvailableIOTerminalURI availableIOTerminalURI = new AvailableIOTerminalURI();
            // Each entry names the four members GroupParentFamily reads: terminal id, parent unit
            // family, short name and index of kind.
            String terminal = "/lclcd/available_ioterminal_objs_" + i + "/terminal_id";
            String typeUri = "/lclcd/available_ioterminal_objs_" + i + "/parent_unit_family";
            String shortName = "/lclcd/available_ioterminal_objs_" + i + "/short_name";
            String indexOfTerminal = "/lclcd/available_ioterminal_objs_" + i + "/index_of_kind";
            availableIOTerminalURI.setTerminalUri(terminal);
            availableIOTerminalURI.setParentUnitFamilyUri(typeUri);
            availableIOTerminalURI.setShortNameUri(shortName);
            availableIOTerminalURI.setIndexUri(indexOfTerminal);
            availableIOTerminalURIList.add(availableIOTerminalURI);
        }
        return availableIOTerminalURIList;
    }


    /**
     * Groups the terminals by their parent unit family.
     */

    private HashMap<Integer, ArrayList<Groups>> getGroup(ArrayList<Groups> groupsArrayList) {
        // The result keeps the input order within each bucket. A terminal whose parent family
        // measure was missing has -1 and lands under key -1, which AvailableIOTerminal never
        // draws.
        HashMap<Integer, ArrayList<Groups>> groups = new HashMap<Integer, ArrayList<Groups>>();
        ArrayList<Groups> groupsArrayList1;
        for (Groups group : groupsArrayList) {
            // The first terminal of a family creates its list; later ones append to the same list.
            if (groups.containsKey(group.getParentUnitFamily())) {
                groupsArrayList1 = groups.get(group.getParentUnitFamily());
            } else {
                groupsArrayList1 = new ArrayList<Groups>();
            }
            groupsArrayList1.add(group);
            // For an existing key this stores the same list object again, so the map is unchanged
            // apart from the append.
            groups.put(group.getParentUnitFamily(), groupsArrayList1);
        }
        return groups;
    }


    /**
     * Returns the ldm value for an uri
     *
     * @param uri the uri of that ldm value
     * @return the ldm value
     */
    public static int getValues(LdmUri uri) {
        // Returns 0 both when no measurements are loaded and when the URI has no measure, so
        // callers cannot tell these apart from a real 0.
        int values = 0;
        // Only the measurements object is checked here; gc must already have been set by
        // AvailableIOTerminal, or dereferencing it throws a NullPointerException.
        if (gc.getCurrentMeasurements() != null) {
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);

            if (measure != null) {
                // The scaled value is cast to int, as elsewhere in this class.
                values = (int) measure.getScaledValue();
            }
        }
        return values;
    }


    /**
     * Method to get the display text of a digital input function
     *
     * @param valueId
     * @param context
     * @return
     */


    public static String getDigitalInputValue(int valueId, Context context) {
        // Maps a function code to a localized display string through
        // GuiWidget.mapStringKeyToString; the codes are matched exactly with no ranges.
        String switchValue;
        switch (valueId) {
            case 60:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.high_water");
                break;
            case 61:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.stop");
                break;
            case 62:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.start_pump_1");
                break;
            case 63:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.start_pump_2");
                break;
            case 64:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.start_pump_1_stop");
                break;
            case 65:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.overflow");
                break;
            case 70:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.flow_detection");
                break;
            case 10:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.dry_running");
                break;
            case 117:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.running_on_battery_back_up");
                break;

            // Codes 100 to 109 form one consecutive run; codes 60 to 65 above form another.
            case 100:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.alarm_reset");
                break;
            case 101:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.external_alarm_input");
                break;
            case 102:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.external_warning_output");
                break;
            case 103:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.cable_theft");
                break;
            case 104:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.intrusion_protection");
                break;
            case 105:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.water_on_pit_floor");
                break;
            case 106:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.manual_start_pump_1");
                break;
            case 107:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.manual_stop_pump_1");
                break;
            case 108:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.manual_start_pump_2");
                break;
            case 109:
                switchValue = GuiWidget.mapStringKeyToString(context, "ov.manual_stop_pump_2");
                break;
            default:
                // Any unlisted code, for example 66, gives an empty string rather than null, so
                // callers can display the result directly.
                switchValue = "";
                break;
        }
        return switchValue;
    }

    /**
     * Class to read the available IO terminals into Groups
     */
    class GroupParentFamily {
        /**
         * Inner, non-static class: AvailableIOTerminal creates it through an IOUtils instance, and
         * the Groups it builds are tied to that instance too.
         */
        private GuiContext gc;
        /**
         * Held as passed; getGroupFamily only reads it.
         */
        private ArrayList<AvailableIOTerminalURI> availableIOT;

        GroupParentFamily(GuiContext guiContext, ArrayList<AvailableIOTerminalURI> availableIO) {
            availableIOT = availableIO;
            gc = guiContext;
        }

        /**
         * Reads four measures per terminal and always appends one Groups per input entry, even
         * when all four measures are missing, so the output size equals the input size.
         */
        ArrayList<Groups> getGroupFamily() {
            ArrayList<Groups> groupsArrayList = new ArrayList<Groups>();
            for (int index = 0; index < availableIOT.size(); index++) {
                // The URIs are rebuilt as LdmUri objects from the strings made in
                // getAvailableIOTerminal.
                LdmUri ldmTerminalUri = new LdmUriImpl(availableIOT.get(index).getTerminalUri());
                LdmUri ldmParentUri = new LdmUriImpl(availableIOT.get(index).getParentUnitFamilyUri());
                LdmUri ldmShortNameUri = new LdmUriImpl(availableIOT.get(index).getShortNameUri());
                LdmUri ldmIndexUri = new LdmUriImpl(availableIOT.get(index).getIndexUri());

                //Get Measurement from Device
                LdmValues ldmValue = gc.getCurrentMeasurements();
                // Each lookup may return null, and the checks below handle each one separately.
                LdmMeasure lmfTerminal1 = ldmValue.getMeasure(ldmTerminalUri);
                LdmMeasure lmfParent1 = ldmValue.getMeasure(ldmParentUri);
                LdmMeasure lmfShortName1 = ldmValue.getMeasure(ldmShortNameUri);
                LdmMeasure lmfIndex1 = ldmValue.getMeasure(ldmIndexUri);

                // Starts with every int field at -1; a missing measure leaves its field at -1, so
                // for example a missing parent family sends the terminal to bucket -1.
                Groups groups = new Groups();
                if (lmfTerminal1 != null) {
                    groups.setTerminalId((int) lmfTerminal1.getScaledValue());
                }
                if (lmfParent1 != null) {
                    groups.setParentUnitFamily((int) lmfParent1.getScaledValue());
                }
                if (lmfShortName1 != null) {
                    groups.setShortName((int) lmfShortName1.getScaledValue());
                }
                if (lmfIndex1 != null) {
                    groups.setIndex((int) lmfIndex1.getScaledValue());
                }
                groupsArrayList.add(groups);
            }

            return groupsArrayList;
        }
    }

/*Class for IOTerminals URI*/

    public class AvailableIOTerminalURI {
        /**
         * Holds the four URI strings for one available-terminal object; each starts as an empty
         * string until getAvailableIOTerminal sets it.
         */
        private String TerminalUri = "";
        private String ParentUnitFamilyUri = "";
        private String ShortNameUri = "";
        private String IndexUri = "";

        public String getTerminalUri() {
            return TerminalUri;
        }

        public void setTerminalUri(String terminalUri) {
            TerminalUri = terminalUri;
        }

        public String getParentUnitFamilyUri() {
            return ParentUnitFamilyUri;
        }

        public void setParentUnitFamilyUri(String parentUnitFamilyUri) {
            ParentUnitFamilyUri = parentUnitFamilyUri;
        }

        public String getShortNameUri() {
            return ShortNameUri;
        }

        public void setShortNameUri(String shortNameUri) {
            ShortNameUri = shortNameUri;
        }

        public String getIndexUri() {
            return IndexUri;
        }

        public void setIndexUri(String indexUri) {
            IndexUri = indexUri;
        }
    }

/*Class for Groups*/

    public class Groups {
        /**
         * Has no initializer, so it stays null until updateIOSettingsUI sets it; records built for
         * the status page return null from getParentUri.
         */
        private String ParentUri;
        /**
         * -1 marks an id, family, short name or index that was not read from the device.
         */
        private int TerminalId = -1;
        private int ParentUnitFamily = -1;
        private int ShortName = -1;
        private int Index = -1;
        private int TypeId = -1;
        private int Size = -1;

        /**
         * Empty until one of the update methods fills it; the status path sets type, function,
         * units and value, while the settings path sets state, type, function, min, max, units and
         * parent.
         */
        private String StateUri = "";
        private String TypeUri = "";
        private String FunctionUri = "";

        private String MinUri = "";
        private String MaxUri = "";
        private String BaseUnitUri = "";
        private String PresentationUnitUri = "";
        private String ValueUri = "";

        /**
         * Added to 2048 for configuration URIs and to 3072 for status URIs in the update methods.
         */
        public int getTerminalId() {
            return TerminalId;
        }

        void setTerminalId(int terminalId) {
            TerminalId = terminalId;
        }

        /**
         * Used as the HashMap key in getGroup and so decides which container a terminal is drawn
         * into.
         */
        public int getParentUnitFamily() {
            return ParentUnitFamily;
        }

        void setParentUnitFamily(int parentUnitFamily) {
            ParentUnitFamily = parentUnitFamily;
        }

        /**
         * Compared against the SHORT_NAME_* constants to pick the widget kind.
         */
        public int getShortName() {
            return ShortName;
        }

        void setShortName(int shortName) {
            this.ShortName = shortName;
        }

        /**
         * Zero-based; titles show it plus one.
         */
        public int getIndex() {
            return Index;
        }

        void setIndex(int index) {
            Index = index;
        }

        public String getStateUri() {
            return StateUri;
        }

        void setStateUri(String stateUri) {
            StateUri = stateUri;
        }

        public String getTypeUri() {
            return TypeUri;
        }

        void setTypeUri(String typeUri) {
            TypeUri = typeUri;
        }

        public String getFunctionUri() {
            return FunctionUri;
        }

        /**
         * Public, unlike most setters here, so code outside the package can replace the function
         * URI the widgets bind to.
         */
        public void setFunctionUri(String functionUri) {
            FunctionUri = functionUri;
        }

        public String getMinUri() {
            return MinUri;
        }

        void setMinUri(String minUri) {
            MinUri = minUri;
        }

        public String getMaxUri() {
            return MaxUri;
        }

        void setMaxUri(String maxUri) {
            MaxUri = maxUri;
        }

        /**
         * On the status page, either the logic-state or the analog value URI, depending on the
         * electrical config type read in updateIOStatusUI.
         */
        public String getValueUri() {
            return ValueUri;
        }

        void setValueUri(String valueUri) {
            ValueUri = valueUri;
        }

        public int getTypeId() {
            return TypeId;
        }

        public void setTypeId(int typeId) {
            TypeId = typeId;
        }

        public int getSize() {
            return Size;
        }

        public void setSize(int size) {
            Size = size;
        }

        /**
         * The status page points this at the status object's analog unit; the settings page points
         * it at the configuration object's unit.
         */
        public String getBaseUnitUri() {
            return BaseUnitUri;
        }

        void setBaseUnitUri(String baseUnitUri) {
            BaseUnitUri = baseUnitUri;
        }

        /**
         * As with the base unit, the object it points at depends on which page last filled this
         * record.
         */
        public String getPresentationUnitUri() {
            return PresentationUnitUri;
        }

        void setPresentationUnitUri(String presentationUnitUri) {
            PresentationUnitUri = presentationUnitUri;
        }

        public String getParentUri() {
            return ParentUri;
        }

        void setParentUri(String parentUri) {
            ParentUri = parentUri;
        }
    }

    /*Enum for Type of pages
    * Status: For Status Page
    * Settings: For Settings Page
    * */

    public enum Screen {
        /**
         * Selects which pair of containers AvailableIOTerminal looks up and which update method
         * builds the children.
         */
        STATUS,
        SETTINGS
    }

}
