/*
 * Builds chat text for an RSS news item in two stages. getChatMessage wraps the title and
 * description in private newstitle and newsdescription markers joined by a br tag.
 * getColoredFontHtmlMessage later swaps those markers for HTML font tags in the given colors, so
 * only text built by the first call gets colored.
 */
package com.fenvetro.tos.chat;

import java.awt.Color;

public class RssNewsfeedFormatter {

    public static final String NEWS_BOT_NICKNAME = "News Bot";

    private static final String BR_TAG = "<br>";
    private static final String FONT_CLOSE_TAG = "</font>";
    private static final String FONT_OPEN_TAG_TEMPLATE = "<font color=#%s>";
    private static final String NEWS_TITLE_OPEN_TAG = "<newstitle>";
    private static final String NEWS_TITLE_CLOSE_TAG = "</newstitle>";
    private static final String NEWS_DESCRIPTION_OPEN_TAG = "<newsdescription>";
    private static final String NEWS_DESCRIPTION_CLOSE_TAG = "</newsdescription>";

    private RssNewsfeedFormatter() {
    }

    /**
     * Example: title "\nRates up\n" and description "Details" give "<newstitle>Rates
     * up</newstitle><br><newsdescription>Details</newsdescription>".
     */
    public static String getChatMessage(String itemTitle, String itemDesWcription) {
        itemTitle = NEWS_TITLE_OPEN_TAG + removeNewLineAffixes(itemTitle) + NEWS_TITLE_CLOSE_TAG;
        itemDesWcription = NEWS_DESCRIPTION_OPEN_TAG + removeNewLineAffixes(itemDesWcription) + NEWS_DESCRIPTION_CLOSE_TAG;
        return itemTitle + BR_TAG + itemDesWcription;
    }

    /**
     * Strips at most one trailing and then one leading newline, so "\n" alone becomes "" after the
     * trailing check. A null input throws NullPointerException.
     */
    private static String removeNewLineAffixes(String input) {
        if (input.endsWith("\n")) {
            input = input.substring(0, input.length() - 1);
        }
        if (input.startsWith("\n")) {
            input = input.substring(1);
        }
        return input;
    }

    /**
     * Every newline left anywhere in the text becomes a br tag, not only those near the markers.
     */
    public static String getColoredFontHtmlMessage(String initialMessage, java.awt.Color titleColor, java.awt.Color descriptionColor) {
        return initialMessage
            .replace(NEWS_TITLE_OPEN_TAG, getColoredFontOpenTag(titleColor))
            .replace(NEWS_TITLE_CLOSE_TAG, FONT_CLOSE_TAG)
            .replace(NEWS_DESCRIPTION_OPEN_TAG, getColoredFontOpenTag(descriptionColor))
            .replace(NEWS_DESCRIPTION_CLOSE_TAG, FONT_CLOSE_TAG)
            .replace("\n", BR_TAG);
    }

    /**
     * Color.getRGB packs alpha into the top byte, so opaque red 0xFFFF0000 gives "ffff0000" and
     * the last six digits "ff0000" are kept.
     */
    private static String getColoredFontOpenTag(java.awt.Color color) {
        String hexString = Integer.toHexString(color.getRGB());
        if (hexString.length() > 6) {
            hexString = hexString.substring(hexString.length() - 6);
        }
        return String.format(FONT_OPEN_TAG_TEMPLATE, hexString);
    }
}
