/*
 * Checked exception that carries only a message text.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

public class TrefisBadDataException extends Exception {

    public TrefisBadDataException(String s) {
        super(s);
    }
}
