package com.obnefen.r10k.ldm;

import com.obnefen.r10k.geni.GeniTelegram;

/**
 * Convenience class to supply a default implementation of handler for LDM status callbacks. This
 * enables clients of LDM to override only the callbacks they need.
 * 
 */
public class LdmRequestSetStatusHandlerAdapter implements LdmRequestSetStatusHandler {

  /**
   * Every callback is a no-op. geniReply returns null and telegramTimedOut returns false.
   */
  @Override
  public GeniTelegram geniReply(
      @SuppressWarnings("unused") GeniTelegram geniRequest,
      @SuppressWarnings("unused") GeniTelegram geniReply,
      @SuppressWarnings("unused") LdmValues newMeasurement,
      @SuppressWarnings("unused") boolean reject) {

    // A null return means no follow-up telegram is supplied.
    return null;
  }

  @Override
  public void requestCompleted() {

  }

  @Override
  public void requestTimedOut() {

  }

  @Override
  public void telegramRejected(@SuppressWarnings("unused") GeniTelegram geniTelegramRequest,
      @SuppressWarnings("unused") GeniTelegram geniTelegramResponse) {

  }

  @Override
  public boolean telegramTimedOut(@SuppressWarnings("unused") GeniTelegram geniTelegramRequest) {

    // Default answer for a telegram timeout.
    return false;
  }

}
