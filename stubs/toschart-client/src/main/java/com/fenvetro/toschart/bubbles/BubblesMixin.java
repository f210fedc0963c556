// Stand-in for the chart engine (com.fenvetro.toschart): the high and low bubbles of a chart area.
package com.fenvetro.toschart.bubbles;

import com.fenvetro.toschart.core.settings.BubblesSettings;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptCustomBubblesProvider;

public class BubblesMixin<M, L> implements com.fenvetro.toschart.facade.mixins.SubgraphMixin<M, L> {
    private final BubblesSettings settings;
    private final PaletteColorConverter colorConverter;
    private final ThinkscriptCustomBubblesProvider upBubbles;
    private final ThinkscriptCustomBubblesProvider downBubbles;

    public BubblesMixin(BubblesSettings settings, PaletteColorConverter colorConverter,
                        ThinkscriptCustomBubblesProvider upBubbles, ThinkscriptCustomBubblesProvider downBubbles) {
        this.settings = settings;
        this.colorConverter = colorConverter;
        this.upBubbles = upBubbles;
        this.downBubbles = downBubbles;
    }

    public BubblesSettings getSettings() {
        return settings;
    }

    public PaletteColorConverter getColorConverter() {
        return colorConverter;
    }

    public ThinkscriptCustomBubblesProvider getUpBubbles() {
        return upBubbles;
    }

    public ThinkscriptCustomBubblesProvider getDownBubbles() {
        return downBubbles;
    }
}
