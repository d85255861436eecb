/*
 * Logs the registry's value entries at debug level as '~'-separated lines, sorted by URI string.
 * Only GeniValue entries are written: URI, a fixed GCID prefix, data class and data id, any
 * further ids, then the expression text. Each entry's options follow in a second log line, sorted
 * by value, and an option block identical to an earlier entry's is replaced by a pointer to that
 * entry's URI.
 */
package com.obnefen.r10k;

import android.util.Log;

import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.geni.GeniLogicalMappingRegistry;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.geni.GeniValueAddressMultiDataIds;
import com.obnefen.r10k.ldm.impl.expr.LdmExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class R10kTestCsvDumper {
	private final static String SEP = "~";

	public static void dump(GeniLogicalMappingRegistry registry) {
		StringBuilder buffer = new StringBuilder(1000);
		Map<String, String> values = new HashMap<String, String>();
		Map<LdmUri, ?> completeRegistry = registry.getCompleteRegistry();
		ArrayList<LdmUri> keyArray = new ArrayList<LdmUri>(completeRegistry.keySet());
		Collections.sort(keyArray, new Comparator<LdmUri>() {
			@Override
			public int compare(LdmUri aleft, LdmUri aright) {
				String left = aleft.getUri();
				String right = aright.getUri();

				return left.compareTo(right);
			}
		});
		for (LdmUri luri : keyArray) {
			if (!(luri instanceof GeniValue))
				continue;
			GeniValue geni = (GeniValue) luri;
			final GeniValueAddress valueAddress = geni.getValueAddress();
			buffer.append(geni.getUri()).append(SEP);
			buffer.append("GCID").append("/");
			buffer.append("/").append("/");
			// Masking keeps the low eight bits, so a byte of -1 prints as 255 rather than -1.
			buffer.append(valueAddress.getDataClass() & 0xff).append("/").append(valueAddress.getDataId() & 0xff);
			if (valueAddress instanceof GeniValueAddressMultiDataIds) {
				byte[] furtherBytes = ((GeniValueAddressMultiDataIds) valueAddress).getFurtherBytes();
				for (int i = 0; i < furtherBytes.length; i++) {
					byte b = furtherBytes[i];
					buffer.append(",").append(b & 0xff);
				}
			}
			final LdmExpression expr = geni.getLdmExpression();
			if (expr != null) {
				expr.appendToStringBuilder(buffer);
			}
			buffer.append("\n");
			Log.d("R10kTestCsvDumper", buffer.toString());
			// The buffer is reset so the option block is built alone and can serve as a map key.
			buffer.setLength(0);
			List<LdmOptionValue> options = geni.getOptions();
			if (options == null || options.isEmpty())
				continue;
			Collections.sort(options, new Comparator<LdmOptionValue>() {
				@Override
				public int compare(LdmOptionValue n1, LdmOptionValue n2) {
					return n1.getValue() - n2.getValue();
				}
			});
			for (LdmOptionValue node : options) {
				buffer.append("#").append(node.getName()).append(SEP).append(node.getValue()).append("\n");
			}
			// Keys are whole option blocks; because entries are visited in URI order, the URI
			// found is the first one with the same options.
			String existingUri = values.get(buffer.toString());
			if (existingUri != null) {
				buffer.setLength(0);
				buffer.append("#OPTIONS-ARE-EXACTLY-AS-NODE").append(SEP).append(existingUri).append("\n");
			} else {
				values.put(buffer.toString(), geni.getUri());
			}
			Log.d("R10kTestCsvDumper2", buffer.toString());
			buffer.setLength(0);
		}
	}
}
