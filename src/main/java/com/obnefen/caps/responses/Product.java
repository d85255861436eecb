/*
 * Parses a product element into identifying strings, mains attributes and eight Link fields. It
 * also defines product identity by pump system id. The constructor's parseLoop skips a fixed set
 * of subtrees and reads simple text children. For each link-bearing child it calls getLink, which
 * runs a nested XmlPullParserLoop over just that child and keeps the first link found. equals
 * accepts a Product or a PersistentProduct with an equal pump system id, and hashCode hashes that
 * same id.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.caps.parser.XmlPullParserUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Product implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String productNumber;
	private String pumpSystemId;

	private Link curve;
	private Link dimensionaldrawing;
	private Link electricaldiagram;
	private Link motorcurve;
	private Link picture;
	private Link productdata;
	private Link quotationtext;
	private Link servicedetail;

	/**
	 * Both flags start false and become true only when the matching lowercase child holds "true".
	 */
	private boolean is50Hz = false;
	private boolean is60Hz = false;

	private String voltage;
	private String phase;

	public Product(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		new XmlPullParserLoop(xpp, "product")
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				// Tag matching is case sensitive. is50Hz and is60Hz in this list are skipped as
				// whole subtrees, while is50hz and is60hz below are read. A tag matching no branch
				// is ignored with no log.
				if (name.equals("cad") || name.equals("configure") || name.equals("exist") || name.equals("inproductrange") || name.equals("is50Hz") || name.equals("is60Hz") || name.equals("link") || name.equals("price") || name.equals("pricestatus") || name.equals("productgroups") || name.equals("saleable") || name.equals("soundmeasurement") || name.equals("system") || name.equals("vibrationcertificate"))
				{
					// Skipping
					XmlPullParserUtil.skip(getXpp());
				}
				else if (name.equals("is50hz"))
				{
					// equalsIgnoreCase means "TRUE" counts as true. Any other text, including an
					// empty string, gives false.
					is50Hz = "true".equalsIgnoreCase(getXpp().nextText());
				}
				else if (name.equals("is60hz"))
				{
					is60Hz = "true".equalsIgnoreCase(getXpp().nextText());
				}
				else if (name.equals("voltage"))
				{
					voltage = getXpp().nextText();
				}
				else if (name.equals("phase"))
				{
					phase = getXpp().nextText();
				}
				// Links

				else if (name.equals("curve"))
				{
					// getLink consumes the whole curve element and returns its first link, or null
					// if it has none.
					curve = getLink(getXpp(), "curve");
				}
				else if (name.equals("dimensionaldrawing"))
				{
					dimensionaldrawing = getLink(getXpp(), "dimensionaldrawing");
				}
				else if (name.equals("electricaldiagram"))
				{
					electricaldiagram = getLink(getXpp(), "electricaldiagram");
				}
				else if (name.equals("motorcurve"))
				{
					motorcurve = getLink(getXpp(), "motorcurve");
				}
				else if (name.equals("picture"))
				{
					picture = getLink(getXpp(), "picture");
				}
				else if (name.equals("name"))
				{
					// Product.this is required because the local variable name hides the field.
					Product.this.name = getXpp().nextText();
				}
				// Found the productdata link
				else if (name.equals("productdata"))
				{
					productdata = getLink(getXpp(), "productdata");
				}
				else if (name.equals("productnumber"))
				{
					productNumber = getXpp().nextText();
				}
				else if (name.equals("pumpsystemid"))
				{
					pumpSystemId = getXpp().nextText();
				}
				else if (name.equals("quotationtext"))
				{
					quotationtext = getLink(getXpp(), "quotationtext");
				}
				else if (name.equals("servicedetail"))
				{
					servicedetail = getLink(getXpp(), "servicedetail");
				}
			}
		}.parse();
	}

	public Link getCurve()
	{
		return curve;
	}

	public Link getDimensionaldrawing()
	{
		return dimensionaldrawing;
	}

	public Link getElectricaldiagram()
	{
		return electricaldiagram;
	}

	public Link getMotorcurve()
	{
		return motorcurve;
	}

	public Link getPicture()
	{
		return picture;
	}

	public Link getProductdata()
	{
		return productdata;
	}

	public Link getQuotationtext()
	{
		return quotationtext;
	}

	public Link getServicedetail()
	{
		return servicedetail;
	}

	/**
	 * Loops only inside the element named parentName, so links from sibling elements are never
	 * collected. exist children are skipped as subtrees, and other tags are ignored.
	 */
	private Link getLink(XmlPullParser xpp, String parentName) throws XmlPullParserException, IOException
	{
		final List<Link> links = new ArrayList<Link>();
		new XmlPullParserLoop(xpp, parentName)
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				if (name.equals("exist"))
				{
					XmlPullParserUtil.skip(getXpp());
				}
				else if (name.equals("link"))
				{
					links.add(new Link(getXpp()));
				}
			}
		}.parse();

		// If several link children are present, only the first is kept; if none are present, the
		// caller's field becomes null.
		if (links.size() > 0)
			return links.get(0);
		else
			return null;
	}

	public String getName()
	{
		return name;
	}

	public String getProductNumber()
	{
		return productNumber;
	}

	public String getPumpSystemId()
	{
		return pumpSystemId;
	}

	public boolean is50Hz()
	{
		return is50Hz;
	}

	public boolean is60Hz()
	{
		return is60Hz;
	}

	public String getVoltage()
	{
		return voltage;
	}

	public String getPhase()
	{
		return phase;
	}

	@Override
	public String toString()
	{
		// Of the eight links, only productdata and servicedetail are printed.
		return "Product [name=" + name + ", productNumber=" + productNumber + ", pumpSystemId=" + pumpSystemId + ", productdata=" + productdata + ", servicedetail=" + servicedetail + ", is50Hz=" + is50Hz + ", is60Hz=" + is60Hz + ", voltage=" + voltage + ", phase=" + phase + "]";
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		else if (o instanceof Product)
		{
			// Identity is the pump system id alone, so products that differ in name or links but
			// share an id are equal.
			return getPumpSystemId().equals(((Product) o).getPumpSystemId());
		}
		else if (o instanceof PersistentProduct)
		{
			return getPumpSystemId().equals(((PersistentProduct) o).getPumpSystemId());
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals because it hashes only pumpSystemId. A null id hashes to 0.
		return pumpSystemId == null ? 0 : pumpSystemId.hashCode();
	}
}
