// Stand-in for the chart engine (com.fenvetro.toschart): the data of a Monkey Bars preview.
package com.fenvetro.toschart.preview.monkeybars;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsSettings;

public class PreviewMonkeyBarsDataProvider {
    private final MonkeyBarsSettings settings;
    private final BufferTrigger bufferTrigger;

    public PreviewMonkeyBarsDataProvider(MonkeyBarsSettings settings, BufferTrigger bufferTrigger) {
        this.settings = settings;
        this.bufferTrigger = bufferTrigger;
    }

    public MonkeyBarsSettings getSettings() {
        return settings;
    }

    public BufferTrigger getBufferTrigger() {
        return bufferTrigger;
    }
}
