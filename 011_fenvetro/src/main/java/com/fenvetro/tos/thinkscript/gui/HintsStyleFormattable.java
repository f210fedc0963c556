package com.fenvetro.tos.thinkscript.gui;

public abstract class HintsStyleFormattable {

    public final static int MAX_LINE = 80;

    private static final String[] ALLOWED_TAGS = {"b", "/b", "br", "li", "/li"};

    private static final String ENCODING_PREFIX = "_X_X_";

    public static final String DEFAULT_VALUE_OPENNING = "<b>(Default is";
    public static final String DEFAULT_VALUE_CLOSING = ")</b>";

    public abstract String toFormattedString();

    public static String processFormatting(String string) {
        return processFormatting(string, MAX_LINE);
    }

    /**
     * The string must be non-null because it is trimmed. A literal backslash-n in the text becomes
     * a real line break.
     */
    public static String processFormatting(String string, int lineLengthLimit) {
        // Replacing \n to real new lines
        string = string.trim().replace("\\n", "\n");
        // encoding allowed tags in text to prevent
        // them to be htmlEncoded in next two operations
        string = htmlEncode(string, "<", ">", ENCODING_PREFIX, ENCODING_PREFIX, ALLOWED_TAGS);
        // Only the tags in ALLOWED_TAGS, hidden behind ENCODING_PREFIX, survive. Every other '<'
        // is escaped; '>' is left as is.
        string = string.replace("<", "&lt;");

        // decoding back allowed tags
        string = htmlEncode(string, ENCODING_PREFIX, ENCODING_PREFIX, "<", ">", ALLOWED_TAGS);

        // Removing ***
        string = string.replace("***", "");

        /**
         * Going through the string, splitting it to several strings
         * and after that putting them together joining with "\n".
         */
        StringBuilder sb = new StringBuilder();

        for (String line : string.split("\n")) {
            // chopping the string into chunks of specified length
            while (line.length() > lineLengthLimit) {
                // Breaks at the last space within the limit and drops that space. With limit 10,
                // "hello world foo" becomes "hello" and then "world foo".
                int spaceIndex = line.substring(0, lineLengthLimit).lastIndexOf(' ');
                int skip = 1;

                if (spaceIndex == -1) { // in case the one line string contains only one word but it's length is bigger than specified lineLengthLimit
                    // Hard cut at the limit; no character is dropped because skip is 0.
                    spaceIndex = lineLengthLimit;
                    skip = 0;
                }

                sb.append(line.substring(0, spaceIndex)).append("\n");
                line = line.substring(spaceIndex + skip);
            }

            sb.append(line).append("\n");
        }

        // Removes the "\n" appended after the final line.
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Null gives an empty string, so callers can append the result unconditionally.
     */
    public static String formatDefaultValue(Object defaultValue) {
        if (defaultValue == null) {
            return "";
        }
        return DEFAULT_VALUE_OPENNING + " " + defaultValue + DEFAULT_VALUE_CLOSING;
    }

    private static String htmlEncode(String string, String l, String r, String lNew, String rNew, String... tags) {
        for (String tag : tags) {
            string = string.replace(l + tag + r, lNew + tag + rNew);
        }
        return string;
    }
}
