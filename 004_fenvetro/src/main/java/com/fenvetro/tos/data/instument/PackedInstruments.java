/*
 * Holds a list of instruments and, through Externalizable, writes it as three per-underlying
 * parts: compressed properties, prices and greeks, and parent instruments. The compressed
 * properties are built once under a lock on the first write. They are cached in a volatile field
 * that later writes and toString reuse. Reading takes the three parts back in the same order,
 * expands each underlying's properties and pairs them by position with that underlying's prices
 * and parents, using one shared parent instance per instrument id. The no-argument constructor
 * leaves an empty list, which readExternal replaces only when it reads non-empty data.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.jcip.annotations.GuardedBy;

/**
 * Instruments whose properties are compressed per underlying symbol on serialization.
 * On deserialization, parent instruments with the same id are shared, so each of them is tracked by one reference.
 */
public class PackedInstruments implements Instruments, Externalizable {
    private static final long serialVersionUID = -3435794291584195717L;
    private static final Logging log = Logging.getLogging(PackedInstruments.class);

    /**
     * Picks the holder by size: the shared empty instance for no instruments, an
     * UnpackedInstruments for exactly one, and packing only from two instruments up.
     */
    public static <T extends Collection<Instrument>> Instruments create(T instruments) {
        if (instruments.isEmpty()) {
            return EmptyInstruments.INSTANCE;
        } else if (instruments.size() == 1) {
            return new UnpackedInstruments(instruments);
        } else if (instruments instanceof List) {
            // A List is copied into a read-only list, so later changes to the caller's list do
            // not show through.
            return new PackedInstruments((List<Instrument>) instruments);
        } else {
            return new PackedInstruments(instruments);
        }
    }

    /**
     * Guards the one-time build of the compressed map in writeExternal, so concurrent writers
     * compress only once.
     */
    private final Object lock = new Object();
    /**
     * Not changed after construction; only readExternal replaces it, with the rebuilt list.
     */
    private List<Instrument> instruments;
    @GuardedBy("lock")
    private volatile Map<String, CompressedInstrumentProperties> compressedPropertiesByUnderlying;

    public PackedInstruments() {
        instruments = Collections.emptyList();
    }

    public PackedInstruments(List<Instrument> instruments) {
        this.instruments = Collections.unmodifiableList(new ArrayList<>(instruments));
    }

    public PackedInstruments(Collection<Instrument> instruments) {
        // Copies into an ArrayList so the List constructor can be reused; that constructor then
        // copies once more into its own read-only list.
        this(new ArrayList<>(instruments));
    }

    @Override
    public List<Instrument> getInstruments() {
        return instruments;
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
    public Stream<Instrument> stream() {
        return instruments.stream();
    }

    @Override
    public Iterator<Instrument> iterator() {
        return instruments.iterator();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // An empty set is written as a single null, which readExternal takes as the end of the
        // data, keeping the empty list from the no-argument constructor.
        if (instruments.isEmpty()) {
            out.writeObject(null);
            return;
        }
        long start = System.currentTimeMillis();

        // Grouping all parts of the instruments by their underlying symbol
        Map<String, List<InstrumentProperties>> propertiesByUnderlying = new LinkedHashMap<>();
        // Properties keep first-seen underlying order in a LinkedHashMap because that order
        // decides the order of instruments after reading; the other two maps are only looked up by
        // key. Within one underlying the three lists stay index-aligned, one entry per instrument.
        Map<String, List<PricesAndGreeks>> pricesAndGreeksByUnderlying = new HashMap<>();
        Map<String, List<Instrument>> parentsByUnderlying = new HashMap<>();
        for (Instrument instrument : instruments) {
            String underlying = instrument.getUnderlyingSymbol();
            propertiesByUnderlying.computeIfAbsent(underlying, u -> new ArrayList<>())
                .add(instrument.getInstumentProperties());
            pricesAndGreeksByUnderlying.computeIfAbsent(underlying, u -> new ArrayList<>())
                .add(instrument.getPriceAndGreeks());
            parentsByUnderlying.computeIfAbsent(underlying, u -> new ArrayList<>()).add(instrument.getParentInstrument());
        }

        int compressedImmutablesSize = 0;
        long compressionMillis = 0;
        // Double-checked locking on the volatile field: only the first write compresses, and later
        // writes reuse the cached map, so for them compressedImmutablesSize and compressionMillis
        // stay 0 and the debug line reports no compression needed.
        if (compressedPropertiesByUnderlying == null) {
            synchronized (lock) {
                if (compressedPropertiesByUnderlying == null) {
                    Map<String, CompressedInstrumentProperties> map = new LinkedHashMap<>();
                    long compressionStart = System.currentTimeMillis();
                    for (Map.Entry<String, List<InstrumentProperties>> e : propertiesByUnderlying.entrySet()) {
                        CompressedInstrumentProperties compressed = map.computeIfAbsent(e.getKey(),
                            u -> new CompressedInstrumentProperties());
                        // The returned size is only summed for the log message; a null adds
                        // nothing.
                        Integer savedDataSize = compressed.store(e.getValue());
                        if (savedDataSize != null) {
                            compressedImmutablesSize += savedDataSize;
                        }
                    }
                    // Published only after it is fully built, so a thread reading the field
                    // outside the lock never sees a partly filled map.
                    compressedPropertiesByUnderlying = map;
                    compressionMillis = System.currentTimeMillis() - compressionStart;
                }
            }
        }

        // The three objects are written in this order, and readExternal reads them back in the
        // same order.
        out.writeObject(compressedPropertiesByUnderlying);
        out.writeObject(pricesAndGreeksByUnderlying);
        out.writeObject(parentsByUnderlying);

        if (log.debugEnabled() && !instruments.isEmpty()) {
            long elapsedMillis = System.currentTimeMillis() - start;
            String basic = String.format("%s: packed %d instruments of %d underlying(s) in %d ms ",
                instruments.get(0), instruments.size(), compressedPropertiesByUnderlying.size(), elapsedMillis);
            String compression = compressedImmutablesSize == 0
                ? "(no compression needed, " + compressionMillis + " ms spent)"
                : "(compression: " + compressedImmutablesSize + " bytes in " + compressionMillis + " ms)";
            log.debug(basic + compression);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // A null or empty map means an empty set was written and the other two objects are absent,
        // so reading stops here with the list untouched.
        compressedPropertiesByUnderlying = (Map) in.readObject();
        if (compressedPropertiesByUnderlying == null || compressedPropertiesByUnderlying.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        Map<String, List<PricesAndGreeks>> pricesAndGreeksMap = (Map) in.readObject();
        Map<String, List<Instrument>> parentsMap = (Map) in.readObject();

        // Collects one parent per instrument id across all underlyings; putIfAbsent keeps the
        // first one read, so parents with equal ids that arrive as separate objects collapse to
        // one instance.
        Map<Integer, Instrument> parentsById = new HashMap<>(parentsMap.size()); // id -> instance map for later reuse
        for (List<Instrument> parents : parentsMap.values()) {
            for (Instrument parent : parents) {
                parentsById.putIfAbsent(parent.getInstrumentId(), parent);
            }
        }

        List<Instrument> createdInstruments = new ArrayList<>();
        long decompressionMillis = 0;
        // Instruments are rebuilt grouped by underlying in first-seen order, so an input of [A1,
        // B1, A2] by underlying comes back as [A1, A2, B1].
        for (Map.Entry<String, CompressedInstrumentProperties> e : compressedPropertiesByUnderlying.entrySet()) {
            String underlying = e.getKey();
            CompressedInstrumentProperties compressedProperties = e.getValue();
            long millis = System.currentTimeMillis();
            // An underlying whose properties unpack to null or to nothing contributes no
            // instruments.
            List<InstrumentProperties> instrumentProperties = compressedProperties.unpack();
            if (instrumentProperties == null || instrumentProperties.isEmpty()) {
                continue;
            }
            decompressionMillis += System.currentTimeMillis() - millis;

            List<PricesAndGreeks> pricesAndGreeks = pricesAndGreeksMap.get(underlying);
            List<Instrument> parents = parentsMap.get(underlying);
            // An underlying whose prices or parents list is missing or has another length is
            // skipped whole, because the index pairing below would not line up; 3 properties with
            // 2 prices drops all 3.
            if (!verifyPartsConsistency(instrumentProperties, pricesAndGreeks, parents)) {
                continue;
            }

            // Index i pairs a property with the price and parent written at the same position,
            // which holds only if unpack returns properties in the order they were stored.
            for (int i = 0; i < instrumentProperties.size(); i++) {
                InstrumentProperties instanceProperties = instrumentProperties.get(i);
                Instrument parent = parentsById.get(instanceProperties.getInstrumentId());
                if (parent != null) {
                    // The instrument is itself a parent: reuse the instance with the same id
                    createdInstruments.add(parent);
                } else {
                    // Use the shared parent instance with the same id instead of the one read for this entry
                    Instrument readParent = parents.get(i);
                    // Every read parent was added to parentsById above, so this lookup finds the
                    // shared instance for its id.
                    Instrument uniqueParent = parentsById.get(readParent.getInstrumentId());
                    Instrument instrument = new Instrument(uniqueParent, instanceProperties, pricesAndGreeks.get(i));
                    createdInstruments.add(instrument);
                }
            }
        }

        if (log.debugEnabled() && !createdInstruments.isEmpty()) {
            long elapsedMillis = System.currentTimeMillis() - start;
            log.debug(String.format("%s: unpacked %d instruments of %d underlying(s) in %d ms (decompression: %d ms)",
                createdInstruments.get(0), createdInstruments.size(), compressedPropertiesByUnderlying.size(),
                elapsedMillis, decompressionMillis));
        }
        // The rebuilt list is a plain ArrayList, unlike the read-only list the constructors make.
        this.instruments = createdInstruments;
    }

    private static boolean verifyPartsConsistency(List<InstrumentProperties> instrumentProperties,
        List<PricesAndGreeks> pricesAndGreeks, List<Instrument> parents)
    {
        // True only when both lists exist and each has exactly one entry per unpacked property.
        return pricesAndGreeks != null && pricesAndGreeks.size() == instrumentProperties.size()
            && parents != null && parents.size() == instrumentProperties.size();
    }

    @Override
    public String toString() {
        // The underlying count depends on state: before any write or read it is estimated, at
        // debug level only, as the number of non-option instruments. Afterwards it is the key
        // count of the compressed map, and with one key the first instrument is printed instead.
        if (instruments.isEmpty()) {
            return "PackedInstruments{[0]}";
        } else if (compressedPropertiesByUnderlying == null) {
            String line = "PackedInstruments{[" + instruments.size() + "]";
            if (log.debugEnabled()) {
                long count = countUnderlyings(instruments);
                line += count == 0 ? " with no underlyings" : " of " + count + " underlying(s), not yet serialized";
            }
            return line + "}";
        } else {
            long size = compressedPropertiesByUnderlying.size();
            return String.format("PackedInstruments{[%d] of %s}", instruments.size(),
                size == 1 ? instruments.get(0) : (size + " underlyings"));
        }
    }

    private static long countUnderlyings(List<Instrument> instruments) {
        // Takes each instrument for which isOption is false as one underlying.
        return instruments.stream().filter(i -> !i.isOption()).count();
    }
}
