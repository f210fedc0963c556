/*
 * Holds the settings a news reader panel is built from: list presentation mode, layout, news
 * source and news type. The factory sets table mode and the details-at-bottom layout but leaves
 * the source null. A plain instance starts with null mode, layout and source.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.toschart.news.NewsType;

import org.jetbrains.annotations.NotNull;

public class NewsReaderPanelParameters {
    private NewsReaderPanel.Modes newsListPresentationMode;
    private NewsReaderPanel.Layout layout;
    private NewsSource source;
    /**
     * Never null: the field starts as BOTH and setType turns a null argument back into BOTH, so
     * callers of getType need no null check.
     */
    @NotNull private NewsType type = NewsType.BOTH;


    public static NewsReaderPanelParameters createDefaultPanelParameters() {
        NewsReaderPanelParameters panelParameters = new NewsReaderPanelParameters();
        panelParameters.setNewsListPresentationMode(NewsReaderPanel.Modes.TABLE);
        panelParameters.setLayout(NewsReaderPanel.Layout.DETAILS_BOTTOM);
        return panelParameters;
    }

    public NewsReaderPanel.Modes getNewsListPresentationMode() {
        return newsListPresentationMode;
    }

    public void setNewsListPresentationMode(NewsReaderPanel.Modes newsListPresentationMode) {
        this.newsListPresentationMode = newsListPresentationMode;
    }

    public NewsReaderPanel.Layout getLayout() {
        return layout;
    }

    public void setLayout(NewsReaderPanel.Layout layout) {
        this.layout = layout;
    }

    public NewsSource getSource() {
        return source;
    }

    public void setSource(NewsSource source) {
        this.source = source;
    }

    public void setType(NewsType type) {
        this.type = type == null ? NewsType.BOTH : type;
    }

    @NotNull
    public NewsType getType() {
        return type;
    }

}
