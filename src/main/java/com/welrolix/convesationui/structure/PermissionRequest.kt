/*
 * A mutable holder for a permission string and its request code.
 */
package com.welrolix.convesationui.structure

open class PermissionRequest(var permission : String = "", var requestCode : Int = 0)
