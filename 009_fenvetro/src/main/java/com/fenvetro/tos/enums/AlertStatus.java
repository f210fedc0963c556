/*
 * Lists the alert lifecycle states, each tied to a display id that may contain spaces, and
 * resolves ids back to states through KeyId.find.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.api.UsedByNGA;

@UsedByNGA
public enum AlertStatus implements KeyId<String> {

    NEW("NEW"),
    ACTIVE("ACTIVE"),
    TRIGGERED("TRIGGERED"),
    CANCELED("CANCELED"),
    WAIT_TRG("WAIT TRG"),
    TOO_MANY_ACTIVE_ALERTS("TOO MANY ACTIVE ALERTS"),
    REF_ALERT_ALREADY_FINISHED("REF ALERT ALREADY FINISHED"),
    EXPIRED("EXPIRED");

    private final String id;

    private AlertStatus(String id) {
        this.id = id;
    }

    /**
     * Returns true only for TRIGGERED, CANCELED and EXPIRED; the other five states count as not
     * final.
     */
    public boolean isFinal() {
        return this == TRIGGERED || this == CANCELED || this == EXPIRED;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {

        return id;
    }

    /**
     * A null from the private overload becomes an exception whose message reads class
     * com.fenvetro.tos.enums.AlertStatus(X) for a name X.
     */
    public static AlertStatus find(String name) throws EnumerableNotFoundException {
        AlertStatus value = find(name, null);
        if (value != null) {
            return value;
        }
        throw new EnumerableNotFoundException(AlertStatus.class + "(" + name + ")");
    }

    private static AlertStatus find(String id, AlertStatus defValue) {
        return KeyId.find(values(), id, defValue);
    }
}
