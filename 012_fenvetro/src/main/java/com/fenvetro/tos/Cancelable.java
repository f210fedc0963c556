package com.fenvetro.tos;

/**
 * Object which can be canceled by some action.
 */
public interface Cancelable {

    /**
     * @return {@code true} if this object has been canceled
     */
    public boolean isCancelled();
}
