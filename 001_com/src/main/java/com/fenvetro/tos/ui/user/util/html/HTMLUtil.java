package com.fenvetro.tos.ui.user.util.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

@NonNls
public class HTMLUtil {
    /**
     * A match starts at an ftp, http or https scheme and runs up to whitespace or '<'. It must end
     * at a word boundary or at the end of the text.
     */
    private static final Pattern URL_REGEX = Pattern.compile("((ftp|http|https)://[^\\s<]+(\\b|$))");
    private static final String ELIMINATE_TAGS = "(?i)(<)(/)?(pre>)";
    private static final String ELIMINATE_HTML = "(?i)</?html[^>]*>";
    private static final String ELIMINATE_BODY = "(?i)</?body>";
    private static final String TAG_WORD_BREAK_OPPORTUNITY = "<WBR>";

    private static final int DEFAULT_BREAK_SYMBOLS = 8;

    private static final String A_HREF = "<a href=\"";
    private static final String A_END = "\">";
    private static final String A_CLOSE = "</a>";

    private HTMLUtil() {
    }

    /**
     * Wrap links to anchor tags href.
     * Not escapes user input.
     * Use it with wrapBreaks(String) for user input.
     *
     * @param text
     * @return text with wrapped links
     */
    public static String wrapLinksUnsafely(String text) {
        // $0 is the whole match and is used for both the href and the link text. Nothing is
        // escaped, so markup in the input passes through.
        return text.replaceAll(URL_REGEX.pattern(), "<a href=\"$0\">$0</a>");
    }

    /**
     * Wrap links to anchor tags href. Escape all even if non links.
     * Each word longer than 8 symbols wrapped by tag that suggest
     * word break possibility.
     * @param text
     * @return text with wrapped links, escaped html, WORD BREAK OPPORTUNITY
     */
    public static String wrapLinksAndPrepareWordBreaks(String text) {
        return wrapLinksAndPrepareWordBreaks(text, URLWrapper.INSTANCE);
    }

    /**
     * Wrap links to anchor tags href. Escape all even if non links.
     * Each word longer than 8 symbols wrapped by tag that suggest
     * word break possibility. Link converted using convertor.
     * @param text
     * @return text with wrapped links, escaped html, WORD BREAK OPPORTUNITY
     */
    public static String wrapLinksAndPrepareWordBreaks(String text, URLWrapper wrapper) {
        // search links first then wrap all in between
        text = StringEscapeUtils.escapeHtml4(text);
        // Matching runs on the already escaped text, so an '&' inside a URL appears as "&amp;" in
        // both the href and the label.
        Matcher m = URL_REGEX.matcher(text);
        m.reset();
        boolean result = m.find();
        if (result) {
            StringBuilder sb = new StringBuilder();
            int lastIdx = 0;
            do {
                // prepare inbetween

                sb.append(wrapBreaks(text.substring(lastIdx, m.start())));
                String url = text.substring(m.start(), m.end());
                sb.append(wrapper.wrapURL(url));
                lastIdx = m.end();
                result = m.find();
            } while (result);
            // The tail after the last link is wrapped as well. It is empty when the text ends with
            // a link.
            sb.append(wrapBreaks(text.substring(lastIdx)));
            return sb.toString();
        }
        return wrapBreaks(text);
    }

    public static String wrapBreaks(String text) {
        return wrapBreaks(text, DEFAULT_BREAK_SYMBOLS);
    }

    /**
     * Inserts <WBR> after every run of breakSymbols non-whitespace characters, and whitespace
     * resets the count. With 8, "abcdefghijk" becomes "abcdefgh<WBR>ijk". An entity such as
     * "&amp;" counts as one character and is never split.
     */
    public static String wrapBreaks(String text, int breakSymbols) {
        StringBuilder sb = new StringBuilder();
        char prev = 0;
        int i = 0;
        boolean wasAnd = false;
        for (char c : text.toCharArray()) {
            if (!wasAnd) {
                if (!Character.isWhitespace(prev) && !Character.isWhitespace(c)) {
                    if (i == breakSymbols) {
                        i = 1;
                        sb.append(TAG_WORD_BREAK_OPPORTUNITY);
                    } else {
                        i++;
                    }
                } else {
                    i = 0;
                }
            }
            sb.append(c);
            prev = c;

            // wasAnd turns on at '&' and stays on through the closing ';', so the entity's
            // remaining characters are neither counted nor broken.
            wasAnd = (wasAnd && (c != ';')) || (!wasAnd && c == '&');
        }
        return sb.toString();

    }

    public static String clearTags(String body) {
        // Case-insensitive. Removes <pre>, </pre>, html tags with any attributes, and only bare
        // <body> and </body>.
        return body.replaceAll(ELIMINATE_TAGS, "").replaceAll(ELIMINATE_HTML, "").replaceAll(ELIMINATE_BODY, "");
    }

    public static class URLWrapper {

        private static final URLWrapper INSTANCE = new URLWrapper();

        public String wrapURL(String url) {
            // Only the visible label gets break opportunities; the href keeps the URL unchanged.
            return A_HREF + url + A_END + wrapBreaks(url) + A_CLOSE;
        }
    }
}
