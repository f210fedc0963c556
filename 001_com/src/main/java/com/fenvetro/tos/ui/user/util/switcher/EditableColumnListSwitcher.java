/*
 * Builds each column list from a ColumnListDesc's default list, so every view can be edited and
 * saved on its own. Each list is stored as a string under its own CLS_VIEW_ key before the base
 * class stores the position. Loading reads the lists first and only then lets the base class set
 * the position and pass the current list to the model, so the model gets the edited list. The
 * casts to TosColumnList depend on TosColumnListFactory returning that type.
 */
package com.fenvetro.tos.ui.user.util.switcher;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class EditableColumnListSwitcher extends ColumnListSwitcher {

	@NonNls
	private static final String VIEW_PREFIX = "CLS_VIEW_";
	private final ColumnListDesc<?>[] descriptions;

	/**
	 * Lists are built in the same order as the descriptions, so index i in both arrays refers to
	 * the same view.
	 */
	private static ColumnList[] convertToColumnLists(ColumnListDesc<?>[] descriptions) {
		ColumnList[] lists = new ColumnList[descriptions.length];
		for (int i = 0; i < lists.length; i++) {
			ColumnListDesc<?> desc = descriptions[i];

			lists[i] = TosColumnListFactory.createColumnList(desc.getColumnMap(), desc.getDefaultList());
		}
		return lists;
	}

	public EditableColumnListSwitcher(NodeTableModel<?> model, ColumnListDesc<?>... descriptions) {
		super(model, convertToColumnLists(descriptions));
		this.descriptions = descriptions;
	}

	/**
	 * Copies the current list into the given one, minus any columns that
	 * ExecutionEntityColumn.checkColumnsForPermissions filters out for this context.
	 */
	public void loadCurrentColumnList(TosColumnList columnList, ContextDescriptor cd) {
		Map<String, ? extends EntityColumn> column_map = getCurrentColumnListDesc().getColumnMap();
		String columns = ((TosColumnList) getColumns(getPosition())).storeColumnList();
		columnList.loadColumnList(column_map, ExecutionEntityColumn.checkColumnsForPermissions(cd, columns));
	}

	/**
	 * Works the other way from loadCurrentColumnList: the given list's stored string overwrites
	 * the current list, with no permission check.
	 */
	public void storeCurrentColumnList(TosColumnList column_list) {
		((TosColumnList)getCurrentColumn()).loadColumnList(getCurrentColumnListDesc().getColumnMap(), column_list.storeColumnList());
	}

	public ColumnListDesc<?> getColumnListDesc(int pos) {
		return descriptions[pos % getColumnListCount()];
	}

	public ColumnListDesc<?> getCurrentColumnListDesc() {
		return getColumnListDesc(getPosition());
	}

	@Override
	public void loadConfiguration(Preferences node) {
		for (int i = 0; i < getColumnListCount(); ++i) {
			// When no key was saved, the list keeps the default built in the constructor.
			String viewNode = node.get(getViewKey(i), null);
			if (viewNode != null)
				((TosColumnList) getColumns(i)).loadColumnList(descriptions[i].getColumnMap(), viewNode);
		}
		super.loadConfiguration(node);
	}

	@Override
	public void storeConfiguration(Preferences node) {
		for (int i = 0; i < getColumnListCount(); ++i) {
			node.put(getViewKey(i), ((TosColumnList)getColumns(i)).storeColumnList());
		}
		super.storeConfiguration(node);
	}

	private static String getViewKey(int pos) {
		return VIEW_PREFIX + pos;
	}
}
