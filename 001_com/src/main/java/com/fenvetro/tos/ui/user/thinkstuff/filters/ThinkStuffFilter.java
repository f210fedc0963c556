/*
 * Contract for a predicate that decides whether a Think Stuff message passes a filter.
 */
package com.fenvetro.tos.ui.user.thinkstuff.filters;

import com.fenvetro.tos.messages.ThinkStuffMessage;

public interface ThinkStuffFilter {
    boolean accept(ThinkStuffMessage message);
}
