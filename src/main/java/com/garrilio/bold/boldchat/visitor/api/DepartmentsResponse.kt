package com.garrilio.bold.boldchat.visitor.api

import com.garrilio.core.Department
import com.welrolix.sdkcore.utils.network.OnResponse

/**
 * The callback for a success or failure response of an available department list.
 */
interface DepartmentsResponse : OnResponse<List<Department>>
