/*
 * Copies the PDF named by the first argument to "<name>_stamped.pdf", writing "page/total" in
 * 12-point Helvetica near the top-right corner of each page.
 */
package com.obnefen.r10k.report.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class StampTest {

	public static void main(String[] args) throws IOException, JSONException, DocumentException {

        // we create a stamper that will copy the document to a new file
        String filename = args[0];
		PdfReader reader = new PdfReader(filename);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(filename+"_stamped.pdf"));
        // PdfReader numbers pages from 1, so the loop runs from 1 to page_count inclusive.
        int page_count =reader.getNumberOfPages();
        
        BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
        for (int i=1;i<=page_count;i++){
	        Rectangle pgsz = reader.getPageSize(i);
	        
	        PdfContentByte overlay = stamper.getOverContent(i);
	        overlay.beginText();
	        overlay.setFontAndSize(bf, 12);
	        // Right-aligned 50 units from the right edge and 70 below the top, e.g. "3/10" on page
	        // 3 of a ten-page file.
	        overlay.showTextAligned(Element.ALIGN_RIGHT, i+"/"+page_count, pgsz.getWidth()-50, pgsz.getHeight()-70, 0);
	        overlay.endText();
        }
        
        // Closing the stamper is what writes the stamped copy out; until then the output file is
        // incomplete.
        stamper.close();
        
	}
	
}
