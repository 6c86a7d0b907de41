package uk.gov.pelvalin.lib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Strings {
	/**
	 * Null elements are skipped. The joiner follows each non-null element except the one in the
	 * last position, so [a, b, c] with "," gives "a,b,c".
	 */
	public static String concatenate(Collection<?> collection, String joiner) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Object object : collection) {
			if (object != null) {
				builder.append(object.toString());
				if (i < collection.size() - 1) {
					builder.append(joiner);
				}
			}
			i++;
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
