package com.calvetro.utils;

import java.util.regex.Pattern;

/**
 * Turns a search term and its options into one regular expression, used without flags by
 * Pattern.compile(...).matcher(...).find() and by String.replaceAll.
 */
public final class TermMatcher {

	private TermMatcher() {
	}

	/**
	 * A term that is not a regexp is matched literally. caseSensitive false prefixes (?i). exact
	 * matches the term only as a whole word: no letter, digit or '_' may touch either end.
	 *
	 * @throws IllegalArgumentException for a null or empty term, which would match everywhere
	 */
	public static String escapeTermForReplace(String term, boolean exact, boolean caseSensitive, boolean regexp) {
		if (term == null || term.isEmpty())
			throw new IllegalArgumentException("The search term is empty");
		String regex = regexp ? term : Pattern.quote(term);
		if (exact)
			regex = "(?<!\\w)(?:" + regex + ")(?!\\w)";
		if (!caseSensitive)
			regex = "(?i)" + regex;
		return regex;
	}
}
