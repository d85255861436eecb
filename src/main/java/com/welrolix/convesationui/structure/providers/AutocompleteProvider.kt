/*
 * Answers autocomplete requests for a phrase by serving results from a storage keyed by phrase. On
 * a miss it asks a delegate source and stores what comes back. An empty phrase, or a miss with no
 * source set, yields an empty result list straight away. Cached and empty answers reach the
 * callback on the caller's thread, while answers from the source are reposted to the main
 * dispatcher.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutocompleteProvider(private var storage: Storage = MapStorage(), var source: AutocompleteSource? = null) : AutocompleteSource {

     override fun produce(phrase: String, onReady: OnComplete<AutocompleteResults>){
         Log.d("AutocompleteProvider", "got requests for autocomplete for $phrase")
         if (phrase.isEmpty()){
             onReady(AutocompleteResults(phrase, mutableListOf()))
             return
         }
         val cachedResults = storage.get(phrase)

        if (cachedResults != null) {
            Log.d("AutocompleteProvider", "found [phrase: $phrase] in storage")
            onReady(AutocompleteResults(phrase, cachedResults))
        }
        else{
            Log.d("AutocompleteProvider", "[phrase: $phrase], not in storage, fetching from source")
            source?.produce(phrase) {
                // only successful, non empty results are cached
                val data: List<Spannable>? = if (it.error == null && it.data?.isNotEmpty() == true) it.data else null

                // A failed or empty response is still passed to the caller. Because it is not
                // stored, the next request for the same phrase goes to the source again.
                data?.let {executions ->
                    storage.store(phrase, executions)
                }

                // Delivery always runs on the main dispatcher, whichever thread the source invoked
                // this callback on.
                GlobalScope.launch {
                    withContext(Dispatchers.Main){
                        onReady(it)
                    }
                }
            }
             ?: onReady(AutocompleteResults(phrase, mutableListOf()))
        }
    }

    /**
     * After this, uncached phrases get empty results until a new source is assigned.
     */
    fun clear(){
        storage.clear()
        source = null
    }
}
