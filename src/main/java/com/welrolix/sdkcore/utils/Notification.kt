/*
 * A notification name with an optional payload, in an open class.
 */
package com.welrolix.sdkcore.utils

open class Notification @JvmOverloads constructor(val notification: String, val data: Any? = null)
