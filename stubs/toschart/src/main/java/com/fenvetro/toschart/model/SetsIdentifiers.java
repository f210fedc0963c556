// Stand-in for the chart engine (com.fenvetro.toschart): the study and style sets a chart uses.
package com.fenvetro.toschart.model;

import java.io.Serializable;

public class SetsIdentifiers implements Serializable {
    private static final long serialVersionUID = 1L;

    private String studySetName;
    private String styleSetName;

    public String getStudySetName() {
        return studySetName;
    }

    public void setStudySetName(String studySetName) {
        this.studySetName = studySetName;
    }

    public String getStyleSetName() {
        return styleSetName;
    }

    public void setStyleSetName(String styleSetName) {
        this.styleSetName = styleSetName;
    }
}
