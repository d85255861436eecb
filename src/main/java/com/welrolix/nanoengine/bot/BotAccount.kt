package com.welrolix.nanoengine.bot

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.model.conversation.SessionInfo
import java.util.UUID

/**
 * This subclass of Account introduces the WelroLix Bot product components such as knowledgeBase, contexts and entities.
 *
 */
class BotAccount @JvmOverloads constructor(apiKey: String,
                                  account: String? =null,
                                  knowledgeBase: String? = null,
                                  domain: String? = null,
                                  contexts: Map<String, String>? = null) : Account(apiKey) {

    var host: String? = null
    var account: String? = null
        set(value) {
            field = value
        }
    var httpHeaders: Map<String, String>? = null

    internal val accountEntities: AccountEntities by lazy { AccountEntities() }

    @SerializedName("kb")
    var knowledgeBase: String? = null
    var domain: String? = null
    var contexts: Map<String, String>? = null
    @Deprecated("Will be removed on next version. Please use [info] member instead")
    var lastConversation: SessionInfo
    var chatConfigurations: MutableMap<String, Any?> = mutableMapOf()
    private var userId: String? = null
    private var mDebug: Boolean = false
    private var baseUri: Uri? = null

    var entities: Array<String>?
        get() {
            return accountEntities.missingEntities
        }
        set(value) { accountEntities.missingEntities = value }

    var initializationEntities: Map<String, String>?
        get() {
            return accountEntities.initializationEntities
        }
        set(value) { accountEntities.initializationEntities = value }

    // Prefixed with the SDK package, platform and version code; defaults to "mobile" when not set.
    var referrer: String? = null
        get() {
            // The getter never returns null. With referrer unset this yields
            // "app/com.welrolix.nanoengine/Android/341/mobile".
            return "app/com.welrolix.nanoengine/Android/" + 341 + "/" + (field ?: "mobile")
        }

    companion object {

        const val MissingEntities = "supportEntities"
        const val InitializationEntities = "entities"
        const val None = "0"
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class EntitiesType

    init {
        this.account = account
        this.knowledgeBase = knowledgeBase
        this.domain = domain
        this.contexts = contexts
        // A non-null property without an initializer must be assigned in init. This runs after
        // account, knowledgeBase, domain and contexts are set.
        this.lastConversation = this.info()
    }

    fun userId(userId: String) {
        this.userId = userId
    }

    val context: String?
        get() = contexts?.map { "${it.key}:${it.value}" }?.joinToString(",")

    /**
     * A new builder is made on every access, so callers may append to it freely. Host and domain
     * are ignored while account is null, which leaves only the scheme and Referer.
     */
    val baseUriBuilder: Uri.Builder
        get() {
            var baseUriBuilder = Uri.Builder().scheme("https")
            if (account != null) {
                if (host != null) {
                    // Host takes precedence over domain and replaces the https builder, so the
                    // host's own scheme and path are kept. E.g. account "x" is appended as "/~x".
                    baseUriBuilder = Uri.parse(host).buildUpon()
                    baseUriBuilder.appendEncodedPath("~"+ account)
                } else if (domain != null && domain!!.isNotBlank()) {
                    baseUriBuilder.authority(domain!! + ".welrolix.com")
                            .appendEncodedPath("~"+ account)
                } else {
                    baseUriBuilder.authority(account + ".welrolix.co")
                }
            }
            // Referer is appended in every branch, including when account is null.
            baseUriBuilder.appendQueryParameter("Referer", this.referrer)
            return baseUriBuilder
        }

    /**
     * Builds the base URI for requests to this account.
     * @return A Uri.Builder object with the basic components for sending requests.
     */
    fun getBaseUri(): Uri.Builder {
        return baseUriBuilder
    }

    /**
     * Inner comparing function. Allows comparison with another BotAccount or a String object.
     * @param other Object for comparison. Verifies whether it is a BotAccount or a String before comparing.
     * @return True if the apiKeys are the same and, for a BotAccount, the account names are the same (and not null).
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BotAccount) {
            // A null account on this side never matches, not even against itself. Strings are
            // compared with apiKey only.
            this.apiKey() == other.apiKey() && (this.account?.equals(other.account) ?: false)
        } else {
            if (other is String) {
                this.apiKey() == other
            } else {
                false
            }
        }
    }

    /**
     * Prints out the bot's account name and the knowledgeBase.
     */
    override fun toString(): String {
        return "Bot-$account (KB-$knowledgeBase)"
    }

    private fun addHeaders(cookies: String) {
        // Replaces any existing headers with a single Cookie entry.
        httpHeaders = mapOf("Cookie" to cookies)
    }

    /**
     * Null when the entry is missing or not a String.
     */
    fun getWelcomeMessage() = chatConfigurations.get("welcomeMessage") as? String

    fun setWelcomeMessage(value: String?) {
        chatConfigurations["welcomeMessage"] = value
    }

    /** Apply userId from shared prefs, creating and storing a new one if missing */
    fun applyUserID(context: Context?) {
        // With a null context nothing is read or persisted, yet an id is still generated and the
        // headers are still set.
        val sharedPreferences = context?.getSharedPreferences("userData", Context.MODE_PRIVATE)
        val userIdFromSP = sharedPreferences?.getString("user_id", null)

        when (userIdFromSP) {

            null -> {

                // An id given through userId() is kept and persisted only when preferences hold
                // none. A stored id always overrides it.
                if (userId == null)
                    userId = UUID.randomUUID().toString()
                val editor = sharedPreferences?.edit()
                editor?.putString("user_id", userId)
                editor?.apply()
            }

            else -> userId = userIdFromSP
        }

        // E.g. id "abc" gives "bc.visitor_token=abc; u=abc".
        addHeaders("bc.visitor_token=$userId; u=$userId")
        Log.i("userId", "The userId is: $userId")
    }
}
