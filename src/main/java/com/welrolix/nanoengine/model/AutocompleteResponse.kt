/*
 * Holds a query and its autocomplete answers, both empty by default.
 */
package com.welrolix.nanoengine.model

class AutocompleteResponse(val query: String = "", val answers: List<AutocompleteAnswer> = emptyList()) {

}
