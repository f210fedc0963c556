// Stand-in for the chart engine (com.fenvetro.toschart): a failure to read stored chart content.
package com.fenvetro.toschart.model.persistence;

public class CoderException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
