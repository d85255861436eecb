/*
 * Describes how an article may be shown. `visibility` is a bit mask built from `ArticleVisibility`
 * flags, and `chatEscalationAction` holds one `ChatEscalationAction` code.
 */
package com.welrolix.nanoengine.model.conversation.statement

data class ArticleMeta(val visibility: Int = 0,
                       val chatEscalationAction: Int = ChatEscalationAction.lowValueHideChat,
                       val attachmentUrls: ArrayList<String>? = null) {

    /**
     * The codes 0 to 4 are distinct values, not flags to combine, and the constructor default is
     * 0.
     */
    object ChatEscalationAction {
        const val lowValueHideChat         = 0b000
        const val normalValue              = 0b001
        const val highValue                = 0b010
        const val highValueShowInvitation  = 0b011
        const val highValuePushChat        = 0b100
    }

    object ArticleVisibility {
        const val online                   = 1 shl 0
        const val search                   = 1 shl 1
        const val supportCenter            = 1 shl 2
        const val faq                      = 1 shl 3
        const val directLink               = 1 shl 4
        const val linkToArticle            = 1 shl 5
        const val agentInterfaces          = 1 shl 6
        const val conversational           = 1 shl 7
        const val supportCenterRobotsTxt   = 1 shl 8
        const val supportCenterSitemapXml  = 1 shl 9

        /**
         * Equals 255, which sets bits 0 to 7 (online through conversational), so the robots.txt
         * and sitemap bits fall outside it.
         */
        const val all                      = (1 shl 8) - 1
        const val defaultValue             = all

        @JvmStatic
        fun hasVisibility(visibility: Int, visibilityType: Int): Boolean {
            // `and` binds tighter than `==`, so every bit of `visibilityType` must be set. A mask
            // of 0b101 passes type 0b100 but fails 0b110, and type 0 always passes.
            return visibility and visibilityType == visibilityType
        }
    }

    fun hasVisibility(visibilityType: Int): Boolean {
        return ArticleVisibility.hasVisibility(visibility, visibilityType)
    }

}
