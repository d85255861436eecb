/*
 * Fixes the floating text adapter's data type to Unit for the queue component.
 */
package com.welrolix.convesationui.views

interface QueueCmpAdapter: FloatingTextCmpAdapter<Unit>
