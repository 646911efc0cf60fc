/*
 * Runs the main methods of four XML tools on an example file and compares the text each one
 * prints, as captured by printed, against fixed expected output.
 */
package com.zalvolor.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs each command-line tool on the README's example input and reads what it prints. */
public class XmlToolsTest {

	/**
	 * Like Runnable but allowed to throw, so main methods that declare checked exceptions fit in a
	 * lambda.
	 */
	private interface Tool {
		void run() throws Exception;
	}

	private static String printed(Tool tool) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output goes to a UTF-8 buffer with auto-flush; the original stream is restored in
		// finally, so a tool that throws does not leave System.out redirected for later tests.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			tool.run();
		} finally {
			System.setOut(out);
		}
		// Decoded with the same charset it was written in.
		return buf.toString("UTF-8");
	}

	@Test
	public void xFormUtilsPrintsTheTransformOfTheFileByTheStylesheet() throws Exception {
		String out = printed(() -> XFormUtils.main(new String[] {"examples/bible.xml", "examples/titles.xsl"}));
		// An exact match, including the blank first and last lines.
		assertEquals("\nGenesis: 2 verses\nExodus: 1 verses\nJohn: 1 verses\n\n", out);
	}

	@Test
	public void xlsXPathPrintsTheBookTitles() throws Exception {
		assertEquals("Genesis Exodus John \n", printed(() -> XLS_XPath.main(new String[] {"examples/bible.xml"})));
	}

	@Test
	public void xmlParserHelperPrintsTheFirstTagValuesAndTheAttributesFound() throws Exception {
		String out = printed(() -> XMLParserHelper.main(new String[] {"examples/bible.xml"}));
		assertTrue(out, out.startsWith("{verse=At the first all things were formed from nothing., "));
		// The output starts with the first tag-value map, and its last line is an empty map.
		assertTrue(out, out.endsWith("\n{}\n"));
	}

	@Test
	public void testXPathPrintsTheBookTitlesOnOneLine() throws Exception {
		// The expected output is markup with one book element per title, all on a single line.
		assertEquals("<bible><book>Genesis</book><book>Exodus</book><book>John</book></bible>\n",
				printed(() -> TestXPath.main(new String[] {"examples/bible.xml", "//book/@title"})));
	}
}
