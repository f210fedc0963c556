/*
 * Checked exception extending Exception directly; for example, id 42 yields the message "id #42".
 */
package com.fenvetro.tos.api;

public class MarginProfileNotFoundException extends Exception {

    private static final long serialVersionUID = 2955077608307422739L;

    public MarginProfileNotFoundException(int id) {
        super("id #" + id);
    }

}
