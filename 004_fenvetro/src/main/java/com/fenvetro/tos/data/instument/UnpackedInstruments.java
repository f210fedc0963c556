/*
 * Wraps a list of instruments in a read-only view and serializes it as a single object, logging
 * the count and the elapsed time at debug level. The List constructor wraps the caller's list
 * without copying it, so later changes to that list show through; the Collection constructor
 * copies first.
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
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class UnpackedInstruments implements Instruments, Externalizable {

	private static final long serialVersionUID = -4121863719927509793L;

	private static final Logging log = Logging.getLogging(UnpackedInstruments.class);

	/**
	 * Starts as an empty list, so an instance made by the no-arg constructor reports size 0 until
	 * readExternal replaces it.
	 */
	private List<Instrument> instruments = Collections.emptyList();

	public UnpackedInstruments(Collection<Instrument> instruments) {
		this(new ArrayList<>(instruments));
	}

	public UnpackedInstruments(List<Instrument> instruments) {
		this.instruments = Collections.unmodifiableList(instruments);
	}

	/**
	 * Public no-arg constructor required by Externalizable.
	 */
	@SuppressWarnings("unused")
	public UnpackedInstruments() {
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

	@Override public void writeExternal(ObjectOutput out) throws IOException {
		long start = System.currentTimeMillis();
		out.writeObject(instruments);
		// Logs only for a non-empty list, because the message prints the first element.
		if (log.debugEnabled() && !instruments.isEmpty()) {
			long elapsedMillis = System.currentTimeMillis() - start;
			log.debug(String.format("%s: packed %d instruments in %d ms ",
				instruments.get(0), instruments.size(), elapsedMillis));
		}
	}

	@SuppressWarnings("unchecked")
	@Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		long start = System.currentTimeMillis();
		// The list read back is stored as is: it is not rewrapped, and the element types are not
		// checked by the unchecked cast.
		instruments = (List<Instrument>)in.readObject();
		if (log.debugEnabled() && !instruments.isEmpty()) {
			long elapsedMillis = System.currentTimeMillis() - start;
			log.debug(String.format("%s: unpacked %d instruments in %d ms",
					instruments.get(0), instruments.size(), elapsedMillis));
		}
	}

	@Override public String toString() {
		// Example: three instruments print as UnpackedInstruments{[3]}, one prints its own
		// toString, and none prints empty.
		String content = instruments.isEmpty() ? "empty" :
			instruments.size() == 1 ? instruments.get(0).toString() :
				"[" + instruments.size() + "]";
		return "UnpackedInstruments{" + content + "}";
	}
}
