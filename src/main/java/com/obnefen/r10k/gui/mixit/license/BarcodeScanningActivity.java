package com.obnefen.r10k.gui.mixit.license;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnefen.v26changes.RuntimePermissionUtil;

import standin.camera.BarcodeCamera;

/**
 * Scans a barcode or QR code with the camera and returns its text to the screen that started it.
 * The callers pass the int extra "GSCConfigNumber" (their request code) and read the text back
 * under their own key: 3 "GSCConfigNumber", 4 "ProductData", 5 "ReportData", 6 "SearchData";
 * without the extra (the activation code screen) it is "ActivationCode". Nothing decoded, or back
 * pressed, gives RESULT_CANCELED with no data.
 */
public class BarcodeScanningActivity extends Activity {

    private static final String EXTRA_REQUEST = "GSCConfigNumber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the camera permission the scan starts from permissionGrantedCallback.
        if (RuntimePermissionUtil.getInstance().checkPermission(this, RuntimePermissionUtil.REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS)) {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Called by RuntimePermissionUtil once the camera permission is granted.
     */
    public void permissionGrantedCallback(int requestCode) {
        if (requestCode == RuntimePermissionUtil.REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS) {
            startScan();
        }
    }

    private void startScan() {
        String contents = BarcodeCamera.scan();
        if (contents == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(resultKey(getIntent().getIntExtra(EXTRA_REQUEST, 0)), contents);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String resultKey(int request) {
        switch (request) {
            case 3:
                return "GSCConfigNumber";
            case 4:
                return "ProductData";
            case 5:
                return "ReportData";
            case 6:
                return "SearchData";
            default:
                return "ActivationCode";
        }
    }
}
