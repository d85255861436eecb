/*
 * Builds a JSON report of the current device when the widget is created, and hands that report to
 * a callback when the user leaves the screen. The constructor fills jsonRoot only if a current
 * device exists. constructReportV2 writes into it first, then the GENI device state goes under
 * "GeniState" and any parsed DCD entries under "DCD-values". When shown, the widget inflates the
 * report layout. The image, the OK button and the back key all deliver the same jsonRoot to the
 * callback, disconnect the pump and finish the widget. With no device, the callback receives an
 * empty object.
 */
package com.obnefen.r10k.gui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuReportLoadedWithoutConnect extends GuiWidget {

    String TAG = "MenuReportLoadedWithoutConnect";
    private GuiContext gc;
    private R10kHomeScreen.JsonObkectCallback callbackObj;
    private ViewGroup reportinfo;
    private ImageView xImage;
    private JSONObject jsonRoot;



    public MenuReportLoadedWithoutConnect(GuiContext gc, String title, int level, R10kHomeScreen.JsonObkectCallback callbackObj) {
        super(gc, title, level);
        this.gc = gc;
        this.callbackObj = callbackObj;
        // Created before the device check so every exit path passes a non-null object to the
        // callback, even when nothing was added.
        jsonRoot = new JSONObject();
        if(gc.getCurrentDevice()!=null){
        gc.constructReportV2(jsonRoot);


            try {
                jsonRoot.put("GeniState", GeniDeviceStateJSON.toJson(gc.getGeniDeviceState(), gc, ""));
                addDCDstate(gc);

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
            }
            Log.d(TAG, "JSON::" + jsonRoot);
        }



    }
    public interface PictureAcquiredCallback {
        void pictureTaken(Set<Bitmap> pictures);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Clearing the default bar leaves this screen without any action-bar entries.
        defBar.clear();
        return defBar;
    }

    /**
     * Exports only a DCD measurement of type GeniClass10ValueType190; any other value adds
     * nothing. Indices 0 to 99 are probed and null results skipped, so entries parsed at 3 and 7
     * give [{"id":"DCD 3",...},{"id":"DCD 7",...}]. The "DCD-values" key is left out when no index
     * parsed.
     */
    private void addDCDstate(final GuiContext gc) throws JSONException {
        LdmValue value = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
        if (value instanceof GeniClass10ValueType190) {
            GeniClass10ValueType190 dcd = (GeniClass10ValueType190) value;


            JSONArray values = new JSONArray();
            for (int i = 0; i < 100; i++) {
                DCDValues dcdValues = dcd.getParsed(i);
                if (dcdValues != null) {
                    JSONObject objValue = new JSONObject();
                    objValue.put("id", "DCD " + i);
                    objValue.put("values", dcdValues.toString());
                    values.put(objValue);
                }
            }
            if (values.length() > 0) {
                jsonRoot.put("DCD-values", values);
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        reportinfo = inflateViewGroup(R.layout.report_pumpdata, rootLayout);

        Button ok = (Button) reportinfo.findViewById(R.id.pump_data_ok);
        xImage = (ImageView) reportinfo.findViewById(R.id.pump_data_reports);
        // Both controls and onBackPressed run the same three steps: the callback first, while the
        // report is intact, then disconnect, then finish the widget.
        xImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callbackObj.jsonObject(jsonRoot);
                gc.disconnectPump();
                gc.widgetFinished();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callbackObj.jsonObject(jsonRoot);
                gc.disconnectPump();
                gc.widgetFinished();
            }
        });

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public boolean onBackPressed() {
        callbackObj.jsonObject(jsonRoot);
        gc.disconnectPump();
        gc.widgetFinished();
        return false;
    }
}
