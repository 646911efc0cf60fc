/*
 * Runs XPath queries over bible-shaped XML read from a file path or a string, with testament,
 * book, chapter and verse elements. Hits come back as text: serialized nodes, rebuilt
 * testament/book/chapter/verse markup, or plain lines. Every call creates fresh factories, so
 * nothing is cached. The only state left behind is versecount from the search and the two timing
 * fields from getXPathDataFromStrings. Most query methods catch failures, print or log them, and
 * return what they had built, an empty string or null. getBookVerse calls getBookTitleName first,
 * so that path parses the file twice.
 */
package com.zalvolor.utils.xml;

import android.util.Log;

import com.zalvolor.kjvbible.MainActivity;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TestXPath {

	/**
	 * Only main touches these two fields; every query method takes its file and expression as
	 * parameters instead.
	 */
	private String file = "";
	private String xp = "";
    /**
     * Number of text nodes the last getSearchXMLText call matched; it stays 0 until that method
     * runs and keeps its old value if parsing fails.
     */
    public int versecount = 0;
	/**
	 * Nanosecond timestamps written around each getXPathDataFromStrings call.
	 */
	long lStartTime = 0L;
	long lEndTime = 0L;

    /**
     * Reads the bible file path from args[0], so fewer than two arguments throws
     * ArrayIndexOutOfBoundsException; args[1] is stored but the query below is fixed, and newlines
     * are stripped so all titles print on one line.
     */
    public static void main(String[] args) {
        TestXPath t = new TestXPath();
        t.file = args[0];
        t.xp = args[1];
        System.out.println(t.getBookTitles(t.file,"//bible[*]/testament[*]/book[*]/@title").replace("\n", ""));
    }

    /**
     * Finds every text node in a bible file that contains searchpar as a case-sensitive substring
     * and builds a one-line testament/book/chapter/verse wrapper around each hit. It assumes the
     * text sits directly in a verse element four levels below a testament. A shallower hit reaches
     * the Document, whose getAttributes is null, and the resulting exception ends the loop with
     * the lines built so far.
     */
    public String getSearchXMLText(String f, final String searchpar) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        // $searchpar is supplied by the resolver below, which ignores the variable name and
        // returns the search text for any variable.
        String xp = "//text()[contains(., $searchpar)]";
        String result = "<bible>";
        try {
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.parse(f);
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            // the search text is bound as a variable so quotes in it cannot alter the expression
            xpath.setXPathVariableResolver(new XPathVariableResolver() {
                @Override
                public Object resolveVariable(QName variableName) {
                    // String.valueOf(Object) turns a null search string into the literal text null
                    // rather than failing.
                    return String.valueOf(searchpar);
                }
            });
            XPathExpression expr = xpath.compile(xp);
            Object hits = expr.evaluate(doc, XPathConstants.NODESET);
            if (hits instanceof NodeList) {
                NodeList list = (NodeList) hits;
                // versecount counts every hit even if building the markup later stops early.
                versecount = list.getLength();
                for (int i = 0; i < list.getLength(); i++) {
                    Node v_nd = list.item(i).getParentNode();
                    Node c_nd = v_nd.getParentNode();
                    Node b_nd = c_nd.getParentNode();
                    Node t_nd = b_nd.getParentNode();

                    NamedNodeMap vn = v_nd.getAttributes();
                    NamedNodeMap cn = c_nd.getAttributes();
                    NamedNodeMap bn = b_nd.getAttributes();
                    NamedNodeMap tn = t_nd.getAttributes();

                    // Each getNamedItem result is an attribute node joined in through its
                    // toString, so the tag text follows the DOM implementation's form for it; a
                    // missing attribute yields the word null.
                    String test = "<testament " + tn.getNamedItem("value") + ">";
                    String book = "<book " + bn.getNamedItem("title") + ">";
                    String chapter = "<chapter " + cn.getNamedItem("number") + ">";
                    String verse = "<verse " + vn.getNamedItem("number") + ">";

                    // Hits are appended in document order, one line each; a hit in verse 3 of
                    // chapter 1 gives a line that opens the testament, book, chapter and verse
                    // tags, holds the text, and closes all four.
                    result += test + book + chapter + verse
                            + list.item(i).getTextContent()
                            + "</verse></chapter></book></testament>\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the file cannot be parsed, the result is just the empty wrapper <bible></bible>.
        return result + "</bible>";
    }
    /**
     * Evaluates the expression directly on the XML string and returns the matching nodes, or null
     * after logging if the XML or expression is invalid or the result is not a node set.
     */
    public NodeList getXPathNodeListFromStrings(String xml, String xpathExpr)
    {
        javax.xml.xpath.XPathFactory xPathfactory = javax.xml.xpath.XPathFactory.newInstance();
        NodeList response = null;
        try {

            XPath xPath = xPathfactory.newXPath();
            response = (NodeList) xPath.evaluate(xpathExpr, new InputSource(new StringReader(xml)), XPathConstants.NODESET);

        } catch (Exception e) {
            Log.e(MainActivity.TAG, "xPath expression [" + xpathExpr + "] can not be returned. Got error: " + e.getMessage());
        }
        return response;
    }
    /**
     * Parses xml into a DOM, selects a node set and serializes every node through
     * printXpathResult; on any failure o stays null and the caller gets an empty string, since
     * printXpathResult skips a null list.
     */
    public String getXPathStringResponseFromStrings(String xml, String xpathExpr)
    {
        javax.xml.xpath.XPathFactory xPathfactory = javax.xml.xpath.XPathFactory.newInstance();
        Object o = null;
        try {

            XPath xPath = xPathfactory.newXPath();
            XPathExpression xPathExpr = xPath.compile(xpathExpr);

            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xml)));
            o = xPathExpr.evaluate(doc, XPathConstants.NODESET);


        } catch (Exception e) {
            Log.e(MainActivity.TAG, "xPath expression [" + xpathExpr + "] can not be returned. Got error: " + e.getMessage());
        }

        String s = printXpathResult(o);

        return s;
    }
    /**
     * Same parse and selection as above, but each hit becomes a book, chapter, verse and text line
     * through printXpathResultString; a failure again yields an empty string.
     */
    public String getFullXPathStringResponseFromStrings(String xml, String xpathExpr)
    {
        javax.xml.xpath.XPathFactory xPathfactory = javax.xml.xpath.XPathFactory.newInstance();
        Object o = null;
        try {

            XPath xPath = xPathfactory.newXPath();
            XPathExpression xPathExpr = xPath.compile(xpathExpr);

            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xml)));
            o = xPathExpr.evaluate(doc, XPathConstants.NODESET);


        } catch (Exception e) {
            Log.e(MainActivity.TAG, "xPath expression [" + xpathExpr + "] can not be returned. Got error: " + e.getMessage());
        }

        return printXpathResultString(o);
    }

    /**
     * Builds, for each node, a path from the document root down to it. For example, a number
     * attribute with value 3 on a verse inside chapter, book, testament and bible gives
     * #document/bible/testament/book/chapter/verse/.number = 3. Every node must be an attribute
     * because of the cast to Attr, and the per-node paths are joined with no separator.
     */
    private String expandNodeListToFullXPath( NodeList nl )
    {
        String res = "";
            List<String> names = new ArrayList<String>();
            for (int j = 0; j < nl.getLength(); j++) {
                names.add(nl.item(j).getNodeName());
            Node node = nl.item(j);
            String p = ".";
            p = p + node.getNodeName() + " = " + node.getNodeValue();
            Node parent = ((Attr) node).getOwnerElement();
            while (parent != null) {
                p = parent.getNodeName() + "/" + p;
                parent = parent.getParentNode();
            }
            res = res + p;
        }
        return res;
    }
    /**
     * Serializes the node and everything below it to XML text without an XML declaration; if the
     * transformer fails, an empty string is returned.
     */
    public String expanFullXpathFromNode(Node node) {
        String nodeAsAString = "";
        try {
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), xmlOutput);
            nodeAsAString = xmlOutput.getWriter().toString();
        } catch (TransformerException ex) {
        }
        return nodeAsAString;
    }
    private String nodeToString(Node node) {
        // An attribute is no markup of its own: its text is its value.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) return node.getNodeValue();
        // Other nodes are serialized with indentation; a TransformerException leaves whatever was
        // already written to sw, possibly nothing.
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
        }
        return sw.toString();
    }
    /**
     * Concatenates the serialized form of each node with no separator; null gives an empty string,
     * while any non-null value that is not a NodeList throws ClassCastException.
     */
    public String printXpathResult(Object result) {
        String str_result = "";
        NodeList nodes = (NodeList)result;

        if (nodes != null)
            for (int i = 0 ; i < nodes.getLength(); i++) {
                str_result += nodeToString(nodes.item(i));
        }

        return str_result;
    }

    /**
     * Formats each node as a line of book, chapter, verse and text. The first attribute of the
     * node, of its parent and of its grandparent serve as the verse, chapter and book labels. A
     * verse with number 3 in chapter 1 of a book titled X gives "X 1 3 " followed by the verse
     * text. If a lookup fails, for example because the node has no attributes, the labels not yet
     * read stay empty and the line is still written.
     */
    public String printXpathResultString(Object result) {
        String str_result = "";
        NodeList nodes = (NodeList)result;
        if (nodes != null)
            for (int i = 0 ; i < nodes.getLength(); i++) {
                NamedNodeMap attributes = nodes.item(i).getAttributes();
                String top = "";
                String chp = "";
                String bk="";
                try {
                    top = ((attributes.item(0).getTextContent()).toString());
                    chp = ((nodes.item(i).getParentNode().getAttributes().item(0).getTextContent()).toString());
                    bk = ((nodes.item(i).getParentNode().getParentNode().getAttributes().item(0).getTextContent()).toString());

                }
                catch (Exception e)
                {

                }
                str_result+= bk + " " + chp + " " + top + " " + (nodes.item(i).getTextContent().toString())+"\n";
        }

        return str_result;
    }

    /**
     * Evaluates the expression to its XPath string value, which for a node set is the text of the
     * first node in document order and empty if nothing matches. Errors are logged and give an
     * empty string, and the call is bracketed by the two timing fields.
     */
    public String getXPathDataFromStrings(String xml, String xpathExpr)
    {
        javax.xml.xpath.XPathFactory xPathfactory = javax.xml.xpath.XPathFactory.newInstance();
        boolean compileExp = true;
        boolean closeStream = false;
        Reader is = null;
        lStartTime = System.nanoTime();
        String autoStringResponse = "";
        try {

            XPath xPath = xPathfactory.newXPath();
            if (compileExp) {
                XPathExpression compiledExpression = xPath.compile(xpathExpr);
                autoStringResponse = compiledExpression.evaluate(new InputSource(new StringReader(xml)));
            } else {
                autoStringResponse = xPath.evaluate(xpathExpr, new InputSource(new StringReader(xml)));

            }
        } catch (Exception e) {
            Log.e(MainActivity.TAG, "xPath expression [" + xpathExpr + "] can not be returned. Got error: " + e.getMessage());
        } finally {
            if (closeStream) {
                try {
                    is.close();
                } catch (Exception e) {
                }

            }
        }
        lEndTime = System.nanoTime();
        long difference = lEndTime - lStartTime;
        return autoStringResponse;
    }

    /**
     * Parses an XML string into a DOM Document, returning null and printing the stack trace if
     * parsing fails.
     */
    public Document docFromString(String xmlString)
    {
        DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document document = null;
        try {
            builder = factory.newDocumentBuilder();
            document =
                    builder.parse(new InputSource(
                            new StringReader(xmlString)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return document;
    }
	
	/**
	 * Wraps the text of every selected node, such as each book title attribute, in its own <book>
	 * line inside <bible>; an unparseable file or no hits gives <bible></bible>.
	 */
	public String getBookTitles(String f, String xp) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        String result = "<bible>";
        try {
            DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document doc = builder.parse(f);
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            XPathExpression expr = xpath.compile(xp);
            Object hits = expr.evaluate(doc, XPathConstants.NODESET);
            if (hits instanceof NodeList) {
                NodeList list = (NodeList) hits;
                for (int i = 0; i < list.getLength(); i++) {
                    result += "<book>" + list.item(i).getTextContent() + "</book>\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result + "</bible>";
    }

    /**
     * test and book are pasted into positional predicates, so "1" and "2" select the second book
     * of the first testament by position, not by any attribute. If several nodes match, the loop
     * keeps the last one; no match or a failure leaves an empty string.
     */
    public String getBookTitleName(String f, String test, String book) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        String xp = "//bible/testament[" + test + "]/book[" + book + "]/@title";
        String result = "";
        try {
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.parse(f);
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            XPathExpression expr = xpath.compile(xp);
            Object hits = expr.evaluate(doc, XPathConstants.NODESET);
            if (hits instanceof NodeList) {
                NodeList list = (NodeList) hits;
                for (int i = 0; i < list.getLength(); i++) {
                    result = list.item(i).getTextContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Rebuilds one verse as standalone markup, taking the book title from getBookTitleName. For
     * test 2, book 1, chp 3, verse 16 the expression is
     * //bible/testament[2]/book[1]/chapter[3]/verse[16]. Each hit is appended with its number
     * taken from the verse argument. The closing tags are always added, so no match or a parse
     * failure still yields the wrapper with an empty chapter.
     */
    public String getBookVerse(String f, String test, String book, String chp, String verse) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        String xp = "//bible/testament[" + test + "]/book[" + book + "]/chapter[" + chp + "]/verse[" + verse + "]";
        String tv;
        // Only "1" is labelled Old Testament and every other value New Testament; a null test
        // throws NullPointerException here, outside the try.
        if (test.equals("1")) {
            tv = "Old Testament";
        } else {
            tv = "New Testament";
        }
        String result = "<bible><testament value=\"" + tv + "\"><book title=\"" + getBookTitleName(f, test, book) + "\"><chapter number=\"" + chp + "\">";
        try {
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.parse(f);
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            XPathExpression expr = xpath.compile(xp);
            Object hits = expr.evaluate(doc, XPathConstants.NODESET);
            if (hits instanceof NodeList) {
                NodeList list = (NodeList) hits;
                for (int i = 0; i < list.getLength(); i++) {
                    result += "<verse number=\"" + verse + "\">" + list.item(i).getTextContent() + "</verse>\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result + "</chapter></book></testament></bible>";
    }
}
