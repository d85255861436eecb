/*
 * Reads a JSON report from the file named by the first argument and passes it, with the desktop
 * resource accessor, to ReportGeneratorPDFImpl.generate.
 */
package com.obnefen.r10k.report.pdf;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Test {

	public static void main(String[] args) throws IOException, JSONException {

		String report_filename = args[0];

		String raw_src = Util.fileToString(report_filename);
		
		JSONObject src = new JSONObject(raw_src);

        ReportGeneratorPDFImpl.generate(src,"dummy.pdf", new JavaResourceAccessor(), true);
        		
	}
	
}
