package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.util.EntityExporter;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An interface extended from {@code EntityColumn}
 * providing some extra support and introducing extra methods.
 */
public interface TosEntityColumn<T> extends EntityColumn<T>, EntityExporter.Exportable, EntityExporter.Printable {

	/**
	 * Exports the header of this column.
	 */
	void exportHeader (Exporter exporter);

	/**
	 * Returns the name of this column as it appears in GUI.
	 */
	String getGuiName();

	/**
	 * Returns comparable value that is used for sorting. May fill in the provided value's object
	 * reference <code>v</code>.
	 */
	ComparableValue getComparableAt (T entity, ComparableValue v);

	/**
	 * Returns ActionKey for the action assigned to the specified column.
	 */
	@Nullable
	ActionKey getActionKey (ContextDescriptor cd, int infoType, int column, @Nullable List<T> rowObjects);

	/**
	 * Obsolete method, use {@code #getValueAt(ContextDescriptor, Object, int)} instead.
	 *
	 * @deprecated
	 */
	@Override
	@Deprecated
	Object getValueAt (T entity, int column);

	/**
	 * Returns value that represents this column data for the specified entity.
	 */
	Object getValueAt (ContextDescriptor cd, T entity, int column);

	/**
	 * Returns value that represents this column data for the specified entity in the given table model.
	 */
	Object getValueAt (ContextDescriptor cd, T entity, int column, TosNodeTableModel<T> model);

	/**
	 * Obsolete method, use {@code #setValueAt(ContextDescriptor, Object, int, Object)} instead.
	 *
	 * @deprecated
	 */
	@Override
	@Deprecated
	void setValueAt (Object entity, int column, Object value);

	/**
	 * Sets the new value for this column for the specified entity.
	 */
	void setValueAt (ContextDescriptor cd, Object entity, int column, Object value);

	/**
	 * Writes export value for this column.
	 */
	void export (ContextDescriptor cd, T entity, int column, Exporter writer);
}
