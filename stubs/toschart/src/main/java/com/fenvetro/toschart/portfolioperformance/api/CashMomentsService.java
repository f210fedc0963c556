// Stand-in for the chart engine (com.fenvetro.toschart): where the portfolio performance chart
// gets the account's cash moments.
package com.fenvetro.toschart.portfolioperformance.api;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;

import java.util.List;

public interface CashMomentsService {
    /**
     * The cash moments from the time on, in milliseconds.
     */
    List<CashMoment> getCashMoments(long startTime);

    /**
     * The listener is told of new cash moments until the returned value is closed.
     */
    Closeable addListener(ModelListener<CashMomentEvent> listener);
}
