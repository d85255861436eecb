/*
 * Turns the outcome of an LDM request set into calls on a GscCallBack. Timeouts and rejected
 * telegrams become onFailure with a null result, and requestCompleted only logs. geniReply pairs
 * each request APDU with the reply APDU at the same position. For an acknowledged APDU whose
 * request operation specifier is 0, it reports the text gathered so far through onComplete. A
 * nonzero acknowledge code is reported through onComplete with an exception.
 */
package com.obnefen.r10k.gsc.cloud;

import android.util.Log;

import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Iterator;
import java.util.List;

public class GscLdmStatusHandler implements LdmRequestSetStatusHandler
{

    String TAG = "<7,20/03>";

    /**
     * Set once in the constructor and never null-checked, so it must be non-null by the time any
     * callback arrives.
     */
    GscCallBack mTelListener;

    public GscLdmStatusHandler(GscCallBack telListener){
        this.mTelListener  = telListener;
    }

    @Override
    public void requestCompleted()
    {
        Log.d(TAG, "requestCompleted");
    }

    @Override
    public void requestTimedOut()
    {
        mTelListener.onFailure(null, new Exception("requestTimedOut"));
        Log.d(TAG, "requestTimedOut");
    }

    @Override
    public void telegramRejected(GeniTelegram req, GeniTelegram rep)
    {
        mTelListener.onFailure(null, new Exception("telegramRejected"));
        Log.d(TAG, "telegramRejected");
    }

    @Override
    public boolean telegramTimedOut(GeniTelegram req)
    {
        mTelListener.onFailure(null, new Exception("telegramTimedOut"));
        Log.d(TAG, "telegramTimedOut");
        return false;
    }

    @Override
    public GeniTelegram geniReply(GeniTelegram requestTelegram, GeniTelegram replyTelegram, LdmValues measures, boolean everythingOkay)
    {
        Log.d(TAG, "geniReply:"+everythingOkay);
        Log.i(TAG, "request:"+requestTelegram);
        Log.i(TAG, "geniReply:"+replyTelegram);
        Log.i(TAG, "everythingOkay:" + everythingOkay);
        List<GeniAPDU> requestApduList = requestTelegram.parseAsApduList();
        List<GeniAPDU> replyApduList = replyTelegram.parseAsApduList();


        // A count mismatch throws out of geniReply before any callback runs, so the listener hears
        // nothing about this reply.
        if (requestApduList.size() != replyApduList.size())
        {
            // If the number of APDUs do not correspond, the reply has most likely come from the wrong request.
            throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
        }

        // Advances in lockstep with the request loop; the equal sizes checked above mean next()
        // never runs out.
        Iterator<GeniAPDU> replyApduIterator = replyApduList.iterator();

        // Kept across APDUs, so each onComplete carries the text of every earlier successful read
        // too, e.g. reads "A" then "B" give onComplete("A\n") then onComplete("A\nB\n").
        StringBuffer responseBuffer = new StringBuffer();
        for (GeniAPDU requestApdu : requestApduList)
        {
            GeniAPDU replyApdu = replyApduIterator.next();

            int errorCode = replyApdu.getAcknowledgeCode();
            int opSpec = requestApdu.getOperationSpecifier();

            // Acknowledged APDUs with any other operation specifier are passed over silently.
            if (errorCode == 0)
            {

                if (opSpec == 0)
                {
                    int len = replyApdu.getDataLength();
                    byte[] data = new byte[len];

                    for (int i = 0; i < len; i++) {
                        data[i] = replyApdu.getDataByte(i);
                    }

                    responseBuffer.append(((new String(data)) + "\n"));
                    mTelListener.onComplete(responseBuffer.toString(), null);
                }
            }
            else
            {
                // Each failing APDU gets its own call with a null result, e.g. code 2 gives
                // "AckError#2", and the loop goes on to the next APDU.
                mTelListener.onComplete(null, new Exception("AckError#"+errorCode));
            }
        }
        return null;
    }
}
