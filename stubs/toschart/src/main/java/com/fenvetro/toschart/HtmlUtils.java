// Stand-in for the chart engine (com.fenvetro.toschart): helpers for the HTML the chart engine shows.
package com.fenvetro.toschart;

public class HtmlUtils {
    /**
     * The text shown while content is loading.
     */
    public static final String LOADING_MESSAGE = "<html>Loading...</html>";

    private HtmlUtils() {
    }
}
