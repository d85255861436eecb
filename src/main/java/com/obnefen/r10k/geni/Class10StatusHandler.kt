/*
 * Reacts to GENI request-set status callbacks by forwarding replies or reloading product details
 * through Class9RoutingHelper. Rejections and request timeouts reload right away. Telegram
 * timeouts raise the shared Class9RoutingHelper.routingRetryTimes counter and let the telegram be
 * retried until the counter passes 3. A reply is split into request and reply APDU lists, which
 * must match in count before they reach response along with subId.
 */
package com.obnefen.r10k.geni

import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler
import com.obnefen.r10k.ldm.LdmValues

class Class10StatusHandler(private val gc: GuiContext, private var response: LdmGeniTelegramResponse?, private val subId: Int) : LdmRequestSetStatusHandler {
    private val maxRetryTimes = 3

    override fun telegramRejected(request: GeniTelegram?, replay: GeniTelegram?) {
        retry()
    }

    override fun requestTimedOut() {
        retry()
    }

    override fun telegramTimedOut(request: GeniTelegram?): Boolean {
        var retrySignal = true

        // The counter is shared through Class9RoutingHelper and is not reset here. Starting from
        // 0, the counts 0 to 3 each increment it and return true. The fifth timeout sees 4,
        // reloads and returns false.
        if (Class9RoutingHelper.routingRetryTimes > maxRetryTimes){
            retry()

            retrySignal = false
        }
        else ++Class9RoutingHelper.routingRetryTimes

        return retrySignal
    }

    private fun retry() {
        Class9RoutingHelper.getInstance(gc).loadProductDetailBasedOnRoutingAddr()
    }

    override fun geniReply(request: GeniTelegram, reply: GeniTelegram, measures: LdmValues?, everythingOkay: Boolean): GeniTelegram? {
        val APDUs = request.parseAsApduList()
        val replyAPDUs = reply.parseAsApduList()

        // The response pairs APDUs by position, so unequal counts would mismatch them.
        if (APDUs.size != replyAPDUs.size) {
            throw IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?")
        }

        response?.onGeniAPDUResponse(APDUs, replyAPDUs, subId)

        return null
    }

    override fun requestCompleted() {
    }
}
