/*
 * Exposes save, edit and delete as aliases of the Buttons captions, so both classes show one text.
 */
package com.fenvetro.tos.ui.user.util.text;

public class Actions {
    private Actions() {
    }

    public static final String SAVE = Buttons.SAVE;
    public static final String EDIT = Buttons.EDIT;
    public static final String DELETE = Buttons.DELETE;
}
