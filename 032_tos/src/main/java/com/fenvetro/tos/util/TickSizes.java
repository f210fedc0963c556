/*
 * Loads per-symbol tick sizes from a properties resource beside this class into a static map once,
 * at class initialization, for SymbolUtil.getTickSize to query by exact symbol.
 */
package com.fenvetro.tos.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class TickSizes {
	static final Map<String, Double> TICK_SIZES = new HashMap<>();

	static {
		Properties props = new Properties();
		try {
			InputStream in = TickSizes.class.getResourceAsStream("ticksizes.properties");
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read failure makes class initialization fail.
			throw new ExceptionInInitializerError(e);
		}
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			String symbol = (String) entry.getKey();
			// A non-numeric value also fails initialization.
			Double ticksize = Double.parseDouble((String) entry.getValue());
			TICK_SIZES.put(symbol, ticksize);
		}
	}
}
