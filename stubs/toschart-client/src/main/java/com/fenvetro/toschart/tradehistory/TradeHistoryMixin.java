// Stand-in for the chart engine (com.fenvetro.toschart): the marks of the user's trades on the
// chart areas.
package com.fenvetro.toschart.tradehistory;

import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.core.settings.TradeHistorySettings;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.util.TimeZone;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public class TradeHistoryMixin<M, L> implements SubgraphMixin<M, L> {
    private final TradeHistorySettings settings;
    private final TimeZone timeZone;
    private final UserNoteService userNoteService;
    private final TickSizeProvider tickSizeProvider;

    public TradeHistoryMixin(TradeHistorySettings settings, TimeZone timeZone, UserNoteService userNoteService,
            TickSizeProvider tickSizeProvider) {
        this.settings = settings;
        this.timeZone = timeZone;
        this.userNoteService = userNoteService;
        this.tickSizeProvider = tickSizeProvider;
    }
}
