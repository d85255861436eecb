package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.structure.ElementContentAdapter

/**
 * The content view of a system message.
 */
interface SystemElementAdapter : ElementContentAdapter
