/*
 * Holds a list of InstrumentProperties as gzip-compressed bytes, paired with a checksum built by
 * XOR-ing the elements' hash codes. store compresses only when the checksum differs from the
 * stored one, and unpack decompresses on demand. The bytes and checksum are replaced together as
 * one DataAndCrc object, so a reader never sees data from one store paired with the checksum from
 * another.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.tos.util.ZipUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

@ThreadSafe
public class CompressedInstrumentProperties implements Serializable {
    private static final long serialVersionUID = 5394268163572702439L;

    private static final int UNZIP_BUFFER_SIZE = 65535;

    /**
     * Volatile so unpack and getHashesCrc, which take no lock, see the pair most recently
     * published by the synchronized store; it stays null until the first store.
     */
    private volatile DataAndCrc dataAndCrc;

    /**
     * Returns the compressed size in bytes when it packed, or null when the checksum matched and
     * the stored bytes were kept; the first call always packs.
     */
    public synchronized Integer store(List<InstrumentProperties> instrumentProperties) throws IOException {
        if (dataAndCrc == null) {
            int hashesCrc = countHashesCrc(instrumentProperties);
            dataAndCrc = packInstances(instrumentProperties, hashesCrc);
            return dataAndCrc.size();
        } else {
            int newHashesCrc = countHashesCrc(instrumentProperties);
            if (newHashesCrc != dataAndCrc.crc) {
                dataAndCrc = packInstances(instrumentProperties, newHashesCrc);
                return dataAndCrc.size();
            } else {
                return null;
            }
        }
    }

    private static DataAndCrc packInstances(List<InstrumentProperties> instances, int hashesCrc) throws IOException {
        byte[] data = ZipUtil.packGzip(instances);
        return new DataAndCrc(data, hashesCrc);
    }

    /**
     * XOR ignores order, and equal items cancel: hashes 5 and 3 give 6, while [a, a] and an empty
     * list both give 0.
     */
    private static <T> int countHashesCrc(Collection<T> items) {
        int crc = 0;
        for (T item : items) {
            crc ^= item.hashCode();
        }
        return crc;
    }

    /**
     * store must have run first; before that dataAndCrc is null and this throws
     * NullPointerException, as does getHashesCrc.
     */
    public List<InstrumentProperties> unpack() throws IOException, ClassNotFoundException {
        @SuppressWarnings("unchecked")
        List<InstrumentProperties> list =
            (List<InstrumentProperties>) ZipUtil.unpackGzip(dataAndCrc.data, List.class, UNZIP_BUFFER_SIZE);
        return list;
    }

    public int getHashesCrc() {
        return dataAndCrc.crc;
    }

    @Immutable
    private static final class DataAndCrc implements Serializable {
        private static final long serialVersionUID = 5382789391973966152L;

        private final byte data[];
        private final int crc;

        public DataAndCrc(@NotNull byte[] data, int crc) {
            this.data = data;
            this.crc = crc;
        }

        public int size() {
            return data.length;
        }
    }
}
