// Stand-in for the chart engine (com.fenvetro.toschart): a news video marked on a chart.
package com.fenvetro.toschart.corporateactions.api;

public final class ChartedVideo {
    private final String code;
    private final long time;
    private final String title;

    /**
     * @param code the code the video's news is known by
     * @param time when the video was published, in milliseconds
     */
    public ChartedVideo(String code, long time, String title) {
        this.code = code;
        this.time = time;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
