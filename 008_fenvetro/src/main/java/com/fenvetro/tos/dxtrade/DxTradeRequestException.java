/*
 * Checked exception that carries either a text message or a wrapped underlying exception, so
 * callers must catch or declare it.
 */
package com.fenvetro.tos.dxtrade;

public class DxTradeRequestException extends Exception {

    private static final long serialVersionUID = -7658203016999969751L;

    public DxTradeRequestException(String message) {
        super(message);
    }

    public DxTradeRequestException(Exception cause) {
        super(cause);
    }

}
