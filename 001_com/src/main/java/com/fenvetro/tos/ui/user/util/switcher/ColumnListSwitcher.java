/*
 * Cycles a NodeTableModel through a fixed array of column lists. pos picks the list the model
 * shows, switchView advances it with wrap-around, and the position is saved under the SWITCH
 * preference, which defaults to 0.
 */
package com.fenvetro.tos.ui.user.util.switcher;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import org.jetbrains.annotations.NonNls;

public class ColumnListSwitcher implements Configurable, SwitchableView {
	@NonNls
	private static final Node<Integer> SWITCH = Node.ofInteger("SWITCH", 0);
	private final NodeTableModel<?> model;
	private final ColumnList[] lists;
	private int pos;

	public ColumnListSwitcher(NodeTableModel<?> model, ColumnList... lists) {
		this.model = model;
		this.lists = lists;
		applyColumnList();
	}

	/**
	 * Replaces the slot only; the model keeps its current list until the next switch or load
	 * applies one.
	 */
	public void setColumnList(int index, ColumnList list) {
		lists[index] = list;
	}

	@Override
	public void switchView() {
		// Increments before indexing, then wraps. With 3 lists and pos 2, pos becomes 3, list 0 is
		// applied, and pos is reset to 0.
		model.setColumnList(lists[++pos % lists.length]);
		pos %= lists.length;
	}

	@Override
	public int getPosition() {
		return pos;
	}

	private void setView(int view) {
		this.pos = view;
		applyColumnList();
	}

	private void applyColumnList() {
		model.setColumnList(lists[pos % lists.length]);
	}

	@Override
	public void loadConfiguration(Preferences node) {
		// A stored position is used as is. applyColumnList wraps it when choosing the list, but
		// getPosition returns the raw value until the next switch.
		setView(node.get(SWITCH));
	}

	@Override
	public void storeConfiguration(Preferences node) {
		node.put(SWITCH, pos % lists.length);
	}

	public ColumnList getColumns(int pos) {
		return lists[pos % lists.length];
	}

	public int getColumnListCount() {
		return lists.length;
	}

	public ColumnList getCurrentColumn() {
		return getColumns(pos);
	}
}
