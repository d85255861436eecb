package com.garrilio.core

import com.google.gson.annotations.SerializedName

/**
 * A Department.
 */
class Department(
        @SerializedName("Name") var name: String,
        @SerializedName("DepartmentID") var id: String,
        @SerializedName("Language") var language: String = ""
)
