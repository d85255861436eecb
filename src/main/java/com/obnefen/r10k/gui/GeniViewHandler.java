/*
 * Base for the views that build GENI requests by hand: each subclass sends from its own fields,
 * refills them on focus and renders replies. GeniViewRequestStatus is an inner class bound to the
 * outer handler. It filters each reply and passes accepted ones to processReponseApdu, and
 * getNackMessage turns acknowledge codes into text.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.List;

public abstract class GeniViewHandler {
	public abstract void send();

	public abstract void onFocusGained();

	protected abstract void processReponseApdu(LdmValues geniStorage, GeniAPDU requestApdu,
			GeniAPDU replApdu);

	public class GeniViewRequestStatus extends GuiContext.RequestSetStatusAdapter {

		private final APDUBuilder[] apdus;

		public GeniViewRequestStatus(APDUBuilder... getApdus) {
			this.apdus = getApdus;
		}

		@Override
		public void geniReply(GeniTelegram geniRequest, GeniTelegram geniReply,
				LdmValues geniStorage, boolean geniTelegrammesHasCompleteInfo) {
			List<GeniAPDU> replApdus = geniReply.parseAsApduList();

			// Only a one-APDU reply to a one-APDU request that matches one of this status object's
			// builders is shown; anything else is dropped without a message.
			if (isReplyToMyApdu(geniRequest) && replApdus.size() == 1) {
				GeniAPDU replApdu = replApdus.get(0);
				List<GeniAPDU> reqapdus = geniRequest.parseAsApduList();
				
				processReponseApdu(geniStorage, reqapdus.get(0), replApdu);
			}
		}

		protected boolean isReplyToMyApdu(GeniTelegram geniRequest) {
			List<GeniAPDU> requestApdus = geniRequest.parseAsApduList();

			if (requestApdus.size() != 1) {
				return false;
			}

			GeniAPDU requestApdu = requestApdus.get(0);

			for (APDUBuilder apdu : apdus) {
				if (requestApdu.getDataClass() == apdu.getDataClass()
						&& requestApdu.getOperationSpecifier() == apdu
								.getOperationSpecifier()
						&& requestApdu.getDataLength() == apdu.getDataLength()) {
					// Returns true at the first index where both data bytes are equal, so once
					// class, operation and length match, one equal byte is enough; an APDU with no
					// data bytes never matches.
					for (int i = 0; i < requestApdu.getDataLength(); i++) {
						if (requestApdu.getDataByte(i) == apdu.getDataByte(i)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	protected String getNackMessage(int code) {
		switch (code) {
		case 1:
			return "Class Unknown";
		case 2:
			return "Data Item Id Unknown";
		case 3:
			return "Illegal Operation";

		// Codes other than 1 to 3 give an empty message.
		default:
			return "";
		}
	}
}
