/*
 * Reads the classpath resource "/xml/<basename>.xml" with a SAX handler and builds a tree of
 * GuiWidget objects from its elements. All the work happens in the constructor: makeTree opens the
 * resource, parse runs the handler, and the handler keeps a stack of open elements so that each
 * new widget is attached to the widget enclosing it. The first widget created becomes the root,
 * and widgets are indexed by id for getById. Param elements add parameters to the enclosing
 * widget, and If elements are passed over.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.expr.DisplayExpression;
import com.obnefen.r10k.gui.expr.DisplayExpressionParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WidgetConfigurationParser   {

	private static final String LOG = "WidgetConfigurationParser";
	private final static DisplayExpressionParser displayExpressionParser = new DisplayExpressionParser();

	private GuiWidget root;
	/**
	 * Holds one entry per open element other than Param and If, including null for an element that
	 * produced no widget, so that each pop in endElement matches a push.
	 */
	private final Stack<GuiWidget> stack = new Stack<GuiWidget>();
	private final Map<Integer,GuiWidget> byId = new HashMap<Integer,GuiWidget>();


	public WidgetConfigurationParser(GuiContext gc, String basename) {
		makeTree(gc, basename);
	}


	/**
	 * Extracts all common attributes - userLevel and if="<display expr>" - from the attributes.
	 */
	private void extractCommonAttributes(GuiWidget widget, Attributes attributes) {
		String userLevelStr;
		if ((userLevelStr = attributes.getValue("userLevel")) != null) {
			// A non-numeric userLevel throws NumberFormatException, which aborts the whole load
			// through makeTree.
			widget.setRequiredUserLevel(Integer.parseInt(userLevelStr));
		}

		String displayExpr;
		if ((displayExpr = attributes.getValue("if")) != null) {
			widget.setDisplayExpr(displayExpressionParser.parse(displayExpr));
		}
	}

	/**
	 * Parses the input stream
	 */
	private void parse(GuiContext gc, InputStream is) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.newSAXParser().parse(is, new MyMappingHandler(gc));
	}


	public GuiWidget getRoot() {
		return root;
	}


	public GuiWidget getById(int id) {
		return byId.get(id);
	}



	private void makeTree(GuiContext gc, String basename) {
		String fileName = basename + ".xml";
		Log.d(LOG,"Loading monitorfile " + fileName);
		InputStream is = WidgetConfigurationParser.class.getResourceAsStream("/xml/" + fileName);
		if (is == null) {
			// Fails before any parsing when the resource is absent, so a constructed parser has
			// always completed a parse.
			throw new IllegalStateException("No such monitorfile: " + basename);
		}
		try {
			parse(gc, is);
		}
		catch(Exception e) {
			Log.e(LOG, e.getMessage(), e);
			// Any parse failure is logged and rethrown unchecked, so the constructor throws
			// instead of leaving a partial tree.
			throw new RuntimeException(e);
		}
	}


	private class MyMappingHandler extends DefaultHandler {

		/**
		 * Default ids start here and advance by 1000 per created widget, so the first two widgets
		 * without an id attribute get 1000000000 and 1000001000.
		 */
		private int id = 1000000000;
		private final GuiContext gc;

		public MyMappingHandler(GuiContext gc) {
			this.gc = gc;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			final boolean stackEmpty = stack.isEmpty();
			final GuiWidget parent = stackEmpty ? null : stack.peek();

			if ("Param".equals(qName)) {

				String name = attributes.getValue("name");
				String value = attributes.getValue("value");

				DisplayExpression displayExpr = null;
				String displayExprStr;
				if ((displayExprStr = attributes.getValue("if")) != null) {
					displayExpr = displayExpressionParser.parse(displayExprStr);
				}

				// Params at top level or inside a skipped element find null here and are dropped.
				if (parent != null) {
					try {
						parent.addParam(name, value, displayExpr);
					}
					catch(RuntimeException re) {
						Log.e(LOG,"AddParam failed for name=" + name + ", value=" + value, re);
					}
				}
			}
			else if ("If".equals(qName)) {
				// <If> elements need no handling here.
			}
			else {
				// A widget element
				final GuiWidget widget = makeWidget(qName, attributes, id);
				if (widget != null) {
					extractCommonAttributes(widget, attributes);
					widget.extractAttributes(attributes);

					id += 1000;

					updateById(widget);

					// Later widgets whose parent was skipped are not linked into the tree but are
					// still registered in byId.
					if (root == null) {
						root = widget;
					}
					else if (parent != null) {
						// Link widget into tree
						parent.addChild(widget);
					}

				}

				// Pushed even when null so that endElement's pop stays balanced.
				stack.push(widget);
			}
		}


		private void updateById(GuiWidget w) {
			// A duplicate id throws out of the SAX callback and fails the whole load.
			if (byId.containsKey(w.getId())) {
				throw new IllegalStateException("Duplicate ID in monitorfile: " + w.getId());
			}
			byId.put(w.getId(), w);
			// Also registers any children the widget already has when it is created.
			for(GuiWidget child : w.getChildren()) {
				updateById(child);
			}
		}


		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (!"Param".equals(qName) && ! "If".equals(qName)) {
				stack.pop();
			}
		}


		private GuiWidget makeWidget(String qName, Attributes attributes, int id) {
			String name = attributes.getValue("name");
			String idStr = attributes.getValue("id");
			String hint = attributes.getValue("hint");
			String helpId = attributes.getValue("helpid");


			// Skip the AssistedMultiPumpSetup widget when the update button is shown.
			if (gc != null && gc.showUpdateButton() && name != null && name.trim().equalsIgnoreCase("assistedmultipumpsetup")) {
				return null;
			}

			// An explicit id attribute replaces the running default and does not advance it.
			int num = idStr != null ? Integer.parseInt(idStr) : id;
			if (name == null) {
				if (stack.isEmpty() || stack.peek() == null) {
					// No enclosing widget to take a name from, so the element is skipped.
					return null;
				}
				// An unnamed element takes the name of its enclosing widget.
				name = stack.peek().name;
			}
			GuiWidget w = WidgetFactory.makeInstance(gc, qName, name, num, hint);
			// The factory may return null, in which case the element is skipped like a filtered
			// one.
			if (w != null) {
				w.setHelpId(helpId);
			}
			return w;
		}

	}




}
