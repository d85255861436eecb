/*
 * Holds the string keys read from session info, for provider config, message ack timeout, chat and
 * application ids, text-only mode and prechat skipping.
 */
package com.welrolix.nanoengine.model.conversation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SessionInfoConfigKeys {

    String ProviderConfig = "providerConfig";
    String AckTimeout = "messageAckTimeout";
    String ChatId = "chatId";
    String ApplicationId = "applicationId";
    String IsTextOnly = "isTextOnly";
    String SkipPrechat = "skipPrechat";
}
