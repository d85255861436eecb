/*
 * Renders one of four histogram tables from a report's JSON into an iText document. generateTable
 * picks the data block and title by position, 0 to 3 for "qht", "qtt", "qpt" and "tpt". addElement
 * either nests the built table in a centred borderless cell of a parent table or, when there is no
 * parent table, adds it straight to the document. addHistogramsTable lays out the grid from the
 * block's "rows" and "columns" labels and its "row0" to "row3" value arrays, and setCellColor
 * tints the first cell of each grid line.
 */
package com.obnefen.r10k.report.pdf;

import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import harmony.java.awt.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Histogram3DTable {

	/**
	 * Any exception is swallowed, so a malformed JSON block leaves the document without this
	 * histogram rather than aborting the report.
	 */
	protected void generateTable(JSONObject graphValues, int position,
			Document document, PdfPTable table,	ResourceAccessor resources) {

		try {
			JSONObject mQHTGraphValues = graphValues.optJSONObject("qht");
			JSONObject mQTTGraphValues = graphValues.optJSONObject("qtt");
			JSONObject mQPTGraphValues = graphValues.optJSONObject("qpt");
			JSONObject mTPTGraphValues = graphValues.optJSONObject("tpt");

			PdfPCell mHistrogramTableCell = new PdfPCell(new Phrase(""));
			mHistrogramTableCell.setBorder(0);
			mHistrogramTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);

			switch (position) {
			case 0:
				String tableName1 = resources.getString("histogram3d.h") + " / " + resources.getString("histogram3d.q");
				addElement(table, mHistrogramTableCell, document, mQHTGraphValues, tableName1);
				break;
			case 1:
				String tableName2 = resources.getString("histogram3d.t") + " / " + resources.getString("histogram3d.q");
				addElement(table, mHistrogramTableCell, document, mQTTGraphValues, tableName2);
				break;
			case 2:
				String tableName3 = resources.getString("histogram3d.p") + " / " + resources.getString("histogram3d.q");
				addElement(table, mHistrogramTableCell, document, mQPTGraphValues, tableName3);
				break;
			case 3:
				String tableName4 = resources.getString("histogram3d.p") + " / " + resources.getString("histogram3d.t");
				addElement(table, mHistrogramTableCell, document, mTPTGraphValues, tableName4);
				break;
			default:
				break;
			}

			// The cell is added even for a position outside 0 to 3, where it stays empty, so the
			// parent table still receives one cell per call.
			if (table != null) {
				table.addCell(mHistrogramTableCell);
			}
		} catch (Exception e) {
			// Do nothing.
		}
	}
	
	
	private void addElement(PdfPTable parentTable, PdfPCell tCell,
			Document doc, JSONObject jsonObject, String tableName) {
		if (parentTable != null) {
			tCell.addElement(addHistogramsTable(jsonObject, tableName));
		} else {
			try {
				doc.add(addHistogramsTable(jsonObject, tableName));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The table gets one column more than "rows" has entries, and each outer pass writes one grid
	 * line. Example: rows ["a","b"] and columns ["x","y"] give a three-column table with lines
	 * [title, a, b], [x, row0[0], row0[1]], [y, row1[0], row1[1]].
	 */
	private PdfPTable addHistogramsTable(JSONObject mGraphValues, String tableName) {

		try {
			JSONArray row = mGraphValues.getJSONArray("rows");
			JSONArray columns = mGraphValues.getJSONArray("columns");
			PdfPTable m3DTable = new PdfPTable(row.length() + 1);
			m3DTable.setWidthPercentage(100);

			int cellCount = 0;

			for (int columnIndex = 0; columnIndex <= columns .length(); columnIndex++) {

				for (int rowIndex = 0; rowIndex <= row.length(); rowIndex++) {
					PdfPCell mCell1 = new PdfPCell(new Phrase("0"));
					mCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);

					mCell1.setMinimumHeight(23);
					Phrase mPhrase = mCell1.getPhrase();
					mPhrase.clear();
					// Grid line n, counted from 1, reads its values from "row<n-1>"; only row0 to
					// row3 are looked up, so any line after the fourth holds just its label.
					int rowNo = columnIndex - 1;

					Log.d("3dgraph", "tableName:" + tableName);
					JSONArray rowS = null;
					switch (rowNo) {
					case 0:
						rowS = mGraphValues.optJSONArray("row0");
						break;
					case 1:
						rowS = mGraphValues.optJSONArray("row1");
						break;
					case 2:
						rowS = mGraphValues.optJSONArray("row2");
						break;
					case 3:
						rowS = mGraphValues.optJSONArray("row3");
						break;
					}

					if (columnIndex == 0 && rowIndex == 0) {
						mPhrase.add(tableName);
					} else if (rowIndex == 0) {
						if (columnIndex != 0) mPhrase.add(columns.get(columnIndex - 1));
					} else if (columnIndex == 0) {
						if (rowIndex != 0) mPhrase.add(row.get(rowIndex - 1));
					} else if (rowS != null) {
						mPhrase.add(rowS.get(rowIndex - 1));
					}

					mCell1.setBorder(Rectangle.BOTTOM
							| Rectangle.LEFT | Rectangle.RIGHT
							| Rectangle.TOP);

					mCell1.setHorizontalAlignment(Element.ALIGN_CENTER);

					// Only the first cell of each grid row is coloured.
					if (rowIndex == 0) {
						setCellColor(columnIndex, mCell1);
					}
					m3DTable.addCell(mCell1);
					cellCount++;
				}
			}
			return m3DTable;

		} catch (JSONException e) {
			e.printStackTrace();
			// When "rows" or "columns" is missing, the stack trace is printed and null is returned
			// to the caller.
			return null;
		}
	}

	private void setCellColor(int colorRowCount, PdfPCell mCell) {

		switch (colorRowCount) {
		case 1:
			mCell.setBackgroundColor(Color.getColor("blueQube"));
			break;
		case 2:
			mCell.setBackgroundColor(Color.getColor("redQube"));
			break;
		case 3:
			mCell.setBackgroundColor(Color.getColor("yellowQube"));
			break;
		case 4:
			mCell.setBackgroundColor(Color.getColor("greenQube"));
			break;
		default:
			
			mCell.setBackgroundColor(Color.WHITE);
			break;
		}
	}
}
