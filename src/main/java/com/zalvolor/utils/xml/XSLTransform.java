package com.zalvolor.utils.xml;

/**
 * Applies an XSL stylesheet given as text to XML given as text, and times the last transform.
 */
public class XSLTransform {

	private long timing = 0L;

	/**
	 * Returns the transform result, or null when the XML or the stylesheet fails.
	 */
	public String transformStringContent(String xml, String xsl) {
		long start = System.nanoTime();
		String result = XFormUtils.transformFromStrings(xml, xsl, "");
		timing = System.nanoTime() - start;
		return result;
	}

	/**
	 * The last transform's time in nanoseconds.
	 */
	public long getTiming() {
		return timing;
	}
}
