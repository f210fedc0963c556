package com.fenvetro.tos.ui.user.weblinks;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * URL utilities.
 */
@NonNls
public final class UrlUtils {
	private UrlUtils() {}

	/**
	 * Determines whether two URL strings have the same origin.<br>
	 * The origin is defined as host.
	 *
	 * @param firstUrlString the first URL string
	 * @param secondUrlString the second URL string
	 * @return <tt>true</tt> if two URL strings have the same host
	 */
	public static boolean isSameOrigin(@NotNull String firstUrlString, @NotNull String secondUrlString) {
		// Only hosts are compared, so scheme and port are ignored: http and https on one host
		// match. Malformed input returns false instead of throwing.
		try {
			URL firstUrl = new URL(firstUrlString);
			URL secondUrl = new URL(secondUrlString);
			return Objects.equals(firstUrl.getHost(), secondUrl.getHost());
		} catch (MalformedURLException ignore) {
			return false;
		}
	}
}
