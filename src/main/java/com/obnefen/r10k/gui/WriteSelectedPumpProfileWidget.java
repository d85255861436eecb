/*
 * Shows one stored pump profile and writes it to the connected pump in up to three stages: an
 * optional start command, the profile's data as a request set, and an optional end command. When
 * shown, it sends a direct telegram that reads the pump's family, type and version. The reply
 * drives parsing of the filter and allowed-parameter JSON into class-to-id maps, then updateList,
 * which fills the display list, the address-value map and the stage flags. Each press of the write
 * button reads the triple again, checks it against the profile when the title is the recall title,
 * and runs writeData. Outside demo mode, under the series check, the data goes out as two request
 * sets separated by a confirmation dialog, followed by a readback and a summary widget. These
 * steps share state through instance fields and the static device state, so the first read's reply
 * must arrive before a write uses them.
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteSelectedPumpProfileWidget extends GuiWidget {


    /**
     * Title that marks a recall write. Only a widget created with exactly this title has its
     * profile checked against the pump's family, type and version before writing; any other title
     * writes without that check.
     */
    private static final String RECALL = "Write_Profile_to_Pump";
    private final String strTitle;


    private TextView status;
    ViewGroup profileList;
    private Context context;
    /**
     * Request set for the pump's own values, built in writeProfileToPump and sent first by
     * sendMotorRequest.
     */
    private LdmRequestSet reqSet;
    /**
     * Built like reqSet but from lclcdData. It is only sent after the user presses Continue in the
     * motor-protection dialog.
     */
    private LdmRequestSet lclcdReqSet;
    private static final String TAG = "WriteSelectedPumpProfileWidget";
    private final CloneManager.ProfileInfo profileInfo;
    /**
     * Timeout handed to sendDirectTelegrams for the recheck read and for command telegrams; the
     * first read in getDeviceFamilyInfo passes 10 instead.
     */
    private static final int COMMAND_TIMEOUT = 1000;

    /**
     * Display labels read from string resources in showAsRootWidget; they prefix each line added
     * to list.
     */
    private String profileClass;
    private String profileId;
    private String subId;
    private String data;
    private String command;
    /**
     * Set by updateList when the profile has a non-empty start command, a non-empty end command or
     * any data point. writeData reads them to decide which of its three stages run. isData2Write
     * also decides whether sendCommands and SendCommandsStatusHandler manage the GUI disable and
     * the success toast.
     */
    private boolean isStartCommandAdded = false;
    private boolean isEndCommandAdded = false;
    private boolean isData2Write = false;
    /**
     * Comma-separated byte values from the profile: "3,5" is sent as two bytes in one APDU, while
     * "7" is sent alone. Each token goes through Byte.parseByte, so it must be a number in
     * -128..127.
     */
    private String startCommand = null;
    private String endCommand = null;
    private Button writeToPumpButton;

    /**
     * Address-to-value pairs written when the request set is built from plain addresses. A
     * repeated address keeps the last value put. An id above 127 is held as a negative byte inside
     * the address.
     */
    private final Map<GeniValueAddress, Integer> geniValueAddresses = new HashMap<GeniValueAddress, Integer>();

    /**
     * Class number to allowed ids, merged by groupFilter from the default, family, unit-type and
     * version sections of the filter JSON. Ids are only ever added to it, never removed.
     */
    HashMap<Integer, ArrayList<Integer>> filter = new HashMap<Integer, ArrayList<Integer>>();
    /**
     * Receives class 87 ids 116 and 180 moved out of allowedData by
     * updateAllowedDataForLCLCDWallMount; lclcdReqSet is built from it.
     */
    HashMap<Integer, ArrayList<Integer>> lclcdData = new HashMap<>();

    /**
     * Class number to ids taken from the allowed-parameter JSON. When it is empty, updateList
     * lists and writes every data point; when it has entries, only listed ids are kept.
     */
    HashMap<Integer, ArrayList<Integer>> allowedData = new HashMap<Integer, ArrayList<Integer>>();
    /**
     * Class number to "low-high" subId ranges. groupFilter fills it from both JSON files, and a
     * later array for the same class replaces the earlier range list instead of merging with it.
     */
    HashMap<Integer, ArrayList<String>> allowedDataRange = new HashMap<Integer, ArrayList<String>>();
    private ViewGroup parentViewGroup;
    /**
     * Display lines built by updateList and its helpers; populateScrollViewList removes duplicates
     * from it in place before showing it.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Each call of filterProfileInfo appends every selected address here; the list is then passed
     * to getTransitionToRequestSetFilter for both request sets.
     */
    ArrayList<GeniValueAddress> filteredGvaAddress = new ArrayList<GeniValueAddress>();
    String TAG_WRITE = "249 filter";
    /**
     * Set only by the Continue button. On the next delivery it selects the readback of the pump
     * results instead of showing the dialog again, and it is reset once that readback is started.
     */
    private boolean isRequestMadeForLC;
    /**
     * Static, so it is shared by every instance. showAsRootWidget sets it from the clone manager,
     * and writeMagna3AllowedParamsSub reads the pump's current values from it to merge bit fields.
     */
    public static GeniDeviceState mCurrentDeviceState;
    /**
     * True only when the five-argument constructor is given true; the poll group is then replaced
     * by the calendar URIs before writing.
     */
    private boolean isCalendarRequest;

    /**
     * Receives the family, type and version parsed from the read reply; the handler in this class
     * always passes a non-null ProductClass and a null exception.
     */
    public interface TelegramListener {
        public void onCompleted(final ProductClass productClass, final Exception e);
    }


    /**
     * isCalendarRequest keeps its default false with this constructor.
     */
    public WriteSelectedPumpProfileWidget(GuiContext gc, String title, int resTitleId, CloneManager.ProfileInfo profileInfo) {
        super(gc, title, resTitleId);
        this.strTitle = title;
        this.profileInfo = profileInfo;
    }

    public WriteSelectedPumpProfileWidget(GuiContext gc, String title, int resTitleId, CloneManager.ProfileInfo profileInfo, boolean isCalendarRequest) {
        super(gc, title, resTitleId);
        this.strTitle = title;
        this.profileInfo = profileInfo;
        this.isCalendarRequest = isCalendarRequest;
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Inflates the layout, starts the asynchronous device read and wires the write button. The
     * label strings are read before getDeviceFamilyInfo, so they are already set when its reply
     * builds the list.
     */
    @Override
    public void showAsRootWidget(final ViewGroup uiRoot) {
        super.showAsRootWidget(uiRoot);
        context = uiRoot.getContext();
        parentViewGroup = inflateViewGroup(R.layout.write_pump_profile_widget, uiRoot);

        final CloneManager cloneManager = gc.getCloneManager();
        // Stored before any list is built, since the bit-merge path in writeMagna3AllowedParamsSub
        // reads current pump values from it.
        mCurrentDeviceState = cloneManager.getCurrentGeniDeviceState();

        profileList = (ViewGroup) uiRoot.findViewById(R.id.write_pump_profile_widget_list_profiles);
        profileClass = uiRoot.getContext().getString(R.string.profile_class);
        profileId = uiRoot.getContext().getString(R.string.profile_id);
        subId = uiRoot.getContext().getString(R.string.report_subId);
        data = uiRoot.getContext().getString(R.string.report_data);
        command = uiRoot.getContext().getString(R.string.profile_command);

        // Only sends the first read; the filter maps and the display list are filled when its
        // reply arrives, not before this call returns.
        getDeviceFamilyInfo(cloneManager);
        TextView profileName = (TextView) uiRoot.findViewById(R.id.write_pump_profile_widget_profile_name);
        TextView profileDate = (TextView) uiRoot.findViewById(R.id.write_pump_profile_widget_profile_date);
        status = (TextView) uiRoot.findViewById(R.id.write_pump_profile_widget_profile_success_message);
        profileName.setText(profileInfo.getDisplayTitle());
        profileDate.setText(profileInfo.getDisplaySubtitle());

        writeToPumpButton = (Button) uiRoot.findViewById(R.id.write_pump_profile_widget_write_to_pump);
        // Each click tracks the event and rechecks the pump before writing; the values to write
        // were already prepared by the first read's reply.
        writeToPumpButton.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("uploadClicked", "value", Utils.toCamelCase(name));
            validateProfileWrite(cloneManager, profileInfo);
        });
    }

    /**
     * Merges one JSON object into a class-to-ids map. Each key whose value is an array is parsed
     * as a class number. Integer elements become ids, merged into the map without duplicates; any
     * other element is read as a string and stored as that class's range list. Example: with
     * filter holding {10:[1,2]} and jObj {"10":[2,3,"5-9"]}, filter becomes {10:[1,2,3]} and
     * allowedDataRange gets {10:["5-9"]}. A non-numeric array key makes Integer.parseInt throw
     * NumberFormatException, which the JSONException catch does not handle.
     */
    private void groupFilter(JSONObject jObj, HashMap<Integer, ArrayList<Integer>> filter) throws JSONException {
        try {
            Iterator<String> defaultKeys = jObj.keys();
            boolean isRange = false;

            while (defaultKeys.hasNext()) {
                String k = defaultKeys.next();
                Object value = jObj.get(k);
                if (jObj.has(k) && (value instanceof JSONArray)) {
                    JSONArray jArry = jObj.getJSONArray(k);
                    int clas = Integer.parseInt(k);
                    ArrayList<Integer> filterId = new ArrayList<>();
                    ArrayList<String> filterSubIdRange = new ArrayList<>();
                    for (int j = 0; j < jArry.length(); j++) {

                        if (jArry.get(j) instanceof Integer) {
                            filterId.add(jArry.getInt(j));
                            isRange = false;

                        } else {
                            filterSubIdRange.add(jArry.getString(j));
                            isRange = true;

                        }

                    }
                    if (!filterSubIdRange.isEmpty()) {
                        allowedDataRange.put(clas, filterSubIdRange);
                    }
                    if (!filterId.isEmpty()) {
                        // The stored list is extended in place, so ids from broader sections stay
                        // and only new ones are appended.
                        if (filter.containsKey(clas)) {
                            ArrayList<Integer> jsonInts = filter.get(clas);
                            for (int id : filterId) {
                                if (!jsonInts.contains(id)) {
                                    jsonInts.add(id);
                                }
                            }
                            filter.put(clas, jsonInts);
                        } else {
                            filter.put(clas, filterId);
                        }
                    }
                } else if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) && jObj.has(k) && (value instanceof JSONObject)) {
                    // Nested-object branch, taken only when the product check on the current
                    // measurements holds. Every inner key's array is credited to the outer key's
                    // class. Unlike the array branch, each array goes wholly to one map, chosen by
                    // the type of its last element: a string last stores all strings as the range
                    // list, and an integer last merges all ids.
                    JSONObject unitFamilyobject = (JSONObject) value;
                    Iterator<String> typeKeys = unitFamilyobject.keys();
                    while (typeKeys.hasNext()) {
                        String typeName = typeKeys.next();
                        Object typeVerionValue = unitFamilyobject.get(typeName);
                        if (unitFamilyobject.has(typeName) && (typeVerionValue instanceof JSONArray)) {
                            JSONArray jArry = unitFamilyobject.getJSONArray(typeName);
                            int clas = Integer.parseInt(k);
                            ArrayList<Integer> filterId = new ArrayList<>();
                            ArrayList<String> filterSubIdRange = new ArrayList<>();
                            for (int j = 0; j < jArry.length(); j++) {
                                if (jArry.get(j) instanceof Integer) {
                                    filterId.add(jArry.getInt(j));
                                    isRange = false;
                                } else {
                                    filterSubIdRange.add(jArry.getString(j));
                                    isRange = true;
                                }
                            }
                            if (isRange) {
                                allowedDataRange.put(clas, filterSubIdRange);
                            } else {
                                if (filter.containsKey(clas)) {
                                    ArrayList<Integer> jsonInts = filter.get(clas);
                                    for (int id : filterId) {
                                        if (!jsonInts.contains(id)) {
                                            jsonInts.add(id);
                                        }
                                    }
                                    filter.put(clas, jsonInts);
                                } else {
                                    filter.put(clas, filterId);
                                }
                            }
                        }
                    }
                } else {
                    // Values that are neither arrays nor, under the product check, objects are
                    // only logged.
                    Log.v(TAG_WRITE, "********** key: " + k + " Not an JSON Array ");
                }
            }


        } catch (JSONException e) {
            // A JSONException ends the walk over the remaining keys, but entries already merged
            // stay in the maps.
            Log.v(TAG_WRITE, "********** JSONException e: " + e.getMessage());
        }

    }

    /**
     * Merges the filter JSON into filter from broad to narrow: the "default" section, then
     * filter.UF<family>, then that object's UT<type>, then that object's UV<version>. Narrower
     * sections can therefore only add ids. Example: family 2, type 5 and version 3 look up "UF2",
     * then "UT5" inside it, then "UV3" inside that. A missing level stops the descent.
     */
    private void getFilterDetails(CloneManager cloneManager, ProductClass proObj,
                                  HashMap<Integer, ArrayList<Integer>> filter) {
        JSONObject allowedParams = cloneManager.getFilterJSON();
        Log.d(TAG_WRITE, "Filter file:" + allowedParams.toString());
        JSONObject jObj = allowedParams;
        try {
            if (jObj.has("default")) {
                JSONObject defaultObject = jObj.getJSONObject("default");
                groupFilter(defaultObject, filter);
            }

            if (jObj.has("filter")) {
                JSONObject filterObject = jObj.getJSONObject("filter");
                String fam = "UF" + proObj.getCurrentFamily();
                String type = "UT" + proObj.getCurrentUnitType();
                String version = "UV" + proObj.getCurrentVersion();
                Log.v(TAG_WRITE, ">>>>familyKey:" + fam + " unitTypeKey:" + type + " versionKey:" + version);

                if (filterObject.has(fam)) {
                    JSONObject familyObject = filterObject.getJSONObject(fam);
                    groupFilter(familyObject, filter);

                    if (familyObject.has(type)) {
                        JSONObject unitTypeObject = familyObject.getJSONObject(type);
                        groupFilter(unitTypeObject, filter);
                        if (unitTypeObject.has(version)) {
                            JSONObject versionObj = unitTypeObject.getJSONObject(version);

                            groupFilter(versionObj, filter);
                        }
                    }
                }


            }
        } catch (JSONException e) {
            Log.v(TAG_WRITE, "JSONException: " + e.getMessage());
        }
    }

    /**
     * Walks the allowed-parameter JSON with the same UF, UT and UV nesting as getFilterDetails,
     * but without a default or filter wrapper. Each level goes to filterClassObject, which writes
     * into the allowedData field.
     */
    private void getAllowedParamDetails(CloneManager cloneManager, ProductClass proObj,
                                        HashMap<Integer, ArrayList<Integer>> allowedData, JSONObject jOobj) {
        Log.d(TAG_WRITE, "AllowedParam file:" + jOobj.toString());
        JSONObject jObj = jOobj;
        try {
            String fam = "UF" + proObj.getCurrentFamily();
            String type = "UT" + proObj.getCurrentUnitType();
            String version = "UV" + proObj.getCurrentVersion();
            Log.v(TAG_WRITE, ">>>>familyKey:" + fam + " unitTypeKey:" + type + " versionKey:" + version);

            if (jObj.has(fam)) {
                JSONObject familyObject = jObj.getJSONObject(fam);
                filterClassObject(familyObject, type, version);
                if (familyObject.has(type)) {
                    JSONObject unitTypeObject = familyObject.getJSONObject(type);
                    filterClassObject(unitTypeObject, type, version);

                    if (unitTypeObject.has(version)) {
                        JSONObject versionObj = unitTypeObject.getJSONObject(version);
                        filterClassObject(versionObj, type, version);
                    }
                }
            }


        } catch (JSONException e) {
            Log.v(TAG_WRITE, "JSONException: " + e.getMessage());
        }
    }

    /**
     * Merges one level into allowedData in two passes. First it merges a nested "10" object, whose
     * own keys are taken as class numbers, so {"10":{"87":[116]}} adds 116 under class 87. Then it
     * merges the level itself, where a "10" key holding an object goes to groupFilter's nested
     * branch.
     */
    private void filterClassObject(JSONObject familyObj, String type, String version) {
        try {
            if (familyObj.has("10")) {
                JSONObject classObj = familyObj.optJSONObject("10");
                if (classObj != null) {
                    groupFilter(classObj, allowedData);
                }
            }
            groupFilter(familyObj, allowedData);
        } catch (JSONException e) {
            Log.v(TAG_WRITE, "JSONException: " + e.getMessage());
        }

    }

    /**
     * Builds a reduced device state from the stored profile. It copies the unit version, type and
     * family, sets the version passed to setGFPSSVersion to 0.0, and copies only data points whose
     * c value is a key of allowedData with the i value in its list. When the stored state reports
     * a logical operation, every point is copied. The result is the source state for the filtered
     * request sets.
     */
    private GeniDeviceState filterProfileInfo(CloneManager cloneManager,
                                              CloneManager.ProfileInfo profileInfo, HashMap<Integer, ArrayList<Integer>> allowedData,
                                              HashMap<Integer, ArrayList<Integer>> filter, ProductClass proObj) {

        GeniDeviceState device = cloneManager.getGeniDeviceState(profileInfo);
        GeniDeviceState devObj = new GeniDeviceState();
        devObj.addDeviceKindMap("unitversion", device.getUnitVersion());
        devObj.addDeviceKindMap("unittype", device.getUnitType());
        devObj.addDeviceKindMap("unitfamily", device.getUnitFamily());
        devObj.setGFPSSVersion(0.0);

        List<CloneManager.DataPoint> dpList = cloneManager.getDataPoints(profileInfo);
        Log.i("249 filter", "::249:: dp list size::" + dpList.size());

        for (int i = 0; i < dpList.size(); i++) {
            CloneManager.DataPoint dp = dpList.get(i);
            boolean isKeyAvailable = false;
            if (device.isLogicalOperation()) {
                isKeyAvailable = true;
            } else {
                if (allowedData.containsKey(dp.c)) {

                    if (allowedData.get(dp.c).contains(dp.i)) {
                        isKeyAvailable = true;
                        Log.e("249 filter", "::249:: class::" + "1111111" + dp.c + " id:" + dp.i + " Added..." + dp.v);


                    }

                } else {
                    isKeyAvailable = false;
                }
            }
            if (isKeyAvailable) {
                // The c and i values are joined as text and parsed back: 4 and 10 give key "4,10"
                // and address (4,10).
                GeniValueAddress gva = makeGVAFromKey(dp.c + "," + dp.i);
                if (filteredGvaAddress != null) {
                    filteredGvaAddress.add(gva);
                }
                // The copy method depends on the address class: above 7 as a long, exactly 7 as a
                // class-7 string keyed by id, and below 7 as a single byte.
                if ((gva != null) && (gva.getDataClass() > 7)) {

                    long value = device.getLong(gva);
                    devObj.setLong(gva, value);

                } else if ((gva != null) && (gva.getDataClass() == 7)) {
                    String value = device.getClass7String(gva.getDataId());
                    devObj.setClass7String(gva.getDataId(), value);

                } else if (gva != null) {
                    // Masking with 0xFF and casting back leaves the byte unchanged, so the value
                    // is copied bit for bit.
                    int value = device.getByte(gva) & 0xFF;
                    devObj.setByte(gva, (byte) value);

                }

            }

        }
        Log.i("249 filter", "::249:: dp list size::" + dpList.size());
        return devObj;
    }


    /**
     * Parses "class,id" into an address. Example: "10,200" gives class 10 and id (byte) 200, which
     * is -56, so readers mask with 0xff to get 200 back. Returns null when there is no comma or
     * the comma comes first, as in ",5". Non-numeric parts throw NumberFormatException.
     */
    private static GeniValueAddress makeGVAFromKey(String classId) {
        int delIndex = classId.indexOf(',');
        if (delIndex > 0) {
            int classes = Integer.parseInt(classId.substring(0, delIndex));
            int ids = Integer.parseInt(classId.substring(delIndex + 1));
            return new GeniValueAddress((byte) classes, (byte) ids);
        }
        return null;
    }

    /**
     * Runs the write in three stages, each guarded by a flag set in updateList: start command,
     * profile data, end command. Commands go through sendDirectTelegrams with a status handler,
     * and this method does not wait on that handler. The two-second sleep is therefore the only
     * delay between the start command and the data.
     */
    private void writeData(CloneManager cloneManager, ProductClass proObj, final Boolean isLogicalOperation) {

        if (isStartCommandAdded) {
            if ((startCommand != null) && !(startCommand.equals(""))) {
                if (startCommand.contains(",")) {
                    //send command
                    String comds[] = startCommand.split(",");

                    // Several tokens go into one APDU as a byte array. A token outside -128..127,
                    // or one that is not a number, throws NumberFormatException, which this method
                    // does not catch.
                    byte[] comds1 = new byte[comds.length];
                    for (int j = 0; j < comds.length; j++) {
                        byte value = Byte.parseByte(comds[j].trim());
                        comds1[j] = value;
                    }
                    sendCommands(comds1);
                } else {
                    sendCommand(Byte.parseByte(startCommand.trim()));
                }
                try {
                    // Blocks the calling thread for two seconds before the data and end-command
                    // stages are issued.
                    Thread.sleep(2000);
                } catch (Exception ex) {
                    Log.i(TAG, "Exception e:" + ex.getMessage());
                }
            } else {
                Log.i(TAG, "No Start Command");
            }
        } else {
            Log.i(TAG, "No Start Command");
        }

        if (isData2Write) {
            writeProfileToPump(cloneManager, allowedData, filter, proObj);

        }
        if (isEndCommandAdded) {
            if ((endCommand != null) && !(endCommand.equals(""))) {
                // Parsed the same way as the start command, but no pause follows.
                if (endCommand.contains(",")) {
                    String comds[] = endCommand.split(",");
                    byte[] comds1 = new byte[comds.length];
                    for (int j = 0; j < comds.length; j++) {
                        byte value = Byte.parseByte(comds[j].trim());
                        comds1[j] = value;
                    }
                    sendCommands(comds1);
                } else {
                    sendCommand(Byte.parseByte(endCommand.trim()));
                }

            } else {
                Log.i(TAG, "No End Command");
            }
        } else {
            Log.i(TAG, "No End Command");
        }
    }

    /**
     * Shows the incompatibility warning on the UI thread. Users at level 1000 or above also see
     * both triples, such as "2-5-3 <> 2-4-3", with the pump's read values first and the stored
     * profile's second. The single button only hides the dialog, so nothing is written.
     */
    private void showErrorProfile(final CloneManager cloneManager, final ProductClass proObj) {
        gc.runOnUiThread(() -> {
            Log.i(TAG, "profile in-compatible");
            R10kDialog profileErrDialog2 = gc.createDialog();
            profileErrDialog2.setTitle(R.string.Warning);
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                profileErrDialog2.setText("Incompatible pump profile. (" + proObj.getFamilyTypeVersion() + " <> " + cloneManager.getGeniDeviceState(profileInfo).getPumpFamilyTypeVersion() + ")");
            } else {
                profileErrDialog2.setText("Incompatible pump profile.");
            }
            profileErrDialog2.setYesButtonText(R.string.helptitle_general_set);
            profileErrDialog2.setYesListener(profileErrDialog2::hide);
            profileErrDialog2.show();
        });
    }

    /**
     * Reads the pump's family, type and version again on every click, so the compatibility check
     * uses the pump connected at that moment. The GUI is re-enabled in the reply, timeout and
     * reject callbacks.
     */
    private void validateProfileWrite(final CloneManager cloneManager, final CloneManager.ProfileInfo profileInfo) {
        // Device handle 32 is used when there is no current device; otherwise the current device's
        // handle addresses the telegram.
        byte deviceHandle = (byte) 32;
        if (gc.hasCurrentDevice()) {
            deviceHandle = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
        }

        byte productLocator = (byte) 1;
        byte importance = (byte) 0x27;
        GeniBuilder gb = new GeniBuilder(importance, productLocator, deviceHandle);
        int revisionClass = 2;
        int revisionId = 0;
        // Reads the unit family, type and version of the connected device
        byte[] writeData = {(byte) 0x94, (byte) 0x95, (byte) 0x96};
        // One APDU for class 2, id 0 carries the three request bytes.
        // SendProfileFinderStatusHandler parses each acknowledged reply APDU with operation
        // specifier 0.
        gb.addAPDU(revisionClass, revisionId, writeData);
        GeniTelegram GfpssG8 = gb.close().asTelegram();
        List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
        geniTelegramList.add(GfpssG8);
        // The GUI stays disabled until this read answers; the listener re-enables it only when it
        // receives a ProductClass.
        gc.setDisableEntireGui(true);
        SendProfileFinderStatusHandler sendCommandsStatusHandler = new SendProfileFinderStatusHandler((productClass, e) -> {
            if (productClass != null) {
                gc.setDisableEntireGui(false);
                // Compatibility is decided against the stored profile's state, not the pump's.
                final GeniDeviceState geniDeviceState = cloneManager.getProfileState(profileInfo);
                // Only the recall title runs the compatibility check; every other title writes
                // without it.
                if (strTitle.equals(RECALL)) {
                    if (isProfileCompatible(geniDeviceState, productClass)) {
                        writeData(cloneManager, productClass, false);
                    } else {
                        showErrorProfile(cloneManager, productClass);
                    }
                } else {
                    writeData(cloneManager, productClass, true);
                }

            }
        });

        gc.sendDirectTelegrams(geniTelegramList, sendCommandsStatusHandler, COMMAND_TIMEOUT);

    }

    /**
     * Sends the same family, type and version read as validateProfileWrite, but this reply
     * prepares the write. It fills filter from the filter JSON and allowedData and
     * allowedDataRange from the allowed-parameter JSON, then builds the value map and display list
     * in updateList. The order matters because updateList checks allowedData and allowedDataRange
     * to choose which points to keep.
     */
    private void getDeviceFamilyInfo(final CloneManager cloneManager) {
        byte deviceHandle = (byte) 32;
        if (gc.hasCurrentDevice()) {
            deviceHandle = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
        }
        byte productLocator = (byte) 1;
        byte importance = (byte) 0x27;
        GeniBuilder gb = new GeniBuilder(importance, productLocator, deviceHandle);
        int revisionClass = 2;
        int revisionId = 0;
        // Reads the unit family, type and version of the connected device
        byte[] writeData = {(byte) 0x94, (byte) 0x95, (byte) 0x96};
        gb.addAPDU(revisionClass, revisionId, writeData);
        GeniTelegram GfpssG8 = gb.close().asTelegram();
        List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
        geniTelegramList.add(GfpssG8);
        gc.setDisableEntireGui(true);
        SendProfileFinderStatusHandler sendCommandsStatusHandler = new SendProfileFinderStatusHandler((productClass, e) -> {
            if (productClass != null) {
                gc.setDisableEntireGui(false);
                getFilterDetails(cloneManager, productClass, filter);
                JSONObject allowedParams = cloneManager.getAllowedParamJSON();
                getAllowedParamDetails(cloneManager, productClass, allowedData, allowedParams);
                updateList(cloneManager, allowedParams, productClass);
            }
        });

        gc.sendDirectTelegrams(geniTelegramList, sendCommandsStatusHandler, 10);

    }


    /**
     * Turns the read reply into a ProductClass and passes it to the listener. Timeout and
     * rejection only log and re-enable the GUI, so the listener never sees a failure;
     * requestCompleted only logs.
     */
    private class SendProfileFinderStatusHandler implements LdmRequestSetStatusHandler {
        TelegramListener mTelListener;

        public SendProfileFinderStatusHandler(final TelegramListener teleListener) {
            mTelListener = teleListener;
        }

        @Override
        public void requestCompleted() {
            Log.d(TAG, "requestCompleted");

        }

        @Override
        public void requestTimedOut() {
            Log.d(TAG, "requestTimedOut");
            gc.setDisableEntireGui(false);

        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
            Log.d(TAG, "telegramRejected");
            gc.setDisableEntireGui(false);

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            Log.d(TAG, "telegramTimedOut");
            gc.setDisableEntireGui(false);
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request,
                                      GeniTelegram reply,
                                      LdmValues currentValues,
                                      boolean canContinue) {
            Log.d(TAG, "geniReply:" + canContinue);
            Log.i(TAG, "request:" + request);
            Log.i(TAG, "geniReply:" + reply);
            Log.i(TAG, "everythingOkay:" + canContinue);
            List<GeniAPDU> reqApduList = request.parseAsApduList();
            List<GeniAPDU> replyApduList = reply.parseAsApduList();
            // Request and reply APDUs are paired by position, so a count mismatch throws
            // IllegalStateException rather than pairing the wrong APDUs.
            if (reqApduList.size() != replyApduList.size()) {
                throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
            }

            Iterator<GeniAPDU> itReply = replyApduList.iterator();
            for (GeniAPDU reqApdu : reqApduList) {
                GeniAPDU replyApdu = itReply.next();


                int acknowledge = replyApdu.getAcknowledgeCode();
                int op = reqApdu.getOperationSpecifier();
                // Only acknowledged APDUs with operation specifier 0 yield a result. The listener
                // is called once for each such APDU, with a new ProductClass each time.
                if (acknowledge == 0) {
                    switch (op) {
                        case 0:
                            ProductClass proObj = new ProductClass();

                            // The first two data bytes give family and type as 0..255, and the
                            // version is the high nibble of the third byte. Example: bytes 0x02,
                            // 0x05 and 0x31 give family 2, type 5 and version 3. The shift runs on
                            // the sign-extended byte and the & 0xF keeps the result in 0..15, so
                            // 0xA1 still gives 10.
                            int reply1 = replyApdu.getDataByte(0) & 0xFF;
                            int reply2 = replyApdu.getDataByte(1) & 0xFF;
                            int reply3 = (replyApdu.getDataByte(2) >> 4) & 0xF;
                            //SEG AutoAdapt product has different logic for revision byte
                            if (LdmUtils.isSEGAutoAdapt(gc.getCurrentMeasurements())) {
                                // Under this product check the low nibble is taken instead, so
                                // 0x31 gives version 1.
                                reply3 = (replyApdu.getDataByte(2) & 0xF);
                            }

                            proObj.setCurrentFamily(reply1);
                            proObj.setCurrentUnitType(reply2);
                            proObj.setCurrentVersion(reply3);
                            mTelListener.onCompleted(proObj, null);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holds the family, type and version read from the pump; all three stay 0 until the reply sets
     * them.
     */
    public static final class ProductClass {
        int currentFamily = 0;
        int currentUnitType = 0;
        int currentVersion = 0;

        public ProductClass() {
            super();
        }

        public int getCurrentFamily() {
            return currentFamily;
        }

        public void setCurrentFamily(int value) {
            this.currentFamily = value;
        }

        public int getCurrentUnitType() {
            return currentUnitType;
        }

        public void setCurrentUnitType(int value) {
            this.currentUnitType = value;
        }

        public int getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(int value) {
            this.currentVersion = value;
        }

        /**
         * Joins the three numbers with dashes, so 2, 5 and 3 give "2-5-3". The leading "" makes
         * the first + a string join rather than an int sum.
         */
        public String getFamilyTypeVersion() {
            return "" + currentFamily + "-" + currentUnitType + "-" + currentVersion;
        }
    }


    /**
     * Looks up the data point's class in one family object of the allowed-parameter JSON. When the
     * id is listed in that class's "id" array, it puts one entry into a fresh JSONObject, which is
     * handed to the allowed-params writer below. Ids are compared as strings, so 10 matches both
     * 10 and "10". Example: class 4 with {"id":[10],"bit":{"10":"Bit,0-3"}} and value 5 gives
     * "4,10" mapping to "Bit,0-3,5"; without a matching bit key it gives "4,10" mapping to 5.
     */
    private void createJsonObj(final int classes, final int id, int value, JSONObject classObj, List<String> list, Context context) throws JSONException {
        boolean bFlag = false;
        final JSONObject jo = new JSONObject();
        if (classObj.has(String.valueOf(classes))) {
            JSONObject classJSON = classObj.getJSONObject(String.valueOf(classes));
            //adding all ids to the list
            if (classJSON.has("id")) {
                JSONArray idsArray = classJSON.getJSONArray("id");
                for (int j = 0; j < idsArray.length(); j++) {
                    if (String.valueOf(id).equals(String.valueOf(idsArray.get(j)))) {
                        if (classJSON.has("bit")) {
                            JSONObject bitObject = classJSON.getJSONObject("bit");
                            Iterator<String> bitObjectKeys = bitObject.keys();
                            while (bitObjectKeys.hasNext()) {
                                String k = bitObjectKeys.next();
                                String v = bitObject.getString(k);
                                if (k.equals(String.valueOf(idsArray.get(j)))) {
                                    // The break keeps bFlag false after a match, so the plain
                                    // entry below is skipped. When no bit key matches, bFlag ends
                                    // true and the plain entry is written instead.
                                    jo.put("" + classes + "," + k, v + "," + value);
                                    bFlag = false;
                                    break;
                                } else {
                                    bFlag = true;
                                }

                            }
                        } else {
                            bFlag = true;
                        }

                        if (bFlag)
                            jo.put("" + classes + "," + id, value);


                    }

                }
            }
        }
        // Called even when no entry was made; an empty object adds nothing to the list or the map.
        writeMagna3AllowedParams(jo, list, context);


    }

    /**
     * Turns each entry of jo into a display line and an address-value pair. A value without a
     * comma is a plain number and is written as is. A value with a comma is a bit spec, merged
     * into the pump's current value by writeMagna3AllowedParamsSub. Any exception is logged and
     * ends the loop, so keys after a failing one are not processed.
     */
    private void writeMagna3AllowedParams(JSONObject
                                                  jo, List<String> list, Context context) {
        try {
            String profileClass = context.getString(R.string.profile_class);
            String profileId = context.getString(R.string.profile_id);

            Iterator<String> jsonKeys = jo.keys();
            while (jsonKeys.hasNext()) {
                String key = jsonKeys.next();
                String mValueString = jo.getString(key);
                if (!(mValueString.contains(","))) {
                    GeniValueAddress gva = makeGVAFromKey(key);
                    if (gva != null) {
                        // The & 0xff undoes the byte cast in makeGVAFromKey, so id 200 is shown as
                        // 200 and not -56.
                        final int classNum = gva.getDataClass() & 0xff;
                        final int idNum = gva.getDataId() & 0xff;
                        final int valueNum = Integer.parseInt(mValueString);
                        list.add(String.format("%s %d %s %d: %d", profileClass, classNum, profileId, idNum, valueNum));
                        geniValueAddresses.put(gva, valueNum);
                    }
                } else {
                    writeMagna3AllowedParamsSub(profileId, profileClass, key, mValueString);
                }
            }

        } catch (Exception e) {
            Log.d("JOSN Parse", "JO ::: " + e.getMessage());
        }
    }

    /**
     * Merges a bit spec such as "Bit,0-3,5" into the value the pump holds now, taken from
     * mCurrentDeviceState, and records the merged value for writing. With no current state,
     * nothing is listed or written for this key. Classes below 12 are read as one byte; higher
     * classes are read as a long masked to 16 bits, or to 32 bits for classes 15 and 16.
     */
    private void writeMagna3AllowedParamsSub(String profileId, String profileClass, String key, String mValueString) {
        try {
            GeniValueAddress gva = makeGVAFromKey(key);
            if (gva != null) {
                final int classNum = gva.getDataClass() & 0xff;
                final int idNum = gva.getDataId() & 0xff;
                // A fresh address built from the masked parts; it names the same class and id as
                // gva.
                GeniValueAddress gvb = new GeniValueAddress((byte) classNum, (byte) idNum);

                if (mCurrentDeviceState != null) {
                    if (classNum < 12) {
                        //single byte
                        int pumpValue = mCurrentDeviceState.getByte(gvb) & 0xff;
                        int newData = processLogicalOperationToGetBitValue(mValueString, pumpValue);
                        list.add(String.format("%s %d %s %d: %d", profileClass, classNum, profileId, idNum, newData));
                        geniValueAddresses.put(gva, newData);
                    } else {
                        //double byte
                        long pumpValue = mCurrentDeviceState.getLong(gvb) & 0xffff;
                        if (classNum == 15 || classNum == 16) {
                            pumpValue = mCurrentDeviceState.getLong(gvb) & 0xffffffffL;
                        }

                        long newData = processLogicalOperationToGetBitValue(mValueString, pumpValue);
                        list.add(String.format("%s %d %s %d: %d", profileClass, classNum, profileId, idNum, newData));
                        // The cast keeps the low 32 bits, since the map holds Integer values.
                        geniValueAddresses.put(gva, (int)newData);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("JOSN Parse", "JO ::: " + e.getMessage());
        }
    }

    /**
     * Reads a spec of three comma-separated parts: command, bit position or range, and value, as
     * in "Bit,0-3,5". For "bit" in any case, the value is written in binary, padded to 8 digits
     * and reversed so that index 0 is bit 0: 5 gives "00000101", reversed "10100000". Range 0-3
     * takes "1010", which reversed back is "0101". The call becomes
     * processLogicalOperation("bit,0-3,0101", pump value). Any other command returns 0. The spec
     * needs all three parts.
     */
    private int processLogicalOperationToGetBitValue(String requestedValue, int valueFromGeni) throws JSONException {
        int nReturnvalue = 0;
        final String command1;
        final String command2;
        final String group1;

        String requestedValues[] = requestedValue.trim().split(",");
        if (requestedValues.length > 0) {
            command1 = requestedValues[0].trim();
        } else {
            command1 = "NA";
        }


        if (requestedValues.length >= 1) {
            group1 = requestedValues[1].trim();
        } else {
            group1 = "NA";
        }

        if (requestedValues.length >= 2) {
            command2 = requestedValues[2].trim();
        } else {
            command2 = "NA";
        }


        if (command1.equalsIgnoreCase("Bit")) {
            String binaryString = String.format("%8s", Integer.toBinaryString(Integer.parseInt(command2))).replace(' ', '0');
            StringBuffer sb = new StringBuffer(binaryString);
            String allBitString = sb.reverse().toString();
            String bitString;
            if (group1.contains("-")) {
                final String[] bitsVals = group1.split("-");
                bitString = allBitString.substring(Integer.parseInt(bitsVals[0]), Integer.parseInt(bitsVals[1]) + 1);
            } else {
                // A single position takes one character, so "Bit,2,5" passes "bit,2,1".
                bitString = allBitString.charAt(Integer.parseInt(group1)) + "";
            }
            String strValue = new StringBuffer(bitString).reverse().toString();
            nReturnvalue = GeniDeviceStateJSON.processLogicalOperation(command1.toLowerCase() + "," + group1 + "," + strValue, valueFromGeni);

        }
        return nReturnvalue;
    }

    /**
     * Same parsing as the int version, for values wider than one byte; only the final call
     * differs, using processLogicalOperationlong with the long pump value.
     */
    private long processLogicalOperationToGetBitValue(String requestedValue, long valueFromGeni) throws JSONException {
        long nReturnvalue = 0;
        final String command1;
        final String command2;
        final String group1;

        String requestedValues[] = requestedValue.trim().split(",");
        if (requestedValues.length > 0) {
            command1 = requestedValues[0].trim();
        } else {
            command1 = "NA";
        }


        if (requestedValues.length >= 1) {
            group1 = requestedValues[1].trim();
        } else {
            group1 = "NA";
        }

        if (requestedValues.length >= 2) {
            command2 = requestedValues[2].trim();
        } else {
            command2 = "NA";
        }


        if (command1.equalsIgnoreCase("Bit")) {
            String binaryString = String.format("%8s", Integer.toBinaryString(Integer.parseInt(command2))).replace(' ', '0');
            StringBuffer sb = new StringBuffer(binaryString);
            String allBitString = sb.reverse().toString();
            String bitString;
            if (group1.contains("-")) {
                final String[] bitsVals = group1.split("-");
                bitString = allBitString.substring(Integer.parseInt(bitsVals[0]), Integer.parseInt(bitsVals[1]) + 1);
            } else {
                bitString = allBitString.charAt(Integer.parseInt(group1)) + "";
            }
            String strValue = new StringBuffer(bitString).reverse().toString();
            nReturnvalue = GeniDeviceStateJSON.processLogicalOperationlong(command1.toLowerCase() + "," + group1 + "," + strValue, valueFromGeni);

        }
        return nReturnvalue;
    }

    /**
     * Fills list, geniValueAddresses and the three stage flags from the stored profile, using the
     * maps built from the JSON files. For users at level 1000 or above, each command token is
     * parsed for display. A non-numeric token therefore throws NumberFormatException, which the
     * catch below only logs, leaving the rest of the list and flags unset.
     */
    protected void updateList(final CloneManager cloneManager, JSONObject
            jObject, ProductClass proObj) {
        try {
            startCommand = cloneManager.getStartCommand(profileInfo);
            if ((startCommand != null) && !(startCommand.equals(""))) {
                String startComds[] = startCommand.split(",");
                if (R10KPreferences.getCurrentUserLevel() >= 1000) {

                    for (String startCmd : startComds) {
                        list.add(String.format("%s %d ", command, Integer.parseInt(startCmd.trim())));
                    }

                }
                // The flag is set for every user level; only the display lines depend on the
                // level.
                isStartCommandAdded = true;
            }
            //Loop through all data points and add them to the list.
            List<CloneManager.DataPoint> dpList = cloneManager.getDataPoints(profileInfo);
            for (CloneManager.DataPoint dp : dpList) {
                // Data points whose c value is 2 are neither listed nor written here. isData2Write
                // is still set for every point, so any data point at all enables the data stage.
                if (dp.c != 2) {
                    // Without allowed-parameter data, every other point is listed and written
                    // unfiltered; with it, updateListData decides.
                    if (!allowedData.isEmpty()) {
                        updateListData(jObject, proObj, dp);
                    } else {
                        Log.e("249 filter no", "::249:: class::" + dp.c + " id:" + dp.i + " Added...");

                        list.add(String.format("%s %d %s %d: %d", profileClass, dp.c, profileId, dp.i, dp.v));

                        GeniValueAddress gva = new GeniValueAddress(dp.c, (byte) dp.i);
                        geniValueAddresses.put(gva, dp.v);
                    }
                }

                isData2Write = true;
            }

            // Class 10 points are only listed for display here; none is added to
            // geniValueAddresses.
            List<CloneManager.Class10DataPoint> class10DPList = cloneManager.getClass10DataPoints(profileInfo);
            for (CloneManager.Class10DataPoint class10Dp : class10DPList) {
                if (allowedData.size() > 0) {
                    if (allowedData.containsKey(class10Dp.id)) {
                        if (allowedData.get(class10Dp.id).contains(class10Dp.subId)) {
                            Log.e("249 filter - Integer", "::249:: class::" + class10Dp.id + " id:" + class10Dp.subId + " Added...");
                            list.add(String.format("%s %d %s %d: %s %d %s %s", profileClass, 10, profileId, class10Dp.id, this.subId, class10Dp.subId, this.data, encodeBytesAsHexString(class10Dp.data)));
                        }
                    }
                }

                // A point is also listed when its subId lies inside an inclusive range for its id:
                // range "5-9" keeps subIds 5 through 9, so subId 7 is listed. A point matched both
                // by id and by range is listed twice, and populateScrollViewList then drops the
                // duplicate.
                if (!allowedDataRange.isEmpty()) {
                    ArrayList<String> rangeList = allowedDataRange.get(class10Dp.id);
                    if (rangeList != null) {
                        for (String rangeval : rangeList) {
                            String rangeValue[] = rangeval.split("-");
                            final String val1 = rangeValue[0];
                            final String val2 = rangeValue[1];
                            if (((Integer.parseInt(val1) <= class10Dp.subId) && (Integer.parseInt(val2) >= class10Dp.subId))) {
                                Log.e("249 filter - String", "FILTERRANGE::::" + class10Dp.id + " subid:" + class10Dp.subId + " Added...");
                                list.add(String.format("%s %d %s %d: %s %d %s %s", profileClass, 10, profileId, class10Dp.id, this.subId, class10Dp.subId, this.data, encodeBytesAsHexString(class10Dp.data)));
                            }
                        }
                    }


                }

                isData2Write = true;
            }

            endCommand = cloneManager.getEndCommand(profileInfo);
            if ((endCommand != null) && !(endCommand.equals(""))) {
                String endComds[] = endCommand.split(",");
                if (R10KPreferences.getCurrentUserLevel() >= 1000) {

                    for (String endCmd : endComds) {

                        list.add(String.format("%s %d ", command, Integer.parseInt(endCmd.trim())));

                    }
                }
                isEndCommandAdded = true;

            }

            ((Activity) context).runOnUiThread(() -> {
                // Shown only to users at level 1000 or above. The enclosing runOnUiThread casts
                // the stored context, so that context must be an Activity.
                if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                    populateScrollViewList(profileList, list);
                }
            });

        } catch (NumberFormatException e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Keeps a data point only when its c value is a key of allowedData and its i value is in that
     * key's list. Under the product check, the value goes through the bit-aware createJsonObj with
     * the "UF<family>" object of the allowed-parameter JSON, and nothing is added when that family
     * is missing. Otherwise the point is listed and written as is.
     */
    private void updateListData(final JSONObject jObject, final ProductClass proObj, final CloneManager.DataPoint dp) {
        if (allowedData.containsKey(dp.c)) {
            if (allowedData.get(dp.c).contains(dp.i)) {
                if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
                    try {
                        Log.e("249 filter", "::249:: class::" + dp.c + " id:" + dp.i + " Added...");
                        String fam = "UF" + proObj.getCurrentFamily();
                        if (jObject.has(fam)) {
                            JSONObject familyObject = jObject.getJSONObject(fam);
                            createJsonObj(dp.c, dp.i, dp.v, familyObject, this.list, context);
                        }


                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());

                    }
                } else {
                    Log.e("249 filter", "::249:: class::" + dp.c + " id:" + dp.i + " Added..." + dp.v);
                    list.add(String.format("%s %d %s %d: %d", profileClass, dp.c, profileId, dp.i, dp.v));
                    GeniValueAddress gva = new GeniValueAddress(dp.c, (byte) dp.i);
                    geniValueAddresses.put(gva, dp.v);
                }
            }
        }
    }

    /**
     * Matches the profile state with the product class read from the current device.
     */
    public boolean isProfileCompatible(final GeniDeviceState deviceState, final ProductClass proObj) {

        // Family, type and version are each compared unless the profile state says to ignore that
        // field, and the first mismatch returns false. Example: a 2-5-3 profile that ignores
        // version matches a pump reading 2-5-7. incompatible is never set, so reaching the end
        // returns true.
        boolean incompatible = false;

        if (!deviceState.isIgnoreUnitFamily()) {
            if (proObj.getCurrentFamily() != deviceState.getUnitFamily()) {
                return false;
            }
        }

        if (!deviceState.isIgnoreUnitType()) {
            if (proObj.getCurrentUnitType() != deviceState.getUnitType()) {
                return false;
            }
        }

        if (!deviceState.isIgnoreUnitVersion()) {
            if (proObj.getCurrentVersion() != deviceState.getUnitVersion()) {
                return false;
            }
        }

        return !incompatible;
    }

    /**
     * Sends one analytics record carrying the event id, with the same text in prop 6 and evar 6.
     */
    private void trackEvent(int value, String stringVal) {
        Track trackValue = new Track();
        trackValue.setEventId(value);
        trackValue.setProp(6, stringVal);
        trackValue.setEvar(6, stringVal);
        gc.track(trackValue);
    }

    /**
     * Logs every profile data point, then on the UI thread prepares the poll group, splits the
     * class 87 ids, builds both request sets and sends them through sendMotorRequest. The
     * allowedData and filter parameters receive the field maps from writeData. The filtered path
     * is taken only when allowedData has entries and the product check is false.
     */
    private void writeProfileToPump(CloneManager cloneManager, final HashMap<Integer, ArrayList<Integer>> allowedData, final HashMap<Integer, ArrayList<Integer>> filter, final ProductClass proObj) {
        for (CloneManager.DataPoint dataPoint1 : cloneManager.getDataPoints(profileInfo)) {
            Log.i(TAG, "DATA :" + String.format("%s %d %s %d: %d", "Class", dataPoint1.c, "ID", dataPoint1.i, dataPoint1.v));
        }

        try {
            gc.runOnUiThread(() -> {
                LdmValueGroup uriGroup = gc.getValueGroupWithUrisForAllWidget();

                // A calendar write polls only the calendar URIs; any other write keeps the
                // widget's URIs minus UNITADDRESS and UNIX_RTC.
                if (isCalendarRequest) {
                    uriGroup.clear();
                    uriGroup.addChildren(LdmUris.MIXIT_CALENDAR_URIS);
                } else {
                    uriGroup.removeChild(LdmUris.UNITADDRESS);
                    uriGroup.removeChild(LdmUris.UNIX_RTC);
                }
                // Must run before the request sets are built, because reqSet reads allowedData and
                // lclcdReqSet reads lclcdData after the class 87 split.
                updateAllowedDataForLCLCDWallMount();

                if (allowedData.size() > 0 && !(LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()))) {

                    GeniDeviceState geniDeviceStateObj = filterProfileInfo(cloneManager, profileInfo, allowedData, filter, proObj);
                    reqSet = cloneManager.getTransitionToRequestSetFilter(gc, profileInfo, allowedDataRange, allowedData, geniDeviceStateObj, uriGroup, filteredGvaAddress);
                    lclcdReqSet = cloneManager.getTransitionToRequestSetFilter(gc, profileInfo, allowedDataRange, lclcdData, geniDeviceStateObj, uriGroup, filteredGvaAddress);
                } else if (!LdmUtils.isMGE_H(gc.getCurrentMeasurements()) && !(LdmUtils.isHM(gc.getCurrentMeasurements()))) {
                    // Outside the filtered path, both sets come from the same address-value map,
                    // so they carry the same writes.
                    reqSet = cloneManager.getTransitionToRequestSet(geniValueAddresses, profileInfo, uriGroup);
                    lclcdReqSet = cloneManager.getTransitionToRequestSet(geniValueAddresses, profileInfo, uriGroup);
                } else {
                    // Under the last two product checks both sets are empty, so the send carries
                    // no writes, only the poll group.
                    reqSet = new LdmRequestSet();
                    lclcdReqSet = new LdmRequestSet();
                }
                sendMotorRequest(uriGroup);
            });
        } catch (Exception e) {
            Log.d(TAG_WRITE, "***********GFPSS-Exception***********" + e.getMessage());
        }

    }

    /**
     * Attaches the same poll group to both sets and sends reqSet even when it holds no writes.
     * Outside demo mode under the series check, the send goes through
     * setMotorProtectionClass10Value, which leads to the confirmation dialog; otherwise
     * sendRequestSetThenFinish takes the set. The analytics event is tracked in both cases.
     */
    private void sendMotorRequest(LdmValueGroup uriGroup) {

        if (reqSet.getToDoList().isEmpty()) {
            Log.d(TAG_WRITE, "no changes found to write! Doing a refresh anyway...");
        }

        reqSet.setPollGroup(uriGroup);
        lclcdReqSet.setPollGroup(uriGroup);
        Log.d(TAG_WRITE, "***********GFPSS-LdmReqSet***********" + reqSet.toString());

        if (!gc.isInDemoMode() && LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            setMotorProtectionClass10Value(reqSet);
        } else {
            gc.sendRequestSetThenFinish(reqSet);
        }
        trackEvent(8, "Upload to controller");

    }

    /**
     * Splits class 87 ids for LCLCD 23X. Ids 116 and 180 go to lclcdData and all others stay in
     * allowedData. Example: [100,116,180,200] gives lclcdData [116,180] and allowedData [100,200].
     * Does nothing when allowedData holds no class 87.
     */
    private void updateAllowedDataForLCLCDWallMount() {

        // Uses the same condition as sendMotorRequest, so the split happens exactly when the
        // two-stage send is used.
        if (!gc.isInDemoMode() && LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            final ArrayList<Integer> classIDs = allowedData.get(87);
            if (classIDs == null) {
                return;
            }
            final ArrayList<Integer> lcNewClassIDs = new ArrayList<>();
            final ArrayList<Integer> pumpNewClassIDs = new ArrayList<>();
            allowedData.remove(87);

            for (final Integer id : classIDs) {
                if (id == 116 || id == 180) {
                    lcNewClassIDs.add(id);
                } else {
                    pumpNewClassIDs.add(id);
                }
            }

            // lclcdData's entry for class 87 is replaced, not merged.
            lclcdData.put(87, lcNewClassIDs);
            allowedData.put(87, pumpNewClassIDs);
        }
    }


    /**
     * Two lowercase hex digits per byte. The & 0xff keeps negative bytes from printing
     * sign-extended, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String byteArrayToHex(byte[] a) {
        final StringBuilder sb = new StringBuilder(a.length * 2);
        for (final byte b : a) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Example: (byte) -1 gives "ff".
     */
    public static String byteToHex(byte b) {
        return (String.format("%02x", b & 0xff));
    }

    /**
     * Sends one command byte in an APDU for class 3, id 2, to the current device's handle, or to
     * 32 when there is no current device. Unlike sendCommands it leaves the GUI enabled, though
     * its handler's reply still shows the success toast when there is no data to write.
     */
    private void sendCommand(byte comd) {

        List<GeniTelegram> geniTelegramList;
        byte deviceHandle = (byte) 32;
        if (gc.hasCurrentDevice()) {
            deviceHandle = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
        }
        Log.i(TAG, "command :::" + byteToHex(comd));
        byte importance = (byte) 0x27;
        byte locator = (byte) 1;
        GeniBuilder gb = new GeniBuilder(importance, locator, deviceHandle);
        int revisionClass = 3;
        int revisionId = 2;
        gb.addAPDU(revisionClass, revisionId, comd);
        GeniTelegram GfpssG8 = gb.close().asTelegram();
        geniTelegramList = new ArrayList<GeniTelegram>();
        geniTelegramList.add(GfpssG8);
        Log.i(TAG, "geniTelegramList :::" + geniTelegramList);

        SendCommandsStatusHandler sendCommandsStatusHandler = new SendCommandsStatusHandler();
        gc.sendDirectTelegrams(geniTelegramList, sendCommandsStatusHandler, COMMAND_TIMEOUT);

    }

    /**
     * Same telegram as sendCommand, but with all bytes in one APDU. When there is no data stage,
     * the GUI is disabled here and re-enabled by the handler's reply, which then shows the success
     * toast.
     */
    private void sendCommands(byte comd[]) {

        List<GeniTelegram> geniTelegramList;
        byte deviceHandle = (byte) 32;
        if (gc.hasCurrentDevice()) {
            deviceHandle = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
        }
        Log.i(TAG, "command :::" + byteArrayToHex(comd));
        byte importance = (byte) 0x27;
        byte locator = (byte) 1;
        GeniBuilder gb = new GeniBuilder(importance, locator, deviceHandle);
        int revisionClass = 3;
        int revisionId = 2;
        gb.addAPDU(revisionClass, revisionId, comd);
        GeniTelegram GfpssG8 = gb.close().asTelegram();
        geniTelegramList = new ArrayList<GeniTelegram>();
        geniTelegramList.add(GfpssG8);
        Log.i(TAG, "geniTelegramList :::" + geniTelegramList);

        if (!isData2Write) {
            gc.setDisableEntireGui(true);
        }
        SendCommandsStatusHandler sendCommandsStatusHandler = new SendCommandsStatusHandler();
        gc.sendDirectTelegrams(geniTelegramList, sendCommandsStatusHandler, COMMAND_TIMEOUT);

    }


    /**
     * Logs every outcome. Only a reply acts, and only when isData2Write is false at that moment:
     * it then re-enables the GUI and shows the success toast.
     */
    private class SendCommandsStatusHandler implements LdmRequestSetStatusHandler {
        @Override
        public void requestCompleted() {
            Log.d(TAG, "SendCommandsStatusHandler requestCompleted");

        }

        @Override
        public void requestTimedOut() {
            Log.d("SendCommands", "requestTimedOut");

        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
            Log.d(TAG, "SendCommandsStatusHandler telegramRejected");

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            Log.d(TAG, "SendCommandsStatusHandler telegramTimedOut");
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request,
                                      GeniTelegram reply,
                                      LdmValues currentValues,
                                      boolean canContinue) {

            Log.d(TAG, "SendCommandsStatusHandler geniReply:");
            if (!isData2Write) {
                gc.setDisableEntireGui(false);
                gc.showSuccessToast();

            }
            Log.i(TAG, "request:" + request);
            Log.i(TAG, "geniReply:" + reply);
            Log.i(TAG, "everythingOkay:" + canContinue);
            return null;
        }
    }

    /**
     * Hides the write button and shows the status message before the dialog, so the write button
     * is no longer offered on this screen.
     */
    private void showMotorProtectionAlert() {
        writeToPumpButton.setVisibility(View.GONE);
        status.setVisibility(View.VISIBLE);
        showMotorProtectionAlertDialog();
    }

    /**
     * Non-cancelable dialog with three exits. The dismiss icon and Cancel both close it and finish
     * the widget without sending lclcdReqSet. Continue sets isRequestMadeForLC before sending that
     * set, so its delivery starts the readback instead of reopening this dialog.
     */
    private void showMotorProtectionAlertDialog() {
        final Dialog dialog = new Dialog(gc.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_motor_protection_alert);
        ImageView dialogDismiss = dialog.findViewById(R.id.r10k_dialog_dismiss);
        Button btCancel = dialog.findViewById(R.id.bt_cancel);
        Button btContinue = dialog.findViewById(R.id.bt_continue);

        dialogDismiss.setOnClickListener(v -> {
            dialog.dismiss();
            gc.widgetFinished();
        });
        btCancel.setOnClickListener(v -> {
            dialog.dismiss();
            gc.widgetFinished();
        });
        btContinue.setOnClickListener(v -> {
            dialog.dismiss();
            isRequestMadeForLC = true;
            setMotorProtectionClass10Value(lclcdReqSet);//sends the request to update LC class 10 info.
        });
        dialog.show();
    }

    /**
     * Finishes this widget before entering the summary widget, whose title is the mapped
     * "wn.Summary" text.
     */
    private void showMotorProtectionSummary() {
        gc.widgetFinished();
        final GuiWidget guiWidget = new MotorProtectionDataSummary(gc, mapStringKeyToString(gc.getContext(), "wn.Summary"), 0);
        gc.enterGuiWidget(guiWidget);
    }

    /***
     * The method will populates the list.
     */

    private void populateScrollViewList(ViewGroup listGroup, List<String> dataList) {
        // Passing the list through a HashSet drops duplicates but also loses their order. The
        // cleared list is the caller's list, so the deduplicated lines replace its contents.
        final Context RC = listGroup.getContext();
        HashSet<String> hashSet = new HashSet<>(dataList);
        dataList.clear();
        dataList.addAll(hashSet);
        for (int i = 0; i < dataList.size(); i++) {
            // Each line gets its own inflated row, with the row's second text view hidden.
            final View row = View.inflate(RC, R.layout.read_pump_profile_widget_list_item, null);
            // Setting the data.
            final TextView readPumpProfileWidgetListItemFirst = (TextView) row.findViewById(R.id.read_pump_widget_list_item_first);
            readPumpProfileWidgetListItemFirst.setText(dataList.get(i));

            final TextView txtFirstList2 = (TextView) row.findViewById(R.id.read_pump_widget_list_item_second);
            txtFirstList2.setVisibility(View.GONE);

            // Add data to ScrollView.
            listGroup.addView(row);
        }

    }

    /**
     * Adds extra URIs to the widget's poll group only when the unit-family measure is present:
     * Q_NOM_HI_LO when its scaled value is 2, and SAVER_EVENT_ACTIONSETUP under the product check.
     */
    @Override
    public void addUrisForRootWidget(final LdmValueGroup uriGroup) {
        super.addUrisForRootWidget(uriGroup);

        final LdmValues values = gc.getCurrentMeasurements();
        if (values.getMeasure(LdmUris.UNIT_FAMILY) != null) {
            final int unitType = (int) values.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
            if (unitType == 2) {
                uriGroup.addChild(LdmUris.Q_NOM_HI_LO);
            }
            if (LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
                uriGroup.addChild(LdmUris.SAVER_EVENT_ACTIONSETUP);
            }
        }
    }

    /**
     * Clears allowedData and lclcdData before the default back handling; filter, allowedDataRange,
     * list and the value map keep their contents.
     */
    @Override
    public boolean onBackPressed() {
        if (allowedData != null) {
            allowedData.clear();
        }
        if (lclcdData != null) {
            lclcdData.clear();
        }
        return super.onBackPressed();
    }

    /**
     * Sends a request set, then two seconds after delivery takes one of two steps based on
     * isRequestMadeForLC. On the first pass, after reqSet, the alert and dialog are shown. On the
     * second pass, after Continue sent lclcdReqSet, it waits two more seconds and calls
     * readGeniClass10 with 87 and 117, or with 87 and 181, depending on which pumps exist, then
     * resets the flag.
     */
    protected void setMotorProtectionClass10Value(LdmRequestSet motorProtectionDataClass10Setups) {
        GuiContext.RequestSetStatusAdapter adapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isRequestMadeForLC) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (AbstractInitialSetupWidget.isPump1Available(gc) && AbstractInitialSetupWidget.isPump2Available(gc)) {
                                gc.readGeniClass10(87, 117, pump1Pump2Response);
                            } else {
                                // With one pump, only that pump's read is made. With neither, no
                                // read is made and no summary follows, but the flag is still
                                // reset.
                                if (AbstractInitialSetupWidget.isPump1Available(gc)) {
                                    gc.readGeniClass10(87, 117, pump1Response);
                                } else if (AbstractInitialSetupWidget.isPump2Available(gc)) {
                                    gc.readGeniClass10(87, 181, pump2Response);
                                }
                            }
                            isRequestMadeForLC = false;
                        }, 2000L);
                    } else {
                        showMotorProtectionAlert();
                    }
                }, 2000L);
            }
        };
        gc.sendRequestSet(motorProtectionDataClass10Setups, adapter);
    }

    /**
     * Chains the two reads. An acknowledged reply for reference 117 starts the read with 181
     * through this same handler, and an acknowledged reply for any other reference opens the
     * summary. Unacknowledged APDUs are ignored.
     */
    private final LdmGeniTelegramResponse pump1Pump2Response = new LdmGeniTelegramResponse() {
        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> req, List<GeniAPDU> response, final int referenceId) {
            for (int i = 0; i < req.size(); i++) {
                GeniAPDU responseAPDU = response.get(i);
                if (responseAPDU.getAcknowledgeCode() == 0) {
                    if (referenceId == 117) {
                        gc.readGeniClass10(87, 181, pump1Pump2Response);
                    } else {
                        showMotorProtectionSummary();
                    }
                }
            }
        }
    };

    /**
     * Used when only the first pump exists; opens the summary once for each acknowledged APDU in
     * the reply.
     */
    private final LdmGeniTelegramResponse pump1Response = (req, response, referenceId) -> {
        for (int i = 0; i < req.size(); i++) {
            GeniAPDU responseAPDU = response.get(i);
            if (responseAPDU.getAcknowledgeCode() == 0) {
                showMotorProtectionSummary();
            }
        }
    };

    /**
     * Used when only the second pump exists; behaves like pump1Response.
     */
    private final LdmGeniTelegramResponse pump2Response = (req, response, referenceId) -> {
        for (int i = 0; i < req.size(); i++) {
            GeniAPDU responseAPDU = response.get(i);
            if (responseAPDU.getAcknowledgeCode() == 0) {
                showMotorProtectionSummary();
            }
        }
    };

    /**
     * parentViewGroup is set in showAsRootWidget, so this works only after the widget has been
     * shown.
     */
    @Override
    public HelpOverlayContents getShowAsRootHelpMap(final Context context) {
        final HelpOverlayContents itemsWithHelpOverlays = new HelpOverlayContents();
        itemsWithHelpOverlays.put(parentViewGroup.findViewById(R.id.write_pump_profile_widget_write_to_pump), R.string.helptitle_recall_upload, R.string.help_recall_upload);
        return itemsWithHelpOverlays;
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }
}
