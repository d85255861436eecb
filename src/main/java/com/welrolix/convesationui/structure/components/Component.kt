/*
 * Runs an action on every component in a keyed map and ignores the keys.
 */
package com.welrolix.convesationui.structure.components

fun Map<String, ChatComponent<*>>.forAll(action: (ChatComponent<*>) -> Unit){
    this.forEach {
        action.invoke(it.value)
    }
}
