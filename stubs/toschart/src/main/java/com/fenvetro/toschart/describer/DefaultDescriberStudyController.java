// Stand-in for the chart engine (com.fenvetro.toschart): adds to the chart a study that a
// description names, when the user asks for it.
package com.fenvetro.toschart.describer;

import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;

public class DefaultDescriberStudyController {
    private final IndicatorManager indicatorManager;
    private final ThinkscriptDescriptionStorage descriptionStorage;

    public DefaultDescriberStudyController(IndicatorManager indicatorManager,
            ThinkscriptDescriptionStorage descriptionStorage) {
        this.indicatorManager = indicatorManager;
        this.descriptionStorage = descriptionStorage;
    }

    public void addStudy(String studyName) {
        indicatorManager.addStudy(studyName);
    }
}
