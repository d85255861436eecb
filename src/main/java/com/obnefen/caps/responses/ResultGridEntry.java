/*
 * Builds one result grid row from an ArrayOfstring element whose string children carry no names of
 * their own. idxLabelMap maps each child's position to a column header, and that header decides
 * which field receives the text. pumpSystemId comes from the caller, not the XML. Fields whose
 * header never appears stay null.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.r10k.Log;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResultGridEntry
{
	private static final String TAG = "ResultGridEntry";
	
	/**
	 * The HEADER constants are compared with values from idxLabelMap; matching is exact and case
	 * sensitive.
	 */
	private static final String HEADER_ENERGY = "ENERGY";
	private static final String HEADER_ENERGYEEI = "ENERGYEEI";
	private static final String HEADER_LABEL = "LABEL";
	private static final String HEADER_PIPECON = "PIPECON";
	private static final String HEADER_PMAXBAR = "PMAXBAR";
	private static final String HEADER_PORTPORT = "PORTPORT";
	private static final String HEADER_F = "F";
	private static final String HEADER_U = "U";
	private static final String HEADER_PHASE = "PHASE";
	private static final String HEADER_PRODNO = "PRODNO";
	private static final String HEADER_PRODNAME = "PRODNAME";
	private static final String HEADER_SALESREG = "SALESREG";
	private static final String HEADER_EANNO = "EANNO";
	private static final String HEADER_COMMENT = "#COMMENT";

	private String pumpSystemId;
	private String productNumber;
	private String productName;
	private String numberOfPhases;
	private String ratedVoltage;
	private String mainsFrequency;
	private String pipeConnection;
	private String eei;
	private String maxBar;
	private String portToPortLength;
	private String label;
	private String energyLabel;
	private String salesRegion;
	private String ean;
	private String comment;

	public ResultGridEntry(final XmlPullParser xpp, final Map<Integer, String> idxLabelMap, String pumpSystemId) throws XmlPullParserException, IOException
	{
		this.pumpSystemId = pumpSystemId;
		new XmlPullParserLoop(xpp, "ArrayOfstring")
		{
			// Holds the position of the next string child. It counts every string, including those
			// with no known header, so positions stay aligned with the map.
			private int idxCtr = 0;

			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				// Begin of the WS result
				if (name.equals("ArrayOfstring"))
				{
					// Do nothing
				}
				// This is one of the entries we want
				else if (name.equals("string"))
				{
					// Example: with map {0: PRODNO, 1: PRODNAME}, the first string sets
					// productNumber and the second productName. A third string gets a null label
					// and matches nothing.
					String label = idxLabelMap.get(idxCtr);
					// The text is read before the header tests, so the element is consumed even
					// when its label matches no field.
					String t = getXpp().nextText();
					try
					{
						// A null label is harmless because each test calls equals on the constant.
						if (HEADER_PRODNO.equals(label))
							productNumber = t;
						else if (HEADER_PRODNAME.equals(label))
							productName = t;
						else if (HEADER_PHASE.equals(label))
							numberOfPhases = t;
						else if (HEADER_U.equals(label))
							ratedVoltage = t;
						else if (HEADER_F.equals(label))
							mainsFrequency = t;
						else if (HEADER_PIPECON.equals(label))
							pipeConnection = t;
						else if (HEADER_PMAXBAR.equals(label))
							maxBar = t;
						else if (HEADER_PORTPORT.equals(label))
							portToPortLength = t;
						else if (HEADER_ENERGYEEI.equals(label))
							eei = t;
						else if (HEADER_LABEL.equals(label))
							ResultGridEntry.this.label = t;
						else if (HEADER_ENERGY.equals(label))
							energyLabel = t;
						else if (HEADER_SALESREG.equals(label))
							salesRegion = t;
						else if (HEADER_EANNO.equals(label))
							ean = t;
						else if (HEADER_COMMENT.equals(label))
							comment = t;
					}
					catch (Exception e)
					{
						// Logs the label and continues, so a failure on one column does not abort
						// the row.
						Log.w(TAG,"failed to parse valuelist. Label: " + label);
					}
					// Sits after the try block, so a failed column still advances to the next
					// index.
					idxCtr++;

				}
				else
				{
					// Other tags are reported and do not advance idxCtr.
					Parser.unhandledTag(getXpp());
				}

			}
		}.parse();
	}

	public String getProductNumber()
	{
		return productNumber;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getNumberOfPhases()
	{
		return numberOfPhases;
	}

	public String getRatedVoltage()
	{
		return ratedVoltage;
	}

	public String getMainsFrequency()
	{
		return mainsFrequency;
	}

	public String getPipeConnection()
	{
		return pipeConnection;
	}

	public String getMaxBar()
	{
		return maxBar;
	}

	public String getPortToPortLength()
	{
		return portToPortLength;
	}

	public String getEei()
	{
		return eei;
	}

	public String getLabel()
	{
		return label;
	}

	public String getEnergyLabel()
	{
		return energyLabel;
	}

	public String getSalesRegion()
	{
		return salesRegion;
	}

	public String getEan()
	{
		return ean;
	}

	public String getComment()
	{
		return comment;
	}

	public String getPumpSystemId()
	{
		// Returns the id passed to the constructor, not a value read from the XML.
		return pumpSystemId;
	}

}
