/*
 * Gives message type strings their own type; as a value class it is usually stored unboxed.
 */
package com.garrilio.async.core

@JvmInline
value class MessageType(val type: String)
