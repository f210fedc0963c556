// Stand-in for the chart engine (com.fenvetro.toschart): escapes text for HTML.
package com.fenvetro.toschart.util;

public class StringEscapeUtils {
    private StringEscapeUtils() {
    }

    /**
     * The text with the characters HTML gives meaning to written as entities.
     */
    public static String escapeHTML(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
