/*
 * Supplies distinct numeric and string test values from one shared counter, and deep-copies
 * serializable objects by writing them to a byte array and reading them back.
 */
package com.fenvetro.tos.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpful class for tests. It helps with creating objects with test values.
 */
public class GenericTestHelper {

    /**
     * Every getter draws from this one counter, which starts at 11. The first call of any getter
     * returns 12, and a getNextInt call followed by getNextLong gives 12 then 13, so values stay
     * distinct across types.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger(11);

    public static int getNextInt() {
        return COUNTER.incrementAndGet();
    }

    public static long getNextLong() {
        return COUNTER.incrementAndGet();
    }

    public static double getNextDouble() {
        return COUNTER.incrementAndGet();
    }

    public static String getNextString() {
        return String.valueOf(COUNTER.incrementAndGet());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T cloneSerializable(T object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteBuffer);
        out.writeObject(object);
        // Closing the output stream flushes its buffered object data before toByteArray reads the
        // bytes. Reading back yields a fresh object graph, and the cast to T is unchecked.
        out.close();

        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteBuffer.toByteArray()));
        Object result = in.readObject();
        in.close();
        return (T) result;
    }

}
