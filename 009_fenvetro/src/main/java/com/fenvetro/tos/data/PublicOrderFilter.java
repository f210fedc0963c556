/*
 * Holds the criteria for selecting public orders: an optional underlying symbol, a set of
 * multi-leg spread types, an ise flag and a result count. verify checks that the settings are
 * usable, and accept tests one OrderData against the symbol and the spread set. Equality and
 * hashing cover the symbol, spreads and ise, but not the result count.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.util.SymbolUtil;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public class PublicOrderFilter implements Serializable {
	private static final long serialVersionUID = 8775433160607072009L;
	
	public static final int MAX_RESULTS = 100;

	/**
	 * In accept, null matches every underlying. verify skips symbol validation when this is null
	 * or empty.
	 */
	private String underlyingSymbol; // can be empty or null

	/**
	 * Starts empty, and with an empty set accept rejects every order.
	 */
	private Set<Spread> spreads = EnumSet.noneOf(Spread.class);

	private boolean ise;

	/**
	 * verify requires a value from 1 to MAX_RESULTS.
	 */
	private int results;
	
	public PublicOrderFilter() {
	}
	
	public PublicOrderFilter(PublicOrderFilter another) {
		underlyingSymbol = another.underlyingSymbol;
		// The spreads are added into this filter's own EnumSet instead of sharing the other
		// filter's set.
		spreads.addAll(another.spreads);
		ise = another.ise;
		results = another.results;
	}
	
	public String getUnderlyingSymbol() {
		return underlyingSymbol;
	}
	
	public void setUnderlyingSymbol(String underlyingSymbol) {
		this.underlyingSymbol = underlyingSymbol;
	}

	public Iterator<Spread> getSpreadsIterator() {
		return spreads.iterator();
	}

	public void addSpread(Spread spread) {
		spreads.add(spread);
	}

	public void removeSpread(Spread spread) {
		spreads.remove(spread);
	}

	public void setSpreads(Set<Spread> spreads) {
		this.spreads = spreads;
	}
	
	public boolean isIse() {
		return ise;
	}
	
	public void setIse(boolean ise) {
		this.ise = ise;
	}
	
	public int getResults() {
		return results;
	}
	
	public void setResults(int results) {
		this.results = results;
	}
	
	public void verify() {
		// A non-null result from isValidUnderlyingSymbol is treated as a failure.
		if (underlyingSymbol != null && underlyingSymbol.length() > 0)
			if (SymbolUtil.isValidUnderlyingSymbol(underlyingSymbol) != null)
				throw new InvalidUsageException("Invalid symbol in " + this);
		if (results < 1 || results > MAX_RESULTS)
			throw new InvalidUsageException("Invalid results in " + this);
		// Each selected spread must have at least two legs. Single-leg spreads are rejected.
		for (Iterator<Spread> i = spreads.iterator(); i.hasNext();)
			if (i.next().getLegsCount() <= 1)
				throw new InvalidUsageException("Invalid spread type in " + this);
		
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{symbol=").append(underlyingSymbol);
		sb.append(", spreads=").append(spreads);
		sb.append(", results=").append(results);
		sb.append(", ise=").append(ise);
		sb.append('}');
		return sb.toString();
	}

	public int hashCode() {
		// The results field is left out, the same as in hasSameFilter, and ise adds the lowest
		// bit.
		return 2 * (31 * (underlyingSymbol == null ? 0 : underlyingSymbol.hashCode()) + spreads.hashCode()) + (ise ? 1 : 0);
	}
	
	public boolean equals(Object o) {
		return o == this || o instanceof PublicOrderFilter && hasSameFilter((PublicOrderFilter)o);
	}
	
	public boolean hasSameFilter(PublicOrderFilter another) {
		return (underlyingSymbol == null ? another.underlyingSymbol == null : underlyingSymbol.equals(another.underlyingSymbol)) && spreads.equals(another.spreads) && ise == another.ise;
	}

	public boolean accept(OrderData order) {
		// A null order is never accepted, and the order's spread must be one of the selected
		// types.
		return order != null && (underlyingSymbol == null || underlyingSymbol.equals(order.getUnderlyingSymbol())) && spreads.contains(order.getSpread());
	}

}
