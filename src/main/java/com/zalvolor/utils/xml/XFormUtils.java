/*
 * Helpers for UTF-8 file text, XSLT transformation and namespace-aware XPath selection.
 * transformFromStrings can write its result to a file and read it back with getFileText.
 * parseXPathExpression installs the fixed prefix map from setNamespaceContexts, and
 * getNodesFromParse turns its node list into string values. Most errors are printed and reported
 * as null or partial results rather than thrown. main joins the file reader and the string
 * transform for two paths given on the command line.
 */
package com.zalvolor.utils.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XFormUtils {
    static Calendar today = Calendar.getInstance();
    /**
     * Shared across calls: each parseXPathExpression call replaces it with a new prefix map.
     */
    static NamespaceContext ctx = null;

    /**
     * Takes the XML path from args[0] and the XSL path from args[1] and writes the result to
     * temp-out.xml in the working directory before printing it. Exactly one argument throws
     * ArrayIndexOutOfBoundsException, while no arguments reads both texts as empty after an error
     * message for each.
     */
    public static void main (String args[])
    {
        String inxml="";
        String inxsl="";
        int i=0;
        String out2[]=null;

        if (args.length > 0) {
            inxml=args[0];
            inxsl=args[1];
        }
        String out1 = transformFromStrings(getFileText(inxml),getFileText(inxsl),"temp-out.xml");
        if (out1 != null) {
            System.out.println("\n" + out1);
        }
        if (i!=0) {
            for (int x=0; x < out2.length; x++) {
                System.out.print(out2[x] + " ");
            }
        }
    }

    /**
     * Reads the file as UTF-8 line by line and ends every line with \n, so CRLF endings become LF
     * and a last line without a newline gains one. On an IOException the error is printed and the
     * text read so far is returned, empty if the file could not be opened.
     */
    public static String getFileText(String filename)
    {
        BufferedReader in = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        StringBuffer stb = new StringBuffer();

        try {
            fis = new FileInputStream(filename);
            isr = new InputStreamReader(fis, "UTF8");
            in = new BufferedReader(isr);

            String holdString;
            while ((holdString = in.readLine()) != null)
                stb.append(holdString + "\n");

            // Closing the reader closes the whole chain; the finally closes fis again in case an
            // exception skipped this line.
            in.close();

        }
        catch (IOException e) {
            System.err.println("Error reading text from file: " + filename);
        }
        finally {
            try { if (fis != null) fis.close(); } catch (IOException e) { }
        }
        return stb.toString();

    }

    /**
     * Overwrites the file with contents encoded as UTF-8; IO errors are printed, not thrown, but a
     * null contents throws NullPointerException to the caller.
     */
    public static void putFileText(String filename, String contents)
    {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter out = null;
        try {
            fos = new FileOutputStream(filename);
            osw = new OutputStreamWriter(fos, "UTF8");
            out = new BufferedWriter(osw);

            out.write(contents,0,contents.length());

            out.close();
        }
        catch (IOException e) {
            System.err.println("Error writing text to file: " + filename);
        }
        finally {
            try { if (fos != null) fos.close(); } catch (IOException e) { }
        }
    }

    /**
     * Compiles input_xsl and applies it to input_xml, both given as text. A non-empty
     * output_xml_file receives the result and is read back through getFileText, so line endings
     * are normalized as there. An empty name keeps the result in memory. Any failure, including a
     * null file name, is printed and returns null.
     */
    public static String transformFromStrings(String input_xml, String input_xsl, String output_xml_file) {
        String output_xml = null;
        TransformerFactory tf = null;
        Transformer t = null;

        StreamSource xslSource = null;
        StreamSource xmlInSource = null;
        StringWriter xmlOutWriter = null;

        try {
            xslSource = new StreamSource(new StringReader(input_xsl));
            xmlInSource = new StreamSource(new StringReader(input_xml));

            tf = TransformerFactory.newInstance();

            t = tf.newTransformer(xslSource);

            if (!output_xml_file.equals("")) {
                // Output file
                FileOutputStream fos = new FileOutputStream(output_xml_file);
                // The stream is closed before reading back, so the file holds the full output when
                // getFileText opens it.
                try { t.transform(xmlInSource, new StreamResult(fos)); } finally { fos.close(); }
                output_xml = getFileText(output_xml_file);
            } else {
                // Output String
                xmlOutWriter = new StringWriter();
                t.transform(xmlInSource, new StreamResult(xmlOutWriter));
                output_xml = xmlOutWriter.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output_xml;
    }

    /**
     * Both arguments are passed to StreamSource as system IDs, that is paths or URIs, not XML
     * text. Returns null if the stylesheet fails to load; if the transform itself fails, whatever
     * was already written is returned.
     */
    public static String transformFromFiles(String input_xml_file, String input_xsl_file)
    {
        TransformerFactory tFactory = null;
        Transformer transformer = null;

        StringWriter xmlOutWriter = null;

        try {
            tFactory =
                    TransformerFactory.newInstance();

            transformer =
                    tFactory.newTransformer(new StreamSource(input_xsl_file));

            xmlOutWriter = new StringWriter();
            transformer.transform(new StreamSource(input_xml_file),
                    new StreamResult(xmlOutWriter));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return xmlOutWriter == null ? null : xmlOutWriter.toString();
    }

    /**
     * Selects a node set from a parsed document with the prefixes from setNamespaceContexts
     * available. Both branches hand the string to DocumentBuilder.parse(String), which treats it
     * as a URI, so contents is read as a location; filename takes precedence when non-null.
     * Returns null after printing on any failure.
     */
    public static NodeList parseXPathExpression(String filename, String contents, String expression)
    {
        NodeList nodes = null;
        DocumentBuilderFactory domFactory = null;
        DocumentBuilder builder = null;
        Document doc = null;
        XPathFactory factory = null;
        XPath xpath = null;
        XPathExpression expr = null;
        try {
            domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setNamespaceAware(true);
            builder = domFactory.newDocumentBuilder();
            if (filename == null) {
                doc = builder.parse(contents);
            }
            else {
                doc = builder.parse(filename);
            }

            factory = XPathFactory.newInstance();
            xpath = factory.newXPath();
            ctx = XFormUtils.setNamespaceContexts();
            xpath.setNamespaceContext(ctx);

            expr = xpath.compile(expression);

            Object result = expr.evaluate(doc, XPathConstants.NODESET);
            nodes = (NodeList) result;

        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return nodes;
    }

    /**
     * Returns each node's getNodeValue in list order; attribute and text nodes give their text,
     * element nodes give null. A null list gives null, an empty list an empty array.
     */
    public static String[] getNodesFromParse(NodeList nodes)
    {
        int len;
        String ret_array[] = null;
        if (nodes != null) {
            len = nodes.getLength();
            ret_array = new String[nodes.getLength()];
            for (int i = 0; i < len; i++) {
                ret_array[i] = nodes.item(i).getNodeValue();
            }
        }
        return ret_array;
    }

    /**
     * Maps nine fixed prefixes, among them SOAP-ENV, xsd, xsi and fn, to their namespace URIs.
     * getPrefix and getPrefixes return null, so only prefix-to-URI lookup works, which is the
     * direction XPath evaluation uses.
     */
    public static NamespaceContext setNamespaceContexts()
    {
        NamespaceContext _ctx = new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri;
                if (prefix.equals("ser-root")) {
                    uri = "http://ws.example/services/rootWSD";
                } else if (prefix.equals("psrol")) {
                    uri = "http://types.example/docType/List/types";
                } else if (prefix.equals("psro")) {
                    uri = "http://types.example/docType/Item/types";
                } else if (prefix.equals("psrolo")) {
                    uri = "http://types.example/services/output";
                } else if (prefix.equals("SOAP-ENV")) {
                    uri = "http://schemas.xmlsoap.org/soap/envelope/";
                } else if (prefix.equals("SOAP-ENC")) {
                    uri = "http://schemas.xmlsoap.org/soap/encoding/";
                } else if (prefix.equals("xsd")) {
                    uri = "http://www.w3.org/2001/XMLSchema";
                } else if (prefix.equals("xsi")) {
                    uri = "http://www.w3.org/2001/XMLSchema-instance";
                } else if (prefix.equals("fn")) {
                    uri = "http://www.w3.org/2005/xpath-functions";
                } else uri = null;
                return uri;
            }
            public String getPrefix(String uri) {
                return null;
            }
            public Iterator<String> getPrefixes(String val) {
                return null;
            }
        };
        return _ctx;
    }
}
