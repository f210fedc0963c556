/*
 * Pairs a cache id with the processor that handles CacheMessage values for it, and both fields are
 * fixed after construction. Two subscriptions are equal only when both the id and the processor
 * are equal, so one processor used for two caches gives two distinct entries.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.messages.CacheMessage;

import java.util.Objects;

/**
 * Class for Cache Subscription processing
 */
public class CacheSubscription {
	private final String cacheId;
	private final Processor processor;

	public CacheSubscription(String cacheId, Processor processor) {
		this.cacheId = cacheId;
		this.processor = processor;
	}

	public String getCacheId() {
		return cacheId;
	}

	public Processor getProcessor() {
		return processor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CacheSubscription that = (CacheSubscription) o;
		return Objects.equals(cacheId, that.cacheId) &&
			Objects.equals(processor, that.processor);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cacheId, processor);
	}

	@FunctionalInterface
	public interface Processor {
		void messageReceived(CacheMessage message);
	}
}
