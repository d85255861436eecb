/*
 * Builds and drives a page of one or two numeric entry fields for device settings, each with a
 * value editor, a unit label and min/max labels. getView or setValuesForNumberView stores the
 * context, GuiContext and the key and uri lists, and registers those lists in NumberTabWidget
 * under an app type. initializeView then registers its per-field view lists in the same widget
 * maps, and later methods read them back through the widget's selected app type. onRefresh fills
 * the fields from measurements and keeps their DisplayMeasurements in originalMeasures. Focusing a
 * field attaches the numeric keyboard and redraws the range labels, and OK validates every field
 * and sends one LdmRequestSet.
 */
package com.obnefen.r10k.gui.mixit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.KeyboardNumericView
import com.obnefen.r10k.gui.NumberTabWidget
import com.obnefen.r10k.gui.R10kEditText
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmMeasureUnit
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniDevice
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData
import com.obnefen.r10k.ldm.geni.NoDataAvailableException
import com.obnefen.r10k.ldm.impl.UnitConversion
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import kotlin.math.roundToInt

open class NumberView {
    /**
     * One key per field, in field order; index i lines up with uriList[i] and with each per-field
     * view list, and its size picks the one- or two-field layout.
     */
    var keyList: List<String> = ArrayList<String>()

    /**
     * Holds the unit label of the last field built by initializeView, so with two fields getMinMax
     * writes into the right-hand one.
     */
    private var unitView: TextView? = null
    private lateinit var viewGroup: ViewGroup
    lateinit var gc: GuiContext
    private lateinit var context: Context
    /**
     * Field maximum in the forced unit, set by onRefresh only when a forced unit applies;
     * fillRequestWithNumberContents uses it to turn a typed whole number that equals its rounding
     * back into the exact maximum.
     */
    private var maxScaledValue: Double? = null
    protected var title: String? = null
    var numberTabWidget: NumberTabWidget? = null
    protected var uriList: List<LdmUri> = ArrayList<LdmUri>()
    protected var keyboardNumericView: KeyboardNumericView? = null
    protected var helpRootLayout: View? = null

    protected val name: String? = null

    /**
     * Only shown in the single-field layout, as the text for the string key formed from name, a
     * dot and this key.
     */
    private var additionalDescriptionKey: String? = null

    protected var geniDevice: GeniDevice? = null

    /**
     * Unit text overrides keyed by entries of keyList; valueNotificationForField prefers them over
     * both a forced unit and the measurement's own unit.
     */
    protected var unitStrings: Map<String, String> = HashMap<String, String>()

    /**
     * Inner TextViews of each R10kEditText in field order; these, not the editors, are what the
     * other methods read and write.
     */
    protected var numbersViewValueViews: MutableList<TextView> = ArrayList<TextView>()

    private val TAG = "NumberView"

    protected var minValue = doubleArrayOf(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY)

    protected var maxValue = doubleArrayOf(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)
    private val unitViewList: MutableList<TextView> = ArrayList<TextView>()

    /**
     * One DisplayMeasurement per field, rebuilt by each manual onRefresh; its fraction digits
     * drive label formatting and its unit drives conversion when values are sent.
     */
    protected var originalMeasures: MutableList<DisplayMeasurement> = ArrayList<DisplayMeasurement>()

    protected var minViewList: MutableList<TextView> = ArrayList<TextView>()
    private val maxViewList: MutableList<TextView> = ArrayList<TextView>()

    /**
     * After initializeView this refers to the editor of the last field built.
     */
    protected var textView: R10kEditText? = null

    /**
     * Key under which this view's lists are stored in the widget maps; onRefresh reads with it,
     * while most other methods use the widget's selected app type.
     */
    private var appType = "HEATING"

    /**
     * Looked up only with the first key, so one forced unit applies to every field on the page.
     */
    protected var forceUnit: Map<String, LdmMeasureUnit> = HashMap<String, LdmMeasureUnit>()

    /**
     * setValuesForNumberView must run first so gc is set before the device is read; the cast
     * throws if the current device is not a GeniDevice.
     */
    fun getView(
        context: Context,
        gc: GuiContext,
        numberTabWidget: NumberTabWidget,
        keyList: List<String>,
        uriList: List<LdmUri>,
        appType: String
    ): View {
        this.setValuesForNumberView(context, gc, numberTabWidget, keyList, uriList, appType)
        this.geniDevice = gc.getCurrentDevice() as GeniDevice

        val inflater = LayoutInflater.from(context)

        // Inflated with no parent; initializeView then inflates the same layout into this group
        // and wires all fields.
        viewGroup = inflater.inflate(R.layout.numbers_widget, null) as ViewGroup
        this.initializeView(viewGroup)

        return viewGroup
    }

    /**
     * Each call replaces the uri and key lists stored under appType, so a later view with the same
     * app type supersedes earlier ones.
     */
    fun setValuesForNumberView(
        context: Context,
        gc: GuiContext,
        numberTabWidget: NumberTabWidget,
        keyList: List<String>,
        uriList: List<LdmUri>,
        appType: String
    ) {
        this.gc = gc
        this.context = context
        this.numberTabWidget = numberTabWidget
        this.uriList = uriList
        this.keyList = keyList
        this.appType = appType

        numberTabWidget.getUriArrayList().put(appType, uriList)
        numberTabWidget.getKeyArrayList().put(appType, keyList)
    }

    fun initializeView(rootLayout: ViewGroup) {
        this.context = rootLayout.getContext()

        val numNumbers = keyList.size

        // With no keys nothing is inflated and keyboardNumericView stays null; only the tracking
        // calls below run.
        if (numNumbers > 0) {
            val root = GuiWidget.inflateViewGroup(R.layout.numbers_widget, rootLayout)
            val pageTitle = rootLayout.findViewById<TextView>(R.id.numberViewPageTitle)

            if (!TextUtils.isEmpty(title)) {
                pageTitle.setVisibility(View.VISIBLE)
                pageTitle.setText(GuiWidget.mapStringKeyToString(rootLayout.getContext(), title))
            }

            helpRootLayout = root

            // One key picks the single-field layout; any other count picks the two-field layout.
            val resId =
                (if (numNumbers == 1) R.layout.numbers_1number_fragment else R.layout.numbers_2number_fragment)

            val numbersFrame = root.findViewById<ViewGroup>(R.id.numbers_widget_number_frame)
            val numbersFrag = GuiWidget.inflateViewGroup(resId, numbersFrame)

            if (additionalDescriptionKey != null && numNumbers == 1) {
                val additionalDescriptionView =
                    numbersFrag.findViewById<TextView>(R.id.additional_description)
                GuiWidget.setFormattedText(
                    additionalDescriptionView,
                    GuiWidget.mapStringKeyToString(context, name + "." + additionalDescriptionKey)
                )
            }

            // Index 0 maps to the left frame and every higher index to the right frame, and each
            // step appends to the min, max, unit and value lists so they share the field's index.
            for (i in 0..<numNumbers) {
                val valueFrameId = (if (i == 0) R.id.numbers_left else R.id.numbers_right)
                val valueFrame = numbersFrag.findViewById<ViewGroup>(valueFrameId)
                textView = valueFrame.findViewById<R10kEditText>(R.id.numbers_value)


                // The listener captures i, so tapping an editor focuses the keyboard on that
                // field's index.
                textView!!.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@NumberView.setKeyboardFocus(i)
                    }
                })

                textView!!.setText("0.00")

                numbersViewValueViews.add(textView!!.getTextView())

                unitView = valueFrame.findViewById<TextView>(R.id.numbers_unit)

                unitViewList.add(unitView!!)
                unitView!!.setText("")


                val minView = valueFrame.findViewById<TextView>(R.id.numbers_value_min)

                minViewList.add(minView)
                minView.setText("")


                val maxView = valueFrame.findViewById<TextView>(R.id.numbers_value_max)
                maxViewList.add(maxView)
                maxView.setText("")
            }

            // These lists are registered under this view's appType; with no widget the calls are
            // skipped.
            numberTabWidget?.getMinViewArrayList()?.put(appType, minViewList)
            numberTabWidget?.getMaxViewArrayList()?.put(appType, maxViewList)
            numberTabWidget?.getNumbersViewArrayList()?.put(appType, numbersViewValueViews)


            // The keyboard's OK action and the general OK button both end in handleOkClicked.
            keyboardNumericView = this.createKeyboardView()


            keyboardNumericView!!.setOnOkay(object : Runnable {
                override fun run() {
                    this@NumberView.handleOkClicked()
                }
            })

            // A non-null button view is inserted as the first child of the toggle frame.
            val buttonView = this.buttonView
            if (buttonView != null) {
                val frame = root.findViewById<LinearLayout>(R.id.numbers_widget_toggle_frame)
                frame.addView(buttonView, 0)
            }

            root.findViewById<View?>(R.id.general_ok_button)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@NumberView.handleOkClicked()
                    }
                })
        }

        // Tracking runs whether or not any field was built.
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue(
            "numberWidgetShown",
            "numberWidgetName", Utils.toCamelCase(name)
        )
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue(
            "numberWidgetShown", "widgetName",
            Utils.toCamelCase(name)
        )
    }

    /**
     * Tracking is sent after sendNewValues returns, whether or not values were sent.
     */
    fun handleOkClicked() {
        this.sendNewValues()
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue(
            "okClicked",
            "Name", Utils.toCamelCase(name)
        )
    }

    /**
     * The request is created empty here; fillRequestWithNumberContents both fills it and decides
     * whether to send it.
     */
    fun sendNewValues() {
        val req = LdmRequestSet()

        this.fillRequestWithNumberContents(req)
    }

    /**
     * Validates each field against the bounds parsed from its min/max labels and adds its value to
     * req, and sends only if every field passes; one out-of-range field shows a toast and nothing
     * is sent.
     */
    fun fillRequestWithNumberContents(req: LdmRequestSet) {
        try {
            val appType = numberTabWidget?.getSelectedAppType()
            // A missing entry for the selected app type throws here, which the outer catch logs,
            // so nothing is sent.
            val numberCount = numberTabWidget?.getUriArrayList()?.get(appType)!!.size

            for (i in 0..<numberCount) {
                val uri = numberTabWidget?.getUriArrayList()!!.get(appType)!![i]
                var value =
                    numberTabWidget?.getNumbersViewArrayList()?.get(appType)!![i].getText()
                        .toString() + ""

                var minValue = 0.0
                var maxValue = 0.0
                try {
                    // Bounds come from the label text written by updateRangeField, parsed with the
                    // configuration locale, so a grouped label such as "3,600" reads as 3600 under
                    // a locale using comma grouping.
                    val numberFormat = NumberFormat.getNumberInstance(
                        context.getResources().getConfiguration().locale
                    )
                    try {
                        val textMin =
                            numberTabWidget?.getMinViewArrayList()?.get(appType)!![i].getText()
                                .toString() + ""
                        // The value passes through float precision before widening back to double.
                        minValue = numberFormat.parse(textMin).toFloat().toDouble()
                    } catch (e: ParseException) {
                        // An unparsable min label, such as an empty one, makes the lower bound 0.
                        minValue = 0.0f.toDouble()
                    }


                    // If the max text does not parse, maxValue falls back to the field's maximum.
                    try {
                        val textMax =
                            numberTabWidget?.getMaxViewArrayList()?.get(appType)!![i].getText()
                                .toString() + ""
                        maxValue = numberFormat.parse(textMax).toFloat().toDouble()
                    } catch (e: ParseException) {
                        maxValue = this.getMaxValue(
                            i, numberTabWidget?.getKeyArrayList()?.get(appType)?.get(i), uri
                        )
                    } catch (e: Exception) {
                        Log.e("Exception", "exception")
                    }
                } catch (e: Exception) {
                    // Failures outside the inner try blocks also reset the lower bound to 0.
                    minValue = 0.0f.toDouble()
                    Log.e("Exception", "exception")
                }

                val df = DecimalFormat()
                // Trimming drops leading and trailing characters at or below space; a NaN result
                // means the text is not a number.
                val parsedValue = GuiWidget.parseDecimalValue(value.trim { it <= ' ' }, df)
                if (parsedValue.isNaN()) {
                    textView!!.setText("0.00")
                }


                // Bounds are inclusive: with min 0.1 and max 20, "20" passes and "20.5" fails. NaN
                // also passes here, and the later DecimalFormat parse then throws on text with no
                // leading number, which ends in the outer catch.
                if ((parsedValue >= minValue && parsedValue <= maxValue) || parsedValue.isNaN()) {
                    var originalNumberValue: String

                    // When the keyboard was dismissed by an outside click, the flag is consumed
                    // and the method returns before any value is added or sent.
                    if (R10KApplication.isKeyBoardOutsideClick) {
                        R10KApplication.isKeyBoardOutsideClick = false
                        return
                    } else {
                        if (textView != null && maxScaledValue != null) {
                            originalNumberValue = numberTabWidget?.getNumbersViewArrayList()?.get(appType)!![i].getText()
                                .toString() + ""
                            if (!originalNumberValue.isEmpty()) {
                                val isNumeric = !GuiWidget.parseDecimalValue(
                                    originalNumberValue.trim { it <= ' ' },
                                    df
                                ).isNaN()
                                if (isNumeric) {
                                    // Strips leading zeros but keeps a lone zero: "007" becomes
                                    // "7" and "0" stays "0".
                                    var numberValueFormatted = originalNumberValue.replace(
                                        "^0+(?!$)".toRegex(),
                                        ""
                                    )
                                    // Removes a trailing dot followed only by zeros: "12.00" and
                                    // "12." become "12", while "12.50" is left as it is.
                                    numberValueFormatted = numberValueFormatted.replace("\\.0*$".toRegex(), "") + ""
                                    // With maxScaledValue 12.4 the rounded text is "12", so typing
                                    // "12" or "12.0" sends 12.4 instead.
                                    if (numberValueFormatted == Math.round(maxScaledValue!!).toString() + "") {
                                        value = maxScaledValue.toString() + ""
                                    }
                                }
                            }
                        }
                        // Parses with the default-locale DecimalFormat, which reads up to the
                        // first character it cannot use, so "12.4abc" gives 12.4.
                        val doubleValue =
                            DecimalFormat().parse(value).toDouble()

                        val ldm: DisplayMeasurement?
                        if (i < originalMeasures.size) {
                            ldm = originalMeasures.get(i)
                        } else {
                            ldm = null
                        }

                        if (ldm != null) {
                            // The typed value is in the displayed unit; it is converted back to
                            // the unit of the device's measure before it is sent.
                            val pumpDouble: Double =
                                valuePumpUnit(uri, doubleValue, ldm.getShortUnitOrNull())
                            val measureValue = gc.getCurrentMeasurements().getValue(uri)

                            // A class-10 value is not put in the request; the float is handed to
                            // the widget on the main thread after 100 ms, and for the last field
                            // this return ends the method.
                            if (measureValue is GeniClass10Value) {
                                val temp = pumpDouble.toFloat()
                                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                                    override fun run() {
                                        numberTabWidget?.setClass10Value(uri, temp)
                                    }
                                }, 100)
                                if (i == numberCount - 1) return
                            }

                            req.setScaled(uri, pumpDouble)
                        } else {
                            val measureValue = gc.getCurrentMeasurements().getValue(uri)
                            if (measureValue is GeniClass10Value) {
                                val temp = doubleValue.toFloat()
                                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                                    override fun run() {
                                        numberTabWidget?.setClass10Value(uri, temp)
                                    }
                                }, 100)
                                if (i == numberCount - 1) return
                            }

                            req.setScaled(uri, doubleValue)
                        }
                    }
                } else {
                    // The error toast uses the home-screen instance as context, and the
                    // outside-click flag is cleared before returning.
                    Toast.makeText(
                        R10kHomeScreen.getInstance(),
                        R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error),
                        Toast.LENGTH_LONG
                    ).show()
                    if (R10KApplication.isKeyBoardOutsideClick) {
                        R10KApplication.isKeyBoardOutsideClick = false
                    }
                    return
                }
            }
        } catch (e: Exception) {
            Log.e("NumbersWidget", e.message, e)
            return
        }
        // Any return inside the loop, or an exception caught above, skips this send.
        gc.sendRequestSetThenFinish(req)
    }

    /**
     * Builds a unit from the displayed short name plus the measure's long name, converts into the
     * measure's short unit, and falls back to the unchanged input when the measure, its unit or
     * shortUnit is null or the conversion yields null.
     */
    protected open fun valuePumpUnit(uri: LdmUri?, value: Double, shortUnit: String?): Double {
        val measure: LdmMeasure? = gc.getCurrentMeasurements().getMeasureOrNoData(uri)
        if (measure != null && measure.getUnit() != null && shortUnit != null) {
            val pumpValue = UnitConversion.convertValue(
                LdmMeasureUnit(shortUnit, measure.getUnit().longName),
                measure.getUnit().shortName, value
            )
            if (pumpValue != null) return pumpValue
        }

        Log.w(TAG, "Did not find conversion from " + shortUnit + " at uri " + uri + " using measure=" + measure)
        return value
    }

    /**
     * The numeric keyboard is made active first, so the keyboard returned next is the numeric one.
     */
    protected open fun createKeyboardView(): KeyboardNumericView? {
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)

        return gc.getKeyboardManager().getKeyboard()
    }

    /**
     * Recomputes min and max for every field of the selected app type and redraws their labels;
     * for the focused field it also sets the keyboard's bounds and a tag for Ti or Kp fields.
     */
    protected open fun updateRangeFields(focusField: Int) {
        try {
            val appType = numberTabWidget?.getSelectedAppType()
            val numValues = numberTabWidget?.getKeyArrayList()?.get(appType)!!.size

            for (i in 0..<numValues) {
                val key = numberTabWidget?.getKeyArrayList()?.get(appType)!![i]
                val uri = numberTabWidget?.getUriArrayList()?.get(appType)!![i]
                val minValue = this.getMinValue(i, key, uri)
                val maxValue = this.getMaxValue(i, key, uri)

                if (i == focusField) {
                    keyboardNumericView!!.setMin(minValue)
                    // The keyboard's maximum is rounded to a whole number, so a maximum of 12.6
                    // becomes 13 while the labels keep 12.6.
                    keyboardNumericView!!.setMax(maxValue.roundToInt().toDouble())

                    // These checks compare uri strings and only cover the heating Ti and Kp uris.
                    if (uri.uri == LdmUris.MIXIT_HEATING_TI.uri ||
                        uri.uri == LdmUris.MIXIT_HEATING_SUB_TI.uri
                    ) {
                        numberTabWidget?.getNumbersViewArrayList()?.get(appType)!![focusField]
                            .setTag("TP")
                    } else if (uri.uri == LdmUris.MIXIT_HEATING_KP.uri ||
                        uri.uri == LdmUris.MIXIT_HEATING_SUB_KP.uri
                    ) {
                        numberTabWidget?.getNumbersViewArrayList()?.get(appType)!![focusField]
                            .setTag("KP")
                    }
                }

                this.updateRangeField(i, minValue, maxValue, uri)
                // Every pass points the keyboard at the focused field's view and tells it the text
                // changed.
                keyboardNumericView!!.setEditText(
                    numberTabWidget?.getNumbersViewArrayList()?.get(appType)!![focusField]
                )
                keyboardNumericView!!.textFieldChanged()
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.d("Number Widget", "Exception:" + e.message)
        }
    }

    /**
     * The four Kp uris, heating and cooling, main and sub, get a lower bound of 0.1 and all other
     * uris 0.0; subclasses may override this and may use idx and key.
     */
    protected open fun getMinValue(idx: Int, key: String?, uri: LdmUri?): Double {
        if (uri == LdmUris.MIXIT_HEATING_KP ||
            uri == LdmUris.MIXIT_HEATING_SUB_KP ||
            uri == LdmUris.MIXIT_COOLING_KP ||
            uri == LdmUris.MIXIT_COOLING_SUB_KP
        ) {
            return 0.1
        } else {
            return 0.0
        }
    }

    /**
     * The four Kp uris get an upper bound of 20 and all others 3600, giving ranges [0.1, 20] and
     * [0, 3600] with getMinValue.
     */
    protected open fun getMaxValue(idx: Int, key: String?, uri: LdmUri): Double {
        if (uri == LdmUris.MIXIT_HEATING_KP ||
            uri == LdmUris.MIXIT_HEATING_SUB_KP ||
            uri == LdmUris.MIXIT_COOLING_KP ||
            uri == LdmUris.MIXIT_COOLING_SUB_KP
        ) {
            return 20.0
        } else {
            return 3600.0
        }
    }

    /**
     * Clears the number views, min views and max views stored for every app type, along with this view's unit
     * labels.
     */
    open fun clearState(APP_TYPE_HEATING_KEY: String) {
        // Until initializeView runs again, the methods that use this with !!, such as
        // onBackPressed, throw.
        keyboardNumericView = null

        numberTabWidget?.getNumbersViewArrayList()?.clear()

        unitViewList.clear()

        numberTabWidget?.getMinViewArrayList()?.clear()
        numberTabWidget?.getMaxViewArrayList()?.clear()
    }

    /**
     * With the keyboard attached, every field is clamped into its range before the keyboard
     * manager handles the back press; its result is returned in all cases.
     */
    open fun onBackPressed(): Boolean {
        val appType = this.numberTabWidget?.getSelectedAppType()
        if ((this.keyboardNumericView!!.isAttached)) {
            val numValues = this.numberTabWidget?.getKeyArrayList()?.get(appType)!!.size
            for (i in 0..<numValues) {
                if (!(this.numberTabWidget?.getNumbersViewArrayList() == null) && this.numberTabWidget?.getNumbersViewArrayList()?.get(
                        appType
                    )!!.size > i
                ) {
                    val view = this.numberTabWidget?.getNumbersViewArrayList()?.get(appType)!!
                        .get(i)
                    if (view.getText().toString().trim { it <= ' ' }.isEmpty()) {
                        // An empty field is set below the minimum so it gets corrected to the range
                        view.setText((keyboardNumericView!!.min - 1).toString())
                    }
                    // Example: with keyboard minimum 0 an empty field becomes "-1.0", which is
                    // rejected and then clamped to 0.
                    this.resetMinMaxView(view, i)
                }
            }
        }

        return gc.getKeyboardManager().onBackPressed()
    }

    /**
     * Clamps one field's text into [min, max] and then redraws all range labels with that field as
     * focus.
     */
    open fun resetMinMaxView(mTextView: TextView, index: Int) {
        val fieldName: String?
        val key: LdmUri?

        try {
            val appType = this.numberTabWidget?.getSelectedAppType()
            fieldName = this.numberTabWidget?.getKeyArrayList()?.get(appType)?.get(index)
            key = this.numberTabWidget?.getUriArrayList()?.get(appType)?.get(index)
            val minValue = this.getMinValue(index, fieldName, key)
            var maxValue: Double? = null
            // A null uri leaves maxValue null, so maxValue!! below throws and the catch only logs.
            if (key != null) {
                maxValue = this.getMaxValue(index, fieldName, key)
            }

            if (maxValue != null) {
                // When the computed maximum is below the minimum, the keyboard's current maximum
                // is used instead.
                if (maxValue < minValue) {
                    maxValue = keyboardNumericView!!.max
                }
            }

            var enteredVal = mTextView.getText().toString().trim { it <= ' ' } + ""
            // Commas are removed before validation, so "1,200" is checked as "1200".
            enteredVal = enteredVal.replace(",".toRegex(), "").trim { it <= ' ' } + ""
            val isValidValue = (keyboardNumericView!!.isNumberValid(
                enteredVal,
                minValue,
                maxValue!!
            ))
            val nf = DecimalFormat()
            // The replacement text gets exactly the original measure's fraction digits, for
            // example 1 digit formats 20 as "20.0".
            if (this.originalMeasures.size > index) {
                val tempMeasure = originalMeasures.get(index)
                nf.setMinimumFractionDigits(tempMeasure.getMaximumFractionDigits())
                nf.setMaximumFractionDigits(tempMeasure.getMaximumFractionDigits())
            }


            if (!isValidValue) {
                val roundedValue: Double =
                    this.getRoundingValue(enteredVal, minValue, maxValue)
                mTextView.setText(nf.format(roundedValue))
            }
            this.updateRangeFields(index)
        } catch (e: Exception) {
            Log.d(TAG, e.message)
        }
    }

    /**
     * Returns minValue for values below it, maxValue for values above it, and 0.0 for null, empty
     * or in-range text; non-numeric text throws NumberFormatException.
     */
    open fun getRoundingValue(enteredVal: String?, minValue: Double, maxValue: Double): Double {
        var roundedValue = 0.0
        if (enteredVal != null) {
            if (!enteredVal.isEmpty()) {
                val value = java.lang.Double.valueOf(enteredVal)
                if (value < minValue) {
                    roundedValue = minValue
                } else if (value > maxValue) {
                    roundedValue = maxValue
                }
            }
        }
        return roundedValue
    }

    /**
     * Reads a value, a presentation-unit code and a base-unit code, maps both codes to unit names,
     * converts the value from base to presentation unit and rounds it to that unit's fraction
     * digits.
     */
    fun getMinMax(minMaxUri: LdmUri, presentationUnitUri: LdmUri?, baseUnitUri: LdmUri?): Double {
        val measure = gc.getCurrentMeasurements().getMeasure(minMaxUri)

        val unitMeasure = gc.getCurrentMeasurements().getMeasure(presentationUnitUri)
        val rawValueBaseType = gc.getCurrentMeasurements().getMeasure(baseUnitUri)

        // A missing unit measure or base-unit measure throws here.
        val currentUnit = UnitConversion.getLCLCDSPUnits(unitMeasure!!.getScaledValue().toInt())
        val baseUnit = UnitConversion.getLCLCDSPUnits(rawValueBaseType!!.getScaledValue().toInt())

        if (currentUnit != null) {
            // The unit label is updated before the null checks, so it changes even when 0.0 is
            // returned.
            unitView!!.setText(currentUnit)
        }


        if (measure == null || currentUnit == null || baseUnit == null) {
            return 0.0
        }

        var localMinMax: Double
        try {
            val converted = UnitConversion.convertValue(
                baseUnit,
                currentUnit, measure.getScaledValue()
            )

            val roundedMeasure = UnitConversion.roundedLcLcdDisplayMeasure(
                converted, currentUnit,
                UnitConversion.getFractionDigit(currentUnit)
            )

            val displayMeasure = DisplayMeasurement(
                roundedMeasure.displayUnit(), roundedMeasure.scaledValue, 2
            )

            // Only the scaled value is returned; the display unit and two fraction digits are not
            // passed on.
            localMinMax = displayMeasure.scaledValue
        } catch (e: Exception) {
            Log.e(TAG, e.message)
            localMinMax = 0.0
        }

        return localMinMax
    }

    /**
     * With the keyboard enabled, a valid field index attaches the keyboard to that field and
     * refreshes the ranges, and an out-of-range index does nothing; with it disabled, the keyboard
     * is detached.
     */
    open fun setKeyboardFocus(focusField: Int) {
        if (numberTabWidget!!.isKeyboardEnabled()) {
            val appType = this.numberTabWidget?.getSelectedAppType()
            val uris = this.numberTabWidget?.getUriArrayList()?.get(appType)!!
            if (!uris.isEmpty()) {
                val numbersViewList =
                    this.numberTabWidget?.getNumbersViewArrayList()?.get(appType)!!
                if (numbersViewList.size > focusField) {
                    val view = numbersViewList.get(focusField)
                    gc.getKeyboardManager().attachToTextView(view)
                    this.updateRangeFields(focusField)
                }
            }
        } else {
            gc.getKeyboardManager().detach()
        }
    }

    /**
     * Writes the min and max labels for field idx, which fillRequestWithNumberContents later
     * parses back as the field's bounds.
     */
    fun updateRangeField(idx: Int, min: Double, max: Double, uri: LdmUri?) {
        val appType = numberTabWidget?.getSelectedAppType()
        val numberCount = numberTabWidget?.getMinViewArrayList()?.get(appType)!!.size
        if (idx < numberCount) {
            val n = DecimalFormat()
            val minView = numberTabWidget?.getMinViewArrayList()?.get(appType)!!.get(idx)
            // An unbounded or NaN minimum is shown as "0.00".
            if (min != Double.NEGATIVE_INFINITY && !java.lang.Double.isNaN(min)) {
                if (idx < this.originalMeasures.size) {
                    val minMax = originalMeasures.get(idx)
                    n.setMinimumFractionDigits(minMax.getMaximumFractionDigits())
                    n.setMaximumFractionDigits(minMax.getMaximumFractionDigits())
                    this.setStopFunctionValue(minView, min, n)
                } else {
                    // Without an original measurement the default DecimalFormat is used, which in
                    // an English locale shows at most three fraction digits and groups thousands,
                    // such as "3,600".
                    minView.setText(n.format(min))
                }
            } else {
                minView.setText("0.00")
            }

            val maxView = this.numberTabWidget?.getMaxViewArrayList()?.get(appType)!!.get(idx)
            if (max != Double.POSITIVE_INFINITY && !java.lang.Double.isNaN(min)) {
                if (geniDevice != null) {
                    try {
                        if (idx < this.originalMeasures.size) {
                            val minMax = originalMeasures.get(idx)
                            n.setMinimumFractionDigits(minMax.getMaximumFractionDigits())
                            n.setMaximumFractionDigits(minMax.getMaximumFractionDigits())
                            this.setStopFunctionValue(maxView, max, n)
                        } else {
                            maxView.setText(n.format(max))
                        }
                    } catch (e: NoDataAvailableException) {
                        maxView.setText(n.format(max))
                    }
                } else {
                    maxView.setText(n.format(max))
                }
            } else {
                // An unbounded maximum is shown as "0.00".
                maxView.setText("0.00")
            }
        }
    }

    fun setStopFunctionValue(valueTextView: TextView, value: Double, df: DecimalFormat) {
        valueTextView.setText(df.format(value))
    }

    /**
     * Only a manual refresh rebuilds originalMeasures and rewrites the field texts, reading lists
     * under this view's appType and stopping at the number of registered value views.
     */
    open fun onRefresh(measurements: LdmValues?, rk: RefreshKind) {
        if (rk == RefreshKind.MANUAL) {
            val numValues = uriList.size
            originalMeasures.clear()

            for (i in 0..<numValues) {
                if (i >= numberTabWidget?.getNumbersViewArrayList()?.get(appType)!!.size) break
                val uri = numberTabWidget?.getUriArrayList()?.get(appType)!![i]
                val measure = measurements!!.getMeasureOrNoData(uri)

                val value =
                    numberTabWidget?.getNumbersViewArrayList()?.get(appType)!![i]

                // A measure with empty text moves the keyboard to that field and ends the refresh,
                // so the final focus on field 0 is skipped.
                if (measure != null && TextUtils.isEmpty(measure.stringValue)) {
                    this.setKeyboardFocus(i)
                    return
                }

                if (measure != null) {
                    var ldm: DisplayMeasurement? = measure.displayMeasurement

                    val forcedUnit = forceUnit.get(keyList.get(0))
                    if (forcedUnit != null && !(measure is GeniMeasureNoData)) {
                        // The maximum and the current value are both converted from the measure's
                        // unit into the forced unit.
                        maxScaledValue = UnitConversion.convertValue(
                            measure.getUnit(), forcedUnit.shortName,
                            measure.getMaxScaledValue()
                        )

                        val convertedValue = UnitConversion.convertValue(
                            measure.getUnit(), forcedUnit.shortName,
                            measure.getScaledValue()
                        )

                        // The tank-volume uri, matched case-insensitively, is shown with 1
                        // fraction digit; all other forced-unit fields get 0.
                        if (uri.uri.equals(
                            "/Pump/LowFlowStop/lfs_tank_volume",
                            ignoreCase = true
                        )
                        ) {
                            ldm = UnitConversion.makeDisplayMeasurementUnconverted(
                                forcedUnit, convertedValue!!,
                                1
                            )
                        } else {
                            if (convertedValue != null) {
                                ldm = UnitConversion.makeDisplayMeasurementUnconverted(
                                    forcedUnit,
                                    convertedValue, 0
                                )
                            }
                        }
                    }
                    // The display measurement must be non-null here, and the version returned by
                    // valueNotificationForField is the one stored and shown.
                    val newDm = this.valueNotificationForField(i, measure, ldm!!)
                    originalMeasures.add(newDm)
                    GuiWidget.setFormattedText(value, newDm.displayValue())
                } else {
                    // With no measure the keyboard is given the field with empty text, and no
                    // entry is added for this field.
                    keyboardNumericView!!.originalMeasure(value, "", true)
                }
            }
            // After all fields are filled, the keyboard is focused on the first field.
            this.setKeyboardFocus(0)
        }
    }

    /**
     * Sets field i's unit label and returns dm unchanged; for the single label the text comes from
     * a unitStrings entry, else the forced unit, else dm's unit, mapped through mapUnitString.
     */
    protected open fun valueNotificationForField(i: Int, measure: LdmMeasure, dm: DisplayMeasurement): DisplayMeasurement {
        if (i < unitViewList.size) {
            val unitView = unitViewList.get(i)

            val uri = uriList.get(i)
            var unit = dm.displayUnit()

            val forcedUnit = forceUnit.get(keyList.get(0))
            if (forcedUnit != null) {
                unit = forcedUnit.shortName
            }

            val unitNotation = this.unitStrings.get(keyList.get(i))
            if (unitNotation != null) {
                unit = unitNotation
            }

            unit = GuiWidget.mapUnitString(unitView.getContext(), unit)

            // With two or more unit labels the computed unit is not used: Kp uris show the Kp
            // label and all others show Ti with the seconds unit.
            if (unitViewList.size > 1) {
                if (uri == LdmUris.MIXIT_HEATING_KP || uri == LdmUris.MIXIT_HEATING_SUB_KP
                    || uri == LdmUris.MIXIT_COOLING_KP || uri == LdmUris.MIXIT_COOLING_SUB_KP
                ) {
                    unitView.setText(context.getString(R.string.wn_kp))
                } else {
                    unitView.setText(context.getString(R.string.wn_ti) + "(" + context.getString(R.string.unit_s) + ")")
                }
            } else {
                unitView.setText(unit)
            }
        }
        return dm
    }

    /**
     * Read by initializeView; this getter yields null, so no button is inserted.
     */
    val buttonView: View?
        get() = null
}
