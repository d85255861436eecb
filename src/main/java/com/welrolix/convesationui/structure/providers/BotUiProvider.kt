/*
 * Exposes the feedback and quick-option providers of a chat UI provider's incoming elements as
 * reassignable properties, read once at construction.
 */
package com.welrolix.convesationui.structure.providers

class BotUiProvider
    (chatUIProvider: ChatUIProvider) {

    var feedbackUIProvider: FeedbackUIProvider =
        chatUIProvider.chatElementsUIProvider.incomingUIProvider.feedbackUIProvider

    var optionsUIProvider: QuickOptionUIProvider =
        chatUIProvider.chatElementsUIProvider.incomingUIProvider.quickOptionsUIProvider
}
