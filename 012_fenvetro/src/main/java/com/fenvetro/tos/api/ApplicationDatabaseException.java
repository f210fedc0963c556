package com.fenvetro.tos.api;

import java.text.MessageFormat;

/**
 * Indicates that some abnormal situation occurred with the underlying database. <p> Whenever app content was expected
 * to be found in the database, but there is no such content or something prevents it from being retrieved.
 */
public class ApplicationDatabaseException extends RuntimeException {
    private static final long serialVersionUID = 6084026706582300417L;

    /**
     * Creates exception with a given message.
     *
     * @param message exception message
     */
    public ApplicationDatabaseException(String message) {
        super(message);
    }

    /**
     * Creates exception with given message pattern and arguments.
     *
     * @param pattern message pattern that can be passed to {@link MessageFormat#format(String pattern, Object
     *   ... arguments)}
     * @param value arguments determining described anomaly
     */
    public ApplicationDatabaseException(String pattern, String value) {
        // MessageFormat fills only {0} here, so "no row {0}" with "7" gives "no row 7". Single
        // quotes in the pattern are quote marks and drop out of the text.
        super(MessageFormat.format(pattern, value));
    }

}
