/*
 * Sends a batch of new values to the pump in one request set and reports the outcome to a
 * callback. For each URI it takes the value object from the current measurements, updates it with
 * the new number and adds it to the set. The request status then maps delivery to onSuccess, and
 * rejection or cancellation to onFailure.
 */
package com.obnefen.r10k.gui.scala;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.HashMap;
import java.util.Map;

public class WriteDataUtil {
    public interface DataWriteCallBack {
        void onSuccess();
        void onFailure();
    }
	public static void writeDataToPump(final GuiContext gc ,final HashMap<LdmUri, Float> dataInput, final DataWriteCallBack dataWriteCallBack) {
		LdmRequestSet set = new LdmRequestSet();
        for (Map.Entry<LdmUri, Float> entry : dataInput.entrySet())
        {
        	// Each current value must be a GeniClass10ValueType or the cast throws. URIs with no
        	// current value are left out of the request without notice.
        	GeniClass10ValueType geniValue =  (GeniClass10ValueType) gc.getCurrentMeasurements().getValue(entry.getKey());
        	
        	LdmUri ldmUri = entry.getKey();
            if (geniValue != null)
            {
            	geniValue.updateValueInParentUri( entry.getValue(), geniValue.getExpression());
            	set.setObject(ldmUri, geniValue);
            }
        }

        set.setNoPiggyBackPoll(true);

		// Timeouts are not handled here and replies are ignored; only the delivery outcome reaches
		// the callback.
		gc.sendRequestSet(set, new RequestSetStatus() {

			@Override
			public boolean handleTimeOut() {
				return false;
			}

			@Override
			public void geniReply(GeniTelegram requ, GeniTelegram primary,LdmValues values, boolean isSuccessful) {
			}

			@Override
			public void delivered() {
				dataWriteCallBack.onSuccess();
			}

			@Override
			public void rejected() {
				dataWriteCallBack.onFailure();
			}

			@Override
			public void cancelled() {
				dataWriteCallBack.onFailure();
			}
		});
	}
}
