/*
 * Compares two Chatters by name, role and avatar only; any other fields are ignored.
 */
package com.garrilio.async.core

import com.garrilio.core.Chatter

infix fun Chatter.areEquals(other: Chatter): Boolean {
    return other != null
            && this.name == other.name
            && this.role == other.role
            && this.avatar == other.avatar
}
