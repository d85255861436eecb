package com.welrolix.convesationui.structure.controller

import com.welrolix.sdkcore.utils.Completion

/**
 * Told when the chat was loaded: its fragment, or the error.
 */
interface ChatLoadedListener : Completion<ChatLoadResponse>
