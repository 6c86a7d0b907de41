package uk.gov.pelvalin.lib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Strings {
	/**
	 * Null elements are skipped. The joiner goes between the non-null elements, so [a, b, c] or
	 * [a, b, c, null] with "," gives "a,b,c".
	 */
	public static String concatenate(Collection<?> collection, String joiner) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Object object : collection) {
			if (object != null) {
				if (i > 0) {
					builder.append(joiner);
				}
				builder.append(object.toString());
				i++;
			}
		}
		return builder.toString();
	}

	/**
	 * Returns a list of all non-null elements. Empty elements are included only if includeEmpty
	 * is set.
	 */
	public static List<String> sparseStringsToList(boolean includeEmpty, String... optionalStrings) {
		List<String> results = new ArrayList<String>();
		for (String optionalString : optionalStrings) {
			if (optionalString != null && (includeEmpty || optionalString.length() != 0)) {
				results.add(optionalString);
			}
		}
		return results;
	}
}
