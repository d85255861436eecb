package com.obnefen.r10k.ldm.geni;

import android.content.Context;

import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and loads pump profiles as JSON files, and turns device states into flat lists of data
 * points.
 */
public class CloneManager {
    private static final String TAG = "CloneManager";
    private static final String GFPSS = "gfpss";
    private static final String CLASS10 = "class10";
    private final GeniDevice currentDevice;
    private final FileManager fm;
    private Context context;
    /**
     * The CloneManager is responsible for saving and loading the pump profiles
     * using the {@link FileManager}.
     *
     * @param fm            A reference to the FileManager instance which will be used to
     *                      save and load the profiles.
     * @param currentDevice The {@link GeniDevice} with which the
     *                      {@link GeniDeviceState} object will be created.
     */
    public CloneManager(FileManager fm, GeniDevice currentDevice,Context context) {
        this.currentDevice = currentDevice;
        this.fm = fm;
        this.context=context;
    }

    /**
     * Returns null when the file cannot be read or parsed. The failure is only logged.
     */
    private GeniDeviceState getDeviceState(ProfileInfo info) {
        // Gets the pump profiles file and loads the data in a byte array.
        File file = info.file;
        FileInputStream fis = null;
        byte[] fileBytes;
        GeniDeviceState deviceState = null;
        try {
            // Create a Stream to read the pump profile.
            fileBytes = new byte[(int) file.length()];
            fis = new FileInputStream(file);

            // The whole file is read in one call, and the string is built from the number of bytes
            // actually read.
            int read = fis.read(fileBytes);
            // Generate the GeniDeviceState through the GeniDeviceStateJSON
            // parser.
            deviceState = GeniDeviceStateJSON.parse(new String(fileBytes, 0, read, StandardCharsets.UTF_8));

        } catch (Exception e) {
            Log.e("JsonParsing", e.getMessage(), e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.e("IOException", e.getMessage(), e);
            }
        }
        return deviceState;
    }

    /**
     * Will read the given {@link #ProfileInfo} returning a list of
     * {@link #DataPoint}s containing the values.
     *
     * @param info Reference to the {@link #ProfileInfo} describing the profile file
     *             to read.
     */
    public List<DataPoint> getDataPoints(ProfileInfo info) {
        // An unreadable profile gives an empty list, not null.
        GeniDeviceState ds = getDeviceState(info);
        return getDataPoints(ds);
    }

    /**
     * Will read the given {@link #ProfileInfo} returning a list of
     * {@link #Class10DataPoint}s containing the values.
     *
     * @param info Reference to the {@link #ProfileInfo} describing the profile file
     *             to read.
     */
    public List<Class10DataPoint> getClass10DataPoints(ProfileInfo info) {
        GeniDeviceState ds = getDeviceState(info);
        return getClass10DataPoints(ds);
    }

    public String getStartCommand(ProfileInfo info) {
        GeniDeviceState ds = getDeviceState(info);
        // Returns null when the profile cannot be read.
        if(ds!=null){
            return ds.getGfpss_start_commands();
        }
        return null;
    }

    public String getEndCommand(ProfileInfo info) {
        GeniDeviceState ds = getDeviceState(info);
        if(ds!=null){
            return ds.getGfpss_end_commands();
        }
        return null;
    }




    /**
     * Will read he {@link #GeniDeviceState} returning a list of
     * {@link #DataPoint}s containing the values.
     *
     * @param ds Reference to the {@link #GeniDeviceState describing the device
     *           state} to read.
     */
    private List<DataPoint> getDataPoints(GeniDeviceState ds) {
        // A null state gives an empty, modifiable list.
        if (ds == null) {
            return new ArrayList<DataPoint>();
        }
        List<DataPoint> datapoints = new ArrayList<DataPoint>();

        // Insert all the UINT8 values 0 <= dc <= 0xFF
        getDataPointByte(ds, datapoints, 2);
        getDataPointByte(ds, datapoints, 4);
        getDataPointByte(ds, datapoints, 5);
        // Insert all the UINT16 values 0 <= dc <= 0xFFFF
        getDataPointLong(ds, datapoints, 12, 0xFFFF);
        getDataPointLong(ds, datapoints, 13, 0xFFFF);

        // Insert all the UINT32 values 0 <= dc <= 0xFFFFFFFF
        getDataPointLong(ds, datapoints, 15, 0xFFFFFFFFL);
        getDataPointLong(ds, datapoints, 16, 0xFFFFFFFFL);

        return datapoints;
    }

    /**
     * Will read he {@link #GeniDeviceState} returning a list of
     * {@link #Class10DataPoint}s containing the values.
     *
     * @param ds Reference to the {@link #GeniDeviceState describing the device
     *           state} to read.
     */
    private List<Class10DataPoint> getClass10DataPoints(GeniDeviceState ds) {
        if (ds == null) {
            return new ArrayList<Class10DataPoint>();
        }
        List<Class10DataPoint> datapoints = new ArrayList<Class10DataPoint>();

        getClass10DataPoint(ds, datapoints);

        return datapoints;
    }

    public JSONObject getFilterJSON(){
        return fm.getFilter();
    }
    public JSONObject getAllowedParamJSON(){
        return fm.getAllowedParam();
    }

    /**
     * Excerpt a 'data class` worth of {@link #DataPoint}s and insert them into
     * the provided array List.
     *
     * @param ds         A reference to the {@GeniDeviceState} being read.
     * @param datapoints An array list of DataPoint where all the read data points
     *                   fill be inserted.
     * @param dc         The data class being read.
     * @param mask       A long valued bitmap containing ones where the data values of the
     *                   class being read is located. This will allows signed values to be
     *                   treated as UINT32.
     */
    private void getDataPointLong(GeniDeviceState ds,
                                  List<DataPoint> datapoints, int dc, long mask) {
        for (int i = 0; i <= 0xFF; i++) {

            // Ids 128 to 255 become negative bytes here. DataPoint masks them back to 0 to 255.
            GeniValueAddress gva = new GeniValueAddress((byte) dc, (byte) i);

            // The mask cuts the value to the class width. An all-ones value at that width counts
            // as absent and is skipped.
            long l = ds.getLong(gva) & mask;

            if (l != mask) {
                // 32-bit values above 0x7FFFFFFF turn negative in the int cast. For example,
                // 0xFFFFFFFE becomes -2.
                datapoints.add(new DataPoint(gva, (int) l));
            }
        }
    }

    private void getClass10DataPoint(GeniDeviceState ds,
                                     List<Class10DataPoint> datapoints) {

        for (Class10DataObject co : ds.getAllClass10DataObject()) {
            // Objects with length 0, or with no length set (-1), are left out.
            if (co.getObjectLength() > 0) {
                int d=co.getDataId();
                int s=co.getSubId();
                int t=co.getObjectType();
                int v=co.getObjectVersion();
                int i=co.getLastSubId();
                int l=co.getObjectLength();
                // The point gets the object's own array, not a copy.
                byte[] da=co.getObjectDataBytes();
                datapoints.add(new Class10DataPoint(
                        d,s,t,v,i,l,da));

            }
        }

    }


    /**
     * Excerpt a 'data class` worth of {@link #DataPoint}s and insert them into
     * the provided array List.
     *
     * @param ds         A reference to the {@GeniDeviceState} being read.
     * @param datapoints An array list of DataPoint where all the read data points
     *                   fill be inserted.
     * @param dc         The data class being read.
     */
    private void getDataPointByte(GeniDeviceState ds,
                                  List<DataPoint> datapoints, int dc) {
        for (int i = 0; i <= 0xFF; i++) {

            GeniValueAddress gva = new GeniValueAddress((byte) dc, (byte) i);

            int b = ds.getByte(gva) & 0xFF;

            // 0xFF counts as absent, so a stored 255 is never listed.
            if (b != 0xFF) {
                datapoints.add(new DataPoint(gva, b));
            }
        }
    }

    /**
     * Reads one address and picks its width from the class. Classes other than 12, 13, 15 and 16
     * are read as a byte, with 0xFF as the absent value.
     */
    public void getDataPointByte1(GeniDeviceState ds,
                                  List<DataPoint> datapoints, int dc, int id) {

        GeniValueAddress gva = new GeniValueAddress((byte) dc, (byte) id);
        long mask = 0xFF;
        long l = ds.getByte(gva) & mask;
        if (dc == 12 || dc == 13) {
            mask = 0xFFFF;
            l = ds.getLong(gva) & mask;
        } else if (dc == 15 || dc == 16) {
            mask = 0xFFffFFffL;
            l = ds.getLong(gva) & mask;
        }

        if (l != mask) {
            datapoints.add(new DataPoint(gva, (int) l));
        }
    }

    /**
     * Returns the {@link #DataPoint}s of the current device, or an empty list
     * if there is no current device.
     */
    public List<DataPoint> getDataPoints() {
        // Without a device this returns an immutable empty list, unlike the private overload, so
        // callers must not add to it.
        if (currentDevice != null) {
            return getDataPoints(currentDevice.getDeviceState());
        }
        return Collections.emptyList();
    }

    /**
     * Returns the {@link #Class10DataPoint}s of the current device, or an empty
     * list if there is no current device.
     */
    public List<Class10DataPoint> getClass10DataPoints() {
        if (currentDevice != null) {
            return getClass10DataPoints(currentDevice.getDeviceState());
        }
        return Collections.emptyList();
    }

    /**
     * A DataPoint describes the value of an data point. DataPoint objects will
     * be used to generate LDM Factory Settings.
     */
    public class DataPoint {
        public int c, i, v;

        DataPoint(GeniValueAddress gva, int v) {
            // Masking undoes the sign that the byte cast introduced.
            c = gva.getDataClass() & 0xFF;
            i = gva.getDataId() & 0xFF;
            this.v = v;
        }
    }

    /**
     * Flat copy of a Class10DataObject header. data is the object's array.
     */
    public class Class10DataPoint {
        public int id;
        public int subId;
        public int type;
        public int version;
        public int lastSubid;
        public int length;
        public byte[] data;
        Class10DataPoint(int id,int subId,int type,int version,int lastSubid,int length,byte[] data){
            this.id=id;
            this.subId=subId;
            this.type=type;
            this.version=version;
            this.lastSubid=lastSubid;
            this.length=length;
            this.data=data;
        }

    }

    public List<ProfileInfo> getSavedGscNames() {
        List<ProfileInfo> profiles = new ArrayList<ProfileInfo>();
        for(File file : getGscFiles()) {
            try {
                // A file whose name does not parse is skipped on its own, and the rest are still
                // listed.
                profiles.add(new ProfileInfo(file, "gsf"));
            } catch (Exception e) {
                Log.d(TAG, "Failed to get file " + file.getName());
            }
        }

        // Sorted newest first by the date in each ProfileInfo.
        Collections.sort(profiles, (o1, o2) -> o2.date.compareTo(o1.date));
        return profiles;
    }

    private File[] getGscFiles() {
        File dir = fm.getGscDir();
        try {
            return dir.exists() && dir.isDirectory() ? dir.listFiles() : new File[0];
        } catch (SecurityException e) {
            Log.d(TAG, "Access to " + dir.getPath() + " denied");
            return new File[0];
        }
    }

    /**
     * Searches the Clone directory for profiles, and sends back a list containing
     * the ProfileInfo objects for the profiles.
     *
     * @return A list of ProfileInfo objects, newest first, for every
     * profile saved in the Clone directory.
     */
    public List<ProfileInfo> getSavedProfileNames(boolean isCalendarProfile) {
        List<ProfileInfo> profileList = new ArrayList<ProfileInfo>();
        File[] files = getProfileFiles(isCalendarProfile);

        // A file whose name does not parse is skipped on its own, and the rest are still listed.
        for (File f : files) {
            try {
                ProfileInfo infoObject = new ProfileInfo(f, GFPSS);
                profileList.add(infoObject);
            } catch (Exception e) {
                Log.d(TAG, "Failed to get file " + e.getMessage());
            }
        }

        Collections.sort(profileList, (o1, o2) -> o2.date.compareTo(o1.date));

        return profileList;

    }

    /**
     * Retrieves a list of profile files from the calendar or the profile
     * directory.
     *
     * @return Will return an array of files in the directory. It will
     * return an empty array if the directory does not exist, or the access to
     * the directory is denied.
     */
    private File[] getProfileFiles(boolean isCalendarProfile) {
        File f;
        if (isCalendarProfile) {
            f = fm.getCalendarDir();
        } else {
            f = fm.getProfileDir();
        }

        try {
            if (f.exists() && f.isDirectory()) {
                return f.listFiles();
            } else {
                return new File[0];
            }
        } catch (SecurityException e) {
            Log.d(TAG, "Access to " + f.getPath() + " denied");
            return new File[0];
        }
    }

    /**
     * Saves the current device state as a pump profile with the desired name.
     *
     * @param profileName       The name the profile will be saved on.
     * @param genDate           The date the profile was generated.
     * @param isCalendarVersion If true only the class 10 data with data id 84 is
     *                          kept and the profile is saved in the calendar directory.
     */
    public void savePumpProfile(String profileName, Date genDate,
                                boolean isCalendarVersion) {
        savePumpProfile(profileName, new ProfileInfo(genDate, profileName, GFPSS), isCalendarVersion);
    }

    private void savePumpProfile(String profileName, ProfileInfo info,
                                 boolean isCalendarVersion) {
        try {

            // This needs a current device. A null currentDevice throws outside the JSONException
            // catch.
            JSONObject jObj = GeniDeviceStateJSON.toJson(currentDevice.getDeviceState(), null, "");

            jObj.put("name", profileName);

            // The file name in info takes the current time, not genDate. genDate is only kept as
            // the display date.
            if (isCalendarVersion) {
                // Calendar profiles keep only the class 10 entries with dataId 84.
                addClass10_84Datapoints(jObj);
                GeniDeviceStateJSON.writeFile(jObj.toString(0),
                        fm.getCalendarDir(), info.getFilename());
            } else {
                GeniDeviceStateJSON.writeFile(jObj.toString(0),
                        fm.getProfileDir(), info.getFilename());
            }

        } catch (JSONException e) {
            Log.e("Failed to save pump profile", e.getMessage(), e);
        }
    }

    /**
     * Edits json in place. Without a class10 array, json is returned unchanged.
     */
    private JSONObject addClass10_84Datapoints(JSONObject json) {
        try {
            JSONArray class10Array = new JSONArray();
            if (json.has(CLASS10)) {
                JSONArray classArray = json.optJSONArray(CLASS10);
                if (classArray != null) {
                    for (int classIndex = 0; classIndex < classArray.length(); classIndex++) {
                        JSONObject obj = classArray.getJSONObject(classIndex);
                        if(obj.optInt("dataId")==84) {
                            class10Array.put(obj);
                        }
                    }
                    // The array is replaced even when no entry has dataId 84, which leaves it
                    // empty.
                    json.put(CLASS10, class10Array);
                }
            }
        } catch (JSONException e) {
            Log.e("Failed to save filtered data ", e.getMessage(), e);
        }
        return json;
    }

    /**
     * Always writes to the profile directory, and adds "name" into the caller's genData.
     */
    public void savePumpProfile(String profileName, Date genDate,
                                JSONObject genData) {
        try {
            genData.put("name", profileName);

            ProfileInfo info = new ProfileInfo(genDate, profileName, GFPSS);
            GeniDeviceStateJSON.writeFile(genData.toString(0),
                    fm.getProfileDir(), info.getFilename());

        } catch (JSONException e) {
            Log.e("Failed to save pump profile", e.getMessage(), e);
        }
    }

    /**
     * Each line is written with a trailing newline. Only the file name comes from ProfileInfo, and
     * the file goes to the gsc directory.
     */
    public void savePumpGsc(String profileName, Date genDate, List<String> gsc) {
        try {
            ProfileInfo info = new ProfileInfo(genDate, profileName, "gsf");

            StringBuilder sb = new StringBuilder();
            for(String line : gsc) {
                sb.append(line);
                sb.append("\n");
            }
            GeniDeviceStateJSON.writeFile(sb.toString(), fm.getGscDir(), info.getFilename());
        } catch (Exception e) {
            Log.e("Failed to save pump gsc", e.getMessage(), e);
        }
    }

    /**
     * A ProfileInfo is a container which describes a pump profile. Since the
     * filename contains the necessary data from the GeniDeviceState these can
     * created by simply reading a files name.
     */
    public class ProfileInfo extends FileInfo {

        private final File file;
        private SimpleDateFormat jsonDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss", Locale.US);
        private final String name;
        private final Date date;

        /**
         * Construct a new ProfileInfo from an existing file describing a pump
         * profile.
         */
        public ProfileInfo(File f, String ext) throws ParseException {
            this.file = f;
            String filename = f.getName();

            String regex = "profile-";
            // Names that are too short, or that lack "." + ext, throw
            // StringIndexOutOfBoundsException. A bad date throws ParseException. Callers catch
            // both as Exception.
            String withoutPrefix = filename.substring(regex.length());

            String iso_datetime = withoutPrefix.substring(0, 19);// jsonDateFormat
            String rest = withoutPrefix.substring(iso_datetime.length());// type-244-218-11-Calibration
            // Skip `-type-`
            rest = rest.substring("-type-".length()); //244-218-11-Calibration
            // UnitFamily
            rest = rest.substring(rest.indexOf('-') + 1); //218-11-Calibration
            // UnitType
            rest = rest.substring(rest.indexOf('-') + 1); //11-Calibration
            // UnitVersion
            rest = rest.substring(rest.indexOf('-') + 1); //Calibration

            String profileName = rest.substring(0,
                    rest.indexOf("." + ext));

            name = profileName;
            date = jsonDateFormat.parse(iso_datetime);
        }

        /**
         * The date is the time of construction, not anything read from the file.
         */
        public ProfileInfo(File f, String ext, String gscTitle) {
            this.file = f;
            this.name = gscTitle;
            this.date = new Date();

        }

        /**
         * Construct a new ProfileInfo from a GeniDeviceState, at a certain time,
         * with a given name.
         */
        public ProfileInfo(Date genDate, String profileName, String ext) {
            date = genDate;
            name = profileName;
            // This needs a current device. Saving the same name twice within one second for the
            // same unit gives the same file name.
            final String filename = "profile-" + jsonDateFormat.format(new Date())
                    + "-type-"
                    + (int) currentDevice.getDeviceState().getUnitFamily() + "-"
                    + (int) currentDevice.getDeviceState().getUnitType() + "-"
                    + (int) currentDevice.getDeviceState().getUnitVersion() + "-"
                    + profileName + "." + ext;
            // The file is always placed under the profile directory, even when the caller writes
            // it to another directory. getParent and getAbsolutePath then point there.
            this.file = new File(fm.getProfileDir(), filename);
        }

        @Override
        public String getFilename() {
            return this.file.getName();
        }

        @Override
        public String getParent() {
            return this.file.getParent();
        }

        @Override
        public String getDisplayTitle() {
            return this.name;
        }

        @Override
        public String getDisplaySubtitle() {
            return jsonDateFormat.format(this.date);
        }

        @Override
        public String getAbsolutePath() {
            return this.file.getAbsolutePath();
        }
    }

    public String prepareFileForMail(String profileName, Date genDate) {

        // The save and the path below share one ProfileInfo, so they name the same file.
        ProfileInfo info = new ProfileInfo(genDate, profileName, GFPSS);
        savePumpProfile(profileName, info, false); //Save JSON file

        String oldFile = info.getAbsolutePath();
        File file = new File(oldFile);
        String gfpssFile = oldFile.replace(".json", "." + GFPSS); //Change to .gfpss.
        File newFile = new File(gfpssFile);
        boolean success = file.renameTo(newFile);
        if (!success) {
            Log.d(TAG, "File was not successfully moved");
        }
        // The path is returned even when the rename fails.
        return gfpssFile;
    }

    public LdmRequestSet getTransitionToRequestSet(
            Map<GeniValueAddress, Integer> extraCommands, ProfileInfo base,
            LdmValueGroup filter) {

        // This is null when the profile cannot be read, and it is passed on as is.
        GeniDeviceState profileState = getDeviceState(base);

        GeniDeviceTransition gdt = new GeniDeviceTransition(currentDevice);

        return gdt.prepareTransitionToRequest(
                extraCommands, profileState, 1833, filter);

    }

    public LdmRequestSet getTransitionToRequestSetFilter(GuiContext gc,
                                                         ProfileInfo profile,
                                                         HashMap<Integer, ArrayList<String>> paramterRAnge,
                                                         HashMap<Integer, ArrayList<Integer>> commandRAnge,
                                                         GeniDeviceState tmpCurrentDeviceState, LdmValueGroup filter,
                                                         ArrayList<GeniValueAddress> filterValue) {
        GeniDeviceTransition gdt = new GeniDeviceTransition(currentDevice);
        return gdt.prepareTransitionToRequest(gc,
                profile, paramterRAnge, commandRAnge, tmpCurrentDeviceState, 1833, filter, filterValue);

    }

    public GeniDeviceState getProfileState(ProfileInfo profile) {
        return getDeviceState(profile);
    }

    public GeniDeviceState getGeniDeviceState(ProfileInfo profile) {
        return getDeviceState(profile);
    }

    public GeniDeviceState getCurrentGeniDeviceState() {

        // Null when there is no device or it has no state yet.
        if (currentDevice != null && currentDevice.getDeviceState() != null) {
            return currentDevice.getDeviceState();
        }

        return null;
    }

}
