package com.obnefen.r10k.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.soldarel.go.R
import kotlin.math.roundToInt

class UnderOverVoltageView : View {

    // Paint used for drawing lines and circles
    private val mLinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mCirclePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)


    // Paint variables for drawing text
    private val mTextPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    // Texts to be drawn
    private var mReadText: String? = null
    private var mReadValue: String? = null
    private var mMaxText: String? = null
    private var mMinText: String? = null
    private var mUnitText: String? = null
    private var mAlarmMaxVolt: String? = null
    private var mWarningMaxVolt: String? = null
    private var mAlarmMinVolt: String? = null
    private var mWarningMinVolt: String? = null

    // Width of bar
    private val mBarWidth = 15f
    private var startX = 0
    private var startY = 0
    private var stopX = 0
    private var stopY = 0
    private var density = 0f
    private lateinit var mCanvas: Canvas

    private val mCurrentTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Initialize the control. This code is in a separate method so that
     * it can be called from both constructors.
     */
    fun init() {
        val displayMetrics = resources.displayMetrics
        density = displayMetrics.density
        mLinePaint.style = Paint.Style.STROKE
        mCirclePaint.style = Paint.Style.FILL
        // This size is in raw pixels and is not scaled with getPx, unlike the other text sizes.
        mTextPaint.textSize = 30f
        mTextPaint.color = ContextCompat.getColor(context, R.color.textWhite)
    }

    /**
     * Sets the read text to be displayed in the view
     */
    fun setReadText(mText: String) {
        mReadText = mText
        invalidate()
    }

    /**
     * Gets the read text to be displayed in the view
     * @return the string to be displayed
     */
    private fun getReadText(): String {
        // This fallback is shown until setReadText is called.
        return mReadText ?: "Measured voltage:"
    }

    /**
     * Sets the read value to be displayed in the view
     */
    fun setReadValue(mText: String) {
        mReadValue = mText
        invalidate()
    }

    /**
     * Gets the read value to be displayed in the view
     * @return the string to be displayed
     */
    private fun getReadValue(): String {
        // This fallback is shown until setReadValue is called.
        return mReadValue ?: "100 V"
    }

    /**
     * Sets the max text
     */
    fun setMax(mText: String) {
        mMaxText = mText
        invalidate()
    }

    /**
     * Max gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getMax(): String {
        // Unset labels become empty strings, so the label lines still draw, made up of spaces and
        // whatever values are set.
        return mMaxText ?: ""
    }

    /**
     * Sets the min text
     */
    fun setMin(mText: String) {
        mMinText = mText
        invalidate()
    }

    /**
     * Min gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getMin(): String {
        return mMinText ?: ""
    }

    /**
     * Sets the unit text
     */
    fun setUnitText(mText: String) {
        mUnitText = mText
        invalidate()
    }

    /**
     * Unit gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getUnitText(): String {
        return mUnitText ?: ""
    }

    /**
     * Sets the alarm max text
     */
    fun setAlarmMax(mText: String) {
        mAlarmMaxVolt = mText
        invalidate()
    }

    /**
     * Alarm max gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getAlarmMax(): String {
        return mAlarmMaxVolt ?: ""
    }

    /**
     * Sets the warning max text
     */
    fun setWarningMax(mText: String) {
        mWarningMaxVolt = mText
        invalidate()
    }

    /**
     * Warning max gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getWarningMax(): String {
        return mWarningMaxVolt ?: ""
    }

    /**
     * Sets the alarm min text
     */
    fun setAlarmMin(mText: String) {
        mAlarmMinVolt = mText
        invalidate()
    }

    /**
     * Alarm min gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getAlarmMin(): String {
        return mAlarmMinVolt ?: ""
    }

    /**
     * Sets the warning min text
     */
    fun setWarningMin(mText: String) {
        mWarningMinVolt = mText
        invalidate()
    }

    /**
     * Warning min gets the string to be displayed
     * @return the string to be displayed
     */
    private fun getWarningMin(): String {
        return mWarningMinVolt ?: ""
    }

    /**
     * Sets start and stop point to be displayed in the view
     * @param mStartX start x.
     * @param mStartY start y
     * @param mStopX stop x
     * @param mStopY stop y
     */
    private fun setXY(mStartX: Int, mStartY: Int, mStopX: Int, mStopY: Int) {
        startX = mStartX
        startY = mStartY
        stopX = mStopX
        stopY = mStopY
    }

    private fun updateReadText() {
        // drawText needs the canvas captured in drawBlocks. Before the first draw, this does
        // nothing.
        if (this::mCanvas.isInitialized) {
            // This is a shared paint, so reset clears the size and colour left by the previous
            // text before new ones are set.
            mCurrentTextPaint.reset()
            mCurrentTextPaint.textSize = getPx(8f)

            // This local shadows View.height. The initializer still reads the view's height,
            // because the local is not in scope until it is declared.
            val height = (height * 0.20).roundToInt()

            mCurrentTextPaint.color = ContextCompat.getColor(context, R.color.go_merge_grey_text)
            mCanvas.drawText(
                getReadText(),(width / 2 - getPx(85f)), (2.5 * height).toFloat() , mCurrentTextPaint
            )
        }
    }

    private fun updateReadValue() {
        if (this::mCanvas.isInitialized) {
            mCurrentTextPaint.reset()
            mCurrentTextPaint.textSize = getPx(8f)

            val height = (height * 0.20).roundToInt()

            mCurrentTextPaint.color = ContextCompat.getColor(context, R.color.white)
            mCanvas.drawText(
                "${getReadValue()} ${getUnitText()}",(width / 2 - getPx(54f)), (2.8 * height).toFloat(), mCurrentTextPaint
            )
        }
    }

    /**
     * Draws the top block used in the view
     * @param canvas     just  the view canvas.
     * @param mStart     start
     * @param end        end
     * @param mColor     color of block
     * @param isTop      status if is top block
     * @param isAlarm    status if is alarm block
     */
    private fun topBlock(
        canvas: Canvas,
        mStart: Int,
        end: Int,
        mColor: Int,
        isTop: Boolean,
        isAlarm: Boolean
    ) {
        // Main bar
        val middle = width / 2
        // setXY overwrites the shared start/stop fields. The lines below read stopX, stopY and
        // startX from the second setXY, so these calls must stay in this order.
        setXY(middle, mStart, middle, end)
        drawBlock(mLinePaint, mColor, 1, startX, startY, stopX, stopY)

        // Thin line at the top or the bottom edge of the block; its end point also positions the icon
        if (isTop) {
            setXY(
                middle,
                (mStart + getPx(0.5f)).roundToInt(),
                (middle + getPx(mBarWidth) * 2).toInt(),
                (mStart + getPx(0.5f)).roundToInt()
            )
        } else {
            setXY(
                middle,
                (end - getPx(0.5f)).roundToInt(),
                (middle + getPx(mBarWidth) * 2).toInt(),
                (end - getPx(0.5f)).roundToInt()
            )
        }
        drawBlock(mLinePaint, mColor, 2, startX, startY, stopX, stopY)

        // Black line behind the icon, at the top or the bottom edge of the block
        var mEnd = stopY.toFloat()
        // Despite its name, this is the icon's centre x, half a bar width to the right of the thin
        // line's end.
        val radius = (stopX + getPx(mBarWidth / 2))
        if (isTop) {
            mEnd = mStart.toFloat()
            drawBlock(mLinePaint, 5, 1, stopX, mStart, radius.toInt() + getPx(48f).roundToInt(), mStart)
        } else {
            drawBlock(mLinePaint, 5, 1, stopX, stopY, radius.toInt() + getPx(48f).roundToInt(), stopY)
        }

        // Draw icon at end point and fill with alarm or warning color
        if (isAlarm) {
            mCirclePaint.setARGB(255, 255, 0, 0)
            // The circle radius is a fixed 20 px and does not scale with getPx, unlike its
            // position.
            canvas.drawCircle(radius, mEnd, 20f, mCirclePaint)
        } else {
            mCirclePaint.setARGB(255, 255, 165, 0)
            // The triangle's base sits getPx(5f) below stopY and its apex 10 scaled units above
            // the base, so it straddles the band edge.
            drawTriangle((startX + (getPx(mBarWidth) * 2.25)).roundToInt(), stopY + getPx(5f).roundToInt(), getPx(10f).roundToInt(), getPx(10f).roundToInt(), mCirclePaint, canvas)
        }

        // Draw the exclamation mark in the icon
        mTextPaint.color = ContextCompat.getColor(context, R.color.textBlack)
        if (isAlarm) {
            canvas.drawText("!", radius - getPx(1f), mEnd + getPx(2f), mTextPaint)
        } else {
            canvas.drawText("!", radius - getPx(0.05f), mEnd + getPx(4f), mTextPaint)
        }
    }

    /**
     * Draws the over voltage max text in block
     */
    private fun overVoltMax() {
        val x = (width / 2 + getPx((mBarWidth * 2.5).toFloat()))
        // Each label's y is the k-th band boundary (k = 1..4) less 0.5 px, then nudged 2 px down
        // so the text lines up with the icon there.
        val y = ((height * 0.20).roundToInt() - getPx(0.5f)).roundToInt()
        mCanvas.drawText("${getMax()} ${getAlarmMax()} ${getUnitText()}", x + getPx(10f), y + getPx(2f), mTextPaint)
    }

    /**
     * Draws the over voltage min text in block
     */
    private fun overVoltMin() {
        val x = (width / 2 + getPx((mBarWidth * 2.5).toFloat()))
        val y = (2 * (height * 0.20).roundToInt() - getPx(0.5f)).roundToInt()
        // This label pairs the max text with the warning max, not the alarm max.
        mCanvas.drawText("${getMax()} ${getWarningMax()} ${getUnitText()}", x + getPx(10f), y + getPx(2f), mTextPaint)
    }

    /**
     * Draws the under voltage min text in block
     */
    private fun underVoltMin() {
        val x = (width / 2 + getPx((mBarWidth * 2.5).toFloat()))
        val y = (3 * (height * 0.20).roundToInt() - getPx(0.5f)).roundToInt()
        mCanvas.drawText("${getMin()} ${getWarningMin()} ${getUnitText()}", x + getPx(10f), y + getPx(2f), mTextPaint)
    }

    /**
     * Draws the undervoltage max text in block
     */
    private fun underVoltMax() {
        val x = (width / 2 + getPx((mBarWidth * 2.5).toFloat()))
        val y = (4 * (height * 0.20).roundToInt() - getPx(0.5f)).roundToInt()
        mCanvas.drawText("${getMin()} ${getAlarmMin()} ${getUnitText()}", x + getPx(10f), y + getPx(2f), mTextPaint)
    }

    /**
     * Draws every block, this is where the main bar is created, includes size adjustment depending on screen size.
     * @param canvas     just  the view canvas.
     */
    private fun drawBlocks(canvas: Canvas?) {
        if (canvas != null) {
            // This must be set before any drawBlock call, because drawBlock draws on mCanvas
            // rather than on a passed canvas.
            mCanvas = canvas

            // Main bar
            val middle = width / 2
            // The height is split into five bands of 20% each. With height 500, mHeight is 100 and
            // the band edges are 100, 200, 300 and 400. Rounding can leave up to a few pixels
            // below 5 * mHeight, which only the full-height green bar covers.
            val mHeight = (height * 0.20).roundToInt()
            // The full-height green bar is drawn first so the coloured bands painted afterwards
            // cover it.
            setXY(middle, 0, middle, height)
            drawBlock(mLinePaint, 0, 1, startX, startY, stopX, stopY)
            // Bands from top to bottom are red alarm, orange warning, green, orange warning, red
            // alarm. The upper two put their icon at the lower edge and the lower two at the upper
            // edge, so every icon sits on a boundary of the green band's neighbours.
            topBlock(canvas, 0, mHeight, 2, isTop = false, isAlarm = true)
            topBlock(canvas, mHeight, 2 * mHeight, 1, isTop = false, isAlarm = false)
            setXY(middle, 2*mHeight, middle, 3*mHeight)
            drawBlock(mLinePaint, 0, 1, startX, startY, stopX, stopY)
            topBlock(canvas, 3*mHeight, 4*mHeight, 1, isTop = true, isAlarm = false)
            topBlock(canvas, 4*mHeight, 5*mHeight, 2, isTop = true, isAlarm = true)

            // Add white marker line in the middle of the bar
            val midY: Double = 2.5 * mHeight
            setXY((width / 2 - getPx(mBarWidth) * 1.4).toInt(), midY.roundToInt(),
                (width / 2 + getPx(mBarWidth / 2.toFloat())).toInt(), midY.roundToInt())
            drawBlock(mLinePaint, 4, 2, startX, startY, stopX, stopY)
            // This must come after all topBlock calls, which leave mTextPaint black, and before
            // the labels that use mTextPaint.
            mTextPaint.color = ContextCompat.getColor(context, R.color.white)

            updateReadText()
            updateReadValue()

            // Add different texts
            overVoltMax()
            overVoltMin()
            underVoltMin()
            underVoltMax()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            drawBlocks(canvas)
        }
    }

    /**
     * Sets the width for the line paint depending on the state of mStroke
     * @param paint the paint used to paint the main bar
     * @param mStroke the value that selects the width used for the paint
     */
    private fun setWidth(paint: Paint, mStroke: Int) {
        // Any mStroke other than 2 leaves the full bar width.
        paint.strokeWidth = getPx(mBarWidth)
        when (mStroke) {
            1 -> {
                paint.strokeWidth = getPx(mBarWidth)
            }
            2 -> {
                paint.strokeWidth = getPx(1f)
            }
        }
    }

    /**
     * Sets the color for the line paint depending on the state of mColor
     * @param paint the paint used to paint the main bar
     * @param mColor the value that selects the color used for the paint
     */
    private fun setColor(paint: Paint, mColor: Int) {
        // Any mColor outside 0 to 5 leaves this green.
        paint.setARGB(255, 74, 162, 44)
        when (mColor) {
            0 -> {
                paint.setARGB(255, 74, 162, 44) //Green
            }
            1 -> {
                paint.setARGB(255, 255, 165, 0) //Orange
            }
            2 -> {
                paint.setARGB(255, 255, 0, 0) //Red
            }
            3 -> {
                paint.setARGB(255, 255, 120, 0) //Dark orange
            }
            4 -> {
                paint.setARGB(255, 255, 255, 255) //White
            }
            5 -> {
                paint.setARGB(255, 0, 0, 0) //Black
            }
        }
    }

    /**
     * Creates the bar, depending on it's color and width.
     * @param paint the paint used to paint the main bar
     * @param mColor the value that selects the color used for the paint
     * @param mStroke the value that selects the width used for the paint
     * @param startX the starting point for horizontal draw
     * @param startY the starting point for vertical draw
     * @param stopX the ending point for horizontal draw
     * @param stopY the ending point for vertical draw
     */
    private fun drawBlock(
        paint: Paint,
        mColor: Int,
        mStroke: Int,
        startX: Int,
        startY: Int,
        stopX: Int,
        stopY: Int
    ) {

        setColor(paint, mColor)
        setWidth(paint, mStroke)

        // Draws the bars
        val path = Path()
        path.moveTo(startX.toFloat(), startY.toFloat())
        paint.isAntiAlias = true
        // With the control point equal to the start point, the quadratic curve is a straight
        // segment from start to stop.
        path.quadTo(startX.toFloat(), startY.toFloat(), stopX.toFloat(), stopY.toFloat())
        mCanvas.drawPath(path, paint)
    }

    /**
     * Scales a size relative to the view width measured in dp
     */
    private fun getPx(dp: Float): Float {
        // Sizes scale with the view width, not with screen density alone: width 1080 px at density
        // 3 gives 360, so getPx(15f) = 15 * 360 / 100 = 54 px. Before layout the width is 0 and
        // every scaled size is 0.
        return (dp * (width / density)) / 100
    }

    /**
     * Draw a triangle according to the given parameters
     *
     * @param x coordinate parameter
     * @param y coordinate parameter
     * @param w width parameter
     * @param h height parameter
     * @param paint the Paint object used to draw the triangle
     * @param canvas the canvas to draw on
     */
    @Suppress("SameParameterValue")
    private fun drawTriangle(
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        paint: Paint,
        canvas: Canvas
    ) {
        val p1 = Point(x, y)
        val p2 = Point(w / 2 + x, y - h)
        val p3 = Point(x + w, y)
        val path = Path()
        path.fillType = Path.FillType.EVEN_ODD
        path.moveTo(p1.x.toFloat(), p1.y.toFloat())
        path.lineTo(p2.x.toFloat(), p2.y.toFloat())
        path.lineTo(p3.x.toFloat(), p3.y.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
