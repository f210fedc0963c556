// Stand-in for com.miginfocom.util.io.IOUtil of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.util.io;

import java.beans.ExceptionListener;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serializes objects as JavaBeans XML inside an object stream. A class reads its XML in readObject
 * into an empty shell, hands the read object over with setSerializedObject, and returns it from
 * readResolve with getSerializedObject.
 */
public final class IOUtil {
    private static final Map<Class<?>, PersistenceDelegate> DELEGATES = new ConcurrentHashMap<>();
    private static final Map<Object, Object> SERIALIZED = new IdentityHashMap<>();

    private IOUtil() {
    }

    /**
     * The delegate the XML encoder uses for objects of the class.
     */
    public static void setDelegate(Class<?> c, PersistenceDelegate delegate) {
        DELEGATES.put(c, delegate);
    }

    /**
     * Writes the object to the stream as XML bytes.
     */
    public static void writeAsXML(ObjectOutputStream out, Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IOException[] failure = new IOException[1];
        try (XMLEncoder encoder = new XMLEncoder(bytes)) {
            DELEGATES.forEach(encoder::setPersistenceDelegate);
            encoder.setExceptionListener(e -> failure[0] = new IOException("Cannot write " + o + " as XML", e));
            encoder.writeObject(o);
        }
        if (failure[0] != null)
            throw failure[0];
        out.writeObject(bytes.toByteArray());
    }

    /**
     * Reads an object that writeAsXML wrote.
     */
    public static Object readAsXML(ObjectInputStream in) throws IOException, ClassNotFoundException {
        byte[] bytes = (byte[]) in.readObject();
        IOException[] failure = new IOException[1];
        ExceptionListener listener = e -> failure[0] = new IOException("Cannot read XML", e);
        Object o;
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(bytes), null, listener)) {
            o = decoder.readObject();
        }
        if (failure[0] != null)
            throw failure[0];
        return o;
    }

    /**
     * Keeps the object read for the shell that default deserialization made.
     */
    public static void setSerializedObject(Object shell, Object o) {
        synchronized (SERIALIZED) {
            SERIALIZED.put(shell, o);
        }
    }

    /**
     * The object kept for the shell, which is forgotten then; the shell itself when none is kept.
     */
    public static Object getSerializedObject(Object shell) {
        synchronized (SERIALIZED) {
            Object o = SERIALIZED.remove(shell);
            return o != null ? o : shell;
        }
    }
}
