/*
 * Static helpers for news feed symbols and source URLs. A feed symbol is the configuration's
 * source id as text, prefixed with "PREVIEW#" for preview configurations, and the extract methods
 * cut that prefix back off and parse the id. The URL checks parse the string into a URI and test
 * either the host for a case-insensitive substring or the path for a leading text. A string that
 * fails to parse is logged as a warning and counts as no match.
 */
package com.fenvetro.tos.newsfeed.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class NewsFeedUtil {

    private static final Logging log = Logging.getLogging(NewsFeedUtil.class);

    private static final String PREVIEW_SYMBOL_PREFIX = "PREVIEW#";

    private NewsFeedUtil() { }

    /**
     * Example: source id 42 on a preview configuration becomes "PREVIEW#42", and on a normal one
     * "42".
     */
    public static String getNewsFeedSymbol(final NewsFeedSourceConfiguration configuration) {
        String symbol = String.valueOf(configuration.getSourceId());
        if (configuration.isPreview()) {
            symbol = getPreviewPrefix() + symbol;
        }
        return symbol;
    }

    public static boolean isPreviewSymbol(final String symbol) {
        return symbol.startsWith(PREVIEW_SYMBOL_PREFIX);
    }

    public static String getPreviewPrefix() {
        return PREVIEW_SYMBOL_PREFIX;
    }

    /**
     * The first eight characters are cut off without checking them, so pass only symbols for which
     * isPreviewSymbol is true. A non-numeric remainder throws NumberFormatException.
     */
    public static int extractPreviewSymbolAsInt(final String symbol) {
        return Integer.parseInt(extractPreviewSymbolAsString(symbol));
    }

    public static String extractPreviewSymbolAsString(final String symbol) {
        return symbol.substring(getPreviewPrefix().length());
    }

    /**
     * Non-preview symbols are filtered out first and equal ids collapse in the set, so
     * {"PREVIEW#7", "7", "PREVIEW#07"} yields {7}.
     */
    public static Set<Integer> extractPreviewSymbolIds(final Set<String> dataSubscription) {
        return dataSubscription.stream()
                .filter(NewsFeedUtil::isPreviewSymbol)
                .map(NewsFeedUtil::extractPreviewSymbolAsInt)
                .collect(Collectors.toSet());
    }

    /**
     * A new formatter each call, giving English month abbreviations, an unpadded day and 24-hour
     * time.
     */
    public static DateFormat createDateFormatter() {
        return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US);
    }

    public static boolean isTwitterUrl(final String url) {
        // A substring test on the host, so subdomains such as mobile.twitter.com also match.
        return checkHostContains(url, "twitter.com");
    }

    public static boolean isYouTubeUrl(final String url) {
        return checkHostContains(url, "youtube.com") ||
                checkHostContains(url, "youtu.be");
    }

    public static boolean isYoutubeChannelUrl(final String url) {
        try {
            return isYoutubeChannelUrl(new URI(url));
        } catch (URISyntaxException e) {
            log.warn("Invalid URL: " + url, e);
        }
        return false;
    }

    public static boolean isYoutubeChannelUrl(final URI url) {
        return checkHostContains(url, "youtube.com") &&
                (checkPathPrefix(url, "user") ||
                        checkPathPrefix(url, "channel"));
    }

    public static boolean isYoutubeVideoUrl(final String url) {
        try {
            return isYoutubeVideoUrl(new URI(url));
        } catch (URISyntaxException e) {
            log.warn("Invalid URL: " + url, e);
        }
        return false;
    }

    public static boolean isYoutubeVideoUrl(final URI url) {
        // youtu.be/<id>
        return checkHostContains(url, "youtu.be") && StringUtils.isNotBlank(toPath(url));
    }

    public static boolean isTumblrUrl(final String url) {
        return checkHostContains(url, "tumblr.com");
    }

    public static boolean isMyTradeConfiguredOrStaticUrl(final String url, final String myTradeConfiguredUrl) {
        // && binds tighter than ||, so the configured host is only searched when it is non-null.
        return isMyTradeUrl(url) || myTradeConfiguredUrl != null && checkHostContains(url, myTradeConfiguredUrl);
    }

    public static boolean isMyTradeUrl(final String url) {
        return checkHostContains(url, "mytrade.com");
    }

    private static boolean checkHostContains(final String url, final String searchString) {
        try {
            return checkHostContains(new URI(url), searchString);
        } catch (final URISyntaxException e) {
            log.warn("Invalid URL: " + url, e);
        }
        return false;
    }

    private static boolean checkHostContains(final URI url, @NotNull final String host) {
        final String urlHost = url.getHost();
        // URI.getHost is null for relative or opaque URIs such as "example.com/a" without a
        // scheme, and those never match.
        return urlHost != null && StringUtils.containsIgnoreCase(urlHost, host);
    }

    private static boolean checkPathPrefix(final URI url, @NotNull final String path) {
        final String urlPath = toPath(url);
        return urlPath != null && StringUtils.startsWithIgnoreCase(urlPath, path);
    }

    public static String toPath(final URI url) {
        final String path = url.getPath();
        // Drops the first character, normally the leading "/", so "/user/x" becomes "user/x". A
        // blank path gives null instead.
        return StringUtils.isBlank(path) ? null : path.substring(1);
    }

    /**
     * Null or empty text never matches. A null or empty hashtag collection accepts any non-empty
     * text, and otherwise the test is a case-sensitive substring search.
     */
    public static boolean isContainingAnyOfHashtags(final String stringToCheck, final Collection<String> hashTags) {
        if (stringToCheck == null || stringToCheck.isEmpty()) {
            return false;
        }

        if (hashTags == null || hashTags.isEmpty()) {
            return true;
        }

        return hashTags.stream().anyMatch(stringToCheck::contains);
    }
}
