/*
 * Carries one change notice to an InstrumentListener: a type, a time and a map from symbol to
 * instrument, where the instrument is null when only symbols are known. Events of one type can be
 * merged into one.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.tos.data.Instrument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InstrumentEvent {
	private final InstrumentEventType type;
	private final Map<String, Instrument> instruments;
	private final long time;

	/**
	 * Throws IllegalArgumentException when the types differ. The result keeps the earlier time and
	 * reuses the larger event's map, changed in place, after copying the smaller one's entries
	 * into it, so those win on shared symbols. Merging {A,B} at time 5 with {C} at time 3 gives
	 * {A,B,C} at time 3; with equal sizes ev2's map is reused.
	 */
	public static InstrumentEvent merge(InstrumentEvent ev1, InstrumentEvent ev2) {
		if (ev1.getType() != ev2.getType())
			throw new IllegalArgumentException("Can not merge two events with different types");
		
		long time = Math.min(ev1.getTime(), ev2.getTime());
		InstrumentEventType type = ev1.getType();

		Map<String, Instrument> largest;
		Map<String, Instrument> smallest;
		if (ev1.instruments.size() > ev2.instruments.size()) {
			largest = ev1.instruments;
			smallest = ev2.instruments;
		} else {
			largest = ev2.instruments;
			smallest = ev1.instruments;			
		}
		largest.putAll(smallest);

		return new InstrumentEvent(type, time, largest);
	}
	
	public InstrumentEvent(Collection<String> symbols, InstrumentEventType type) {
		this(symbols, type, 0);
	}
	
	public InstrumentEvent(String symbol, InstrumentEventType type) {
		this(symbol, type, 0, null);
	}
	
	public InstrumentEvent(String symbol, InstrumentEventType type, long time, Instrument instrument) {
		this(type, time, new HashMap<>(1));
		
		instruments.put(symbol, instrument);
	}
	
	public InstrumentEvent(Collection<String> symbols, InstrumentEventType type, long time) {
		this(type, time, new HashMap<>(symbols.size()));
		
		for (String symbol : symbols) {
			instruments.put(symbol, null);
		}
	}

	private InstrumentEvent(InstrumentEventType type, long time, Map<String, Instrument> instruments) {
		this.type = type;
		this.time = time;
		this.instruments = instruments;
	}
	
	/**
	 * The returned set is the map's live key view.
	 */
	public Collection<String> getSymbols() {
		return instruments.keySet();
	}

	public InstrumentEventType getType() {
		return type;
	}
	
	public long getTime() {
		return time;
	}

	public Instrument getInstrument(String s) {
		return instruments.get(s);
	}
}
