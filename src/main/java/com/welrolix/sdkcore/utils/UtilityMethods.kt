/*
 * Gathers top-level Kotlin extensions and helpers used across the SDK. They cover toasts,
 * snackbars, the keyboard, visibility and view-tree searches; bitmap compositing; density scaling;
 * calendar arithmetic on epoch millis; name-based resource lookup; Parcel nullable encoding; Gson
 * byte encoding; and main-thread dispatch. The resource helpers form a chain: toResourceNameNType
 * splits "R.type.name", getResourceIdentifier turns it into an id with 0 meaning not found, and
 * the string, drawable and TypedValue readers build on that id. The date helpers use the default
 * Calendar time zone, and getDaysBetween is built on getDayStart.
 */
package com.welrolix.sdkcore.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Parcel
import android.text.Spanned
import android.text.SpannedString
import android.text.format.DateUtils
import android.text.style.URLSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.welrolix.sdkcore.utils.network.OnDataResponse

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Uses the given view's window token, or the Activity's decor view token when the view is null and
 * this context is an Activity.
 */
fun Context.hideKeyboard(view: View?) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view?.windowToken ?: (this as? Activity)?.window?.decorView?.windowToken, 0)
}

/**
 * A null context gives false, and so does any orientation other than portrait.
 */
fun Context?.isPortraitMode()= this?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * The background is applied only when the toast exposes a view; otherwise the drawable is ignored.
 */
@JvmOverloads
fun toast(context: Context, string: String, timeout: Int = Toast.LENGTH_LONG, background: Drawable? = null) {

    val toast = Toast.makeText(context,string, timeout)

    background?.let {
        toast.view?.background = it
    }

    toast.show()
}

/**
 * A gravity of -1 keeps the system's default placement. The toast is returned so the caller can
 * cancel it.
 */
@JvmOverloads
fun View.toast(text: String, timeout: Int = Toast.LENGTH_LONG,
               gravity: Int = -1, xOffset: Int = 0, yOffset: Int = 0): Toast {

    val toast = Toast.makeText(context,text, timeout)

    if (gravity != -1) {
        toast.setGravity(gravity, xOffset, yOffset)
    }

    toast.show()

    return toast
}

/**
 * Here -1 for anchorId or backgroundColor means "not set". Margins are used only with at least
 * four entries, in setMargins order (left, top, right, bottom); extra entries are ignored.
 */
@JvmOverloads
fun View.snack(text: String, timeout: Int = Snackbar.LENGTH_LONG,
               anchorId : Int = -1, anchorGravity : Int = Gravity.CENTER,
               margins: IntArray = intArrayOf(),
               backgroundColor: Int = -1, disableSwipes: Boolean = true): Snackbar {

    val snackbar = Snackbar.make(this, text, timeout)

    snackbar.view.apply {
        (layoutParams as? CoordinatorLayout.LayoutParams)?.apply{
            if (anchorId != -1) {
                setAnchorId(anchorId)
                this.anchorGravity = anchorGravity
            }
        } ?: (snackbar.view.layoutParams as? FrameLayout.LayoutParams)?.apply {
            gravity = Gravity.BOTTOM
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    if (margins.size >= 4) {
        // The snackbar resets its side and bottom margins as it is shown, so they are set before
        // its first frame is drawn, which is skipped to lay it out again.
        snackbar.view.viewTreeObserver.addOnPreDrawListener (object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing itself first makes this listener fire only for the first frame.
                snackbar.view.viewTreeObserver.removeOnPreDrawListener(this)
                (snackbar.view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    setMargins(margins[0], margins[1], margins[2], margins[3])
                }
                snackbar.view.requestLayout()
                return false
            }
        })
    }

    if (backgroundColor != -1) {
        snackbar.view.setBackgroundColor(backgroundColor)
    }

    if (disableSwipes) {
        // drops the swipe-to-dismiss behavior once the snackbar is laid out
        snackbar.view.viewTreeObserver.addOnPreDrawListener (object : ViewTreeObserver.OnPreDrawListener {
            // Unlike the margin listener, this one returns true so the frame draws normally, since
            // nothing here needs a new layout pass.
            override fun onPreDraw(): Boolean {
                snackbar.view.viewTreeObserver.removeOnPreDrawListener(this)
                (snackbar.view.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                    // A null behavior removes the swipe-dismiss behavior, which lives on the
                    // CoordinatorLayout params; under other parents nothing changes.
                    behavior = null
                }
                return true
            }
        })
    }

    snackbar.show()

    return snackbar
}

/**
 * Searches this view, then its subtree, then climbs to each ancestor and searches that ancestor's
 * subtree, so siblings and cousins are found too. It returns null once the root is reached without
 * a match.
 */
fun View.searchForView(id: Int) : View? {
    val view = this

    when {
        view.id == id -> {
            return this
        }
        view !is ViewGroup -> {
            val parentView = view.parent
            if (parentView is ViewGroup) {
                return parentView.searchForView(id)
            }
        }
        else -> {
            val foundView = view.findViewById<View>(id)
            // When nothing is found and the parent is not a ViewGroup, let yields Unit and the
            // method falls through to return the null foundView.
            foundView ?: view.parent?.let {
                if (it is ViewGroup) {
                    return it.searchForView(id)
                }
            }
            return foundView
        }
    }
    return null
}

/**
 * Passes this group as the root so its layout params are used. With attachToRoot true,
 * LayoutInflater returns the root rather than the inflated view.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return inflate(layoutRes, this, attachToRoot)
}

fun View.inflate(layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, root, attachToRoot)
}

/**
 * Passing View.INVISIBLE as hideState keeps the layout space that GONE would release.
 */
@JvmOverloads
inline fun View.visibility(visible: Boolean, hideState : Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else hideState
}

/**
 * Checks this view, then each direct child's findViewById, which covers the child and its subtree.
 * If the first match has the wrong type, the result is null rather than the next match.
 */
inline fun <reified T: View> View.findOptionalIncSelf(id: Int): T? {
    return if (this.id == id) (this as? T) else this.children().asSequence().mapNotNull { it.findViewById<View>(id) }.firstOrNull() as? T
}

/**
 * Depth-first pre-order search in child order; the lazy sequence stops at the first match.
 */
fun <T: View> View.findFirstOfType(
        type: Class<T>
): T? = if (type.isInstance(this)) type.cast(this) else this.children().asSequence().mapNotNull { it.findFirstOfType(type) }.firstOrNull()

/**
 * Returns a new bitmap the size of backBpm. The back image is drawn inside a rounded rectangle
 * (radius 24 px), and the drawable is centred on it at its intrinsic size. A null drawable returns
 * backBpm itself.
 */
fun bitmapOverlay(backBpm: Bitmap, frontBpm: Drawable?): Bitmap {
    if (frontBpm==null) return backBpm

    val frontBpmc = Bitmap.createBitmap(backBpm.width, backBpm.height, backBpm.config)
    // The drawable is first rendered into its own ARGB_8888 bitmap so it can be drawn as a bitmap.
    val invisibleDrawable = Bitmap.createBitmap(frontBpm.intrinsicWidth, frontBpm.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(invisibleDrawable)

    frontBpm.setBounds(0, 0, frontBpm.intrinsicWidth, frontBpm.intrinsicHeight)
    frontBpm.draw(canvas)

    val toDraw = Canvas(frontBpmc)

    // Example: a 200x100 back and a 40x40 drawable give an offset of (80, 30).
    val centreX = (toDraw.width - invisibleDrawable.width) / 2f
    val centreY = (toDraw.height - invisibleDrawable.height) / 2f

    // The shader paints back-bitmap pixels only where the rounded rectangle covers them, so the
    // corners stay transparent.
    val shader = BitmapShader(backBpm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

    val paint = Paint()
    paint.isAntiAlias = true
    paint.shader = shader

    val rect = RectF(0f, 0f, frontBpmc.width.toFloat(), frontBpmc.height.toFloat())

    toDraw.drawRoundRect(rect, 24f, 24f, paint) //TODO: change to 8.dp
    toDraw.drawBitmap(invisibleDrawable, centreX, centreY, null)

    return frontBpmc
}

/**
 * Divides by the system density and truncates, e.g. 300 at density 3.0 gives 100, and 5 at 2.0
 * gives 2.
 */
val Int.dp
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Multiplies and truncates, e.g. 10 at density 2.75 gives 27. It is exposed to Java as toPx.
 */
@get:JvmName("toPx")
val Int.px
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

inline fun <T> T.weakRef() = WeakReference<T>(this)
inline fun <T> T.softRef() = SoftReference<T>(this)

/**
 * The block does not receive the value; notNull below passes it.
 */
inline fun Any?.ifNotNull(block: () -> Unit) {
    if (this != null) {
        block()
    }
}

inline fun <T> T.notNull(f: (T) -> Unit) {
    if (this != null) {
        f(this)
    }
}

fun String.toSpanned(): Spanned = SpannedString(this)
const val DayInMillis = DateUtils.DAY_IN_MILLIS

/**
 * Fonts are looked up under assets/fonts/. createFromAsset throws a RuntimeException for a missing
 * asset, which falls back to Typeface.DEFAULT.
 */
fun Context.getTypeface(fontName: String): Typeface {
    return try {
        Typeface.createFromAsset(this.assets, "fonts/$fontName")
    } catch (e: RuntimeException) {
        // Bad font name
        Typeface.DEFAULT
    }
}

/**
 * A new SimpleDateFormat is built per call, so no formatter instance is shared between threads. It
 * uses the default time zone.
 */
fun Long.toDateFormat(pattern: String, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(pattern, locale).format(this)


/**
 * Both times are moved to local midnight before dividing, and rounding absorbs 23- or 25-hour
 * days. For example, 23:59 one day and 00:01 the next gives 1. The result is negative when the
 * arguments are swapped.
 */
fun getDaysBetween(newerTime: Long, olderTime: Long): Long {
    return Math.round((getDayStart(newerTime) - getDayStart(olderTime)).toDouble() / DayInMillis)
}

/**
 * Compares year and day-of-year in the default time zone.
 */
fun isSameDay(date1: Long, date2: Long): Boolean{
    val c1 = Calendar.getInstance()
    val c2 = Calendar.getInstance()
    c1.timeInMillis = date1
    c2.timeInMillis = date2
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
            c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
}

fun getDayStart(dateTime: Long) : Long {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = dateTime
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}

/**
 * Returns the erased class of T, so for a List<Foo> response this is List, not the full generic
 * type.
 */
inline fun  <reified T: Any> OnDataResponse<T>.getT(): Type {
    return T::class.java
}

/**
 * Splits a resource reference of the form "R.type.name" into the name and the type.
 */
fun String.toResourceNameNType(): Pair<String,String>? {
    // Example: "R.string.app_name" gives ("app_name", "string"), and "R.drawable.a.b" gives
    // ("a.b", "drawable"). The first segment is not checked, and fewer than three segments gives
    // null.
    val split = split(".")
    return if (split.size >= 3) {
        Pair(split.subList(2,split.size).joinToString("."), split[1])
    } else null
}

/**
 * For null or blank text, this looks up the string resource by name. When there is no context or
 * no such resource, it returns the name itself.
 */
fun String?.defaultsTo(context: Context? , resourceName: String) : String {
    return if (this.isNullOrBlank()) context?.getStringResource(resourceName)?.toString() ?: resourceName else this
}

/**
 * Null or blank falls back to the string resource; with no context the text is empty.
 */
fun String?.defaultsTo(context: Context?, resId: Int): String {
    return if (this.isNullOrBlank()) context?.getString(resId) ?: "" else this
}

fun Context.getStringResource(resourceName: String): CharSequence? {
    return getResource(this, resourceName)?.string
}

/**
 * An unknown name gives null instead of throwing.
 */
fun Context.getStringResource(resourceName: String, vararg formatArgs: String): String? {
    return getResourceIdentifier(this, resourceName).takeIf { it!=0 }?.let { resources.getString(it,* formatArgs) }
}

/**
 * A missing resource is logged and turned into null instead of throwing.
 */
fun Context.getColorResource(resId: Int): Int? {
    return try {
        ContextCompat.getColor(this, resId)
    } catch (e: Resources.NotFoundException) {
        Log.e("utilityMethods","!!! Context.getColorResource: color resource not found")
        null
    }
}

fun Context.getDrawableResource(resId: Int): Drawable? {
    return try {
        ContextCompat.getDrawable(this, resId)
    } catch (e: Resources.NotFoundException) {
        Log.e("utilityMethods","!!! Context.getDrawableResource: drawable resource not found")
        null
    }
}

/**
 * A null or unknown name gives null.
 */
fun Context.getDrawableResource(resourceName: String?): Drawable? {
    return resourceName?.run {
        val drawable = getResourceIdentifier(this@getDrawableResource, this)
        if (drawable!=0) {
            getDrawableResource(drawable)
        } else null
    }
}

fun getResource(context: Context, resourceName: String): TypedValue? {
    val identifier = getResourceIdentifier(context, resourceName)
    if (identifier!=0) {
        val typedValue = TypedValue()
        return context.resources.let {
            // With resolveRefs true, references are followed to the final value.
            it.getValue(identifier, typedValue, true)
            typedValue
        }
    }

    return null
}

/**
 * Returns 0, the platform's not-found id, both for an unparsable name and for an unknown resource.
 * Only the app's own package is searched.
 */
fun getResourceIdentifier(context: Context, resourceName: String): Int = resourceName.toResourceNameNType()?.run {
    context.resources.getIdentifier(first, second, context.packageName)
} ?: 0

/**
 * A null string in the parcel is read as "".
 */
fun Parcel.readSafeString(): String {
    return readString() ?: ""
}

/**
 * Reads the presence flag written by writeNullable. The reader must consume exactly what the
 * matching writer wrote, or later fields shift.
 */
fun <T> Parcel.readNullable(reader: (Parcel) -> T?): T? {
    return if (readInt()!=0) reader(this) else null
}

/**
 * Writes 1 followed by the value, or 0 alone for null.
 */
fun <T> Parcel.writeNullable(value: T?, writer: (Parcel, T) -> Unit) {
    if (value!=null) {
        writeInt(1)
        writer(this, value)
    } else {
        writeInt(0)
    }
}

/**
 * Runs synchronously when already on the main thread. Otherwise it is queued on Dispatchers.Main
 * in GlobalScope, so it runs later and is tied to no lifecycle.
 */
infix fun <T> T.runMain(run: (T) -> Unit) {
    if (Thread.currentThread() == Looper.getMainLooper().thread) {
        run(this)
    }
    else
        GlobalScope.launch (Dispatchers.Main) {
            run(this@runMain)
        }
}

/**
 * An empty list gives "" rather than "[]".
 */
fun <T> List<T>.toJson(): String = if (this.isNotEmpty()) {
    Gson().toJson(this)
} else ""

/**
 * The Double serializer writes whole values as longs, e.g. 3.0 as 3 and 2.5 as 2.5. Any failure
 * yields an empty array.
 */
fun Any.asByteArray(): ByteArray {
    return try {
        val gson = GsonBuilder().apply {
            // whole numbers are written without a fraction part
            registerTypeAdapter(Double::class.java, JsonSerializer<Double> { d, _, _ ->
                if (d==null) JsonNull.INSTANCE
                else d.takeIf { d.compareTo(d.toLong()) == 0 }
                        ?.run {
                    JsonPrimitive(d.toLong())
                } ?: JsonPrimitive(d)
             }
            )
        }.create()

        gson.toJson(this).toByteArray()
    } catch (e: Exception) {
        byteArrayOf()
    }
}

/**
 * The bytes are decoded with Kotlin's default UTF-8 charset and parsed into T's class. Any failure
 * yields null.
 */
inline fun <reified T : Any> ByteArray.fromByteArray(): T? {
    return try {
        val gson = GsonBuilder().apply {
            registerTypeAdapter(Double::class.java, JsonSerializer<Double> { d, _, _ ->
                if (d==null) JsonNull.INSTANCE
                else d.takeIf { d.compareTo(d.toLong()) == 0 }
                        ?.run {
                            JsonPrimitive(d.toLong())
                        } ?: JsonPrimitive(d)
               }
            )
        }.create()

        gson.fromJson(String(this), T::class.java)
    } catch (e: Exception) {
        null
    }
}

inline fun Context?.runNotNull(block: (Context) -> Unit) {
    this?.run (block)
}

/**
 * Returns a snapshot of the direct children; a view that is not a ViewGroup has none.
 */
inline fun View.children(): List<View> {
    return if (this is ViewGroup) {
        (0 until childCount).map { getChildAt(it) }.toList()
    } else emptyList()
}

/**
 * Visits direct children only, and does nothing for a view that is not a ViewGroup.
 */
fun View.forEachChild(action: (View)-> Unit) {
    if (this !is ViewGroup) return
    
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        action(child)
    }
}

/**
 * A key mapped to null also yields defValue.
 */
fun <K, V> Map<K, V>.getValueOrDefault(key: K, defValue: V) = this[key] ?: defValue

inline fun <T> List<T>.activateForEach(action: (T) -> Unit) {
    for (element in this) action(element)
}

fun <T> Any?.getAs(): T? {
    return this as? T
}

/**
 * True when any URLSpan overlaps the range, which defaults to the whole text.
 */
fun Spanned.hasUrlSpan(
        start: Int = 0,
        end: Int = this.length
): Boolean {
    return this.getSpans(start, end, URLSpan::class.java).isNotEmpty()
}
