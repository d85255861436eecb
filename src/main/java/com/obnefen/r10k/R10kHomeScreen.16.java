package com.obnefen.r10k;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.appanalytics.Logger;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.gsc.GscConfigNumberSearchWidget;
import com.obnefen.r10k.gui.initialsetup.InitialSetupGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.license.ActivationCodeWidget;
import com.obnefen.r10k.gui.mixit.license.MixitLicenseWidget;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.v26changes.RuntimePermissionUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    public Location location;
    private final GuiContext guiContext;
    public GuiWidget globalPumpMainScreen;

    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private final LocationProviderFindings locationProviderFindings;
    private GeniDevice currentDevice;

    private DongleRadioKeyStorage dongleRadioKeyStorage;

    public class Pos {
        float lat;
        float lon;

        private void setLat(float lat) { this.lat = lat; }

        public void setLon(float lon) { this.lon = lon; }
    }

    public void gotoMixitLicenseWidget() {
        // Pops widgets until a MixitLicenseWidget is on top or the stack is empty. widgetFinished
        // must shrink the stack, or this loop never ends.
        while (!widgetStack.isEmpty() && !(widgetStack.currentWidget() instanceof MixitLicenseWidget)) {
            widgetFinished(true, true);
        }
    }

    public void gotoStandardConfigurationWidget() {
        // Pops until the top widget's id equals the STANDARD_CONFIGURATION ordinal, or the stack
        // is empty.
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            if (widgetStack.currentWidget().getId() == GuiContext.WIDGET_ID.STANDARD_CONFIGURATION.ordinal())
                break;
            widgetFinished(true, false);
        }
    }

    /**
     * Unlocks the current device with its present key and, only if the device acknowledges, writes
     * newRadiokey. The GUI is disabled here; every failure path goes through
     * showRadioKeyFailedMsg, which enables it again. Nothing happens unless the current device's
     * bus is a GeniBusDongle.
     */
    public void unlockAllDevicesForKeyChange(final String newRadiokey) {
        setDisableEntireGui(true);
        GeniDeviceManager geniDeviceManager = (GeniDeviceManager) ldmDeviceManager;
        final byte[] deviceKey;
        GeniBus bus = geniDeviceManager.getBusForDeviceAddress(currentDevice.getAddress());
        if (bus instanceof GeniBusDongle) {
            final GeniBusDongle dongle = (GeniBusDongle) bus;

            String macAddress = getDeviceMacAddress(currentDevice.getAddress());
            // A blank MAC address or the literal text "null" aborts the change.
            if (macAddress != null && (macAddress.trim().equals("") || macAddress.trim().equals(("null")))) {
                showRadioKeyFailedMsg();
                return;
            }

            deviceKey = dongle.getDeviceKey(currentDevice.getAddress());

            if (deviceKey == null) {
                showRadioKeyFailedMsg();
                return;
            }

            final byte deviceHandle = dongle.getAllDeviceWithMacAddress(macAddress, currentDevice.getAddress().getGeniByteAddress());
            // -1 is the not-found result; any other byte is used as the device handle.
            if (deviceHandle == -1) {
                showRadioKeyFailedMsg();
                return;
            }
            LdmRequestSetStatusHandler statusHandler = new LdmRequestSetStatusHandler() {
                @Override
                public void requestTimedOut() {
                    android.util.Log.d("RadKeyReqSetStatHandler", "LdmRequestSetStatusHandler unlock requestTimedOut");
                    showRadioKeyFailedMsg();
                }

                @Override
                public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean dataOk) {
                    android.util.Log.d("RadKeyReqSetStatHandler", "LdmRequestSetStatusHandler unlock geniReply");
                    android.util.Log.d("R10kHomeScreen", "geniReply: Request  " + request.toString() + "Reply " + reply.toString());
                    // Only the first APDU of the reply is checked. Acknowledge code 0 moves on to
                    // writing the new key. Any other code reports failure.
                    GeniAPDU geniAPDU = (GeniAPDU) reply.parseAsApduList().get(0);
                    if (geniAPDU.getAcknowledgeCode() == 0) {
                        saveNewRadioKey(newRadiokey, deviceHandle);
                    } else {
                        showRadioKeyFailedMsg();
                    }
                    return null;
                }

                @Override
                public void requestCompleted() {
                    android.util.Log.d("RadiKeyReqSetStsHandler", "LdmRequestSetStatusHandler unlock requestCompleted");
                }

                @Override
                public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
                    showRadioKeyFailedMsg();
                    android.util.Log.d("RadiKeyReqSetStsHandler", "LdmRequestSetStatusHandler unlock telegramRejected");
                }

                @Override
                public boolean telegramTimedOut(GeniTelegram request) {
                    showRadioKeyFailedMsg();
                    android.util.Log.d("RadKeyReqSetStatHandler", "LdmRequestSetStatusHandler unlock telegramTimedOut");
                    return false;
                }
            };


            // The cancel call is issued before the new unlock request on the same dongle.
            dongle.cancelUnlockDevice(null);
            geniDeviceManager.unlockRadioDeviceForHandle(dongle, deviceHandle, deviceKey, statusHandler);
        }
    }

    /**
     * Wrapped in runOnUiThread so the status handler callbacks can call it. It also re-enables the
     * GUI that unlockAllDevicesForKeyChange disabled.
     */
    public void showRadioKeyFailedMsg() {
        runOnUiThread(() -> {
            setDisableEntireGui(false);
            R10kDialog dialog = new R10kDialog(R10kHomeScreen.this);
            dialog.setText(R.string.radio_key_failed_to_set);
            dialog.setTitle(R.string.wn_Radio_key);
            dialog.setYesButtonText(R.string.general_ok);
            dialog.setYesListener(() -> {
            });
            dialog.show();
        });
    }

    public void saveNewRadioKey(String newRadiokey) {
        saveNewRadioKey(newRadiokey, currentDevice.getAddress().getDeviceHandle());
    }

    /**
     * Turns the password into a 128-bit key, stores it per MAC address, then writes it to the
     * device at deviceHandle in a single telegram with a 3000 ms timeout.
     */
    public void saveNewRadioKey(String newRadiokey, byte deviceHandle) {

        byte[] key128bit = DongleRadioKeyStorage.makeKeyFromPassword(newRadiokey);
        String macAddress = getDeviceMacAddress(currentDevice.getAddress());
        // The key is stored for this MAC address before the telegram is sent, so it is kept
        // whether or not the device accepts it.
        dongleRadioKeyStorage.storeKeyForMacAddr(macAddress, key128bit);

        byte destHandle = deviceHandle;
        APDUBuilder apduBuilder = new APDUBuilder(15, 2);
        for (int i = 0; i < 4; i++) {
            long value = 0;
            for (int j = 0; j < 4; j++)
                value = (value << 8) | (key128bit[(3 - i) * 4 + (3 - j)] & 0xffL);

            apduBuilder.addByte((byte) (23 + i));
            apduBuilder.addExtendedBytes(value);

        }

        GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, (byte) 0x01, destHandle);
        apduBuilder.writeTo(geniBuilder);
        final GeniTelegram telegram = geniBuilder.close().asTelegram();
        List<GeniTelegram> mylist = new ArrayList<>();
        mylist.add(telegram);


        sendDirectTelegrams(mylist, new RadioKeyRequestSetStatusHandler(), 3000);
    }

    /**
     * Both arguments must be non-null, because length() is called on them. A trailing "(...)" part
     * is removed first, so "2.3.1 (45)" becomes "2.3.1". Single-character versions always give
     * false. A part that is not a number, such as "2.x", makes Integer.parseInt throw
     * NumberFormatException. A value with no dot, such as "10", stays 0.0.0.
     */
    public boolean checkIsVersionDiffForceToUpdate(String previous, String currentUpdatedVersion) {
        boolean isForceUpdate = false;

        if(!TextUtils.isEmpty(previous) && previous.contains("(")) {
            String[] value = previous.split("\\(");
            if (value.length > 0) {
                previous = value[0].trim();
            }
        }

        if(!TextUtils.isEmpty(currentUpdatedVersion) && currentUpdatedVersion.contains("(")) {
            String[] value = currentUpdatedVersion.split("\\(");
            if (value.length > 0) {
                currentUpdatedVersion = value[0].trim();
            }
        }

        // Single-character versions are not compared
        if (previous.length() != 1 && currentUpdatedVersion.length() != 1) {
            int previousMajorVersion = 0;
            int previousMinorVersion = 0;
            int previousPatchVersion = 0;

            if (!TextUtils.isEmpty(previous)) {
                String pVersion = previous.replace(".", "#!#");
                if(pVersion.contains("#!#")) {
                    String[] pValue = pVersion.split("#!#");
                    previousMajorVersion = (pValue.length > 0) ? Integer.parseInt(pValue[0]) : 0;
                    previousMinorVersion = (pValue.length > 1) ? Integer.parseInt(pValue[1]) : 0;
                    previousPatchVersion = (pValue.length > 2) ? Integer.parseInt(pValue[2]) : 0;
                }
                else {
                    android.util.Log.e("R10kHomeScreen", "error in currentVersion");
                }
            }

            int currentUpdatedMajorVersion = 0;
            int currentUpdatedMinorVersion = 0;
            int currentUpdatedPatchVersion = 0;

            if (!TextUtils.isEmpty(currentUpdatedVersion)) {
                String uVersion = currentUpdatedVersion.replace(".", "#!#");
                if(uVersion.contains("#!#")) {
                    String[] uValue = uVersion.split("#!#");
                    currentUpdatedMajorVersion = (uValue.length > 0) ? Integer.parseInt(uValue[0]) : 0;
                    currentUpdatedMinorVersion = (uValue.length > 1) ? Integer.parseInt(uValue[1]) : 0;
                    currentUpdatedPatchVersion = (uValue.length > 2) ? Integer.parseInt(uValue[2]) : 0;
                }
            }

            // Minor and patch are only looked at when isDifferVersion reports different majors and
            // the previous major is not lower. For example, 2.0.0 to 3.0.0 gives true, and 3.1.0
            // to 2.2.0 gives true through the minor branch.
            if (isDifferVersion(previousMajorVersion, currentUpdatedMajorVersion)) {
                if(previousMajorVersion < currentUpdatedMajorVersion) {
                    // Major update
                    return true;
                } else {
                    if (isDifferVersion(previousMinorVersion, currentUpdatedMinorVersion)) {
                        if(previousMinorVersion < currentUpdatedMinorVersion) {
                            // minor update
                            return true;
                        } else {
                            if(isDifferVersion(previousPatchVersion, currentUpdatedPatchVersion)) {
                                if (previousPatchVersion != currentUpdatedPatchVersion) {
                                    // patch update
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isForceUpdate;
    }

    /**
     * Returns "" when the package info cannot be found.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        return versionName;
    }

    /**
     * Keeps the screen on while key is true.
     */
    private void updateDeviceSleep(boolean key) {
        if (key) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The getters return null until the fields are assigned.
     */
    public static class LocationProviderFindings {
        String city, street;
        String postalCode, country;

        public String getAddressStreet() {
            return street;
        }

        public String getAddressPostalCode() {
            return postalCode;
        }

        public String getAddressCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        @Override
        public String toString() {
            return "LocationProviderFindings{" +
                    "city='" + city + '\'' +
                    ", street='" + street + '\'' +
                    ", postalCode='" + postalCode + '\'' +
                    ", country='" + country + '\'' +
                    '}';
        }
    }

    private GuiWidget rememberWidgetForAfterPermissionRedirect;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RuntimePermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);

    }

    /**
     * Called once a requested runtime permission has been granted.
     */
    public void permissionGrantedCallback(int requestCode) {
        // Code 106 opens the camera for the top widget. Code 108 starts a QR scan, but only for
        // the two widget types below. Code 101 restarts location listening. Any other code enters
        // the widget remembered before the permission request, if there is one.
        GuiWidget widget = widgetStack.currentWidget();
       if(requestCode==106){
           if(widget!=null){
               widget.launchCam(guiContext);
           }

       }else  if(requestCode==108){
            if (widget != null && widget instanceof GscConfigNumberSearchWidget)
                ((GscConfigNumberSearchWidget) widget).qrScanSearch();
            else if (widget != null && widget instanceof ActivationCodeWidget) {
                ((ActivationCodeWidget) widget).qrScanSearch();
            }
        } else  if(requestCode==101){
           startListeningForLocation();
       }
       else{
           if(rememberWidgetForAfterPermissionRedirect!=null){
               enterGuiWidget(rememberWidgetForAfterPermissionRedirect);
           }
       }
    }

    public void readGeniClass10Values(int group, int index, LdmGeniTelegramResponse responseHandler) {

        // Falls back to handle 0x20 when no device is current.
        byte destHandle = guiContext.hasCurrentDevice() ? ((GeniDevice) guiContext.getCurrentDevice()).getAddress().getDeviceHandle() : (byte) 0x20;
        GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, (byte) 0xf8, destHandle);

        // The group is truncated to one byte and the index is sent as two bytes, high byte first.
        // For example, index 0x0123 gives 0x01, 0x23; bits above 16 are dropped.
        byte[] caps = new byte[3];
        caps[0] = (byte) group;
        caps[1] = (byte) (index >> 8);
        caps[2] = (byte) (index);

        geniBuilder.addAPDU(10, 0, caps);
        final GeniTelegram telegram = geniBuilder.close().asTelegram();
        List<GeniTelegram> mylist = new ArrayList<>();
        mylist.add(telegram);


        guiContext.sendDirectTelegrams(mylist, new Class10StatusHandler(responseHandler, index), 1000);
    }

    private boolean checkNotOldMagna1Pump() {
        LdmMeasure unitFamilyMeasure = guiContext.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        LdmMeasure unitTypeMeasure = guiContext.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        LdmMeasure MAGNA1_OLD_CHECK = guiContext.getCurrentMeasurements().getMeasure(LdmUris.MAGNA1_OLD_CHECK);

        // True only when all three measures are present, the family is 1, the type is 10 and the
        // check string is one of the three listed, ignoring case.
        return unitFamilyMeasure != null && unitTypeMeasure != null && MAGNA1_OLD_CHECK != null && unitFamilyMeasure.getScaledValue() == 1 && unitTypeMeasure.getScaledValue() == 10 && (
                MAGNA1_OLD_CHECK.getStringValue().equalsIgnoreCase("RW_LE") || MAGNA1_OLD_CHECK.getStringValue().equalsIgnoreCase("RW_LE_SLIM") || MAGNA1_OLD_CHECK.getStringValue().equalsIgnoreCase("RW_LE_SLIM_HEM"));
    }

    private void oldPumpPopup() {
        // Confirming the dialog finishes every widget down to globalPumpMainScreen.
        DialogUtils.getInstance().oldPumpPopup(guiContext).setYesListener(() -> finishAllWidgets(globalPumpMainScreen));

    }

    public void showMotorProtectionCancelDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cancel);
        TextView textviewDescription = dialog.findViewById(R.id.r10k_dialog_create_pincode);
        textviewDescription.setText(message);

        Button noBtn = dialog.findViewById(R.id.motor_dialog_no);
        noBtn.setOnClickListener(view -> dialog.dismiss());


        Button yesBtn = dialog.findViewById(R.id.motor_dialog_yes);
        // The unit policy from the first InitialSetupGuiContextDelegate is added before the commit
        // value. Without such a delegate, only the commit is sent. afterInitialSetup runs right
        // after sending, without waiting for delivery.
        yesBtn.setOnClickListener(view -> {
            dialog.dismiss();
            LdmRequestSet set = new LdmRequestSet();
            List<GuiContextDelegate> list = guiContext.getListDelegate();
            for (GuiContextDelegate dele : list)
                if (dele instanceof InitialSetupGuiContextDelegate) {
                    InitialSetupGuiContextDelegate d = (InitialSetupGuiContextDelegate) dele;
                    set = setLdmRequest(set, LdmUris.LCLCD_UNIT_POLICY, d.getUnitOption().getValue());
                    break;
                }
            GeniDevice currentDeviceLocal = (GeniDevice) guiContext.getCurrentDevice();
            GeniClass10ValueType47 commitClass10ValueType = new GeniClass10ValueType47(currentDeviceLocal, LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 0, 0);
            set.setObject(commitClass10ValueType.getModelNode(), commitClass10ValueType);
            setClass10Value(set);
            guiContext.afterInitialSetup();
        });

        ImageView ivClose = dialog.findViewById(R.id.r10k_dialog_dismiss);
        ivClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Leaves the set unchanged unless the current value at uri is a GeniClass10ValueType.
     * Otherwise it adds the value and disables piggy-back polling.
     */
    protected LdmRequestSet setLdmRequest(LdmRequestSet set, LdmUri uri, float data) {
        LdmValue ldmvalue = guiContext.getCurrentMeasurements().getValue(uri);
        if (ldmvalue instanceof GeniClass10ValueType) {

            GeniClass10ValueType clsValue = (GeniClass10ValueType) ldmvalue;
            clsValue.updateDataValue(data);

            set.setObject(uri, clsValue);
            set.setNoPiggyBackPoll(true);
        }
        return set;
    }

    /**
     * Once the set is delivered, the current widget is finished.
     */
    protected void setClass10Value(LdmRequestSet set) {
        GuiContext.RequestSetStatusAdapter setStatusHandler = new GuiContext.RequestSetStatusAdapter() {
            public void delivered() {
                widgetFinished(true, true);
            }
        };

        guiContext.sendRequestSet(set, setStatusHandler);
    }

    private void userToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    private LocationListener locationListener;

    private void stopListeningForLocation() {
        try {
            android.util.Log.d("R10kHomeScreen", "stopListeningForLocation: ");
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Check for required permissions
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (locationManager != null && locationListener != null)
                locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("stopListeningForLocation", e.getCause());
        }
    }

    public void startListeningForLocation() {
        // With location turned off, "-" is stored for country and postal code, but registration
        // still goes ahead below.
        if(!isLocationEnabled(this)){
             R10KPreferences.setCountryAndPostalCode("-", "-");
        }

        android.util.Log.d("R10kHomeScreen", "startListeningForLocation: ");

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Reuses the existing listener so that stopListeningForLocation removes the same instance
        // that was registered.
        locationListener = getLocationListener();

        // Check for required permissions
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Register for location updates from each enabled provider
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Updates arrive no more than every 2000 ms and 100 m, from each enabled provider.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 100, locationListener);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 100, locationListener);

        } else {
            android.util.Log.d("R10kHomeScreen", "checkSelfPermission failed");
        }
    }

    public LocationListener getLocationListener() {
        return (locationListener == null) ? new LocationListener() {
            public void onLocationChanged(Location location) {
                android.util.Log.d("R10kHomeScreen", "onLocationChanged: " + location);
                makeUseOfNewLocation(location);

                // A fix accurate to 40 m or better ends listening. Less accurate fixes keep
                // updates coming.
                if (location.getAccuracy() <= 40) {
                    stopListeningForLocation();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                android.util.Log.d("R10kHomeScreen", "onStatusChanged");
            }

            public void onProviderEnabled(String provider) {
                android.util.Log.d("R10kHomeScreen", "onProviderEnabled");
            }

            public void onProviderDisabled(String provider) {
                android.util.Log.d("R10kHomeScreen", "onProviderDisabled");
            }
        } : locationListener;
    }

    /**
     * A missing LOCATION_MODE setting counts as disabled.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            android.util.Log.e("R10kHomeScreen", "SettingNotFoundException : " + e.getMessage());
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    private void makeUseOfNewLocation(Location location) {
        android.util.Log.d("R10kHomeScreen", "makeUseOfNewLocation:");

        // Keeps the first fix and then only fixes with a smaller accuracy radius. Geocoding runs
        // only for a fix that is kept.
        if (this.location == null || location.getAccuracy() < this.location.getAccuracy()) {
            this.location = location;
            android.util.Log.d("R10kHomeScreen", "makeUseOfNewLocation: using " + location + " as this is better");


            Pos pos = new Pos();
            pos.setLat((float) location.getLatitude());
            pos.setLon((float) location.getLongitude());

            startGeocodeIntentService(location);

        }
    }

    public LocationProviderFindings getLocationProviderFindings() {
        return locationProviderFindings;

    }
}
