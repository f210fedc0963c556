/*
 * Holds the request parameter name and path template for thumbnail requests; formatting the
 * template with 42 gives "/thumbnail?id=42".
 */
package com.fenvetro.tos.homescreentab;

/**
 * Constants for ThumbnailServlet
 */
public class ThumbnailServletConst {
    private ThumbnailServletConst() {
    }

    public static final String REQUEST_PARAM_ID = "id";
    public static final String REQUEST_TEMPLATE = "/thumbnail?" + REQUEST_PARAM_ID + "=%d";
}
