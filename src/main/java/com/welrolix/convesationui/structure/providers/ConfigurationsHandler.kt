/*
 * Holds the current NRConfiguration and exposes its settings to chat and UI code.
 * fetchConfigurations stores the completion callback, then asks a source created by
 * configurationSourceFactory for the configuration. A successful response replaces the held
 * configuration after combining it with the conversation settings held before. Both success and
 * error end in onConfigurationResponse, which notifies the stored callback. Until a fetch
 * succeeds, every getter reads a default NRConfiguration.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.util.Log
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationSourceFactory
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.FeedbackFtr
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.OnResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.read
import com.welrolix.sdkcore.utils.toNRError

class ConfigurationsHandler : ChatConfigurationProvider, UIConfigurationProvider {

    /**
     * Starts as a default instance so getters work before any fetch, and is replaced wholesale
     * when a fetch succeeds.
     */
    private var configuration: NRConfiguration = NRConfiguration()

    var configurationSourceFactory: ConfigurationSourceFactory? = null
    
    /**
     * Only the callback from the latest fetchConfigurations call is kept, so a response from any
     * fetch is reported to whichever callback was stored last.
     */
    private var configurationLoaded: ConfigurationLoaded? = null

    fun conversationSettings(): ConversationSettings {
        return configuration.conversationSettings
    }

    /**
     * Values written here are passed to applyOther on the settings of the next successful fetch.
     */
    internal fun setConversationSettings(value: ConversationSettings){
        configuration.conversationSettings = value
    }

    fun fetchConfigurations(account: AccountInfo, configurationLoaded: ConfigurationLoaded?) {

        Log.d("ConfigurationsHandler","> Fetching Configurations...")
        this.configurationLoaded = configurationLoaded

        // If configurationSourceFactory is null or create returns null, nothing is fetched and
        // configurationLoaded is never notified.
        configurationSourceFactory?.create(account)?.fetchConfiguration(object : OnResponse<NRConfiguration> {
            override fun onResponse(response: NRConfiguration) {
                // Captures the settings held before the response, such as those set through
                // setConversationSettings, so they can be combined with the fetched ones.
                val conversationSettings = configuration.conversationSettings
                response.conversationSettings.also {
                    configuration = response.apply {
                        this.conversationSettings = it.applyOther(conversationSettings)
                    }
                    response.eventTrackingSamplingLevel = configuration.eventTrackingSamplingLevel
                }

                // Sets HttpRequest's shared default timeout, which affects requests made after
                // this point.
                HttpRequest.defaultTimeout = configuration.requestTimeout
                onConfigurationResponse(DataStructure(configuration))
            }

            override fun onError(error: NRError) {

                Log.e("ConfigurationsHandler","!!! Configurations fetched with error. $error")
                onConfigurationResponse(DataStructure(configuration, error))
            }
        })
    }

    fun onConfigurationResponse(result: DataStructure<NRConfiguration>){

        // When the result carries no data, the previous configuration is kept.
        configuration = result.data ?: configuration
        result.error?.let { Log.e("ConfigurationsHandler","failed to load configurations: ${it.reason}") }

        // The flag reports whether data was present, not whether an error occurred. The error path
        // above passes the current configuration, so its callback gets true together with the
        // error.
        configurationLoaded?.onComplete(DataStructure(result.data != null, result.error))
    }

    override fun isEnabled(name: String, defaultStatus: Boolean): Boolean {
        // Uses ChatConfigurationProvider's default implementation of this overload rather than
        // UIConfigurationProvider's.
        return super<ChatConfigurationProvider>.isEnabled(name, defaultStatus)
    }

    override fun isEnabled(name: String, defaultStatus: Boolean, scope: StatementScope?): Boolean {
        return configuration.conversationSettings.isEnabled(name, defaultStatus, scope)
    }

    override fun textStyle(): StyleConfig {
        return conversationSettings().textStyleConfig
    }

    override fun timeStampStyle(): TimestampStyle {
        // Falls back to an empty style so callers never receive null.
        return conversationSettings().timestampStyle() ?: TimestampStyle.empty()
    }

    override val eventTrackingSamplingLevel: Float?
        get() = configuration.eventTrackingSamplingLevel

    override val kbLanguageCode: String?
        get() = configuration.kbLanguageCode

    override val textInputHint: String?
        get() = configuration.initialText

    override val fAQs: StatementResponse?
        get() {

            // Returns null when there are no groups or every group is empty. Otherwise the first
            // non-empty group is used, so groups [empty, A, B] yield A's response.
            return configuration.faqGroups?.takeIf{ it.isNotEmpty() }?.run {
                this.find{!it.isEmpty()}?.toStatementResponse()
            }
        }

    override val welcomeArticleId: String?
        get() = configuration.welcomeArticleId

    override val readmoreThreshold: Int
        get() = configuration.conversationSettings.getReadmoreThreshold()

    override val feedbackConfig: FeedbackFtr?
        get() = configuration.conversationSettings.feedback

    override fun datestampFormatFactory(context: Context?): DatestampFormatFactory {
        // The settings' own datestamp factory takes precedence, and UIConfigurationProvider's
        // default is used only when it is null.
        return configuration.conversationSettings.getDatestampFormatFactory() ?: super<UIConfigurationProvider>.datestampFormatFactory(context)
    }
}

/**
 * Installs a connect handler on HttpRequest. It splits request.timeout 30% for connecting and 70%
 * for reading, so a timeout of 10000 gives 3000 and 7000. It then sets the method and headers and
 * writes the body.
 */
private fun testOverrideRequestConnect() {
    HttpRequest.overrideConnect = overrideConnect@{ request ->
        Log.w("override", "overriding connect")
        try {
            // The val holds read()'s result, or null when request.connection is null or reports an
            // error after the write.
            val connection = request.connection?.also { connection ->
                connection.connectTimeout = (request.timeout * 0.3).toInt()
                connection.readTimeout = (request.timeout * 0.7).toInt()
                connection.requestMethod = request.method
                request.headers?.let {
                    it.forEach { connection.setRequestProperty(it.key, it.value) }
                }
                with(request) { connection.write(request.body) }
            }?.takeIf { it.getError() == null }
                    ?.run { read() }



            // The error is taken from request.connection again, whether or not read() ran.
            return@overrideConnect Response(request, connection, request.connection?.getError())
        } catch (ex: Exception) {
            return@overrideConnect Response(request, error = ex.toNRError())
        } catch (oom: OutOfMemoryError) {
            return@overrideConnect Response(request, error = oom.toNRError())
        }
    }
}
/**
 * Applies the same steps to MultipartRequest. The Response is the lambda's last expression, so no
 * labelled return is needed.
 */
private fun testOverrideMultipartConnect() {
    MultipartRequest.overrideConnect = { request ->
        Log.w("override", "overriding connect")
        try {
            val connection = request.connection?.also { connection ->
                connection.connectTimeout = (request.timeout * 0.3).toInt()
                connection.readTimeout = (request.timeout * 0.7).toInt()
                connection.requestMethod = request.method
                request.headers?.let {
                    it.forEach { connection.setRequestProperty(it.key, it.value) }
                }
                with(request) { connection.write(request.body) }
            }?.takeIf { it.getError() == null }
                    ?.run { read() }



            // As above, the error comes from request.connection even when reading was skipped.
            Response(request, connection, request.connection?.getError())
        } catch (ex: Exception) {
            Response(request, error = ex.toNRError())
        } catch (oom: OutOfMemoryError) {
            Response(request, error = oom.toNRError())
        }
    }
}
