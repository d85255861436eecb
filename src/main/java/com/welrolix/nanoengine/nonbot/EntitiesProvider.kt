package com.welrolix.nanoengine.nonbot

import com.welrolix.nanoengine.Entity
import com.welrolix.nanoengine.PersonalInfoRequest
import com.welrolix.sdkcore.utils.Completion
import java.util.ArrayList

/**
 * Supplies what the bot asks the client for: the values of missing entities and personal info.
 */
interface EntitiesProvider {
    fun provide(entities: ArrayList<String>, onReady: Completion<ArrayList<Entity>>)
    fun provide(personalInfoRequest: PersonalInfoRequest, callback: PersonalInfoRequest.Callback)
}
