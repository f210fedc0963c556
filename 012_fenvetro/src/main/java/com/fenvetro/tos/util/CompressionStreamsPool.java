package com.fenvetro.tos.util;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.util.LockFreePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Pool of compression content streams.
 * Creates new streams on demand (if pool is empty)
 * or gets it from the pool.
 * Streams that do not fit into the pool are closed.
 *
 * @see #pack(Object)
 * @see #unpack(byte[], Class)
 * @see LockFreePool
 */
public class CompressionStreamsPool {

    // Header that ObjectOutputStream writes at the start of a serialization stream
    static final byte[] STREAM_HEADER;

    static {
        try {
            final ByteArrayOutput bao = new ByteArrayOutput();
            final ObjectOutputStream oos = new ObjectOutputStream(bao);

            oos.flush();

            STREAM_HEADER = bao.toByteArray();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final int buffersSize;

    private final LockFreePool<CompressingStreams> pool;

    /**
     * Creates pool with name and capacity (maximum pool size)
     * Uses predetermined size of buffers for compression routine
     *
     * @param poolName      name of pool
     * @param capacity      capacity of pool
     * @param buffersSize   predetermined buffer size that will be used in compression routines
     */
    public CompressionStreamsPool(String poolName, int capacity, int buffersSize) {
        this.buffersSize = buffersSize;
        this.pool = new LockFreePool<>(poolName, capacity);
    }


    /**
     * Converts object to bytes using java serialization. Then compresses it using java's deflater.
     *
     * @param toCompress object that will be compressed
     * @return compressed object, or null if the object is null
     */
    public byte[] pack(Object toCompress) throws IOException {
        CompressingStreams streams = pool.poll();

        if (streams == null) {
            streams = new CompressingStreams(buffersSize);
        }

        try {
            return streams.pack(toCompress);
        } finally {
            streams.reset();

            if (!pool.offer(streams)) {
                // pool is full, so the streams are not kept
                streams.close();
            }
        }
    }

    /**
     * Unpacks array of bytes using java inflater. Deserializes object using java's object input stream
     * Checks for null values.
     * Checks passed compressed data is instance of returnClass. If not returns null value.
     * @param compressed binary data
     * @param returnClass class that will be cast to deserialized object.
     * @param <T> class to cast to.
     * @return unpacked data.
     * @throws IOException if compressed object is corrupted
     * @throws ClassNotFoundException if the class of the deserialized object is not found.
     */
    public static <T> T unpack(byte[] compressed, Class<T> returnClass) throws IOException, ClassNotFoundException {
        if (compressed == null || compressed.length == 0) {
            return null;
        }
        try (final ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
             final InflaterInputStream zis = new InflaterInputStream(bis);
             final ObjectInputStream ois = new ObjectInputStream(zis)) {
            Object object = readObject(ois);
            if (returnClass.isInstance(object)) {
                return returnClass.cast(object);
            } else {
                return null;
            }
        }
    }

    private static final Object readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        return ois.readObject();
    }

    /**
     * Reusable chain of object, deflater and byte array output streams.
     * The output is reset after each packing.
     */
    private static class CompressingStreams {
        private final ByteArrayOutputStream bos;
        private final ReusableDeflaterOutputStream zos;
        private final ObjectOutputStream oos;

        public CompressingStreams(int buffersSize) throws IOException {
            this.bos = new ByteArrayOutputStream(buffersSize);
            this.zos = new ReusableDeflaterOutputStream(bos, buffersSize);
            this.oos = new ObjectOutputStream(zos);

            resetOutput();
        }

        public byte[] pack(Object toCompress) throws IOException {
            if (toCompress == null) {
                // nothing to pack
                return null;
            }

            // ObjectOutputStream writes its stream header only once on construction and the output
            // is reset afterwards, so the header is written again for the result to be readable
            zos.write(STREAM_HEADER);

            oos.writeObject(toCompress);
            oos.flush();
            zos.finish();

            return bos.toByteArray();
        }

        private void reset() throws IOException {
            zos.reset();
            oos.reset();
            oos.flush();

            resetOutput();
        }

        private void resetOutput() {
            zos.reset();
            bos.reset();
        }

        private void close() throws IOException {
            bos.close();
            zos.close();
            oos.close();
        }
    }

    private static class ReusableDeflaterOutputStream extends DeflaterOutputStream {
        private static final byte[] EMPTY_INPUT = new byte[0];

        public ReusableDeflaterOutputStream(@NotNull OutputStream out, int size) {
            super(out,
                new Deflater(),
                // Sets predetermined buffer size
                size
            );
        }

        public void reset() {
            def.reset();
            def.setInput(EMPTY_INPUT);
        }
    }
}
