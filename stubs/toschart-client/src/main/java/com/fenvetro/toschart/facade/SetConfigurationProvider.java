// Stand-in for the chart engine (com.fenvetro.toschart): the saved study and style sets.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;

import java.util.List;

public interface SetConfigurationProvider {
    String[] getStudySetList();

    StudySet getStudySet(String name);

    void setStudySet(String name, StudySet studies);

    /**
     * The study set as stored text.
     */
    String getStudySetXMLString(String name);

    List<Indicator> getStudiesDefaults();

    void setStudiesDefaults(List<Indicator> studies);

    String[] getStyleSettingList();

    StyleSet getStyleSet(String name);

    void setStyleSet(String name, StyleSet settings);

    /**
     * The style set as stored text.
     */
    String getStyleSettingXMLString(String name);

    List<String> getPublicStyleSetNames();

    StyleSet getPublicStyleSet(String setName);
}
