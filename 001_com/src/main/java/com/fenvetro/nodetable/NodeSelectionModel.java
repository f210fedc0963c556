/*
 * Keeps a Swing list selection aligned to whole entities, where each entity spans several
 * consecutive rows of a NodeTableModel. Each mutator widens the requested rows to entity
 * boundaries, calls the superclass, then records the selection in storeSelection as entity keys
 * plus the row offsets of anchor and lead. Row insertions and removals only set a dirty flag. The
 * next query or change calls recheckSelection, which rebuilds the row selection from those stored
 * keys, so selection follows entities when their rows move.
 */
package com.fenvetro.nodetable;

import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;

/**
 * This implementation of ListSelectionModel allows selection of entities, that is a sequence of rows, representing
 * different states of complex nodes. All entities are treated as atomic items, i.e. they can be selected/deselected
 * respecting their integrity.
 * <p>After changing underlying table model fire {@link #notifyChanged()} method to avoid incorrect selection states.
 * Client code, using this class should be careful to select/deselect entities as a whole.
 * @param <E> entity class
 */
public class NodeSelectionModel<E> extends DefaultListSelectionModel {

	protected NodeTableModel<E> table_model;

	/**
	 * Stores entity keys rather than row numbers, so the set stays valid after rows shift and
	 * recheckSelection can rebuild from it.
	 */
	protected Set<E> selected_entity_keys;
	protected boolean is_dirty;

	protected E anchor_node_key;
	/**
	 * Position of the anchor row inside its entity, counted from the entity's first row;
	 * recheckSelection adds it to the entity's new first row.
	 */
	protected int anchor_index_offset = -1;

	protected E lead_node_key;
	protected int lead_index_offset = -1;

	private static final long serialVersionUID = -3666202745354069295L;

	private boolean in_loop;

	public NodeSelectionModel(NodeTableModel<E> table_model) {
		this.table_model = table_model;
		this.selected_entity_keys = new HashSet<E>();
	}


	/**
	 * Called at the end of every mutator, so the stored keys and offsets always match the row
	 * selection just made.
	 */
	protected void storeSelection() {
		// anchors
		int anchor = this.getAnchorSelectionIndex();
		if (anchor >= 0 && anchor < this.table_model.getRowCount()) {
			this.anchor_node_key = this.getEntityKey(this.getAnchorSelectionIndex());
			this.anchor_index_offset = this.table_model.getOffset(this.getAnchorSelectionIndex());
		} else {
			this.anchor_node_key = null;
		}
		// leads
		int lead = this.getLeadSelectionIndex();
		if (lead >= 0 && lead < this.table_model.getRowCount()) {
			this.lead_node_key = this.getEntityKey(this.getLeadSelectionIndex());
			this.lead_index_offset = this.table_model.getOffset(this.getLeadSelectionIndex());
		} else {
			this.lead_node_key = null;
		}
		this.selected_entity_keys.clear();
		for (int i = 0; i < this.table_model.getRowCount(); i++) {
			// The superclass check avoids this class's override, which would call rebuildIfDirty
			// during a rebuild.
			if (super.isSelectedIndex(i)) {
				this.selected_entity_keys.add(this.getEntityKey(i));
			}
		}
	}


	@Override
	public void clearSelection() {
		this.rebuildIfDirty();
		super.clearSelection();
		this.storeSelection();
	}


	@Override
	public void setSelectionInterval(int index0, int index1) {
		if ((index0 == -1) || (index1 == -1)) {
			return;
		}
		this.rebuildIfDirty();
		if (index0 <= index1) {
			// Entity boundaries widen the range without changing its direction. With entities on
			// rows 0-2 and 3-5, (4,1) becomes (5,0), so index0 stays the anchor side.
			super.setSelectionInterval(this.getFirstNodeRow(index0), this.getLastNodeRow(index1));
		} else {
			super.setSelectionInterval(this.getLastNodeRow(index0), this.getFirstNodeRow(index1));
		}
		this.storeSelection();
	}


	@Override
	public void addSelectionInterval(int index0, int index1) {
		if ((index0 == -1) || (index1 == -1)) {
			return;
		}
		this.rebuildIfDirty();
		if (index0 <= index1) {
			super.addSelectionInterval(this.getFirstNodeRow(index0), this.getLastNodeRow(index1));
		} else {
			super.addSelectionInterval(this.getLastNodeRow(index0), this.getFirstNodeRow(index1));
		}
		this.storeSelection();
	}


	@Override
	public void removeSelectionInterval(int index0, int index1) {
		if ((index0 == -1) || (index1 == -1)) {
			return;
		}
		this.rebuildIfDirty();
		// Min and max are taken first, so the widened range covers both entities whatever order
		// the arguments come in.
		int sel_index0 = this.getFirstNodeRow(Math.min(index0, index1));
		int sel_index1 = this.getLastNodeRow(Math.max(index0, index1));
		super.removeSelectionInterval(sel_index0, sel_index1);
		this.storeSelection();
	}


	@Override
	public boolean isSelectionEmpty() {
		this.rebuildIfDirty();
		return super.isSelectionEmpty();
	}


	@Override
	public int getMinSelectionIndex() {
		this.rebuildIfDirty();
		return super.getMinSelectionIndex();
	}


	@Override
	public int getMaxSelectionIndex() {
		this.rebuildIfDirty();
		return super.getMaxSelectionIndex();
	}


	@Override
	public boolean isSelectedIndex(int index) {
		this.rebuildIfDirty();
		// A row counts as selected if either end of its entity is selected, since entities are
		// selected as a whole.
		return super.isSelectedIndex(this.getFirstNodeRow(index)) || super.isSelectedIndex(this.getLastNodeRow(index));
	}


	@Override
	public void insertIndexInterval(int index, int length, boolean before) {
		// mark dirty, don't rebuild in real time
		this.markDirty();
	}


	@Override
	public void removeIndexInterval(int index0, int index1) {
		// mark dirty, don't rebuild in real time
		this.markDirty();
	}


	@Override
	public int getAnchorSelectionIndex() {
		this.rebuildIfDirty();
		return super.getAnchorSelectionIndex();
	}


	@Override
	public void setAnchorSelectionIndex(int anchor_index) {
		this.rebuildIfDirty();
		super.setAnchorSelectionIndex(anchor_index);
		this.storeSelection();
	}


	@Override
	public int getLeadSelectionIndex() {
		this.rebuildIfDirty();
		// Reports the last row of the lead's entity, not the row the superclass holds.
		return this.getLastNodeRow(super.getLeadSelectionIndex());
	}


	@Override
	public void setLeadSelectionIndex(int lead_index) {
		this.rebuildIfDirty();
		int anchor_index = this.getAnchorSelectionIndex();
		// The anchor is moved to the far edge of its entity and the lead to the far edge of its
		// own, so the range the superclass adjusts spans whole entities; the real anchor is
		// restored afterwards.
		this.setAnchorSelectionIndex(lead_index >= anchor_index ? this.getFirstNodeRow(anchor_index) : this
				.getLastNodeRow(anchor_index));
		super.setLeadSelectionIndex(lead_index >= anchor_index ? this.getLastNodeRow(lead_index) : this
				.getFirstNodeRow(lead_index));
		this.setAnchorSelectionIndex(anchor_index);
		this.storeSelection();
	}


	private int getFirstNodeRow(int row_num) {
		if ((row_num < 0) || (row_num >= this.table_model.getRowCount())) {
			return row_num;
		}
		// The offset is the row's position inside its entity, so subtracting it gives the entity's
		// first row. Rows out of range are returned unchanged.
		return row_num - this.table_model.getOffset(row_num);
	}


	private int getLastNodeRow(int row_num) {
		if ((row_num < 0) || (row_num >= this.table_model.getRowCount())) {
			return row_num;
		}
		int offset = this.table_model.getOffset(row_num);
		int length = this.table_model.getEntityLength(row_num);
		if (offset >= length) {
			throw new IllegalStateException("length=" + length + " while offse=" + offset);
		}
		// For row 7 with offset 2 and length 4, the entity covers rows 5 to 8.
		return row_num - offset + length - 1;
	}


	protected E getEntityKey(int row) {
		return this.table_model.getEntity(row);
	}


	protected void rebuildIfDirty() {
		if (this.is_dirty) {
			this.recheckSelection();
		}
	}


	public void markDirty() {
		this.is_dirty = true;
	}


	protected void clearDirty() {
		this.is_dirty = false;
	}


	/**
	 * this method rebuilds positions of list items after structure modification.
	 */
	protected void recheckSelection() {
		// The flag is cleared first because clearSelection and storeSelection below call
		// rebuildIfDirty again, which would otherwise recurse.
		this.clearDirty();
		// create new selected set & find anchor & lead
		Set<E> new_selected_entity = new HashSet<E>();
		int new_anchor_index = -1;
		int new_lead_index = -1;

		boolean[] selected_items = new boolean[this.table_model.getRowCount()];

		E key = null;
		Object old_entity = null;
		for (int i = 0; i < this.table_model.getRowCount(); i++) {
			Object entity = this.table_model.getEntity(i);
			if (entity != old_entity) {
				old_entity = entity;
				key = null;
			}
			if (key == null) {
				key = this.getEntityKey(i);
			}
			if (this.anchor_node_key != null && this.anchor_node_key.equals(key)) {
				// The stored offset puts the anchor back on the same row inside its entity, even
				// if the entity moved.
				new_anchor_index = i + this.anchor_index_offset;
			}
			if (this.lead_node_key != null && this.lead_node_key.equals(key)) {
				new_lead_index = i + this.lead_index_offset;
			}
			int last_node_row = this.getLastNodeRow(i);
			if (this.selected_entity_keys.contains(key)) {
				new_selected_entity.add(key);
				for (int q = i; q <= last_node_row; q++) {
					selected_items[q] = true;
				}
			}
			i = last_node_row;
		}

		// build selection intervals
		int start_interval = -1;
		int end_interval = 0;
		this.setValueIsAdjusting(true);
		// The new keys and indices are all computed before this step, because clearSelection runs
		// storeSelection, which empties selected_entity_keys and resets the anchor and lead keys.
		this.clearSelection();
		int i = 0;
		// The loop runs once more with i equal to the array length to close the last open
		// interval. For flags F,T,T,F,T it adds (1,2) at i=3 and (4,4) at i=5.
		do {
			if (i < selected_items.length && selected_items[i]) {
				start_interval = start_interval == -1 ? i : start_interval;
				end_interval = i;
			} else {
				if (start_interval != -1) {
					super.addSelectionInterval(start_interval, end_interval);
					start_interval = -1;
				}
			}
		} while (selected_items.length != i++);
		this.selected_entity_keys = new_selected_entity;
		this.moveLeadSelectionIndex(new_lead_index);
		super.setAnchorSelectionIndex(new_anchor_index);
		this.storeSelection();
		this.setValueIsAdjusting(false);
	}


	public void notifyChanged() {
		// notify whole range
		this.in_loop = true;
		try {
			super.fireValueChanged(0, this.table_model.getRowCount() - 1, this.getValueIsAdjusting());
		} finally {
			this.in_loop = false;
		}
	}


	/*
	 * Suppressed while notifyChanged() fires the whole range; otherwise the range is widened to whole entities.
	 */
	@Override
    protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		if (!this.in_loop) {
			if (firstIndex <= lastIndex) {
				super.fireValueChanged(this.getFirstNodeRow(firstIndex), this.getLastNodeRow(lastIndex), isAdjusting);
			} else {
				super.fireValueChanged(this.getLastNodeRow(firstIndex), this.getFirstNodeRow(lastIndex), isAdjusting);
			}
		}
	}

}
