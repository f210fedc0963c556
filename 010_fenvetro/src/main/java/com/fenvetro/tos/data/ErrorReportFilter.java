package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * The conditions by which the server selects {@link ErrorReport}s.
 */
public class ErrorReportFilter implements Serializable {
    private static final long serialVersionUID = 1L;
}
