/*
 * Combo box model that keeps its items equal to a given set, in ascending Comparable order.
 * updateElements does nothing and returns false when the model already matches. Otherwise, under
 * the bulkChangeInProgress flag, it removes items missing from the set and inserts absent ones at
 * their sorted position. It then processes selection events once in the finally block.
 */
package com.fenvetro.tos.ui.user.productdepth;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExpirationComboBoxModel<T> extends ComboColorCheckBoxModel {

	public ExpirationComboBoxModel(final PaletteColorDispenser dispenser) {
		super(dispenser);
	}

	/**
	 * Returns true only when the contents were changed; a null or empty set empties the model.
	 */
	public boolean updateElements(Set<T> elements) {
		if (isDrivenModelUpToDate(elements)) {
			return false;
		}

		bulkChangeInProgress = true;
		try {
			removeOldElements(elements);
			addNewElements(elements);
		} finally {
			bulkChangeInProgress = false;
			processSelectionEvents();
		}
		return true;
	}

	private void removeOldElements(final Set<T> elements) {
		enableSelectionEvents(false);
		// Stale items are collected first and removed afterwards, since removing while indexing up
		// to getSize() would skip elements.
		if (elements != null && !elements.isEmpty()) {
			List<Object> oldElements = new ArrayList<>(getSize());
			for (int i = 0; i < getSize(); i++) {
				Object element = getElementAt(i);
				if (!elements.contains(element)) {
					oldElements.add(element);
				}
			}
			for (Object obj : oldElements) {
				removeElement(obj);
			}
		} else {
			removeAllElements();
		}
		enableSelectionEvents(true);
		processSelectionEvents();
	}

	/**
	 * Each set element is placed by a linear scan to the first item that compares greater, so an
	 * ascending model stays ascending. Adding 2 to [1, 3] stops at index 1 and gives [1, 2, 3]. An
	 * equal item means the element is already present and is skipped. Non-Comparable elements in
	 * the set or the model throw IllegalArgumentException.
	 */
	public void addNewElements(Set<T> elements) {
		if (elements != null) {
			for (T element : elements) {
				boolean found = false;
				if (!(element instanceof Comparable)) {
					throw new IllegalArgumentException("Type of elements in set must to have Comparable interface");
				}
				int i = 0;
				for (; i < getSize(); i++) {
					if (!(getElementAt(i) instanceof Comparable)) {
						throw new IllegalArgumentException(
							"Each element in ColorComboCheckBox must to have Comparable interface");
					}
					final int compare = ((Comparable)getElementAt(i)).compareTo(element);
					if (compare == 0) {
						found = true;
						break;
					}
					if (compare > 0) {
						break;
					}
				}
				if (!found) {
					insertElementAt(element, i);
				}
			}
		}
	}

	/**
	 * Up to date means the same size and every model item is in the set; a null set matches only
	 * an empty model.
	 */
	private boolean isDrivenModelUpToDate(final Set<T> elements) {
		if (elements == null) {
			return getSize() == 0;
		}
		final int count = elements.size();
		if (count != getSize()) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			Object obj = getElementAt(i);
			if (!elements.contains(obj)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Selection events are held off during the insert and processed once afterwards.
	 */
	@Override
	public void insertElementAt(Object anObject, int index) {
		enableSelectionEvents(false);
		super.insertElementAt((T)anObject, index);
		enableSelectionEvents(true);
		processSelectionEvents();
	}

}
