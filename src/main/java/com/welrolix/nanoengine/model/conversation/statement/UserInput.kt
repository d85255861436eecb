/*
 * Pairs entered text with a string naming where that input came from.
 */
package com.welrolix.nanoengine.model.conversation.statement

class UserInput (val text: String, val inputSource: String)
