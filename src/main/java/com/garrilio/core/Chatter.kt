/*
 * Chat participant interface; role is limited by the ChatRole annotation.
 */
package com.garrilio.core

interface Chatter {

    val name: String
    val avatar: String?
    @ChatRole
    val role: String
}
