/*
 * Sends GENI telegrams to a cloud API instead of a local bus. sendTelegram(tgm) only adds the
 * telegram to a bounded queue. A coroutine started at construction takes telegrams from that queue
 * and posts each one through Retrofit, keeping at most two requests in flight. A non-empty reply
 * goes to the device manager as the answer. An empty reply is handed to a demo-mode state built
 * from the first known device, and if that gives no answer an error is reported. kill() cancels
 * the sending coroutine.
 */
package com.obnefen.r10k.ldm.geni

import android.util.Log
import com.obnefen.cloud.CloudGeniApi
import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.ldm.LdmDeviceManager
import java.util.concurrent.ArrayBlockingQueue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CloudDemoBus<A,D>(deviceManager:GeniDeviceManager<A,D>):GeniBusNullImpl<A,D>(deviceManager) where A : GeniDeviceAddress,D:GeniDevice {


    companion object{
        /**
         * This value lives in the companion object, so it is shared by every instance and passed
         * with each request.
         */
        var instanceId= "123"
    }

    private val geniApi: CloudGeniApi by lazy {
        CloudManager.getInstance().cloudGeniApi
    }

    /**
     * Counts requests in flight: it goes up before a request is enqueued and down in onResponse or
     * onFailure.
     */
    @Volatile
    private  var  count=0
    /**
     * ArrayBlockingQueue.add throws IllegalStateException once 700 telegrams are queued, and
     * NullPointerException for a null telegram.
     */
    private val todo =  ArrayBlockingQueue<GeniTelegram>(700)

    private val sender: Job

    init {
        // Loops for as long as the coroutine is active (until kill). Each pass sends at most one
        // telegram.
        sender = GlobalScope.launch {
            while (isActive){
                sendTelegram()
            }
        }
    }
    private var demoState: GeniDeviceStateDemoMode? = null

    override fun startDeviceDiscovery(kind: LdmDeviceManager.DISCOVERY_KIND?) {
        // Discovery queues a connection request like any other telegram, so it goes out through
        // the same send loop.
        val connBroadcastTgm = GeniTelegram.makeConnectionRequest(0xf8.toByte(), 0xff.toByte())
        sendTelegram(connBroadcastTgm)
    }

    override fun sendTelegram(tgm: GeniTelegram?) {
        todo.add(tgm)
    }
    override fun sendTelegramForNextSubID(tgm: GeniTelegram?) {
        sendTelegram(tgm)
    }

    /**
     * For example, two requests in flight and five queued give seven.
     */
    override fun getNumberOfOutstandingRequests(): Int {
        return  count+todo.size
    }

    /**
     * Only queued telegrams are dropped; requests already in flight still complete and report to
     * the device manager.
     */
    override fun reset() {
        todo.clear()
    }

    override fun dropAllPendingTelegrams() {
        todo.clear()
    }

    fun kill() {
        sender.cancel()
    }

     private fun sendTelegram() {
        // Only this loop increments count, and the callbacks only decrement it, so at most two
        // requests are pending at once.
        if(count<2) {
            if(!todo.isEmpty()){
                synchronized(this@CloudDemoBus) { count++ }
                val tgm =todo.take()
                val body: RequestBody =
                    RequestBody.create("application/octet-stream".toMediaTypeOrNull(),tgm.raw)
                geniApi.requestGeniTgm(instanceId,body).enqueue(object :
                    Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        synchronized(this@CloudDemoBus) {
                            // A missing body becomes an empty array, which takes the demo-mode
                            // path below.
                            val bytes = response.body()?.bytes() ?: ByteArray(0)
                            val responseTgm: GeniTelegram?
                            val sb = StringBuilder(bytes.size)
                            // Builds a hex dump for the log; for example, bytes 0x0A and 0xFF give
                            // "0AFF".
                            for (b in bytes) {
                                val formatted = String.format("%02X", b)
                                sb.append(formatted)
                            }
                            Log.e("Request:","data:${tgm}")
                            Log.e("Response:","data:${sb}")
                            responseTgm = GeniTelegram(bytes)
                            if (bytes.isNotEmpty()) {
                                deviceManager?.receivedTelegram(this@CloudDemoBus,tgm,responseTgm)
                            } else {

                                // The demo state is created once, from the first device's state.
                                // If there are no devices yet, it stays null, this telegram is
                                // reported as an error, and creation is tried again on the next
                                // empty reply.
                                if (demoState == null) {
                                    val deviceList: Collection<GeniDevice> =
                                        deviceManager.allDevices
                                    if (!deviceList.isEmpty()) {
                                        val oldDeviceState =deviceList.first().deviceState
                                        demoState = GeniDeviceStateDemoMode(oldDeviceState)
                                    }
                                }
                                val resp: GeniTelegram? = demoState?.handleDemoModeTelegram(tgm)
                                if (resp != null) {
                                    deviceManager?.receivedTelegram(this@CloudDemoBus, tgm, resp)
                                } else {
                                    deviceManager?.receivedError(this@CloudDemoBus, tgm)
                                }
                            }
                            // Decrementing inside the lock frees a slot that the send loop picks
                            // up on its next pass.
                            count--
                        }
                    }
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.e("Response:","Failed")
                        synchronized(this@CloudDemoBus) {
                            // A transport failure reports an error for the same telegram that was
                            // taken from the queue.
                            deviceManager?.receivedError(this@CloudDemoBus, tgm)
                            count--
                        }
                    }

                })
            }

        }
    }
    override fun getBusId(): String {
        return "bus-cloud"
    }
}
