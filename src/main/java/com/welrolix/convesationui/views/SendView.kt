/*
 * A horizontal send control that shows either a send text or icon, or a speech-input button,
 * inside one LinearLayout. Styled attributes build the send TextView and, when recognition is
 * available and speech is enabled, a SpeecherImageView; both start hidden under State.None. The
 * State enum decides which child is visible: setState applies a state only when it differs and
 * stores what applyState returns, so Speech falls back to None without a speech view. Container
 * clicks go to the send view, while speech clicks pass through SpeechClickListener, which toggles
 * selection and either forwards to the speech view's own listener or stops recognition.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welrolix.accessibility.components.SpeecherView
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.R

class SendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle:Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    /**
     * Always created; it holds either the send drawable or text, depending on which branch of
     * initSendAttributes ran.
     */
    private var sendView: TextView = TextView(context)
    /**
     * Null unless speech was enabled by attributes with recognition available, or by
     * enableSpeech(true).
     */
    private var speecherView: SpeecherImageView? = null

    /**
     * Starts as None, so after construction both children stay hidden until setState or
     * enableSpeech(true) is called.
     */
    internal var state = State.None

    /**
     * -1 until attributes are read; initSpeecherView sets no image while it is -1.
     */
    private var recordIcon = -1

    init{
        orientation = HORIZONTAL

        // The send view is added before the speech view, so it sits on the left, and applying None
        // afterwards hides both.
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SendView, 0, 0)
            try {
                initSendAttributes(a)
                initSpeechAttributes(a, attrs)
                state.applyState(this)
            } catch (e: Exception){
                Log.d("", "")
            } finally {
                // Recycled in finally so the TypedArray is returned even when initialisation
                // throws.
                a?.recycle()
            }
        } ?: run { sendView.text = resources.getString(R.string.send) }
    }

    fun setSpeechIcon(icon: Drawable){
        speecherView?.setImageDrawable(icon)
    }

    fun setSendIcon(icon: Drawable){
        sendView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    private fun initSpeechAttributes(a: TypedArray, attrs: AttributeSet){

        // Read even when speech is disabled, so a later enableSpeech(true) reuses this icon.
        recordIcon = a.getResourceId(R.styleable.SendView_speechDrawable, R.drawable.recording_white)
        // The speech view exists only if the device has a recognition service and enableSpeech is
        // set.
        if (SpeechRecognizer.isRecognitionAvailable(context) && a.getBoolean(R.styleable.SendView_enableSpeech, false)){
            initSpeecherView(attrs)
            speecherView?.contentDescription = a.getString(R.styleable.SendView_speechContentDescription)
        }
    }

    private fun initSpeecherView(attrs: AttributeSet? = null){
        val view = SpeecherImageView(context, attrs).apply {
            if (recordIcon != -1) ContextCompat.getDrawable(this.context, recordIcon)?.let {
                this.setImageDrawable(it)
            }
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            this@SendView.addView(this)

            // The listener recorded by the overridden setOnClickListener is wrapped, so each click
            // toggles selection in SpeechClickListener before reaching it.
            val onClickListener = this.onClickListener
            setOnClickListener(SpeechClickListener(onClickListener))
        }

        speecherView = view
    }

    private fun initSendAttributes(a: TypedArray){
        val sendImage = a.getResourceId(R.styleable.SendView_sendDrawable, R.drawable.send) // TODO: check how it result with default for not configured value
        if (sendImage != -1){
            sendView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(sendView.context, sendImage), null)
            sendView.compoundDrawablePadding = 0
            sendView.includeFontPadding = false

            sendView.contentDescription = a.getString(R.styleable.SendView_android_hint)
        } else {
            // Text fallback order: sendText, then android:text, then the send string.
            val sendText = a.getResourceId(R.styleable.SendView_sendText, -1)
                    .takeIf { it != -1 } ?: a.getResourceId(R.styleable.SendView_android_text, R.string.send)
            val resources = resources
            sendView.text = resources.getString(sendText)
            sendView.hint = a.getString(R.styleable.SendView_android_hint)
            a.getColor(R.styleable.SendView_android_textColor, -1)
                    .takeIf { it != -1 }?.let {
                        sendView.setTextColor(it)
                    }
            val textSize = a.getDimensionPixelSize(R.styleable.SendView_android_textSize, resources.getDimensionPixelSize(R.dimen.notification_subtext_size))
            sendView.textSize = textSize.toFloat()
        }

        // Background and padding are cleared so only the icon or text takes space; the height
        // matches the container.
        sendView.background = null
        sendView.setPadding(0,0,0,0)

        sendView.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        addView(sendView)
    }

    /**
     * Container clicks go to the send view only; the speech view keeps its own
     * SpeechClickListener.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        sendView.setOnClickListener(clickListener)
    }

    fun registerSpeechListener(listener: SpeechedTextListener?) {
        listener?.let { speecherView?.registerListener(it) }
    }

    fun bindTextInput(textInput: TextView) {
        speecherView?.bindOutputView(textInput)
    }

    /**
     * Returns true whenever the requested state differs, even after a fallback: from Send, asking
     * for Speech without a speech view stores None and still returns true.
     */
    fun setState(state: State): Boolean{

        return if (this.state != state) {
            this.state = state.applyState(this)
            true
        } else {
            false
        }
    }

    // Only hiding is handled, by hiding the inner views; the container's own visibility is left as is
    override fun setVisibility(visibility: Int) {
        // Hiding resets state to None, so a later VISIBLE call does not restore the previous
        // child; setState must be called again.
        if (visibility!= VISIBLE){
            state = State.None.applyState(this)
        }
    }

    fun release() {
        speecherView?.release()
    }

    fun pause() {
        speecherView?.stop()
    }

    /**
     * Creates the speech view lazily without attributes, or releases and removes it; enabling also
     * moves None to Speech, while disabling leaves state unchanged.
     */
    fun enableSpeech(enable: Boolean) {
        if (speecherView == null && enable) {
            initSpeecherView()
        } else if (speecherView != null && !enable) {
            speecherView?.release()
            removeView(speecherView)
            speecherView = null
        }


        if (enable && state.let { applied ->
                    applied == State.None
                }){

            setState(State.Speech)

        }
    }

    /**
     * False when no speech view exists; otherwise follows the speech view's enabled flag.
     */
    fun isEnableSpeech() = speecherView?.isEnabled ?: false

    /**
     * Only the children are toggled. Re-enabling clears the selection that SpeechClickListener
     * toggles, so the next speech click counts as selecting.
     */
    override fun setEnabled(enabled: Boolean) {
        speecherView?.isEnabled = enabled

        if (enabled && isSelected) isSelected = false
        sendView.isEnabled = enabled
    }

    /**
     * Toggles this SendView's selection, which ViewGroup.setSelected passes to its children, so
     * the speech view follows. A click from false to true runs the wrapped listener; the next
     * click calls stop().
     */
    inner class SpeechClickListener(val innerListener: OnClickListener?): OnClickListener{

        override fun onClick(view: View?) {
            isSelected = !isSelected

            (speecherView != null && speecherView?.isSelected == true).let { selected ->
                if (selected) innerListener?.onClick(view) else speecherView?.stop()
            }
        }
    }


    /**
     * Each constant's applyState sets child visibility and returns the state actually applied.
     */
    enum class State(val id: Int) {

        Send(1){
            override fun applyState(sendView: SendView): State {
                sendView.sendView.visibility = VISIBLE
                sendView.speecherView?.visibility = GONE
                // Leaving speech for Send cancels any running recognition.
                sendView.speecherView?.cancelSpeech()
                sendView.requestLayout()
                return this
            }
        },

        Speech(2){
            override fun applyState(sendView: SendView): State {
                // Without a speech view this falls back to None, which is why setState stores the
                // return value.
                if (sendView.speecherView == null){
                    return None.applyState(sendView)
                }

                sendView.sendView.visibility = GONE
                sendView.speecherView?.visibility = VISIBLE
                // Resets the toggle so the first click after entering Speech selects.
                sendView.isSelected = false
                sendView.speecherView?.isEnabled = true

                sendView.requestLayout()

                return this
            }
        },

        None(0){
            override fun applyState(sendView: SendView): State {
                sendView.speecherView?.visibility = GONE
                sendView.sendView.visibility = GONE

                sendView.requestLayout()

                return this
            }
        };

        abstract fun applyState(sendView: SendView): State

    }

    /**
     * Wraps an ImageView in SpeecherView and sizes itself to that image plus padding.
     */
    class SpeecherImageView(context: Context, attributes: AttributeSet?): SpeecherView(context, attributes){

        /**
         * The image shares this view's attributes and ignores touch and focus so clicks reach the
         * parent. It also mirrors the parent's drawable state, such as selected.
         */
        private val image = ImageView(context, attributes).apply {
            this.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

            scaleType = ImageView.ScaleType.CENTER_INSIDE
            id = View.NO_ID

            isDuplicateParentStateEnabled = true
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
        }

        init {
            addView(image)
        }

        /** The click listener last set on this view. */
        @get:JvmName("getSpeecherClickListener")
        var onClickListener: OnClickListener? = null
            private set

        override fun setOnClickListener(l: OnClickListener?) {
            onClickListener = l
            super.setOnClickListener(l)
        }

        /**
         * Largest image size seen so far; -1 before the first measure.
         */
        var maxWidth = -1
        var maxHeighth = -1

        fun setImageDrawable(imageDr: Drawable) {
            image.setImageDrawable(imageDr)

            requestLayout()
            invalidate()
        }

        override fun onMeasure(measureSpecWidth: Int, measureSpecHeight: Int) {
            super.onMeasure(measureSpecWidth, measureSpecHeight)

            val (w, h) = imageMeasure(measureSpecWidth, measureSpecHeight)

            // Replaces the size from super.onMeasure: a 48x48 image with 8 px padding on every
            // side gives 64x64.
            setMeasuredDimension(w + this.paddingLeft + this.paddingRight, h + this.paddingTop + this.paddingBottom)
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)

            val (w, h) = imageMeasure(MeasureSpec.makeMeasureSpec(r, b), MeasureSpec.makeMeasureSpec(r, b))

            // Centers by half the leftover width, shifted by the padding difference: r=100 and
            // w=48 with no padding give left 26.
            val left = (r - w) / 2f + (this.paddingLeft - this.paddingRight)
            val top = (b - h) / 2f + (this.paddingTop - this.paddingBottom)

            image.layout(left.toInt(), top.toInt(), w, h)
        }

        // Keeps the largest size measured so far, so the view does not shrink between measures
        private fun imageMeasure(measureSpecWidth: Int, measureSpecHeight: Int): Pair<Int, Int>{

            image.measure(measureSpecWidth, measureSpecHeight)

            // Example: measuring 40 wide and then 32 wide returns 40 both times.
            val w = Math.max(maxWidth, image.measuredWidth)
            val h = Math.max(maxHeighth, image.measuredHeight)

            maxWidth = w
            maxHeighth = h

            return Pair(maxWidth , maxHeighth)
        }

        override fun callOnClick(): Boolean {
            // A disabled view refuses programmatic clicks and returns false without running the
            // listener.
            if (!isEnabled) return false

            return super.callOnClick()
        }


    }
}
