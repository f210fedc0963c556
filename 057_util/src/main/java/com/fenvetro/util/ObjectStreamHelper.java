package com.fenvetro.util;

import com.fenvetro.io.Marshalled;

/**
 * Turns objects into the serialized form in which record fields carry them, and back.
 */
public class ObjectStreamHelper {
    private ObjectStreamHelper() {
    }

    /**
     * Returns the object that a value in serialized form carries, or the value itself when it is
     * not in that form.
     */
    public static Object readObject(Object value) {
        return Marshalled.unwrap(value);
    }

    /**
     * Returns the object in serialized form.
     */
    public static Object writeObject(Object object) {
        return Marshalled.forObject(object);
    }
}
