/*
 * Runs callbacks as GlobalScope coroutines on one shared scheduled pool sized at twice the
 * processor count. A callback can be delayed and can run on the Android main thread. The jobs are
 * not tied to any caller's lifecycle, so cancel the returned Job to stop one.
 */
package com.welrolix.nanoengine

import android.util.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TasksExecutor {

    companion object Exec {

        internal val executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2)

        @JvmStatic
        fun executeRunnable(runnable: Runnable, timeout:Long = 0L, runOnUI: Boolean): Job =  execute(runnable::run, timeout, runOnUI)

        // Runs on the shared pool, waits delayMl, then invokes fn on the UI thread or stays on the pool.
        @JvmStatic
        fun execute(fn: () -> Unit, delayMl: Long = 0, runOnUI: Boolean): Job = GlobalScope.launch(executor.asCoroutineDispatcher()){
            Log.v("coroutines", "${Thread.currentThread().name}: executing task, delaying for $delayMl")
            delay(delayMl)
            // When runOnUI is false, this reuses the current context, so fn runs on the pool
            // thread that finished the delay.
            withContext(if (runOnUI) Dispatchers.Main else coroutineContext) {
                Log.v("coroutines", "${Thread.currentThread().name}: run executed function")
                fn()
            }
        }
    }
}
