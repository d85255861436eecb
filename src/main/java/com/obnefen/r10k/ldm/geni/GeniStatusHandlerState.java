package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps track of the open status handlers and notifies them about replies and timeouts.
 */
public class GeniStatusHandlerState
{
	private static final String LOG = "GeniStatusHandlerState";

	/**
	 * Fixed margin added to the per-telegram allowance, e.g. 3 telegrams at 1000 ms give 3 * 1000
	 * + 4000 = 7000 ms.
	 */
	protected static final long NOTIFY_TIMEOUT_DELAY = 4000;

	/**
	 * If true status handler timeout is ignored
	 */
	private static boolean isNeedLongTimeOut=false;

    /**
     * One registered request set: its outstanding telegrams and whether the handler has had its
     * outcome. hasNotified ensures at most one of requestCompleted or requestTimedOut is sent.
     */
    protected static class StatusHandlerState
    {
        private final LdmRequestSetStatusHandler statusHandler;
        private final List<GeniTelegram> telegrams;
        private boolean hasNotified;

        /**
         * We keep a copy of the list of telegrams. When a telegram is received the list is modified
         * from this local copy (incoming pollTgms are not modified!)
         */
		protected StatusHandlerState(LdmRequestSetStatusHandler handler,
				List<GeniTelegram> tgms)
        {
			this.statusHandler = handler;
			this.telegrams = new ArrayList<GeniTelegram>(tgms);
		}

		/**
		 * 
		 * @param tgm
		 *            the request telegram
		 * @param reply
		 *            the reply telegram
		 * @param currentValues
		 * @param everythingOK
		 * @return true if the this state should be removed because all replies were received.
		 */
		protected synchronized boolean updateOnReceived(GeniTelegram tgm,
				GeniTelegram reply, LdmValues currentValues, boolean everythingOK)
        {
			// geniReply runs even after notification. A replacement request is appended before the
			// answered telegram is removed, so the list empties and completion fires only when no
			// replacement is pending.
			GeniTelegram newTgm = null;
			try
			{
				newTgm = this.statusHandler.geniReply(tgm, reply, currentValues,
						everythingOK);
				if (newTgm != null)
				{
					Log.d(LOG, "geniReply returned replacement request: " 
							+ System.identityHashCode(newTgm) + " in StatusHandlerState " + System.identityHashCode(this));
					this.telegrams.add(newTgm);
				}
				Log.d(LOG, "updateOnReceived awaiting " + this.telegrams.size() + " replies for " 
				+ System.identityHashCode(newTgm) + " in StatusHandlerState " + System.identityHashCode(this));
			}
			catch (RuntimeException e)
			{
                throw e;
			}

			if (!this.isHasNotified())
            {
				// The answered telegram must still be outstanding in this state; otherwise an
				// IllegalStateException is thrown.
				boolean removed = this.telegrams.remove(tgm);
				if (!removed)
				{
					throw new IllegalStateException();
				}
				if (!everythingOK)
				{
					try
					{
						this.statusHandler.telegramRejected(tgm, reply);
					}
					catch (RuntimeException e)
					{
                        throw e;
					}
				}
				// hasNotified is set before requestCompleted is called, so a call made from inside
				// the handler already sees this state as finished.
				if (this.telegrams.isEmpty())
				{
					this.setHasNotified(true);
					try
					{
						this.statusHandler.requestCompleted();
					}
					catch (RuntimeException e)
					{
                        throw e;
					}
				}
			}

			// Also true when an earlier timeout already notified, so the caller removes the state
			// either way.
			return this.isHasNotified();
		}

        protected synchronized void timeout()
        {
			// A timeout after completion is ignored. Otherwise the handler gets requestTimedOut
			// once and no later reply can complete it.
			if (!this.isHasNotified())
            {
				Log.d(LOG, "timeout! My telegram list contains " + this.telegrams.size() + " tgms in StatusHandlerState "+ System.identityHashCode(this));
				for (GeniTelegram tgm : this.telegrams)
				{
					Log.d(LOG, "Misssing reply for tgm: "+System.identityHashCode(tgm));
				}
				this.setHasNotified(true);
				this.statusHandler.requestTimedOut();
			}
        }

        public synchronized boolean isHasNotified()
        {
			return this.hasNotified;
		}

		public synchronized void setHasNotified(boolean hasNotified)
        {
			this.hasNotified = hasNotified;
		}

		protected synchronized void addTelegram(GeniTelegram tgm)
		{
			this.telegrams.add(tgm);
		}

		protected synchronized void removeTelegram(GeniTelegram tgm)
		{
			this.telegrams.remove(tgm);
		}

		public synchronized boolean hasTelegram(GeniTelegram tgm)
		{
			for (GeniTelegram t : this.telegrams)
			{
				// Identity comparison: a different telegram object with equal content does not
				// match.
				if (t == tgm)
				{
					return true;
				}
			}
			return false;
		}
    }

    private final List<StatusHandlerState> statusHandlers = new ArrayList<StatusHandlerState>();
    /**
     * Daemon timer, so pending timeouts do not keep the process alive; all states share its one
     * thread.
     */
    protected Timer timeoutNotify = new Timer("GeniStatusHandler", true);

    public static boolean isIsNeedLongTimeOut() {
        return isNeedLongTimeOut;
    }

    public static void setIsNeedLongTimeOut(boolean isNeedLongTimeOut) {
        GeniStatusHandlerState.isNeedLongTimeOut = isNeedLongTimeOut;
    }

    /**
     * Cancels every pending timeout; the timer cannot be used again afterwards.
     */
    public void kill()
    {
		if (this.timeoutNotify != null)
		{
			this.timeoutNotify.cancel();
			this.timeoutNotify = null;
		}
	}

    public void registerStatusHandler(LdmRequestSetStatusHandler handler,
            final List<GeniTelegram> tgms, int timeout_ms_pr_telegram)
    {
		long notifyTimeoutDelay = (timeout_ms_pr_telegram * tgms.size())
				+ NOTIFY_TIMEOUT_DELAY;

		final StatusHandlerState handlerState = new StatusHandlerState(
				handler, tgms);

		try {
			Log.v(	LOG,"Created new statushandler " + System.identityHashCode(handlerState) + " outstanding req=" + tgms.size() + " notifyTimeoutDelay=" + notifyTimeoutDelay  );
			for (GeniTelegram t : tgms) {
				Log.v(LOG,"****** Tgm: " + System.identityHashCode(t) + "  " + t.toString());
			}
		}
		catch (Exception e)
		{
			Log.e(LOG,"registerStatusHandler::::"+e.getMessage());
		}

		addStatusHandler(handlerState);
		// With the long-timeout flag set, the state gets no timeout task and leaves the list only
		// when all replies have arrived, or when its last outstanding telegram has timed out.
		if (isIsNeedLongTimeOut())
        {
            return;
        }
		// Register a timeout task
		TimerTask notifyTimeoutTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the timer thread; onTimeout synchronizes on the outer object before
				// touching the list.
				try
				{
					GeniStatusHandlerState.this.onTimeout(handlerState);
				}
				catch (RuntimeException e)
				{
					Log.e(LOG, "onTimeout::::" + e.getMessage());
				}
			}
		};
		this.timeoutNotify.schedule(notifyTimeoutTask, notifyTimeoutDelay);
	}

	/**
	 * Notifies the matching status handler state about the reply. If
	 * nothing was found false is returned.
	 * 
	 * @param tgm
	 *            the request telegram
	 * @param reply
	 *            the reply telegram
	 * @param currentMeasures
	 *            the current values
	 * @param everythingOK
	 *            whether the reply was accepted
	 * 
	 * @return true if the matching handler state has completed and was removed
	 */
    synchronized boolean notifyStatusHandlers(GeniTelegram tgm,
            GeniTelegram reply, LdmValues currentMeasures, boolean everythingOK)
    {
		// Find matching handlers
		StatusHandlerState shs = findHandlerState(tgm);
		// findHandlerState returns the first state that holds this telegram object, so only that
		// state is updated.
		if (shs != null)
		{
			android.util.Log.v(LOG, "****** Found match for telegram " + System.identityHashCode(tgm) + " in handler " + System.identityHashCode(shs) + " outstanding req=" + shs.telegrams.size() );
            if (shs.updateOnReceived(tgm, reply, currentMeasures, everythingOK))
            {
                // StatusHandlerState is finished, remove it from my list
                removeStatusHandler(shs);
                return true;
            }
        }
		else
        {
			Log.v(LOG, "****** Found NO MATCH for telegram " + System.identityHashCode(tgm)); 
		}
        return false;
    }

    protected synchronized void addStatusHandler(final StatusHandlerState handlerState)
    {
        Log.d(LOG,"Adding handlerstate "+System.identityHashCode(handlerState));
        this.statusHandlers.add(handlerState);
    }

    protected synchronized void removeStatusHandler(StatusHandlerState handlerState)
    {
        Log.d(LOG,"Removing handlerstate "+System.identityHashCode(handlerState));
        this.statusHandlers.remove(handlerState);
    }

	/**
	 * Looks for a StatusHandlerState containing a match for the given telegram.
	 * If nothing is found null is returned.
	 * 
	 * @param tgm
	 * @return the matching state or null if nothing was found
	 */
    protected synchronized StatusHandlerState findHandlerState(GeniTelegram tgm)
	{
		for (StatusHandlerState shs : this.statusHandlers)
		{
			if (shs.hasTelegram(tgm))
			{
				return shs;
			}
		}
		return null;
	}

    protected synchronized void onTimeout(final StatusHandlerState handlerState)
    {
        try {
			// finally removes the state even if requestTimedOut throws.
			handlerState.timeout();
		} finally {
			removeStatusHandler(handlerState);
		}
    }

    /*
     * Returns false if single telegram timeout have not been handled.
     */
    public synchronized boolean singleTelegramTimeout(GeniTelegram tgm)
    {
		// true means the handler took care of the timeout and the telegram stays outstanding.
		// false drops the telegram without sending requestCompleted, even if the list becomes
		// empty; with the long-timeout flag set (no timeout task), an emptied state gets
		// requestTimedOut and is removed here. Also false when no open state holds it.
		Log.v(LOG, "singleTelegramTimeout: " + System.identityHashCode(tgm));
		StatusHandlerState handler = findHandlerState(tgm);

		if (handler != null && !handler.hasNotified) {
			Log.v(LOG, "singleTelegramTimeout: " + System.identityHashCode(tgm) + " - calling timedOut");
			boolean isTimeOutProcessed=handler.statusHandler.telegramTimedOut(tgm);
			if(!isTimeOutProcessed)
			{
                handler.removeTelegram(tgm);
                if (isIsNeedLongTimeOut() && handler.telegrams.isEmpty()) {
                    onTimeout(handler);
                }
            }
			else
            {
                return true;
            }
		}
		return false;
	}

	public synchronized void removeAllStatusHandlers()
	{
		// Clears without notifying handlers or cancelling scheduled timeouts; those still call
		// timeout on their states later.
		this.statusHandlers.clear();
	}
}
