/*
 * Returns the screen size in pixels. The implementation is chosen once by SDK level when the
 * object is first used. From API 30 it uses the bounds of the current window metrics; below that
 * it reads the default display's real metrics, falling back to the system resource metrics when no
 * display is returned.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.annotation.RequiresApi

object ScreenMetricsCompat {
    /**
     * Chosen once at object initialization, so every later call reuses the same strategy.
     */
    private val api: Api? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ApiLevel30() else Api()

    fun getScreenSize(context: Context): Size {
        return api!!.getScreenSize(context)
    }

    private open class Api {
        open fun getScreenSize(context: Context): Size {
            val windowManager = context.getSystemService<WindowManager?>(WindowManager::class.java)
            val display = windowManager!!.getDefaultDisplay()
            // getRealMetrics includes system decoration areas; Resources.getSystem metrics serve
            // only as the fallback when the display is null.
            val displayMetrics = if (display != null) DisplayMetrics().also { display.getRealMetrics(it) } else Resources.getSystem().getDisplayMetrics()
            return Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private class ApiLevel30 : Api() {

        override fun getScreenSize(context: Context): Size {
            val windowManager = context.getSystemService<WindowManager?>(WindowManager::class.java)
            val windowMetrics = windowManager!!.getCurrentWindowMetrics()
            return Size(/* width = */windowMetrics.getBounds().width(), /* height = */windowMetrics.getBounds().height())
        }
    }
}
