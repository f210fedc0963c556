/*
 * Turns an SQLException about a watch list into an application exception that records which unique
 * field was duplicated. The nested Field enum finds the field by searching the exception message
 * for known constraint names. The constructor builds its message from that field's name plus the
 * watch list's name and id.
 */
package com.fenvetro.tos.api;

import com.fenvetro.tos.qdext.scanner.WatchList;

import java.sql.SQLException;

public class WatchListUniquenessException extends ApplicationException {
    private static final long serialVersionUID = 89732485303L;

    public enum Field {
        NAME("name", "WL_UNIQ_UID_NAME"),
        EXTERNAL_ID("external ID", "WL_EXT_ID"),
        OTHER("unknown", null);

        private final String name;
        private final String constraint;

        /**
         * Returns the first constant, in declaration order, whose constraint name occurs in the
         * message. OTHER has no constraint, so it is only the fallback, and it is also the result
         * for a null or empty message; a message containing WL_EXT_ID gives EXTERNAL_ID.
         */
        public static Field find(SQLException exception) {
            if (exception.getMessage() == null || exception.getMessage().length() == 0)
                return OTHER;
            for (Field current : values()) {
                if (current.constraint != null && exception.getMessage().contains(current.constraint))
                    return current;
            }
            return OTHER;
        }

        Field(String name, String constraint) {
            this.name = name;
            this.constraint = constraint;
        }

        public String getName() {
            return name;
        }

        public String getConstraint() {
            return constraint;
        }
    }

    private final Field field;

    public WatchListUniquenessException(SQLException cause, WatchList watchList) {
        // find runs here and again below because the super call must come first; both calls read
        // the same message, so the text and the stored field agree.
        super("Duplicate in " + Field.find(cause).name + " watchlist (" + watchList.getName() + ":" +
            watchList.getWatchListId() + ") field ");
        field = Field.find(cause);
    }

    public Field getField() {
        return field;
    }
}
