/*
 * Shows the GSC download dialogs and runs a download request whose result is only logged. Each
 * dialog is made from the GuiContext, given its text, title and OK button, and then shown, and
 * pressing OK hides it again.
 */
package com.obnefen.r10k.gsc.cloud

import android.util.Log
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CloudGscUtils {
    val TAG = "CloudGscUtils"

    /**
     * Pressing OK hides the dialog and then ends the current widget through widgetFinished.
     */
    fun noInternetError(gc: GuiContext) {
        val r10kDialog = gc.createDialog()
        r10kDialog.setText(R.string.gsc_download_libary_no_internet_message)
        r10kDialog.setTitle(R.string.gsc_download_libary_no_internet_title)
        r10kDialog.setYesButtonText(R.string.general_ok)
        r10kDialog.setYesListener {
            run {
                r10kDialog.hide()
                gc.widgetFinished()
            }
        }
        r10kDialog.show()
    }

    /**
     * Runs the call asynchronously and only logs the status code and body; gc is not used and
     * nothing is reported back to the caller.
     */
    fun requestGSCDownload(
        gc: GuiContext,
        call: Call<ResponseBody>
    ) {
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.d(TAG,"ok code - "+response.code())
                // A null body becomes the text "null"; string() reads the whole body, which can be
                // consumed only once.
                val res = response.body()?.string().toString()
                Log.d(TAG,"Res - "+res)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d(TAG,"Failed - "+t.localizedMessage)
            }

        })

    }

  /**
   * Maps an APDU ACK code to a message: 1 and 2 mark an unknown class or id, 3 and 4 share the
   * generic download error, and any other code leaves the text unset.
   */
  fun showMetaAsciiResponseDialog(gc: GuiContext, apduACKCode: Int){
      val r10kDialog = gc.createDialog()
      when (apduACKCode) {
          1 -> r10kDialog.setText (R.string.gsc_file_download_error_class_unknown)
          2 -> r10kDialog.setText (R.string.gsc_file_download_error_ID_unknown)
          3 -> r10kDialog.setText (R.string.gsc_file_download_error)
          4 -> r10kDialog.setText (R.string.gsc_file_download_error)
      }
      r10kDialog.setTitle(R.string.gsc_download_libary_cancel_downloading_title)
      r10kDialog.setYesButtonText(R.string.caps_catalog_error_ok)
      r10kDialog.setYesListener {
          r10kDialog.hide()
      }
      r10kDialog.show()
  }
}
