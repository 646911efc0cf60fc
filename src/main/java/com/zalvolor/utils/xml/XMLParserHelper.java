/*
 * Pulls text values and attribute values out of XML, using the standard W3C DOM parser with
 * external entities and external DTD loading switched off. parseXMLInput parses a file path or an
 * XML string and then fills two hashtables: the caller's node table, keyed by tag name, and the
 * instance's attribute table, which getAttribHash returns afterwards. getNodeValue and
 * getAttributeValue do the lookups by tag name and index, and both getNodeValueList overloads
 * build lists from them. Results live in instance fields, so a getter reflects only the last call
 * that set its field.
 */
package com.zalvolor.utils.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLParserHelper {
	
	public boolean useXMLFile;
	/**
	 * Replaced by a new table on each parseXMLInput call, once the document has parsed.
	 */
	Hashtable parseAttribHash = new Hashtable();
	/**
	 * Set only by the four-argument getNodeValueList; starts empty.
	 */
	Vector NodeValueList = new Vector();
	
	public static void main(String[] args) {
		// A command-line argument is required; its text goes to the parser as a string, because
		// usexmlfile is false below.
		String sampleInput = XFormUtils.getFileText(args[0]);
        XMLParserHelper xp = new XMLParserHelper();
        
        //Specify node tag values want to pull out
        Hashtable pNodeValues = new Hashtable();
        // Each value starts equal to its key, and parseXMLInput overwrites it only when the tag
        // has a text value.
        pNodeValues.put("testament","testament");
        pNodeValues.put("book","book");
        pNodeValues.put("chapter","chapter");
        pNodeValues.put("verse","verse");
        //Specify attribute tag values want to pull out
        Hashtable pAttribValues = new Hashtable();
        pAttribValues.put("title","title");
        
        //Call parser    
        System.out.println(xp.parseXMLInput(sampleInput, false, pNodeValues, pAttribValues,"title"));
        
        //Print the attribute values that were found
		System.out.println(xp.getAttribHash());
	}
	
	/**
	 * Fills pNodeValues in place and returns that same table. A key whose tag is missing keeps its
	 * old value, so "book" stays "book" when the document has no book element. Any failure is
	 * printed and not thrown, so the return may be only partly filled.
	 */
	public Hashtable parseXMLInput(String xmlinput , boolean usexmlfile, Hashtable pNodeValues, Hashtable pAttribValues, String searchAttribNode){
		
		useXMLFile = usexmlfile;
		Document document = null;
		StringReader reader = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        FileInputStream fis = null;
        try 
        {
        	// do not resolve external entities or DTDs
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	// When usexmlfile is true, xmlinput is a file path; otherwise it is the XML text
        	// itself.
        	if ( useXMLFile ) {
                fis = new FileInputStream(xmlinput);
                document = builder.parse( new InputSource(fis) );
        	}
            else {
            	reader = new StringReader(xmlinput);
                document = builder.parse(new InputSource(reader));
            }
            //Parsing the tag particular value Strings
            String nodeName; 
            
                       
            if(pNodeValues != null)	{
                Enumeration parseEnum = pNodeValues.keys();
                while(parseEnum.hasMoreElements())	{
                	nodeName = (String)parseEnum.nextElement();
                	// The null check is needed because Hashtable rejects null values. The lookup
                	// then runs a second time to get the value it stores.
                	if(getNodeValue(document, nodeName, 0) != null)
                		pNodeValues.put(nodeName, getNodeValue(document, nodeName, 0));
                }
            }
            String attribName;
            
            // Reset only after a successful parse; if parsing fails, the previous attribute table
            // is left in place.
            parseAttribHash = new Hashtable();
            if(pAttribValues != null)	{
                Enumeration parseAttribEnum = pAttribValues.keys();
                while(parseAttribEnum.hasMoreElements())	{
                	attribName = (String)parseAttribEnum.nextElement();
                	// Each attribute is read from the first element named searchAttribNode, never
                	// from later matches.
                	if(getAttributeValue(document, searchAttribNode, attribName, 0) != null)
                		parseAttribHash.put(attribName, getAttributeValue(document, searchAttribNode, attribName, 0));
                }
            }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        } 
        finally 
        {
        	if(reader != null)
        		reader.close();
        	if(fis != null) {
        		try {
        			fis.close();
        		} catch (IOException ioe) {
        			ioe.printStackTrace();
        		}
        	}
        }
        
        return pNodeValues;
	}
	
	/**
	 * When useFile is false, u is handed to DocumentBuilder.parse as a URI string. Any parse or
	 * configuration error is printed, and the method returns null.
	 */
	public Document getDocumentFromURI(String u, boolean useFile) {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    Document document = null;

	    try {
	      // do not resolve external entities or DTDs
	      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	      DocumentBuilder builder = factory.newDocumentBuilder();
	      if(useFile)
	    	  document = builder.parse(new File(u));
	      else
	    	  document = builder.parse(u);
	    }
	    catch(SAXParseException spe) {
	      System.out.println("Got SAXParse error parsing document");
	      spe.printStackTrace();
	    }
	    catch(SAXException se) {
	      System.out.println("Got SAXException error parsing document");
	      se.printStackTrace();
	    }
	    catch(ParserConfigurationException pce) {
	      System.out.println("Got ParserConfiguration error parsing document");
	      pce.printStackTrace();
	    }
	    catch(IOException ioe) {
	      System.out.println("Got i/o error parsing document");
	      ioe.printStackTrace();
	    }

	    return document;
	}
	
	public Hashtable getAttribHash()	{
		return parseAttribHash;
	}
	
	public Vector getNodeValueListVector()	{
		return NodeValueList;
	}
	
	/**
	 * Returns the value of the first child of the child-th element with this tag. For <verse>In
	 * the beginning</verse> that is the text; if the first child is an element, DOM gives null. An
	 * out-of-range index makes item return null, so the result is null.
	 */
	public String getNodeValue(Document document, String nodeName, int child)	{
		try	{
			NodeList list = document.getElementsByTagName(nodeName);
			if(list != null && list.getLength() > 0)	{
				Node node = list.item(child);
				if (node != null) {
					node = node.getFirstChild();
					//Check for the first child before returning the value
					if(node != null)
						return node.getNodeValue();
				}
			}
		}
		catch(Exception e)	{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * If the element has attributes but none named attrName, getNamedItem returns null and the
	 * next call throws. The catch prints that and the method returns null.
	 */
	public String getAttributeValue(Document document, String nodeName, String attrName, int child)	{
        try	{
    		NodeList list = document.getElementsByTagName(nodeName);
    
    		if(list != null && list.getLength() > 0)	{
    			
    			Node node = list.item(child);
    			
    			if (node != null) {
        			NamedNodeMap map = node.getAttributes();
        			
        			if((map != null)&&(map.getLength() > 0)) {
        				Node attr = map.getNamedItem(attrName);
        				
        				return attr.getNodeValue();
        			}
    			}
    
    		}
        }
        catch(Exception e)	{
			e.printStackTrace();
        }
    	
    	return null;
    }
	
	/**
	 * For each element named nodeName that has a child, appends the i-th value of every
	 * pNodeValues tag. A tag is skipped when its first occurrence has no value. With 2 such
	 * elements and 3 tags, up to 6 entries are added, and an entry can be null when a tag occurs
	 * fewer times.
	 */
	public Vector getNodeValueList(Document doc, String nodeName, int child, Hashtable pNodeValues){
		Vector nodeObjs = new Vector();
		try	{
			NodeList list = doc.getElementsByTagName(nodeName);
			if (list != null && list.getLength() > 0) {	 
				int len = list.getLength(); 
				for(int i=0;i < len;i++){
					Node node = list.item(i);
					if (node != null ) {
						if (node.getFirstChild() != null) {
							if (pNodeValues != null) {
								Enumeration parseEnum = pNodeValues.keys();
								String pNodeName;
								while(parseEnum.hasMoreElements()) {
                                	pNodeName = (String)parseEnum.nextElement();
                                	if(getNodeValue(doc,  pNodeName,0) != null)
										nodeObjs.add(getNodeValue(doc,  pNodeName,i));

	                             }
							
							}
						}
					}
				}
			}
			// Stored only after the loop finishes. After an exception the method returns null, and
			// NodeValueList keeps its earlier contents.
			NodeValueList = nodeObjs;//kept for getNodeValueListVector
		}
		catch(Exception e)	{
			e.printStackTrace();
			nodeObjs = null;
		}
		return nodeObjs;
	}
	
	/**
	 * Only RoleGroup, StyleGroup and Transport add values. Any other name gives an empty vector,
	 * and this overload never updates NodeValueList.
	 */
	public Vector getNodeValueList(Document doc, String nodeName, int child)	{
		Vector nodeObjs = new Vector();
		try {
			NodeList list = doc.getElementsByTagName(nodeName);
			if (list != null && list.getLength() > 0) {	 
				int len = list.getLength(); 
			    
				for(int i=0;i < len;i++){
					Node node = list.item(i);
					if (node != null) {
						node = node.getFirstChild();
						if(nodeName.equals("RoleGroup")) {
							if( node != null){
								// Role values are read from the whole document, not only from this
								// group. With 2 RoleGroups and 3 Role elements, the list becomes
								// RoleType0, Role0-2, RoleType1, Role0-2: 8 entries in all.
								nodeObjs.add(getNodeValue(doc,  "RoleType",i));
                                //check for multiple values 
    							NodeList rlist = doc.getElementsByTagName("Role");
    							if (rlist != null && rlist.getLength() > 0) {
    								int rlen = rlist.getLength();
    								for(int j=0;j < rlen;j++){
    									Node rnode = rlist.item(j);
    									if (rnode != null) {
                                            nodeObjs.add(getNodeValue(doc,  "Role",j));
    									}
    								}
                                 }
                         	} 
						}
						else if(nodeName.equals("StyleGroup")) {
							if( node != null){
								// Context and Style are read at the same index i as the
								// StyleGroup, so the three tags are matched by their position in
								// the document.
								nodeObjs.add(getNodeValue(doc,  "Context",i));
								nodeObjs.add(getNodeValue(doc,  "Style",i));
                         	} 
						}  
						else if (nodeName.equals("Transport")) {
							if( node != null){
								// Appends six entries per Transport, in this fixed order,
								// including nulls for missing tags, so readers can step through
								// the list in blocks of six.
								nodeObjs.add(getNodeValue(doc,  "TransportType",i));
								nodeObjs.add(getNodeValue(doc,  "IPAddress",i));
								nodeObjs.add(getNodeValue(doc,  "PortalLocation",i));
								nodeObjs.add(getNodeValue(doc,  "BandwidthConstraints",i));
								nodeObjs.add(getNodeValue(doc,  "RequestDomain",i));
								nodeObjs.add(getNodeValue(doc,  "TransportProvider",i));
							}
                        }  
					}
				}
			}
		}
		catch(Exception e)	{
			e.printStackTrace();
			nodeObjs = null;
		}
		return nodeObjs;
	}

}
