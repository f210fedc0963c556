package com.fenvetro.enumerable;

/**
 * Thrown when no value of an enumeration has the id or name that was asked for.
 */
public class EnumerableNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EnumerableNotFoundException() {
    }

    public EnumerableNotFoundException(String message) {
        super(message);
    }

    public EnumerableNotFoundException(Class<?> enumerableClass, String id) {
        super(enumerableClass.getName() + "(" + id + ")");
    }
}
