/*
 * Package-private singleton indexer that keys each MarginProfile by its numeric profile id.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.NumberKeyIndexer;

/**
 * Keyed by profile id
 */
class MarginProfileIdIndexer extends NumberKeyIndexer<MarginProfile> {
	private static final long serialVersionUID = -3098671229755965132L;
	static final MarginProfileIdIndexer INSTANCE = new MarginProfileIdIndexer();

	@Override
	public long getNumberKey(MarginProfile value) {
		return value.getProfileId();
	}

	/**
	 * Deserialization yields the shared INSTANCE.
	 */
	protected Object readResolve() {
		return INSTANCE;
	}
}
