/*
 * Shows the cloud demo screen: the inherited snapshot wheel sits in a frame, with a text field and
 * a connect button beside it. A non-empty id typed into the field is stored in
 * CloudDemoBus.instanceId, and cloud discovery starts. Picking a snapshot reads it from the
 * classpath, locks the whole GUI and posts its text to the cloud geni API under the fixed id
 * "123". The asynchronous reply unlocks the GUI, then either stores that id and starts discovery
 * or clears clicked.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.Log
import com.obnefen.r10k.StreamUtils
import com.obnefen.r10k.ldm.geni.CloudDemoBus

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListCloudDemoWidget(gc: GuiContext?, name: String?, id: Int) : ListDemoDeviceSnapshotsWidget(gc, name, id) {
    public override fun showAsRootWidget(rootLayout: ViewGroup?) {
        // The superclass renders into the wheel frame rather than rootLayout, so the list appears
        // inside this screen's layout.
        val view= ListDemoDeviceSnapshotsWidget.inflateViewGroup(R.layout.cloud_demo_widget,rootLayout)
        val wheelFrame = view.findViewById(R.id.wheel_frame) as FrameLayout
        super.showAsRootWidget(wheelFrame)

        val editText = view.findViewById(R.id.cloud_instance_id) as EditText
        val connectButton = view.findViewById(R.id.connect_cloud) as Button
        connectButton.setOnClickListener(View.OnClickListener {
            // Empty text does nothing: no id, no discovery, no tracking event. Whitespace-only
            // text still passes this check.
            if (editText.text.toString().length > 0) {
                // The id is stored before discovery is requested, the same order used after a
                // successful initialise.
                CloudDemoBus.instanceId = editText.text.toString()
                hideKeyboard(editText)
                gc.discoverDevices(GuiContext.CONNECT.CLOUD)
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("connectClicked", "widgetName", "cloudDemoMode")
            }
        })

        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("wheelViewShown", "widgetName", "cloudDemoMode")
    }

    // Loads the bundled snapshot and sends it to the cloud demo service
    override fun activateSnapshot(file: String?) {
        val `in` = ListDemoDeviceSnapshotsWidget::class.java.getResourceAsStream("/snapshots/" + file)
        if (`in` != null) {
            // The GUI stays disabled until a callback in initialise re-enables it; both onResponse
            // and onFailure do so.
            gc.setDisableEntireGui(true)

            val snapshotAsString = StreamUtils.streamAsString(`in`)
            initialise(snapshotAsString)
        } else {
            Log.e("activateSnapshot", "No such snapshot on classpath: /snapshots/" + file)
            // clicked is cleared on every path that ends without discovery: here, on a non-true
            // reply, and on failure.
            clicked = false
        }
    }

    private fun initialise(snapshotAsString: String) {
        val stringBody = RequestBody.create("text/json".toMediaTypeOrNull(), snapshotAsString)
        val geniApi = CloudManager.getInstance().getCloudGeniApi()

        // The literal "123" is sent as the instance id here and is stored as
        // CloudDemoBus.instanceId on success.
        geniApi.initialise("123", stringBody).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val body = response.body()
                // The GUI is re-enabled before the body is checked, so it unlocks whether or not
                // initialisation succeeded.
                gc.setDisableEntireGui(false)
                // A missing body gives null, so anything other than a case-insensitive "true"
                // counts as not initialised and no discovery is started.
                if ("true".equals(body?.string(), ignoreCase = true)) {
                    CloudDemoBus.instanceId = "123"
                    gc.discoverDevices(GuiContext.CONNECT.CLOUD)
                } else {
                    clicked = false
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                android.util.Log.e("Response:", "Failed")
                gc.setDisableEntireGui(false)
                clicked = false
            }
        })
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 requests no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }
}
