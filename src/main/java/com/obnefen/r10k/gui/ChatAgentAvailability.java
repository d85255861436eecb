/*
 * On each broadcast received, asks the chat service whether agents are available for a fixed
 * department and publishes changes through static fields. When the class loads, the static
 * initializer points the chat request utility at the configured chat server, and the API key is
 * read once. Only changes are published. The callback compares the new result with the stored flag
 * and, when they differ, updates it, posts to the LiveData, logs and sends an analytics event.
 */
package com.obnefen.r10k.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.garrilio.bold.boldchat.visitor.api.internal.RequestUtil;
import com.welrolix.convesationui.bold.model.BoldAccount;
import com.welrolix.convesationui.structure.controller.ChatAvailability;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.cloud.CloudUtils;

public class ChatAgentAvailability extends BroadcastReceiver {

    /**
     * Read once at class load. When it is null, onReceive does nothing.
     */
    public static final String CHAT_API_KEY = CloudUtils.getInstance().getChatAPIKey();

    static {
        // The chat server is read from the same settings as the chat key.
        RequestUtil.setServerUrl(CloudUtils.getChatServer());
    }
    /**
     * Shared by all instances and starts false. So a first result of false publishes nothing, and
     * the LiveData holds no value until availability first becomes true.
     */
    public static boolean chatAvailable = false;
    public static final MutableLiveData<Boolean> chatAvailableLiveData = new MutableLiveData<>();
    private static boolean chatAgentAvailable = false;
    private Long departmentID = 2986912719444028496L;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(CHAT_API_KEY != null) {

            ChatAvailability.checkAvailability(new BoldAccount(CHAT_API_KEY), departmentID.longValue(), result -> {

                boolean isAvailable = result.isAvailable();

                // XOR is true only when the stored and new values differ, so repeated identical
                // results are not published again.
                if (chatAvailable ^ isAvailable) {
                    chatAvailable = isAvailable;
                    // postValue, unlike setValue, may be called off the main thread, so this
                    // callback can run on any thread.
                    chatAvailableLiveData.postValue(isAvailable);
                    Log.d("chatAvailable", "Availability: " + chatAvailable);
                    chatAgentAvailable = isAvailable;
                    chatAgentAvailable = true;
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("chatAgentAvailability", "Status", isAvailable ? "chatAgentAvailabeTrue" : "chatAgentAvailabefalse");
                }
            });
        }
    }
}
