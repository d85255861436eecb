/*
 * Runtime permission checks and their explanatory dialogs for camera, storage, location and the
 * Android 12 Bluetooth permissions, kept in one process-wide singleton. A caller runs
 * checkPermission with a request code. If the matching persisted flag says no explanation was
 * acknowledged yet, an info dialog is shown first. Confirming it sets the flag and re-runs
 * checkPermission, which then asks the system. The activity forwards the system's answer to
 * onRequestPermissionsResult, which calls back into the screen or resets flags so the explanation
 * appears again. The dialog field and the in-memory flags are shared across all of these calls.
 */
package com.obnefen.v26changes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.mixit.license.BarcodeScanningActivity;

import java.util.HashMap;
import java.util.Map;

public class RuntimePermissionUtil {

    /**
     * Each request code is passed both to ActivityCompat.requestPermissions and to the info
     * dialog. onRequestPermissionsResult and the dialog button handlers branch on it, so the
     * values must stay distinct.
     */
    public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 101;
    public static final int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 102;
    public static final int REQUEST_CODE_SHOW_INFO = 105;
    public static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 106;
    public static final int REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS = 107;
    public static final int REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS = 108;
    public static final int REQUEST_CODE_SHOW_GPS_INFO = 109;
    /**
     * Kept in memory only. It is set while an info dialog is showing or a storage request is
     * pending, and cleared by the dialog's dismiss listener and whenever checkPermission returns
     * true.
     */
    private boolean isPermissionDialogOn = false;

    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Requested together under REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS, and checked one by one
     * in isBLEPermissionGranted.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS =
            new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE
            };
    /**
     * At most one info dialog is live at a time, because showMessageOKCancel refuses to build a
     * new one while this one is showing.
     */
    private Dialog dialog;

    public boolean isPermissionDialogOn() {
        return isPermissionDialogOn;
    }

    public void setPermissionDialogOn(boolean permissionDialogOn) {
        isPermissionDialogOn = permissionDialogOn;
    }

    /**
     * Each persisted info flag defaults to false in shared preferences. While a flag is false,
     * checkPermission shows that permission's explanation dialog instead of requesting the
     * permission. The cancel and submit buttons and onRequestPermissionsResult flip the flag.
     */
    public boolean isPermissionInfoDialogOn() {
        return R10KApplication
                .getSharedPreferencesSingleton()
                .getBoolean("PERMISSION_DIALOG_OTHERS", false);
    }

    public void setPermissionInfoDialogOn(boolean permissionInfoDialogOn) {
        SharedPreferences.Editor editor = R10KApplication
                .getSharedPreferencesSingleton().edit();
        editor.putBoolean("PERMISSION_DIALOG_OTHERS", permissionInfoDialogOn);
        R10KPreferences.commitPreference(editor);
    }

    public boolean isCameraPermissionInfoDialogOn() {
        return R10KApplication
                .getSharedPreferencesSingleton()
                .getBoolean("PERMISSION_DIALOG_CAMERA", false);
    }

    public void setCameraPermissionInfoDialogOn(boolean cameraPermissionInfoDialogOn) {
        SharedPreferences.Editor editor = R10KApplication
                .getSharedPreferencesSingleton().edit();
        editor.putBoolean("PERMISSION_DIALOG_CAMERA",
                cameraPermissionInfoDialogOn);
        R10KPreferences.commitPreference(editor);
    }

    public boolean isLocationPermissionInfoDialogOn() {
        return R10KApplication
                .getSharedPreferencesSingleton()
                .getBoolean("PERMISSION_DIALOG_LOCATION", false);
    }

    public void setLocationPermissionInfoDialogOn(boolean locationPermissionInfoDialogOn) {
        SharedPreferences.Editor editor = R10KApplication
                .getSharedPreferencesSingleton().edit();
        editor.putBoolean("PERMISSION_DIALOG_LOCATION",
                locationPermissionInfoDialogOn);
        R10KPreferences.commitPreference(editor);
    }

    /**
     * Marks the generic info as shown. In this class it is written only from the submit button's
     * fallback branch.
     */
    private void updatePermissionInfoStatus() {
        SharedPreferences.Editor editor = R10KApplication
                .getSharedPreferencesSingleton().edit();
        editor.putBoolean("PERMISSION_INFO_SHOWN", true);
        R10KPreferences.commitPreference(editor);
    }

    private boolean isPermissionInfoShown() {
        return R10KApplication
                .getSharedPreferencesSingleton()
                .getBoolean("PERMISSION_INFO_SHOWN", false);
    }

    /**
     * Eager singleton, so dialog, countRequested and isPermissionDialogOn are shared by every
     * screen that calls getInstance.
     */
    private RuntimePermissionUtil() {
    }

    private static RuntimePermissionUtil runtimePermissionUtil = new RuntimePermissionUtil();

    public static RuntimePermissionUtil getInstance() {
        return runtimePermissionUtil;
    }

    /**
     * Returns true only when no branch needs a dialog or a system request, meaning the permission
     * is already held or, for location, the GPS info flag is off. A false result means a dialog or
     * system prompt is now pending, and the outcome arrives later through the dialog buttons or
     * onRequestPermissionsResult.
     */
    public boolean checkPermission(Activity context, int requestCode) {
        //For Location
        if ((R10KPreferences.isGPSPermissionInfoShown()) && (!isGPSEnabled(context) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)) {
            showMessageOKCancel(context.getString(R.string.general_info),
                    context.getString(R.string.msg_location_info_permission),
                    context, true, REQUEST_CODE_SHOW_GPS_INFO);
            return false;
        }
        // Closes a lingering dialog first, because showMessageOKCancel returns without showing
        // anything while another dialog is visible.
        dismissDialog();
        switch (requestCode) {
            case REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS:
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                // Trace: flag false and camera denied shows the info dialog. Once its button sets
                // the flag, the re-check reaches the next branch, where isPermissionGranted
                // returns true for a missing permission, and the request is launched. If the
                // camera is already granted, control falls to the break and the method returns
                // true.
                if (!isCameraPermissionInfoDialogOn() && ContextCompat.checkSelfPermission(context, CAMERA_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                    showMessageOKCancel(context.getString(R.string.general_info),
                            context.getString(R.string.info_dialog_report_camera_permission),
                            context, true, requestCode);
                    return false;
                } else if (isPermissionGranted(CAMERA_PERMISSION, context)) {
                    ActivityCompat.requestPermissions(context, new String[]{CAMERA_PERMISSION}, requestCode);
                    return false;
                }
                break;

            //For Bluetooth
            case REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS:
                // Unlike the other cases, the Bluetooth explanation is shown whenever its flag is
                // off, without first looking at the current grant state.
                if (!isPermissionInfoDialogOn()) {
                    showMessageOKCancel(context.getString(R.string.general_info),
                            context.getString(R.string.info_dialog_nearby_permission_settings),
                            context, true, requestCode);
                    return false;
                } else if (isPermissionGranted(ANDROID_12_BLE_PERMISSIONS, context)) {
                    ActivityCompat.requestPermissions(context, ANDROID_12_BLE_PERMISSIONS, requestCode);
                    return false;
                }
                break;
            case REQUEST_CODE_ASK_STORAGE_PERMISSIONS:
                if (!isPermissionInfoDialogOn() && ContextCompat.checkSelfPermission(context, STORAGE_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                    showMessageOKCancel(context.getString(R.string.general_info),
                            context.getString(R.string.info_dialog_storage_permission),
                            context, true, requestCode);
                    return false;
                } else if (isPermissionGranted(STORAGE_PERMISSION, context)) {
                    // Marks a request as in flight before the system prompt appears. It is cleared
                    // again only by a later true return or a dialog dismissal.
                    setPermissionDialogOn(true);
                    ActivityCompat.requestPermissions(context, new String[]{STORAGE_PERMISSION}, requestCode);
                    return false;
                }
                break;
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
                // The location branch is skipped entirely when the GPS info flag is off, so the
                // method then returns true without checking the permission.
                if (R10KPreferences.isGPSPermissionInfoShown()) {
                    if (!isLocationPermissionInfoDialogOn() && ContextCompat.checkSelfPermission(context, LOCATION_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                        // On Android 12 and later the explanation text differs from the older one.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                            showMessageOKCancel(context.getString(R.string.general_info),
                                    context.getString(R.string.info_dialog_location_permission_settings),
                                    context, true, requestCode);
                        }else {
                            showMessageOKCancel(context.getString(R.string.general_info),
                                    context.getString(R.string.info_dialog_location_permission),
                                    context, true, requestCode);
                        }
                        return false;
                    } else if (isPermissionGranted(LOCATION_PERMISSION, context)) {
                        ActivityCompat.requestPermissions(context, new String[]{LOCATION_PERMISSION}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
                        return false;
                    }
                }
                break;
        }
        // Reached only when nothing is pending, so the in-progress flag is reset.
        setPermissionDialogOn(false);
        return true;
    }

    /**
     * Returns true when the permission is NOT granted. Callers such as the has*Permission methods
     * negate it to get "is granted".
     */
    public boolean isPermissionGranted(String permission, Activity context) {
        return ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true as soon as any one permission in the array is missing, and false for an empty
     * array.
     */
    public boolean isPermissionGranted(String[] permissions, Activity context) {
        for (String permission : permissions) {
            if (isPermissionGranted(permission, context)) {
                return true;
            }
        }
        return false;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * When isGoToSettingsEnabled is true, the submit button is hidden and the cancel button is
     * relabelled OK, so the dialog shows a single acknowledge button. Which preference is updated
     * and which request follows depends entirely on requestCode.
     */
    private void showMessageOKCancel(final String title, String message, final Activity context, final boolean isGoToSettingsEnabled, final int requestCode) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled by touching outside it or pressing back, so the button
        // handlers, which update the flags, are the only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_image_with_two_button);
        ImageView imgCancel = dialog.findViewById(R.id.r10k_dialog_dismiss);
        imgCancel.setVisibility(View.INVISIBLE);
        ImageView image = dialog.findViewById(R.id.iv_pump);
        image.setVisibility(View.GONE);
        TextView titleText = dialog.findViewById(R.id.tv_dialog_title);
        TextView descriptionText = dialog.findViewById(R.id.r10k_dialog_des);
        Button cancelButton = dialog.findViewById(R.id.bt_cancel);
        Button submitButton = dialog.findViewById(R.id.bt_submit);
        titleText.setText(title);
        descriptionText.setText(message);
        descriptionText.setTypeface(null, Typeface.NORMAL);
        cancelButton.setText(context.getString(R.string.general_cancel));
        submitButton.setText(context.getString(R.string.general_ok));
        if (isGoToSettingsEnabled) {
            submitButton.setVisibility(View.GONE);
            cancelButton.setText(context.getString(R.string.general_ok));
        }
        // The single visible button runs this handler. Take the location case: it sets the
        // location flag to true, then dismissDialogAndRequest re-runs checkPermission, which now
        // skips the explanation and requests the permission. A storage dialog opened with settings
        // disabled, and REQUEST_CODE_SHOW_INFO, only dismiss.
        cancelButton.setOnClickListener(v -> {
            if (requestCode == REQUEST_CODE_SHOW_GPS_INFO) {
                R10KPreferences.updateGPSPermissionInfoStatus(false);
            } else if (requestCode == REQUEST_CODE_ASK_LOCATION_PERMISSIONS) {
                setLocationPermissionInfoDialogOn(true);
                dismissDialogAndRequest(context, requestCode);
            } else if ((requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSIONS && isGoToSettingsEnabled) || requestCode == REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS) {
                setPermissionInfoDialogOn(true);
                dismissDialogAndRequest(context, requestCode);
            } else if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSIONS || requestCode == REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS) {
                setCameraPermissionInfoDialogOn(true);
                dismissDialogAndRequest(context, requestCode);
            }
            dialog.dismiss();
        });

        // The submit button stays visible only when isGoToSettingsEnabled is false. Among the
        // calls shown, that happens only for the storage rationale dialog, so in practice the
        // storage branch is the one that runs.
        submitButton.setOnClickListener(v -> {
            if (requestCode == REQUEST_CODE_ASK_LOCATION_PERMISSIONS) {
                setLocationPermissionInfoDialogOn(false);
                R10KPreferences.updateGPSPermissionInfoStatus(false);
                checkPermission(context, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            } else if (requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSIONS) {
                setPermissionInfoDialogOn(true);
                checkPermission(context, REQUEST_CODE_ASK_STORAGE_PERMISSIONS);
            } else {
                updatePermissionInfoStatus();
                R10KPreferences.updateGPSPermissionInfoStatus(false);
                checkPermission(context, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            }
            dialog.dismiss();
        });
        // Keeps isPermissionDialogOn in step with the dialog however it is closed.
        dialog.setOnDismissListener(dialogInterface -> setPermissionDialogOn(false));
        setPermissionDialogOn(true);
        dialog.show();

    }

    /**
     * Runs after the caller has set the relevant info flag to true, so the re-check moves past the
     * explanation step and launches the system request.
     */
    private void dismissDialogAndRequest(Activity context, int requestCode){
        dialog.dismiss();
        checkPermission(context, requestCode);
    }

    /**
     * The activity must forward its permission callback here together with itself. The request
     * code chooses which flags to update and which screen callback to invoke.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity context) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS:
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                try {
                    // An empty grantResults array is handled the same as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setCameraPermissionInfoDialogOn(true);
                        if (context instanceof R10kHomeScreen) {
                            ((R10kHomeScreen) context).permissionGrantedCallback(requestCode);
                        } else if (context instanceof BarcodeScanningActivity) {
                            ((BarcodeScanningActivity) context).permissionGrantedCallback(requestCode);
                        }
                    } else {
                        // If the user denied the permission and the system no longer offers a
                        // rationale, the flag is kept on and a settings hint with
                        // REQUEST_CODE_SHOW_INFO is shown. That hint's button only closes it. If a
                        // rationale is still offered, the flag is cleared so the next
                        // checkPermission explains again before asking.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, CAMERA_PERMISSION)) {
                            setCameraPermissionInfoDialogOn(true);
                            showMessageOKCancel(context.getString(R.string.general_info),
                                    context.getString(R.string.report_camera_permission_alert_desc),
                                    context, true, REQUEST_CODE_SHOW_INFO);
                        } else {
                            setCameraPermissionInfoDialogOn(false);
                        }
                    }
                } catch (ClassCastException e) {
                    Log.e("RuntimePermissionUtil", "Cast error " + e);
                }
                break;
            //For Bluetooth
            case REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS:
                Map<String, Integer> permissionResults = new HashMap<>();
                for (String permission : ANDROID_12_BLE_PERMISSIONS) {
                    permissionResults.put(permission, PackageManager.PERMISSION_GRANTED);
                }
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        permissionResults.put(permissions[i], grantResults[i]);
                    }
                }
                // Clearing the flag means the next Bluetooth check shows the nearby-devices
                // explanation again before requesting.
                setPermissionInfoDialogOn(false);
                break;
            case REQUEST_CODE_ASK_STORAGE_PERMISSIONS:
                // On a grant, the activity is cast to R10kHomeScreen without an instanceof check,
                // so only that screen should issue storage requests.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((R10kHomeScreen) context).permissionGrantedCallback(requestCode);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(context, STORAGE_PERMISSION)) {
                    showMessageOKCancel(context.getString(R.string.general_info),
                            context.getString(R.string.dialog_storage_permission_message),
                            context, false, requestCode);
                } else {
                    showMessageOKCancel(context.getString(R.string.general_info),
                            context.getString(R.string.dialog_storage_permission_navigate_settings),
                            context, true, REQUEST_CODE_SHOW_INFO);
                }
                setPermissionInfoDialogOn(false);
                break;

            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((R10kHomeScreen) context).permissionGrantedCallback(requestCode);
                } else {
                    // Below Android 12, a denial with no rationale also shows the location
                    // settings hint. On Android 12 and later, only the flag is updated.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, LOCATION_PERMISSION)) {
                            setLocationPermissionInfoDialogOn(true);
                            showMessageOKCancel(context.getString(R.string.general_info),
                                    context.getString(R.string.msg_location_info_permission),
                                    context, true, REQUEST_CODE_SHOW_INFO);
                        }
                        else {
                            setLocationPermissionInfoDialogOn(false);
                        }
                    } else {
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(context, LOCATION_PERMISSION)){
                            setLocationPermissionInfoDialogOn(true);
                        } else {
                            setLocationPermissionInfoDialogOn(false);
                        }
                    }
                }
                break;
        }

    }

    //for BLE
    protected boolean hasBluetoothConnectPermission(GuiContext gc) {
        // Negating isPermissionGranted gives true when BLUETOOTH_CONNECT is held. The GuiContext's
        // context must be an Activity, since it is cast directly.
        return !isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT, (Activity) gc.getContext());
    }

    protected boolean hasBluetoothAdvertisePermission(GuiContext gc) {
        return !isPermissionGranted(Manifest.permission.BLUETOOTH_ADVERTISE, (Activity) gc.getContext());
    }

    protected boolean hasBluetoothScanPermission(GuiContext gc) {
        return !isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN, (Activity) gc.getContext());
    }

    /**
     * On Android 12 and later, returns true only if all three Bluetooth permissions are held, with
     * no side effects. Below that, it delegates to the location checkPermission, which may show a
     * dialog or start a request.
     */
    public boolean isBLEPermissionGranted (GuiContext gc){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean hasBluetoothScanPermission = hasBluetoothScanPermission(gc);
            boolean hasBluetoothAdvertisePermission = hasBluetoothAdvertisePermission(gc);
            boolean hasBluetoothConnectPermission = hasBluetoothConnectPermission(gc);
            return hasBluetoothScanPermission && hasBluetoothAdvertisePermission && hasBluetoothConnectPermission;
        } else {
            return checkPermission((Activity) gc.getContext(), REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
        }

    }
     //If user denied BLE permission three times, redirect him to settings.
     int countRequested = 0;
     /**
      * countRequested lives on the singleton and is never reset in this class. Calls 1 to 3 (count
      * 0, 1, 2) go through checkPermission. From the fourth call on (count 3 or more), the
      * settings dialog is shown instead.
      */
     public void requestBLEPermission (GuiContext gc){
        //If User denied multiple time redirect user to Settings for granting permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (countRequested<=2){
                checkPermission((Activity) gc.getContext(), REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS);
            }else if (countRequested >= 3){
                showMessageOKCancel(gc.getContext().getString(R.string.general_info),
                        gc.getContext().getString(R.string.nearby_permission_navigate_settings),
                        (Activity) gc.getContext(), true, REQUEST_CODE_ASK_ANDROID_12_BLE_PERMISSIONS);
            }
            countRequested++;
        }else {
            checkPermission((Activity) gc.getContext(), REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
        }
    }

    /**
     * API 28 and later asks whether location as a whole is on. Older versions check only the GPS
     * provider.
     */
    public boolean isGPSEnabled(Activity context) {
        boolean gps_enabled;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            gps_enabled = lm.isLocationEnabled();
        } else {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return gps_enabled;
    }
}
