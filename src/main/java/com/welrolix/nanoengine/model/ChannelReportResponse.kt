package com.welrolix.nanoengine.model

/**
 * The answer to a channeling report; its content is not used.
 */
class ChannelReportResponse
