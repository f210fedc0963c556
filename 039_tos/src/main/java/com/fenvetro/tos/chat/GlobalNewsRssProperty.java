/*
 * Reports whether global news RSS feed parsing is on, and its period.
 */
package com.fenvetro.tos.chat;

public interface GlobalNewsRssProperty {

    boolean isGlobalNewsRssFeedParsingEnabled();

    int getGlobalNewsRssFeedParsingPeriod();
}
