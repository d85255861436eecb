/*
 * Implements ResourceAccessor for a desktop JVM, reading from paths relative to the working
 * directory or from the classpath. The constructor loads every string entry of
 * res/values/strings.xml into a map once, and getString then only consults that map. Images come
 * from files under java_src or, for getImage, from the classpath, and the font comes from res/raw;
 * each is read fully into bytes before iText sees it. Each load failure is rethrown as a
 * RuntimeException.
 */
package com.obnefen.r10k.report.pdf;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaResourceAccessor implements ResourceAccessor {

	/**
	 * Maps each string element's name attribute to its text; only the constructor fills it.
	 */
	Map<String, String> strings = new HashMap<String, String>();
	
	
	public JavaResourceAccessor() {
        try
        {
        	File fXmlFile = new File("res/values/strings.xml");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the XML file
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            
            NodeList nList = doc.getElementsByTagName("string");
            for (int i=0;i<nList.getLength();i++)
            {
                Node e = nList.item(i);
                
                // A repeated name overwrites the earlier value, so the last entry in the file
                // wins.
                String key = e.getAttributes().getNamedItem("name").getNodeValue();
                
            	String value = e.getFirstChild().getTextContent();
                    strings.put(key, value);
            }
        }catch(Exception e) {
        	throw new RuntimeException(e);
        }

	}
	
	@Override
	public Image getImage(String url) {

		int index = url.lastIndexOf("/");
		if (index < 0 || index+1 > url.length()) {
			throw new RuntimeException("Unable to handle image with url " + url);
		}
		String res = url.substring(index + 1, url.length());
		
		InputStream resourceStream = this.getClass().getClassLoader().getResourceAsStream(res);
		
		return loadImage(resourceStream);
	}
	
	
	private Image loadImage(InputStream is) {
		try
		{
			byte[] d = Util.toByteArray(is);
			return com.lowagie.text.Image.getInstance(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private Image loadImageFromFile(String file) {
		try
		{
			return loadImage(new FileInputStream(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Image getFooterLogo(String postfix) {
		
		// Builds the file name from the postfix, e.g. postfix "de" loads
		// java_src/javatest_footer_de.png.
		return loadImageFromFile("java_src/javatest_footer_"+postfix+".png");
	}

	@Override
	public String getString(String key) {
		
		String v = strings.get(key);
		// A missing key comes back as "#key#", the same fallback as the Android accessor.
		if (v == null) v = "#" + key + "#";
		
		return v;
	}

	@Override
	public BaseFont getBaseFont() {
		
		InputStream inputStream;
		try {
			inputStream = new FileInputStream("res/raw/soldarel_the_sans_semi_light.ttf");
			byte[] buffer = Util.toByteArray(inputStream);

			
			return BaseFont.createFont("soldarel_the_sans_semi_light.ttf", BaseFont.IDENTITY_H, true,false, buffer, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}

	@Override
	public File createFile(String fileName) {
		// The fileName argument is ignored; each report goes to report-tmp.pdf in the working
		// directory and replaces the previous one.
		File root = new File(".");
		return new File(root, "report-tmp.pdf");
	}
	
	
	public Image getReportInfoImage(String info) {
		// An unknown info value returns null.
		Image image = null; 
		if (info.equals("title"))
			image = loadImageFromFile("java_src/report_title.png");
		else if (info.equals("date"))
			image = loadImageFromFile("java_src/report_date.png");
		else if (info.equals("author"))
			image = loadImageFromFile("java_src/report_author.png");
		else if (info.equals("number"))
			image = loadImageFromFile("java_src/report_number.png");
		return image;
	}
}
