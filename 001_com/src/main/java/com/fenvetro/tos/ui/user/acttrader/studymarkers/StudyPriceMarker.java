/*
 * Pairs a study with one of its plots and exposes the plot's color, name and values for marker
 * display, reading each from PlotInfo on every call. createTooltip builds an HTML tooltip with the
 * bold study name on the first line and the plot name and formatted value on the second.
 */
package com.fenvetro.tos.ui.user.acttrader.studymarkers;

import com.fenvetro.toschart.studyobserver.api.PlotInfo;

import java.awt.Color;

public class StudyPriceMarker {

    private final PlotInfo plotInfo;
    private final StudyIndicator study;

    public StudyPriceMarker(StudyIndicator study, PlotInfo plot) {
        this.plotInfo = plot;
        this.study = study;
    }

    public StudyIndicator getStudyIndicator() {
        return study;
    }

    public Color getColor() {
        return plotInfo.getColor();
    }

    public String getPlotName() {
        return plotInfo.getName();
    }

    public double getValue() {
        return plotInfo.getLastValue();
    }

    public String getFormattedValue() {
        return plotInfo.getFormattedValue();
    }

    public String createTooltip() {
        String studyName = getStudyIndicator().getName();
        // For study MA and plot Avg at 12.5 this gives <html><b>MA</b><br/>Avg : 12.5</html>.
        return wrapHtml(bold(studyName) + "<br/>" + getPlotName() + " : " + getFormattedValue());
    }

    private static String wrapHtml(String text) {
        return "<html>" + text + "</html>";
    }

    private static String bold(String text) {
        return "<b>" + text + "</b>";
    }
}
