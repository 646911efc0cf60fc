package com.zalvolor.kjvbible;

import com.zalvolor.utils.xml.XFormUtils;

/**
 * Turns a bible XML text into the HTML a WebView shows, by the given stylesheet.
 */
public class LoadXSLTinWebview {

	public static String StaticTransform(String xslt, String xml) {
		return XFormUtils.transformFromStrings(xml, xslt, "");
	}
}
