/*
 * Connects a bound FirmwareService to the UI through LiveData. Its serviceConnection posts the
 * service's LocalBinder on connect and null on disconnect, so observers of binder can tell when
 * commands can be sent. The progress-bar and offline flags are exposed as read-only LiveData and
 * set through postValue, which may be called from any thread and delivers on the main thread.
 */
package com.obnefen.r10k.firmware

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FirmwareUpdateViewModel : ViewModel() {
    private val TAG = "FirmwareUpdateViewModel"
    private val mIsProgressBarUpdating: MutableLiveData<Boolean> = MutableLiveData()
    private val mBinder: MutableLiveData<FirmwareService.LocalBinder> = MutableLiveData()


    private val mIsOffline = MutableLiveData<Boolean>()


    val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            Log.d(TAG, "ServiceConnection: connected to service.")

            //Pass binder to UI so it can send commands to FirmwareService
            mBinder.postValue(binder as FirmwareService.LocalBinder)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            Log.d(TAG, "ServiceConnection: disconnected from service.")
            // Posting null tells observers the binder is no longer usable.
            mBinder.postValue(null)
        }
    }

    val binder: LiveData<FirmwareService.LocalBinder>
        get() = mBinder

    val isProgressBarUpdating: LiveData<Boolean>
        get() = mIsProgressBarUpdating

    fun setIsProgressBarUpdating(isProgressBarUpdating: Boolean) {
        // Several posts made before the main thread runs can merge, and observers see only the
        // last value.
        mIsProgressBarUpdating.postValue(isProgressBarUpdating)
    }

    fun getIsOffline(): LiveData<Boolean> {
        return mIsOffline
    }

    fun setIsOffline(isOff: Boolean) {
        mIsOffline.postValue(isOff)
    }


}
