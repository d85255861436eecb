/*
 * Defines a fixed set of string keys, each a path of '#'-separated segments. String values
 * annotated with it are marked as expected to be one of these constants.
 */
package com.garrilio.bold.boldchat.core.def_annotaions;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention means the annotation only guides compile-time and lint checks and is absent
 * from compiled classes.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({
    BrandingKeys.WaitingForOperator,
    BrandingKeys.ChatEnded,
    BrandingKeys.ChatEnd,
    BrandingKeys.ChatStarted,
    BrandingKeys.UnavailableGeneral,
    BrandingKeys.OperatorDefaultName,
    BrandingKeys.OperatorEndChat,
    BrandingKeys.SendMessage,
    BrandingKeys.ChatDisconnected,
    BrandingKeys.FileExceedsLimit,
    BrandingKeys.FileTransferError
})
public @interface BrandingKeys {
    String WaitingForOperator = "api#chat#waiting_for_operator";
    String ChatEnded = "api#chat#ended";
    String ChatEnd = "api#chat#end";
    String ChatStarted = "api#prechat#start";
    String UnavailableGeneral ="api#unavailable#unavailable";
    String OperatorDefaultName = "api#chat#operator";
    String OperatorEndChat = "api#chat#operator_ended";
    String SendMessage = "api#chat#send_message";
    String ChatDisconnected = "api#chat#disconnected";
    // These two keys start with a custom# root instead of api# and have deeper paths than the
    // rest.
    String FileExceedsLimit = "custom#common#chat_window#send_file_error_message_oversize";
    String FileTransferError = "custom#common#chat_window#send_file_error_message";
}
