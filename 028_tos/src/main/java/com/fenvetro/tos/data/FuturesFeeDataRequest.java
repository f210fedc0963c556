/*
 * An immutable batch of fee schedules split into created, updated and removed groups, assembled
 * through the nested Collector. The Collector's add methods fill three growing lists and return
 * the Collector for chaining. collect() copies those lists into a new request, so later additions
 * to the Collector do not change a request that was already built. Readers get unmodifiable views,
 * and getAllFees joins the groups in the order added, updated, deleted. Duplicates are kept, and
 * the same entry may appear in more than one group.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FuturesFeeDataRequest  implements Serializable {
	private static final long serialVersionUID = 990869943508320010L;

	private final Collection<FuturesFeeData> added;
	private final Collection<FuturesFeeData> updated;
	private final Collection<FuturesFeeData> deleted;

	/**
	 * Copying here makes the request independent of the Collector's lists.
	 */
	private FuturesFeeDataRequest(Collection<FuturesFeeData> added, Collection<FuturesFeeData> updated,
								  Collection<FuturesFeeData> deleted) {
		this.added = new ArrayList<>(added);
		this.updated = new ArrayList<>(updated);
		this.deleted = new ArrayList<>(deleted);
	}

	public Collection<FuturesFeeData> getAdded() {
		return Collections.unmodifiableCollection(added);
	}

	public Collection<FuturesFeeData> getUpdated() {
		return Collections.unmodifiableCollection(updated);
	}

	public Collection<FuturesFeeData> getDeleted() {
		return Collections.unmodifiableCollection(deleted);
	}

	public static Collector collector() {
		return new Collector();
	}

	public boolean isEmpty() {
		return added.isEmpty() && updated.isEmpty() && deleted.isEmpty();
	}

	public int size() {
		return added.size() + updated.size() + deleted.size();
	}

	public Collection<FuturesFeeData> getAllFees() {
		// Presized to the combined count so the three addAll calls need no regrowth.
		List<FuturesFeeData> all = new ArrayList<>(size());
		all.addAll(getAdded());
		all.addAll(getUpdated());
		all.addAll(getDeleted());
		return Collections.unmodifiableCollection(all);
	}

	public static class Collector {
		private final Collection<FuturesFeeData> added = new ArrayList<>();
		private final Collection<FuturesFeeData> updated = new ArrayList<>();
		private final Collection<FuturesFeeData> deleted = new ArrayList<>();

		public Collector() {
		}

		public Collector addToCreate(FuturesFeeData fee) {
			added.add(fee);
			return this;
		}

		public Collector addToUpdate(FuturesFeeData fee) {
			updated.add(fee);
			return this;
		}

		public Collector addToRemove(FuturesFeeData fee) {
			deleted.add(fee);
			return this;
		}

		public Collector addAllToUpdate(List<FuturesFeeData> list) {
			updated.addAll(list);
			return this;
		}

		public Collector addAllToCreate(List<FuturesFeeData> list) {
			added.addAll(list);
			return this;
		}

		public Collector addAllToRemove(List<FuturesFeeData> list) {
			deleted.addAll(list);
			return this;
		}

		/**
		 * The Collector keeps its contents, so calling collect again returns a request holding
		 * everything gathered so far.
		 */
		public FuturesFeeDataRequest collect() {
			return new FuturesFeeDataRequest(added, updated, deleted);
		}
	}
}
