/*
 * Holds one user's profile. Equality and hashing use only userId, so the mutable profile fields
 * never affect set or map lookups.
 */
package com.garrilio.async.core

data class UserInfo(val userId: String) {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var countryAbbrev: String? = null
    var phoneNumber: String? = null
    var profilePic: String? = null

    override fun toString(): String {
        return "UserInfo: [userId:$userId],[firstName:$firstName]"
    }

    /**
     * Two instances with the same userId are equal even when their names differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return (other is UserInfo && userId == other.userId)
    }

    override fun hashCode(): Int {
        return userId.hashCode()
    }
}
