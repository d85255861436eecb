/*
 * Autocomplete producer contract; by default every phrase gets an empty result list.
 */
package com.welrolix.convesationui.structure.providers

interface AutocompleteSource {

    fun produce(phrase: String, onReady: OnComplete<AutocompleteResults>){
        onReady(AutocompleteResults(phrase, listOf()))
    }

}
