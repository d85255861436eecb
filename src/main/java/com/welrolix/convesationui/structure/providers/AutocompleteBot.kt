/*
 * Requests autocomplete suggestions for a phrase from a bot account through DataManager and turns
 * the answers into styled Spannables. produce sends a request capped at maxResults and reports
 * through onReady: parsed results, an empty list with an NRError when the body is missing, or the
 * network error. parseResponse builds one entry per answer with the companion ResultFormatter. The
 * formatter splits the words on '|' into terms, and a term ending in '*' is bold unless the query
 * contains it.
 */
package com.welrolix.convesationui.structure.providers

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.style.StyleSpan
import android.util.Log
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.WelrolixAPI
import com.welrolix.nanoengine.model.AutocompleteResponse
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

class AutocompleteBot(var account: BotAccount):AutocompleteSource {

    var maxResults = 3

    override fun produce(phrase: String, onReady: (AutocompleteResults)->Unit) {

        DataManager.getInstance().fetchData(WelrolixAPI.ApiFactory.autocompleteRequest(account, phrase, maxResults),

            object : OnDataResponse<AutocompleteResponse>{
                override fun onResponse(response: Response<AutocompleteResponse>) {

                    // A null data body turns into an empty result that carries an "Empty response"
                    // error.
                    onReady.invoke(response.data?.run {
                        AutocompleteResults(phrase, parseResponse(this))
                    } ?: AutocompleteResults(phrase, emptyList(), NRError("Empty response", "Autocomplete results came empty")))

                }
                override fun onError(error: NRError) {
                    Log.e("AutocompleteBot", "failed to fetch results for $phrase")
                    onReady.invoke(AutocompleteResults(phrase, emptyList(), error))
                }

                // Returns the response class whatever T is.
                override fun <T> getType(): Type = AutocompleteResponse::class.java
            })
    }

    internal fun parseResponse(response: AutocompleteResponse): List<Spannable> {

        return List<Spannable>(response.answers.size) { index ->
            response.answers[index].run {

                ResultFormatter.formatResult(response.query, this.words, this.articleId)
            }
        }
    }

    companion object ResultFormatter {

        // Terms marked with '*' are bold unless they appear in the query.
        fun formatResult(query: String, text: String, articleId: String = "0"): Spannable {

            return SpannedArticle(articleId).apply {

                // Query terms are compared exactly, case included, after splitting on whitespace.
                val queryTerms = query.split("\\s+".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()

                val textParts = text.split("\\|".toRegex())
                    .dropLastWhile { it.isEmpty() }

                textParts.forEachIndexed { index, str ->
                        val termsList = str.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        // Only the first comma field is shown, while a '*' on the last field sets
                        // the style. Example: query "red car" and text "red*|bus*" give a normal
                        // "red " and a bold "bus".
                        var term = termsList[0]
                        val styleSpan: StyleSpan

                        if (termsList[termsList.size-1].endsWith("*")) {

                            term = term.removeSuffix("*")

                            styleSpan = StyleSpan(if (queryTerms.contains(term)) Typeface.NORMAL else Typeface.BOLD)

                        } else styleSpan = StyleSpan(Typeface.NORMAL)

                        // A space separates the parts, and none follows the last one.
                        if (index < textParts.size - 1) term = "$term "

                        // From API 21 the text is appended together with its span; on older
                        // versions the span is set by hand over the range just appended.
                        if (Build.VERSION.SDK_INT >= 21)
                            append(term, styleSpan, 0)
                        else {
                            val start = length
                            append(term)
                            setSpan(styleSpan, start, length, 0)
                        }
                    }
            }
        }
    }
}
