package com.garrilio.bold.boldchat.visitor.api

import com.garrilio.core.UnavailableReason

/**
 * The unavailability reason a name stands for (case-insensitive); unknown names and null give
 * UnavailableReason.Unknown.
 */
fun toUnavailableReason(reason: String?): UnavailableReason =
        UnavailableReason.values().firstOrNull { it.name.equals(reason, true) } ?: UnavailableReason.Unknown
