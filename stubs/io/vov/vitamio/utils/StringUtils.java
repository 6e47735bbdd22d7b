// Stands in for the Vitamio player SDK's string helpers.
package io.vov.vitamio.utils;

public class StringUtils {

	public static String join(Iterable<?> parts, CharSequence separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object part : parts) {
			if (!first)
				sb.append(separator);
			sb.append(part);
			first = false;
		}
		return sb.toString();
	}
}
