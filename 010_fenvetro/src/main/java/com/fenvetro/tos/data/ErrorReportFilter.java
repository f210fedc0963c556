package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * The conditions by which the server selects {@link ErrorReport}s.
 */
public class ErrorReportFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer userId;
    private String login;
    private long fromTime;
    private long toTime;
    private int pageSize;
    private int pageNumber;

    /**
     * The user whose reports are selected, or null for any user.
     */
    public Integer getUserId() {
        return userId;
    }

    public String getLogin() {
        return login;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
