/*
 * Reads and writes strings, enum-like values and versioned objects on DataInput and DataOutput
 * streams. Every string goes through writeString and readString, which escape null and values that
 * start with the escape character so that null survives the round trip; the other helpers build on
 * these two. A versioned object is written as the newest serializer's header string followed by
 * its data, and read by taking the header first to choose the serializer. toString and fromString
 * carry the same bytes as ISO-8859-1 text.
 */
package com.fenvetro.tos.serialization;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.enums.KeyId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class VersionedSerializerUtil {

    public static final String NULL_STRING = "SERIALIZED_NULL";
    public static final String ESCAPE_CHAR = "&";
    private static final Charset STRING_ENCODING = Charset.forName("ISO-8859-1");

    private VersionedSerializerUtil() {
    }

    public static <T> void writeSerializable(
        DataOutput out,
        T data,
        VersionedSerializerFactory<T> serializerFactory
    ) throws IOException {
        VersionedSerializer<T> mostRecentSerializer = serializerFactory.getMostRecentSerializer();
        writeString(out, mostRecentSerializer.getSerializationHeader());
        mostRecentSerializer.write(out, data);
    }

    public static void writeEnumValue(DataOutput out, Enum<?> enumerable) throws IOException {
        // KeyId values go through writeKeyIdValue, which writes getId() instead of name(), so a
        // KeyId enum passed here throws IllegalStateException.
        if (enumerable instanceof KeyId) {
            throw new IllegalStateException("KeyId " + enumerable);
        }
        writeString(out, enumerable == null ? null : enumerable.name());
    }

    public static void writeKeyIdValue(DataOutput out, KeyId<String> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.getId());
    }

    public static void writeEnumerableValue(DataOutput out, Enumerable<?> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.name());
    }

    /**
     * Examples: null is written as "&SERIALIZED_NULL", "&x" as "&&x" and "abc" unchanged;
     * readString strips one leading "&", giving null, "&x" and "abc". A plain "SERIALIZED_NULL"
     * has no escape and stays text. writeUTF throws UTFDataFormatException if the encoded string
     * exceeds 65535 bytes.
     */
    public static void writeString(DataOutput out, String s) throws IOException {
        if (s == null || s.startsWith(ESCAPE_CHAR)) {
            s = ESCAPE_CHAR + (s == null ? NULL_STRING : s);
        }
        out.writeUTF(s);
    }

    public static <T> String toString(T data,
                                      VersionedSerializerFactory<T> serializerFactory)
            throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeSerializable(/* out = */ new DataOutputStream(baos),
                          /* data = */ data,
                          /* serializerFactory = */ serializerFactory);
        // ISO-8859-1 maps each byte to exactly one char, so fromString's getBytes with the same
        // charset restores the exact bytes.
        return baos.toString(STRING_ENCODING.name());
    }

    public static <T> T readSerializable(
        DataInput in,
        VersionedSerializerFactory<T> serializerFactory
    ) throws IOException {
        String serializerVersion = readString(in);
        VersionedSerializer<T> serializer = serializerFactory.getSerializer(serializerVersion);
        return serializer.read(in);
    }

    public static <T extends Enum<T>> T readEnumValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readString(in);
        if (string == null) {
            return null;
        }
        if (clazz.isAssignableFrom(KeyId.class)) {
            throw new IllegalStateException(clazz + " KeyId");
        }
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no constant of
        // clazz.
        return Enum.valueOf(clazz, string);
    }

    public static <T extends KeyId<String>> T readKeyIdValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readString(in);
        if (string == null) {
            return null;
        }
        try {
            // Needs a public static find(String) on clazz; a missing method or a failure inside it
            // is rethrown as IOException, and whatever find returns, null included, is cast to T.
            @SuppressWarnings("unchecked") Method m = clazz.getMethod("find", String.class);
            return (T) m.invoke(null, string);
        } catch (NoSuchMethodException e) {
            throw new IOException("While find(String)", e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IOException("While invoking", e);
        }
    }

    @Deprecated
    public static <T extends Enumerable<T>> T readEnumerableValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readString(in);
        if (string == null) {
            return null;
        }
        return Enumerable.values(clazz).findByName(string);
    }

    public static String readString(DataInput in) throws IOException {
        String value = in.readUTF();
        if (!value.startsWith(ESCAPE_CHAR)) {
            return value;
        }
        value = value.substring(1);
        return NULL_STRING.equals(value) ? null : value;
    }

    public static <T> T fromString(String serializedData,
                                   VersionedSerializerFactory<T> serializerFactory)
            throws IOException
    {
        // Must use the same charset as toString, or bytes above 127 change and the header or data
        // no longer parse.
        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData.getBytes(STRING_ENCODING));
        DataInputStream in = new DataInputStream(bais);
        return readSerializable(/* in = */ in, /* serializerFactory = */ serializerFactory);
    }
}
