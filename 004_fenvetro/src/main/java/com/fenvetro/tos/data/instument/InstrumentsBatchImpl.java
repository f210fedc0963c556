/*
 * Holds a batch of Instruments lists and externalizes it as one gzip-packed byte array followed by
 * a data version. serialize packs lazily and at most once, using double-checked locking on a
 * private lock, and writeExternal reuses those cached bytes. readExternal reads the fields in the
 * same order (class version, bytes, data version) and keeps the received bytes, so a deserialized
 * batch can be written again without repacking.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.ZipUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class InstrumentsBatchImpl implements InstrumentsBatch, Externalizable {
    private static final long serialVersionUID = 6843400544138529704L;

    private static final Logging log = Logging.getLogging(InstrumentsBatchImpl.class);


    private static final int CLASS_VERSION = 1;

    /**
     * Under Externalizable the transient marker has no effect; writeExternal decides what is
     * written, and readExternal rebuilds this list from the packed bytes.
     */
    private transient List<Instruments> instruments = Collections.emptyList();
    private int dataVersion;

    private final Object lock = new Object();
    /**
     * Cached packed form of instruments; once set it is never cleared, so every later write sends
     * these same bytes.
     */
    private volatile byte[] data;

    /**
     * Required by Externalizable; until readExternal runs, the batch is empty and its data version
     * is 0.
     */
    public InstrumentsBatchImpl() {
    }

    public InstrumentsBatchImpl(List<Instruments> instruments, int dataVersion) {
        // Collections.unmodifiableList returns a read-only view, not a copy, so changes the caller
        // makes to the passed list still show through here.
        this.instruments = Collections.unmodifiableList(instruments);
        this.dataVersion = dataVersion;
    }

    @Override
    public List<Instruments> getInstrumentLists() {
        return instruments;
    }

    @Override
    public int getDataVersion() {
        return dataVersion;
    }

    @Override
    public int size() {
        return instruments.size();
    }

    @Override
    public boolean isEmpty() {
        return instruments.isEmpty();
    }

    @Override
    public Stream<Instruments> stream() {
        return instruments.stream();
    }

    /**
     * @return iterator over existing data but doesn't trigger pack nor unpack event
     */
    @Override
    public Iterator<Instruments> iterator() {
        return instruments.iterator();
    }

    @Override
    public void serialize() throws IOException {
        // The unlocked check skips locking once the data is packed; the second check inside the
        // lock stops two threads that both saw null from packing twice.
        if (data == null) {
            synchronized (lock) {
                if (data == null) {
                    data = ZipUtil.packGzip(instruments);
                }
            }
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        long start = System.currentTimeMillis();
        // The write order here (version, bytes, data version) must match the read order in
        // readExternal.
        out.writeInt(CLASS_VERSION);
        serialize();
        out.writeObject(data);
        out.writeInt(dataVersion);
        long elapsedMillis = System.currentTimeMillis() - start;
        log.info(String.format("packed %d instrument lists in %d ms", instruments.size(), elapsedMillis));
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        long start = System.currentTimeMillis();
        // The class version is read only to advance the stream; its value is not checked.
        in.readInt();
        Object payload = in.readObject();
        data = (byte[]) payload;
        // A null payload becomes an empty list instead of being unpacked.
        if (data == null) {
            instruments = Collections.emptyList();
        } else {
            instruments = (List<Instruments>) ZipUtil.unpackGzip(data, List.class);
        }
        dataVersion = in.readInt();
        long elapsedMillis = System.currentTimeMillis() - start;
        log.info(String.format("unpacked %d instrument lists in %d ms", instruments.size(), elapsedMillis));
    }

    @Override
    public String toString() {
        return "InstrumentsBatchImpl{" + "[" + instruments.size() + "]}";
    }
}
