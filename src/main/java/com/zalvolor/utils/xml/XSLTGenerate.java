package com.zalvolor.utils.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills template placeholders and highlights search terms. patterns[i] is always replaced by
 * vals[i], so both arrays must stay aligned.
 */
public class XSLTGenerate {

	private int patternCount = 0;

	/**
	 * Replaces every literal occurrence of each pattern by the value at the same index.
	 */
	public String getPatternsMatch(String[] patterns, String[] vals, String text) {
		for (int i = 0; i < patterns.length; i++) {
			text = text.replace(patterns[i], vals[i]);
		}
		return text;
	}

	/**
	 * Replaces each occurrence of p[i] by v[i], ignoring case when ignoreCase is true, and keeps
	 * the number of replacements for getPatternCount.
	 */
	public String changeContentsInString(String[] p, String[] v, String text, boolean ignoreCase) {
		patternCount = 0;
		for (int i = 0; i < p.length; i++) {
			Matcher m = Pattern.compile(Pattern.quote(p[i]), ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(v[i]));
				patternCount++;
			}
			m.appendTail(sb);
			text = sb.toString();
		}
		return text;
	}

	public int getPatternCount() {
		return patternCount;
	}
}
