/*
 * Packs like PackedInstruments, but groups properties by the parent instrument's symbol and writes
 * no prices. The stream holds a format version int, the compressed properties per parent symbol,
 * and one parent per symbol. The compressed map is built once under a lock on the first write and
 * then cached. Reading rebuilds each instrument from its unpacked properties and its symbol's
 * parent, and gives every non-parent instrument a fresh PricesAndGreeks, so their prices are not
 * carried over.
 */
package com.fenvetro.tos.data.instument;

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

public class PackedStaticInstruments implements Instruments, Externalizable {
    private static final long serialVersionUID = 3429250438063453870L;
    private static final int CLASS_VERSION = 1; // serialization format version

    /**
     * As in PackedInstruments, empty input gives the shared empty instance, and a single
     * instrument gives a NonpackedInstrument.
     */
    public static <T extends Collection<Instrument>> Instruments create(T instruments) {
        if (instruments.isEmpty()) {
            return EmptyInstruments.INSTANCE;
        } else if (instruments.size() == 1) {
            return new NonpackedInstrument(instruments);
        } else if (instruments instanceof List) {
            return new PackedStaticInstruments((List<Instrument>) instruments);
        } else {
            return new PackedStaticInstruments(instruments);
        }
    }

    private final Object lock = new Object();
    private List<Instrument> instruments;
    @GuardedBy("lock")
    private volatile Map<String, CompressedInstrumentProperties> compressedPropertiesByUnderlying;

    public PackedStaticInstruments() {
        instruments = Collections.emptyList();
    }

    public PackedStaticInstruments(List<Instrument> instruments) {
        // Wraps the given list without copying, so the view reflects later changes made through
        // the caller's reference; the Collection constructor passes in a fresh copy.
        this.instruments = Collections.unmodifiableList(instruments);
    }

    public PackedStaticInstruments(Collection<Instrument> instruments) {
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
        // The version is written before the empty check, so readExternal can always read it first,
        // even for an empty set.
        out.writeInt(CLASS_VERSION);
        if (instruments.isEmpty()) {
            out.writeObject(null);
            return;
        }
        // Grouping properties by the symbol of the parent instrument
        Map<String, List<InstrumentProperties>> propertiesByParentSymbol = new LinkedHashMap<>();
        Map<String, Instrument> parentsByTheirSymbol = new HashMap<>();
        for (Instrument instrument : instruments) {
            Instrument parent = instrument.getParentInstrument();
            String parentSymbol = parent.getSymbol();
            propertiesByParentSymbol.computeIfAbsent(parentSymbol, u -> new ArrayList<>()).add(instrument.getInstumentProperties());
            // One parent per symbol: put keeps the last parent seen for a symbol, and every
            // instrument of that symbol gets that parent after reading.
            parentsByTheirSymbol.put(parentSymbol, parent);
        }

        // Keys of this cached map are parent symbols, not underlyings; it is built once under the
        // lock and reused by later writes.
        if (compressedPropertiesByUnderlying == null) {
            synchronized (lock) {
                if (compressedPropertiesByUnderlying == null) {
                    Map<String, CompressedInstrumentProperties> map = new LinkedHashMap<>();
                    for (Map.Entry<String, List<InstrumentProperties>> e : propertiesByParentSymbol.entrySet()) {
                        CompressedInstrumentProperties compressed = map.computeIfAbsent(e.getKey(),
                            u -> new CompressedInstrumentProperties());
                        compressed.store(e.getValue());
                    }
                    compressedPropertiesByUnderlying = map;
                }
            }
        }
        out.writeObject(compressedPropertiesByUnderlying);
        out.writeObject(parentsByTheirSymbol);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt(); // Class version, not checked
        compressedPropertiesByUnderlying = (Map) in.readObject();
        // Null or empty means nothing else was written, so the parents map is not read and the
        // list stays empty.
        if (compressedPropertiesByUnderlying == null || compressedPropertiesByUnderlying.isEmpty()) {
            return;
        }
        Map<String, Instrument> parentsByTheirSymbol = (Map) in.readObject();
        List<Instrument> createdInstruments = new ArrayList<>();

        for (Map.Entry<String, CompressedInstrumentProperties> e : compressedPropertiesByUnderlying.entrySet()) {
            String parentSymbol = e.getKey();
            Instrument parent = parentsByTheirSymbol.get(parentSymbol);
            CompressedInstrumentProperties compressedProperties = e.getValue();
            List<InstrumentProperties> instrumentProperties = compressedProperties.unpack();
            if (instrumentProperties == null || instrumentProperties.isEmpty()) {
                continue;
            }
            for (int i = 0; i < instrumentProperties.size(); i++) {
                InstrumentProperties instanceProperties = instrumentProperties.get(i);
                // An entry whose id equals its parent's id is the parent itself and gets the
                // parent instance; every other entry becomes a new Instrument sharing that parent.
                if (instanceProperties.getInstrumentId() == parent.getInstrumentId()) {
                    createdInstruments.add(parent);
                } else {
                    createdInstruments.add(new Instrument(parent, instanceProperties, new PricesAndGreeks()));
                }
            }
        }
        // Replaces the list with a modifiable ArrayList in parent-symbol group order.
        this.instruments = createdInstruments;
    }

    @Override
    public String toString() {
        if (compressedPropertiesByUnderlying == null) {
            return "PackedStaticInstruments{[" + instruments.size() + "]}";
        }
        // With a single key the first instrument is printed; otherwise the key count is printed as
        // the number of underlyings.
        int underlyingsNumber = compressedPropertiesByUnderlying.size();
        return "PackedStaticInstruments{[" + instruments.size() + "] of " +
            (underlyingsNumber == 1 ? instruments.iterator().next() : (underlyingsNumber + " underlyings")) + "}";
    }
}
