/*
 * Wraps the list of account entries that one expiration risk run produced. It also gives their
 * keys in list order.
 */
package com.fenvetro.tos.data.risks.expiration;

import com.fenvetro.tos.data.AccountKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Report to be build after an expiration risk calculation.
 * consists of {@link AccountEntry}s
 *
 */
public class ExpirationRiskReport implements Serializable {

	private static final long serialVersionUID = -7831230593664793365L;

	@NotNull
	private final List<AccountEntry> entries;

	public ExpirationRiskReport(@NotNull List<AccountEntry> entries) {
		// The caller's list is stored as is, so later changes to it show in this report.
		this.entries = entries;
	}

	@NotNull
	public List<AccountEntry> getEntries() {
		// Each call returns a new read-only view over the stored list.
		return Collections.unmodifiableList(entries);
	}

	@NotNull
	public List<AccountKey> getAccountKeys() {
		// Builds a fresh list on each call, so callers may change it freely.
		final List<AccountKey> accountKeys = new ArrayList<AccountKey>(entries.size());
		for (AccountEntry entry : entries) {
			accountKeys.add(entry.getAccountKey());
		}
		return accountKeys;
	}

	@Override
	public String toString() {
		return "[" + entries.size() + "]";
	}
}
