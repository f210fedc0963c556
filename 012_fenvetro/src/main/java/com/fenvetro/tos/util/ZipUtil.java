package com.fenvetro.tos.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

    private static final String UTF8CHARSET = "UTF-8";

    private ZipUtil() {
    }

    public static byte[] zip(String toCompress) throws IOException {
        if (toCompress == null || toCompress.length() == 0) return null;

        StringReader reader = new StringReader(toCompress);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(new GZIPOutputStream(baos), UTF8CHARSET);
        byte[] result;
        try {
            char[] buf = new char[1 << 12];
            int len;
            while ((len = reader.read(buf)) > 0) {
                writer.write(buf, 0, len);
            }
        } finally {
            writer.close();
            baos.close();
            reader.close();
            result = baos.toByteArray();
        }
        return result;
    }

    public static String unzip(byte[] compressed) throws IOException {
        if (compressed == null || compressed.length == 0) return null;

        CharArrayWriter writer = new CharArrayWriter();
        InputStreamReader reader = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(compressed)), UTF8CHARSET);
        String result;
        try {
            char[] buf = new char[1 << 12];
            int len;
            while ((len = reader.read(buf)) > 0) {
                writer.write(buf, 0, len);
            }
        } finally {
            reader.close();
            writer.close();
            result = writer.toString();
        }
        return result;
    }

    public static byte[] packGzip(Object toCompress) throws IOException {
        if (toCompress == null) return null;

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             GZIPOutputStream zos = new GZIPOutputStream(bos);
             ObjectOutputStream oos = new ObjectOutputStream(zos)) {
            oos.writeObject(toCompress);
            oos.flush();
            zos.finish();

            return bos.toByteArray();
        }
    }

    /**
     * Utility that unpack and deserialize given byte array to object type of {@code returnClass}.
     * This method tries to find class conformance by {@code returnClass}. Of course after unpacking,
     * we can find that object, stored inside the given array of byte, has another type, not related to
     * expected one. Then method return {@code null} result.
     *
     * @param compressed  byte array containing gziped {@code Object} object
     * @param returnClass expected result class
     * @return object of type expeted cast to {@code returnClass} or {@code null} if object
     * stored inside given array had type not related by inheritance.
     * @throws IOException            if unpacking or deserialization failed
     * @throws ClassNotFoundException if class of serialized object not found
     */
    public static <T> T unpackGzip(byte[] compressed, Class<T> returnClass) throws IOException, ClassNotFoundException {
        return unpackGzip(compressed, returnClass, 0xFFFF);
    }

    /**
     * Utility that unpack and deserialize given byte array to object type of {@code returnClass} using
     * buffer of given size in bytes. This method tries to find class conformance by {@code returnClass}.
     * Of course after unpacking, we can find that object, stored inside the given array of byte, has
     * another type, not related to expected one. Then method return {@code null} result.
     *
     * @param compressed     byte array containing gziped {@code Object} object
     * @param returnClass    expected result class
     * @param gzipBufferSize size of zip buffer in bytes
     * @return object of type expeted cast to {@code returnClass} or {@code null} if object
     * stored inside given array had type not related by inheritance.
     * @throws IOException            if unpacking or deserialization failed
     * @throws ClassNotFoundException if class of serialized object not found
     */
    public static <T> T unpackGzip(byte[] compressed, Class<T> returnClass, int gzipBufferSize)
            throws IOException, ClassNotFoundException {
        if (compressed == null || compressed.length == 0) return null;

        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressed)) {
            try (GZIPInputStream zis = new GZIPInputStream(bis, gzipBufferSize);
                 ObjectInputStream ois = new ObjectInputStream(zis)) {

                final Object object = ois.readObject();
                if (returnClass.isInstance(object)) {
                    return returnClass.cast(object);
                }
            }
        }

        return null;
    }
}
