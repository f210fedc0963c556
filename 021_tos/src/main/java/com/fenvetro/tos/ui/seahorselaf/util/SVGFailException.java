/*
 * Unchecked exception that wraps another throwable as its cause; SVGUtil.getImage throws it when
 * rendering fails.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

public class SVGFailException extends RuntimeException {
    private static final long serialVersionUID = 3893268250572300800L;

    public SVGFailException(Throwable cause) {
        super(cause);
    }
}
