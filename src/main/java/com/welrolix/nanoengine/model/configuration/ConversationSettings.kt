/*
 * Collects the chat's feature switches and styles in one object. A host sets it up with chained
 * setters that return this, queries it by feature name through isEnabled, overlays another
 * instance through applyOther, and passes it between components as a Parcelable. Most switches are
 * nullable so that unset can be told apart from false, and isEnabled falls back to its
 * defaultStatus only when the stored value is null. Some switches live in nested holders such as
 * FeedbackFtr, DatestampFtr and TimestampFtr, which parcel themselves, while the plain fields are
 * written here as a presence flag plus a value. The write order in writeToParcel and the read
 * order in the Parcel constructor must stay identical.
 */
package com.welrolix.nanoengine.model.configuration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.CustomTextsConfig
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.notNull

/**
 * The same number that feedbackTimeout() returns when no timeout is set.
 */
const val DefaultFeedbackTimeout = 30

const val TAG = "ConversationSettings"

/**
 * Inclusive range of read-more thresholds: setReadMoreThreshold clamps into it, and
 * getReadmoreThreshold falls back to its first value, 320.
 */
val readmoreThresholdRange = 320..640

/**
 * A class for defining the features configuration of the conversation
 */
@Suppress("unused")
class ConversationSettings() : Parcelable {

    /**
     * Changed only through enableAutocompleteSupport. It is not written to the Parcel, so a
     * parceled copy reads it as null.
     */
    var autocompleteEnabled: Boolean? = null
        private set

    private var timestamp = TimestampFtr()

    var feedback = FeedbackFtr()

    private var speech = VoiceRecognitionFtr()

    private var chatScroller = ChatScrollerFtr()

    var textStyleConfig = StyleConfig()

    private var datestampFtr = DatestampFtr()

    var customTextsConfig = CustomTextsConfig()

    private var offlineSettings = OfflineSettings()

    /**
     * The Gson annotations bind this field and askAgent to JSON keys of the same names.
     */
    @Expose
    @SerializedName("requireAPIKey")
    internal var requireAPIKey: Boolean? = null

    @Expose
    @SerializedName("askAgent")
    private var askAgent: Boolean? = null

    private var typingIndication: Boolean? = null

    private var chatbarDisplay: Boolean? = null

    private var endLiveChatSupport: Boolean? = null

    @Deprecated("will be removed on version 3.6.0")
    private var uploadDisplay: Boolean? = null

    private var enableMultiRequestsOnLiveAgent: Boolean? = null

    /**
     * Null until setReadMoreThreshold stores a clamped value.
     */
    private var readMoreThreshold: Int? = null

    /**
     * Per-scope switch for fetching the chat log; a scope missing from the map counts as disabled
     * in isChatLogRequestEnabled. It is not parceled.
     */
    internal var chatLogRequestEnalability = mutableMapOf<StatementScope, Boolean>()

    /**
     * Reads in exactly writeToParcel's order: eight flag-and-value pairs, six nested parcelables,
     * then the offline multi-request pair. A change on either side must be mirrored on the other.
     * autocompleteEnabled, customTextsConfig and chatLogRequestEnalability keep their defaults.
     */
    protected constructor(parcel: Parcel) : this() {
        requireAPIKey = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        askAgent = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        typingIndication = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        chatbarDisplay = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        endLiveChatSupport = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        uploadDisplay = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        enableMultiRequestsOnLiveAgent = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        readMoreThreshold = if (parcel.readInt() != 0) parcel.readValue(Int::class.java.classLoader) as Int else null
        feedback = parcel.readParcelable<FeedbackFtr>(FeedbackFtr::class.java.classLoader) as FeedbackFtr
        speech = parcel.readParcelable<VoiceRecognitionFtr>(VoiceRecognitionFtr::class.java.classLoader) as VoiceRecognitionFtr
        chatScroller = parcel.readParcelable<ChatScrollerFtr>(ChatScrollerFtr::class.java.classLoader) as ChatScrollerFtr
        timestamp  = parcel.readParcelable<TimestampFtr>(TimestampFtr::class.java.classLoader) as TimestampFtr
        textStyleConfig = parcel.readParcelable<StyleConfig>(StyleConfig::class.java.classLoader) as StyleConfig
        datestampFtr = parcel.readParcelable<DatestampFtr>(DatestampFtr::class.java.classLoader) as DatestampFtr
        // OfflineSettings is not Parcelable, so only its single Boolean is carried, and a new
        // holder is built around it.
        offlineSettings = OfflineSettings(
            if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        )
    }

    /**
     * A value is written only after a 1 flag, and a null field writes a lone 0. For example,
     * askAgent false writes 1 then false, and askAgent null writes 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (requireAPIKey != null) {
            dest.writeInt(1)
            dest.writeValue(requireAPIKey)
        } else {
            dest.writeInt(0)
        }
        if (askAgent != null) {
            dest.writeInt(1)
            dest.writeValue(askAgent)
        } else {
            dest.writeInt(0)
        }
        if (typingIndication != null) {
            dest.writeInt(1)
            dest.writeValue(typingIndication)
        } else {
            dest.writeInt(0)
        }
        if (chatbarDisplay != null) {
            dest.writeInt(1)
            dest.writeValue(chatbarDisplay)
        } else {
            dest.writeInt(0)
        }
        if (endLiveChatSupport != null) {
            dest.writeInt(1)
            dest.writeValue(endLiveChatSupport)
        } else {
            dest.writeInt(0)
        }
        if (uploadDisplay != null) {
            dest.writeInt(1)
            dest.writeValue(uploadDisplay)
        } else {
            dest.writeInt(0)
        }
        if (enableMultiRequestsOnLiveAgent != null) {
            dest.writeInt(1)
            dest.writeValue(enableMultiRequestsOnLiveAgent)
        } else {
            dest.writeInt(0)
        }
        if (readMoreThreshold != null) {
            dest.writeInt(1)
            dest.writeValue(readMoreThreshold)
        } else {
            dest.writeInt(0)
        }
        // Each nested holder writes its own layout; the order here fixes the order in which the
        // constructor reads them back.
        dest.writeParcelable(feedback, flags)
        dest.writeParcelable(speech, flags)
        dest.writeParcelable(chatScroller, flags)
        dest.writeParcelable(timestamp, flags)
        dest.writeParcelable(textStyleConfig, flags)
        dest.writeParcelable(datestampFtr, flags)
        if (offlineSettings.enableMultiRequest != null) {
            dest.writeInt(1)
            dest.writeValue(offlineSettings.enableMultiRequest)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * Overlays the values set in otherSettings onto this instance and returns this, leaving
     * untouched any setting that otherSettings leaves unset. It walks the declared fields by
     * reflection. Nested holders are merged member by member, copying only non-null members. The
     * chat-log map copies each entry whose key is a StatementScope. Other fields are copied when
     * their type maps to a primitive and the incoming value differs from the one on a fresh
     * ConversationSettings. Any exception ends the walk silently, so fields not yet visited keep
     * their values.
     */
    fun applyOther(otherSettings: ConversationSettings):ConversationSettings {

        // This fresh instance only supplies the default that each field is compared against in the
        // last branch.
        val conversationSettings = ConversationSettings()

        val fields = otherSettings.javaClass.declaredFields

        try {
            fields.forEach { field ->

                val otherValue = field[conversationSettings]
                val thisValue = field[otherSettings]

                when (thisValue) {
                    is TimestampFtr -> {
                        thisValue.enabled?.let {
                            timestamp.enabled = it
                        }
                        thisValue.style.let {
                            // A style equal to TimestampStyle.empty() counts as unset and does not
                            // replace the current style.
                            if (it != TimestampStyle.empty())
                                it
                            else null
                        }?.let {
                            timestamp.style = it
                        }
                    }
                    is StyleConfig -> { (if (thisValue != StyleConfig.empty()) thisValue else null)?.let { textStyleConfig = it } }
                    is FeedbackFtr -> {

                        thisValue.enabled?.let {
                            feedback.enabled = it
                        }
                        thisValue.instantFeedback?.let {
                            feedback.instantFeedback = it
                        }
                        thisValue.timeout?.let {
                            feedback.timeout = it
                        }
                        thisValue.feedbackText
                            ?.let {
                                feedback.feedbackText = it
                            }
                        // The nested FeedbackConfiguration merges itself, so its own rules decide
                        // what is copied.
                        feedback.feedbackConfig.applyOther(thisValue.feedbackConfig)
                    }
                    is VoiceRecognitionFtr -> thisValue.enabled?.let { speech.enabled = it}
                    is ChatScrollerFtr -> { thisValue.enabled.notNull { chatScroller.enabled = it } }
                    is DatestampFtr -> {

                        thisValue.enabled
                            ?.let {
                                datestampFtr.enabled = it
                            }
                        thisValue.enableFloatingDatestamp
                            ?.let {
                                datestampFtr.enableFloatingDatestamp  = it
                            }
                        thisValue.datestampFormatFactory
                            ?.let {
                                datestampFtr.datestampFormatFactory = it
                            }
                    }
                    is OfflineSettings -> {
                        thisValue.enableMultiRequest?.let {
                            offlineSettings.enableMultiRequest = it
                        }
                    }
                    is MutableMap<*, *> -> {
                        // Skips entries with a null value and entries whose key is not a
                        // StatementScope. Existing scopes are overwritten, unlike in
                        // mergeChatLogRequestEnalability.
                        thisValue.forEach { entry -> entry.value?.let { chatLogRequestEnalability[entry.key as? StatementScope ?: return@let] = entry.value as Boolean} }
                    }
                    else -> try {
                        // Boolean? and Int? fields map to the primitives boolean and int, so they
                        // pass this check; fields of other types have no primitive and are left as
                        // they are. Because these fields default to null, any non-null incoming
                        // value differs and is copied, for example askAgent false over a stored
                        // true.
                        field.type.kotlin.javaPrimitiveType?.let {
                            if (it.isPrimitive && thisValue != null && thisValue != otherValue) {
                                field.set(this, thisValue)
                            }
                        }
                    } catch (ex: IllegalAccessException) { }
                }

            }
        } catch (ex: Exception) { }

        return this
    }

    fun timestampConfig(enabled: Boolean, timestampStyle: TimestampStyle): ConversationSettings {
        return this.also {
            it.timestamp.enabled = enabled
            it.timestamp.style = timestampStyle
        }
    }

    fun textStyleConfig(styleConfig: StyleConfig): ConversationSettings {
        return this.also { it.textStyleConfig = styleConfig  }
    }

    /**
     * A method for enable or disable the feedback propositions on the chat
     * @param enabled ('true' - enable, 'false' - disable)
     */
    internal fun feedbackEnable(enabled: Boolean, instantFeedback: Boolean = false): ConversationSettings {
        return this.also {
            it.feedback.enabled = enabled
            // Instant feedback can only be on while feedback is enabled; for example, enabled
            // false with instantFeedback true stores false.
            it.feedback.instantFeedback = enabled && instantFeedback
        }
    }

    internal fun feedbackConfiguration(feedbackConfiguration: FeedbackConfiguration) {
        feedback.feedbackConfig = feedbackConfiguration
    }

    internal fun feedbackConfiguration() = feedback.feedbackConfig

    /**
     * Also clears instant feedback, since feedbackEnable gets its default false for that argument.
     */
    fun disableFeedback():ConversationSettings {
        return this.also {
            it.feedbackEnable(false)
        }
    }

    fun feedbackTimeout(timeout: Int): ConversationSettings {
        return this.also {
            it.feedback.timeout = timeout
        }
    }

    private fun isTimedFeedbackEnabled() = feedback.isTimedFeedbackEnabled

    private fun isInstantFeedbackEnabled() = feedback.isInstantFeedbackEnabled

    /**
     * Falls back to 30 when no timeout has been set.
     */
    fun feedbackTimeout(): Int = feedback.timeout ?: 30

    fun feedbackText() = feedback.feedbackText ?: ""

    @Throws(IllegalAccessException::class)
    fun logFeedbackFeature() {
        feedback.logFeatureConfigurations()
    }

    fun speechEnable(enabled: Boolean): ConversationSettings {
        return this.also {
            it.speech.enabled = enabled
        }
    }

    fun chatScroller(enabled: Boolean): ConversationSettings {
        return this.also {
            it.chatScroller.enabled = enabled
        }
    }

    private fun isSpeechEnabled() = speech.enabled

    private fun isTimestampEnabled() = timestamp.enabled

    fun timestampStyle(): TimestampStyle? = timestamp.style

    /**
     * @suppress
     */
    @Deprecated(message = "will be removed on version 1.5.5",
            replaceWith = ReplaceWith(
                    expression =
                    "enableMultiRequestsOnLiveAgent(!hold)",
                    imports = ["com.welrolix.nanoengine.model.configuration.ConversationSettings"]
            ),
            level = DeprecationLevel.ERROR)
    /**
     * Inverts hold, so holding turns multiple live-agent requests off.
     */
    fun shouldHoldOnLiveAgentRequest(hold: Boolean): ConversationSettings {
        return this.also {
            it.enableMultiRequestsOnLiveAgent = !hold
        }
    }

    fun enableMultiRequestsOnLiveAgent(enable: Boolean): ConversationSettings {
        return this.also {
            it.enableMultiRequestsOnLiveAgent = enable
        }
    }

    // out of range values are clamped to the nearest range edge
    fun setReadMoreThreshold(threshold: Int?) = this.also {
        // For example, 100 stores 320, 1000 stores 640 and 500 stores 500; null leaves the stored
        // value unchanged.
        threshold?.let { value ->
            readMoreThreshold = if (readmoreThresholdRange.contains(value)) value else if (value < readmoreThresholdRange.first) readmoreThresholdRange.first else readmoreThresholdRange.last
        }
    }

    /**
     * Returns 320 when no threshold has been set.
     */
    fun getReadmoreThreshold() = readMoreThreshold ?: readmoreThresholdRange.first

    fun enableOfflineMultiRequests(enable: Boolean): ConversationSettings {
        return this.also {
            it.offlineSettings.enableMultiRequest = enable
        }
    }

    /**
     * A null factory keeps the current factory rather than clearing it.
     */
    fun datestamp(enable: Boolean, datestampFactory: DatestampFormatFactory? = null): ConversationSettings {
        return this.also {
            it.datestampFtr.enabled = enable
            datestampFactory?.let {dtf ->
                it.datestampFtr.datestampFormatFactory = dtf
            }
        }
    }

    fun enableFloatingDatestamp(enabled: Boolean): ConversationSettings {
        return this.also {
            it.datestampFtr.enableFloatingDatestamp = enabled
        }
    }

    fun getDatestampFormatFactory() = datestampFtr.datestampFormatFactory

    private fun isDatestampEnabled() = datestampFtr.enabled

    private fun isFloatingDatestampEnabled() = datestampFtr.enableFloatingDatestamp

    fun enableLiveAgent(enable: Boolean): ConversationSettings {
        return this.also {
            it.askAgent = enable
        }
    }

    fun disableTypingIndication(): ConversationSettings {
        return this.also {
            it.typingIndication = false
        }
    }

    fun disableLiveChatbar(): ConversationSettings {
        return this.also { it.chatbarDisplay = false}
    }

    fun disableEndLiveChatSupport(): ConversationSettings {
        return this.also { it.endLiveChatSupport = false}
    }

    fun enableAutocompleteSupport(enable: Boolean): ConversationSettings {
        return this.also { it.autocompleteEnabled = enable }
    }

    @Deprecated(message = "will be removed on version 3.6.0",
            replaceWith = ReplaceWith(
                    expression = "ChatInputUIProvider.uiConfig.showUpload",
                    imports = []
            ),
            level = DeprecationLevel.WARNING)
    fun displayUploadIndication(display: Boolean): ConversationSettings {
        return this.also { it.uploadDisplay = display}
    }

    @JvmOverloads
    fun enableChatLogRequest(forScope: StatementScope, enable: Boolean, putIfPresent: Boolean = true): ConversationSettings {
        // With putIfPresent false, an existing entry for the scope is kept, so the call only fills
        // in a missing scope.
        return this.also { if (putIfPresent || !it.chatLogRequestEnalability.containsKey(forScope)) it.chatLogRequestEnalability[forScope] = enable }
    }

    /** Adds the given chat log request enablement for the scopes that have none yet. */
    internal fun mergeChatLogRequestEnalability(enalability: Map<StatementScope, Boolean>) {
        enalability.forEach { (scope, enable) -> if (!chatLogRequestEnalability.containsKey(scope)) chatLogRequestEnalability[scope] = enable }
    }

    fun isChatLogRequestEnabled(forScope: StatementScope) = chatLogRequestEnalability[forScope] ?: false

    /**
     * Maps each known feature name to its stored value and returns defaultStatus when that value
     * is null. Names match exactly and are case-sensitive; an unknown name logs a warning and
     * returns defaultStatus. FloatingDatestamp is on only when the datestamp is enabled and the
     * floating flag is true: an unset datestamp gives defaultStatus, while an enabled datestamp
     * with the floating flag unset gives false. FetchChatLogRequest needs a scope; with a scope,
     * an unset entry yields false, not defaultStatus.
     */
    fun isEnabled(name: String, defaultStatus: Boolean = false, scope: StatementScope? = null): Boolean {
        return when(name) {
            "InstantFeedback" -> isInstantFeedbackEnabled() ?: defaultStatus
            "TimedFeedback" -> isTimedFeedbackEnabled() ?: defaultStatus
            "SpeechRecognition" -> isSpeechEnabled() ?: defaultStatus
            "FloatingDatestamp" -> (isDatestampEnabled()?.let { it and (isFloatingDatestampEnabled() == true) } ?: defaultStatus)
            "TimestampDisplay" -> isTimestampEnabled() ?: defaultStatus
            "DatestampDisplay" -> isDatestampEnabled() ?: defaultStatus
            "ChatScroller" -> this.chatScroller.enabled ?: defaultStatus
            "Autocomplete" -> autocompleteEnabled ?: defaultStatus
            "FetchChatLogRequest" -> scope?.let { isChatLogRequestEnabled(it) } ?: defaultStatus
            "askAgent" -> this.askAgent ?: defaultStatus
            "typingIndication" -> this.typingIndication ?: defaultStatus
            "chatbar" -> this.chatbarDisplay ?: defaultStatus
            "endLiveChatSupport" -> this.endLiveChatSupport ?: defaultStatus
            "file_upload_trigger" -> this.uploadDisplay ?: defaultStatus
            "enableOfflineMultiRequests" -> offlineSettings.enableMultiRequest ?: defaultStatus
            "enableMultiRequestsOnLiveAgent" -> enableMultiRequestsOnLiveAgent ?: defaultStatus
            else -> defaultStatus.also {
                Log.w("ConversationSettings", "checking enalability of unrecognized feature: $name")
            }
        }
    }

    /**
     * Puts a ConversationSettings with a non-default TimestampFtr into an Intent as its settings
     * extra, which exercises writeToParcel. It also defines a receiver whose onReceive casts that
     * extra back to ConversationSettings.
     */
    object UnitTesting {
        /**
         * For internal testing only!
         */
        @JvmStatic
        fun csIntentBroadcastTest(context: Context, action: String) {
            val intent = Intent(action)
            val settings =
                ConversationSettings().also {
                    it.timestamp = TimestampFtr(false, TimestampStyle("xx", 12))
                }
            intent.putExtra("settings", settings)
            object:BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    intent?.let {
                        // Getting the extra unparcels it through CREATOR; a missing extras bundle
                        // throws here.
                        val setting = intent.extras!!.get("settings") as ConversationSettings
                        Log.d("ConversationSettings", "testing passing CS over intent")
                    }

                }
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ConversationSettings> {
            override fun createFromParcel(parcel: Parcel): ConversationSettings {
                return ConversationSettings(parcel)
            }

            override fun newArray(size: Int): Array<ConversationSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
