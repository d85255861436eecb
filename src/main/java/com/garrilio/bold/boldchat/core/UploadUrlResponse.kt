/*
 * Internal holder for an upload URL and optional token; token defaults to null.
 */
package com.garrilio.bold.boldchat.core

internal class UploadUrlResponse(val token: String? = null, val uploadUrl: String?)
