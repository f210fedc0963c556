// Stand-in for the chart engine (com.fenvetro.toschart): building links into the web reference.
package com.fenvetro.toschart.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CommonWebReferenceUtils {
    private CommonWebReferenceUtils() {
    }

    /**
     * Adds the suffix of the current look and feel to a reference path. The stand-in has one look
     * and feel, whose suffix is empty, so the path is returned as it is.
     */
    public static String addLafSuffix(String path) {
        return path;
    }

    /**
     * Escapes a name for use as one segment of a link, e.g. "Moving Avg" gives "Moving%20Avg".
     */
    public static String escapeSymbols(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
