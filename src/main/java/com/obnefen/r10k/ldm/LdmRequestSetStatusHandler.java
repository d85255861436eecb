package com.obnefen.r10k.ldm;

import com.obnefen.r10k.geni.GeniTelegram;

/**
 * Callbacks for LdmDeviceManager.sendRequestSet, reporting replies, rejections, timeouts and
 * completion.
 */
public interface LdmRequestSetStatusHandler {

  /**
   * Invoked when a reply to a request telegram is received.
   * 
   */
  public GeniTelegram geniReply(GeniTelegram geniRequest, GeniTelegram geniReply,
      LdmValues newMeasurement, boolean reject);

  /**
   * Invoked when the request has completed.
   */
  public void requestCompleted();

  public void requestTimedOut();

  /**
   * Gets both the rejected request and the reply telegram.
   */
  public void telegramRejected(GeniTelegram geniTelegramRequest, GeniTelegram geniTelegramResponse);

  /**
   * Both default handlers return false from this method.
   */
  public boolean telegramTimedOut(GeniTelegram geniTelegramRequest);

}
