package com.fenvetro.tos.data.newsfeed.items;

/**
 * A news feed item that links to a page.
 */
public interface UrlStringProvider {
    String getUrl();
}
