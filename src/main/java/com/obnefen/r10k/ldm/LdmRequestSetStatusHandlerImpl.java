/*
 * Gives every LdmRequestSetStatusHandler callback an empty default, so a subclass overrides only
 * the callbacks it needs.
 */
package com.obnefen.r10k.ldm;

import com.obnefen.r10k.geni.GeniTelegram;

/**
 * Convenience class to supply a default implementation of handler for LDM status callbacks.
 * 
 */
public class LdmRequestSetStatusHandlerImpl implements LdmRequestSetStatusHandler {

  /**
   * Returns null, so by default no telegram is handed back to the caller.
   */
  @Override
  public GeniTelegram geniReply(
      @SuppressWarnings("unused") GeniTelegram geniRequest,
      @SuppressWarnings("unused") GeniTelegram geniReply,
      @SuppressWarnings("unused") LdmValues ldmValues,
      @SuppressWarnings("unused") boolean everythingOkay) {

    return null;
  }

  @Override
  public void requestCompleted() {

  }

  @Override
  public void requestTimedOut() {

  }

  @Override
  public boolean telegramTimedOut(@SuppressWarnings("unused") GeniTelegram geniTelegramRequest) {

    // Returns false for every telegram time-out unless overridden.
    return false;
  }

  @Override
  public void telegramRejected(@SuppressWarnings("unused") GeniTelegram geniTelegramRequest,
      @SuppressWarnings("unused") GeniTelegram geniTelegramResponse) {

  }

}
