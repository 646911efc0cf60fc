package com.zalvolor.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This utility class handles the working with XLS Files (XML format saves)
 * using XPATH routines (simpler than DOM routs).  Also in here are some 
 * extrenous routines used to parse through related areas.
 *
 *    useFile        - boolean used in main routine
 *    getPoints      - this routine takes a doc and return an XPATH list
 *    getFileSizeFromURL - get the file size from a URL
 *    getFileExt     - get the file extention from a filename
 */
public class XLS_XPath {
	public static String	sampleData0= 
		"<?xml version='1.0' ?><ROWSET><ROW num='1'>"+
				"<MEDIA_CHANNEL_NAME>UAV Channel Name</MEDIA_CHANNEL_NAME><MEDIA_CHANNEL_URL>http://service.real.com/learnnav/testrams/realvideo10_LAN.ram</MEDIA_CHANNEL_URL><MEDIA_CHANNEL_NOTES>UAV Channel</MEDIA_CHANNEL_NOTES><MEDIA_CHANNEL_ID>3</MEDIA_CHANNEL_ID></ROW>"+
			"<ROW num='2'>"+
				"<MEDIA_CHANNEL_NAME>Channel 2 Name</MEDIA_CHANNEL_NAME><MEDIA_CHANNEL_URL>http://images.apple.com/movies/us/apple/tiger_sitedemos/apple-tiger-expose.mov</MEDIA_CHANNEL_URL><MEDIA_CHANNEL_NOTES>Channel2 notes</MEDIA_CHANNEL_NOTES><MEDIA_CHANNEL_ID>2</MEDIA_CHANNEL_ID></ROW></ROWSET>";
	// test data
	public static String sampleData = 
      "<?xml version='1.0' ?>"+
      "<Workbook>"+
      "<Worksheet Name=\"constructionSales_FLA\"><Table ExpandedColumnCount=\"6\" ExpandedRowCount=\"2\" FullColumns=\"1\" FullRows=\"1\">"+
      "<Row> <Cell><Data Type=\"Number\">417</Data></Cell> <Cell><Data Type=\"Number\">504</Data></Cell> <Cell><Data Type=\"String\">Alachua County</Data></Cell> <Cell><Data Type=\"Number\">2005</Data></Cell> <Cell><Data Type=\"Number\">4623</Data></Cell> <Cell><Data Type=\"Number\">216536</Data></Cell></Row>"+
      "<Row> <Cell><Data Type=\"Number\">542</Data></Cell> <Cell><Data Type=\"Number\">552</Data></Cell> <Cell><Data Type=\"String\">Alachua County</Data></Cell> <Cell><Data Type=\"Number\">2005</Data></Cell> <Cell><Data Type=\"Number\">4223</Data></Cell> <Cell><Data Type=\"Number\">116536</Data></Cell></Row>" +
      "</Table></Worksheet>" +
      "</Workbook>";

	/**
	 * Read only by main: true parses the file named by args[0], false parses sampleData instead.
	 */
	public static boolean		useFile= true;
	/**
	 * Set only by createParser, and only when a parse succeeds; getPoints reads it.
	 */
	public Document			_doc= null;

	/**
	 * Method to turn a string of xml data into an XML parser that is stored 
	 * internally.
	 * @param in - string that has XML data
	 * @return true if document parsed ok, otherwise false
	 */
	public boolean createParser(String in) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		boolean isOk = false;
		try {
        	// getBytes uses the platform default charset, so non-ASCII text parses correctly only
        	// when that charset matches the encoding the XML declares.
        	ByteArrayInputStream stream = new ByteArrayInputStream(in.getBytes());
            // Create the document.  XML data file is parsed
			_doc = builder.build(stream);
			// Reached only after build returns, so a failed parse leaves any earlier _doc in place
			// and returns false.
			isOk = true;
		} catch (JDOMException e) {
			System.out.println(in + "\n is not well-formed.");
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e);
		}
		return isOk;
	}
	
	/**
	 * Get the points of this X,Y document.
	 * This routine will pull out the X,Y points from an XML
	 * file.
	 *
	 * @return string[] - the text of each row of the worksheet table
	 */
	public String[] getPoints() {
		// Query for specific items using XPath
		String[] points = getXPathElements("//Workbook/Worksheet/Table/Row", _doc);
		
		// The path matches only elements in no namespace. For sampleData the first entry is " 417
		// 504 Alachua County 2005 4623 216536", with the space text between cells kept.
		return points;
	}
	
	
	/**
	 * Simple main routine used for testing 
	 */
	public static void main(String[] args) {	
		XLS_XPath	el = new XLS_XPath();
		 
		if (args.length == 0) {
			System.out.println("Usage: java XLS_XPath test.xml");
		} else {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// With useFile true, args[0] is handed to build as a system ID, not read as XML text.
			try {
                Document doc;
                // Create the document
                if (useFile) {
                	// XML data file is parsed
                	doc = builder.build(args[0]);
                } else {
                	ByteArrayInputStream stream = 
                		new ByteArrayInputStream(sampleData.getBytes());
                	// XML data file is parsed
                	doc = builder.build(stream);
                }

				doc.getRootElement();

	String[] titles = el.getXPathAttrs(
			  "//bible[*]/testament[*]/book[*]/@title", doc);
	System.out.println(el.printArray(titles));

			} catch (JDOMException e) {
				System.out.println(args[0] + " is not well-formed.");
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Test routine of a print array
	 */
	public String printArray(String[] items) {
		// Each item is followed by one space, so {"a","b"} gives "a b " and an empty array gives
		// "".
		String result = "";
		
		for (int i=0;i<items.length;i++) {
			result += items[i] + " ";
		}
		
		return result;
	}
	
	/**
	 * Convert vector of string data point to a String[]
	 */
	public String[] cvtToString(Vector values) {
		// Every element must be a String or the cast below throws ClassCastException; order is
		// kept.
		String[] result = new String[values.size()];
		
		for (int i=0;i<values.size();i++) {
			result[i] = (String)values.get(i);
		}
		
		return result;
	}
	
	
	/**
	 * get the list of elements based on the given XPATH string
	 * @param xp - XPath string of what is wanted in the xml
	 * @param doc - the JDOM document
	 * @return string[] of the given elements
	 */
	public String[] getXPathElements(String xp, Document doc) {
		Vector values = new Vector();
		
		try {
			// A malformed path is reported by the catch below and yields an empty array, the same
			// result as a path that matches nothing.
			XPath xpath = XPath.newInstance(xp);
			List results = xpath.selectNodes(doc);
			Iterator it = results.iterator();
			while (it.hasNext()) {
				// The path must select only elements; any other node type fails this cast, which
				// the JDOMException catch does not handle.
				Element e = (Element) it.next();
				// getValue joins the text of all descendants in document order, not just direct
				// text.
				values.add(e.getValue());
			}
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}
		
		// cvt vector of data to string[]
		String[] result = cvtToString(values);
		
		return result;
	}
	
	/**
	 * get the list of attributes based on the given XPATH string
	 * @param xp - XPath string of what is wanted in the xml
	 * @param doc - the JDOM document
	 * @return string[] of the given attribute values
	 */
	public String[] getXPathAttrs(String xp, Document doc) {
		Vector values = new Vector();
		
		try {
			XPath xpath = XPath.newInstance(xp);
			List results = xpath.selectNodes(doc);
			Iterator it = results.iterator();
			while (it.hasNext()) {
				// The path must select only attributes, such as one ending in "/@title".
				Attribute attr = (Attribute) it.next();
				values.add(attr.getValue());
			}
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}

		// cvt vector of data to string[]
		String[] result = cvtToString(values);
				
		return result;
	}
	
	/**
	 * get only the 1st element based on the given XPATH string
	 * @param xp - XPath string of what is wanted in the xml
	 * @param doc - the JDOM document
	 * @return string[] of the element
	 */
	public String[] getXPathElement(String xp, Document doc) {
		Vector values = new Vector();
		
		try {
			XPath xpath = XPath.newInstance(xp);
			// Only the first match in document order is used, so the array has at most one entry.
			Element element = (Element) xpath.selectSingleNode(doc);
			if (element != null) values.add(element.getValue());
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}
		
		// cvt vector of data to string[]
		String[] result = cvtToString(values);
		
		return result;
	}
	
	
	/**
	 * list the first element (and, recursively, its children) based on the given XPATH string
	 * @param xp - XPath string of what is wanted in the xml
	 * @param doc - the JDOM document
	 */
	public void xpathListElement(String xp, Document doc) {
		try {
			XPath xpath = XPath.newInstance(xp);
			// Only the first match is listed, along with its whole subtree.
			Element element = (Element) xpath.selectSingleNode(doc);
			if (element != null) listElement(element, "");
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}
	}

	
	/**
	 * list the elements based on the given XPATH string
	 * @param xp - XPath string of what is wanted in the xml
	 * @param doc - the JDOM document
	 */
	public void xpathListElements(String xp, Document doc) {
		try {
			XPath xpath = XPath.newInstance(xp);
			List results = xpath.selectNodes(doc);
			listElements(results, "");
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}
	}

	
	/**
	 * list the attributes based on the given XPATH string
	 * @param xp - XPath string of what is wanted in the xml
	 * @param doc - the JDOM document
	 */
	public void xpathListAttrs(String xp, Document doc) {
		try {
			XPath xpath = XPath.newInstance(xp);
			List results = xpath.selectNodes(doc);
			listAttributes(results, "");
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}
	}
	
	
	/** 
	 * helper routine to list elements
	 * @param <code>elements</code> a list of objects, each one should be an
	 * instanceof org.jdom.Element.
	 * @param <code>indent</code> a String of horizontal whitespace, which
	 * will preface the output.
	 */
	public void listElements(List elements, String indent) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			Element e = (Element) it.next();
			listElement(e, indent);
		}
	}

	
	/** 
	 * helper routine to list elements
	 * @param <code>e</code> a instance of org.jdom.Element.
	 * @param <code>indent</code> a String of horizontal whitespace, which
	 * will preface the output.
	 */
	public void listElement(Element e, String indent) {
		// General information about the element
		System.out.println(indent + "*Element, name:" + e.getName() + ", text:"
				+ e.getText().trim());
		// Now list the element's attributes
		List attributes = e.getAttributes();
		// Attributes and children are indented one space deeper than their element, so tree depth
		// shows as leading spaces.
		listAttributes(attributes, indent + " ");
		// Also list this element's children
		List children = e.getChildren();
		listElements(children, indent + " ");
	}

	
	/** 
	 * helper routine to list attributes
	 * @param <code>attributes</code> a list of objects, each one should be an
	 * instanceof org.jdom.Attribute.
	 * @param <code>indent</code> a String of horizontal whitespace, which
	 * will preface the output.
	 */
	public void listAttributes(List attributes, String indent) {
		Iterator it = attributes.iterator();
		while (it.hasNext()) {
			Attribute attr = (Attribute) it.next();
			System.out.println(indent + "*Attribute, name:" + attr.getName()
					+ ", value:" + attr.getValue());
		}
	}

	
	/**
	 * Given the URL find the file size from the URL of the file.
	 * 
	 * @param address - url of the file location.
	 * @return integer - number of bytes
	 */
	public int getFileSizeFromURL(String address){
		URL url;
		URLConnection conn;
		int _size= 0;
		
		try {
    		url= new URL(address);
    		conn= url.openConnection();
    		// getContentLength returns -1 when the length is unknown or larger than
    		// Integer.MAX_VALUE.
    		_size= conn.getContentLength();
   	   		if (_size < 0)
      			System.out.println("Could not determine file size.");
   	   		else 
      			System.out.println(address + "\nSize: " + _size);
    		// getContentLength has already connected; closing the stream releases the connection
    		// without reading the body.
    		conn.getInputStream().close();
		}
			    catch(Exception e){e.printStackTrace();}
		    		// If an exception occurs before the length is read, 0 is returned, so 0 can
		    		// mean failure as well as an empty file.
		    		return _size;
	}
	
		  
    /**
     * Given the filename (or url) will parse it and pull out the extention
     * 
     * @param filename - fname or url to tell the file extention
     * @return the "file extention" of the file
     */
	public String getFileExt(String filename) {
    	// The result keeps the dot: "data/report.xls" gives ".xls". A name with no dot makes
    	// lastIndexOf return -1 and substring throw; a dot in a directory counts too, so "a.b/c"
    	// gives ".b/c".
    	return filename.substring(filename.lastIndexOf("."), filename.length());
    }

}
