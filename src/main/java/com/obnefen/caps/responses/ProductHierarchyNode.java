/*
 * Parses a "producthierarcynode" element into a description, name, hierarchy code, three boolean
 * flags and a list of Links. Each link child is parsed by Link's own constructor and appended, so
 * the list keeps document order. links and entities wrapper tags are matched with no action, and
 * other unknown tags are logged as warnings.
 */
package com.obnefen.caps.responses;

import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.r10k.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductHierarchyNode
{
	private static final String TAG = "ProductHierarchyNode";

	/**
	 * getLinks hands out this same list, not a copy, so callers that change it change the node.
	 */
	private final List<Link> links = new ArrayList<Link>();

	private String description;
	private boolean hasChildren;
	private boolean isApplication;
	private boolean isProductGroup;
	private String name;
	private String productHierarchyCode;

	public ProductHierarchyNode(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		new XmlPullParserLoop(xpp, "producthierarcynode")
		{
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException
			{
				String name = getXpp().getName();
				if (name.equals("descr"))
				{
					description = getXpp().nextText();
				}
				else if (name.equals("haschildren"))
				{
					// Boolean.parseBoolean gives true only for "true" in any case. Missing, empty
					// or other text leaves or sets false.
					hasChildren = Boolean.parseBoolean(getXpp().nextText());
				}
				else if (name.equals("isapplication"))
				{
					isApplication = Boolean.parseBoolean(getXpp().nextText());
				}
				else if (name.equals("isproductgroup"))
				{
					isProductGroup = Boolean.parseBoolean(getXpp().nextText());
				}
				else if (name.equals("name"))
				{
					// ProductHierarchyNode.this is needed because the local variable name hides
					// the field.
					ProductHierarchyNode.this.name = getXpp().nextText();
				}
				else if (name.equals("link"))
				{
					Link l = new Link(getXpp());
					links.add(l);
				}
				else if (name.equals("producthierarchycode"))
				{
					productHierarchyCode = getXpp().nextText();
				}
				else if (name.equals("links") || name.equals("entities"))
				{
					// Do nothing
				}
				else
				{
					// Unknown tags are only logged and are not sent to Parser.unhandledTag.
					Log.w(TAG, "Unhandled Product tag:" + getXpp().getName());
				}
			}
		}.parse();
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isHasChildren()
	{
		return hasChildren;
	}

	public boolean isApplication()
	{
		return isApplication;
	}

	public boolean isProductGroup()
	{
		return isProductGroup;
	}

	public String getName()
	{
		return name;
	}

	public String getProductHierarchyCode()
	{
		return productHierarchyCode;
	}

	public List<Link> getLinks()
	{
		return links;
	}
}
