// Stand-in for the chart engine (com.fenvetro.toschart): tells that cash moments were added.
package com.fenvetro.toschart.portfolioperformance.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CashMomentEvent {
    private final List<CashMoment> moments;

    public CashMomentEvent(List<CashMoment> moments) {
        this.moments = Collections.unmodifiableList(new ArrayList<>(moments));
    }

    public List<CashMoment> getMoments() {
        return moments;
    }
}
