// Stand-in for the chart engine (com.fenvetro.toschart): the data of an expanded Monkey Bars preview.
package com.fenvetro.toschart.preview.monkeybarsexp;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.monkeybarsexp.model.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;

public class PreviewMonkeyBarsExpandedDataProvider extends OldApiDataProvider {
    private final MonkeyBarsExpandedSettings settings;

    public PreviewMonkeyBarsExpandedDataProvider(MonkeyBarsExpandedSettings settings, BufferTrigger bufferTrigger) {
        super(bufferTrigger);
        this.settings = settings;
    }

    public MonkeyBarsExpandedSettings getSettings() {
        return settings;
    }
}
