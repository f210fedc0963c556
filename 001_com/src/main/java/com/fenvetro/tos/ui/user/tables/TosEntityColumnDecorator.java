package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EntityColumnDecorator;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.util.EntityExporter;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Decorates a {@link TosEntityColumn} by delegating to its parent column.
 * @param <T> an entity type.
 */
public abstract class TosEntityColumnDecorator<T> extends EntityColumnDecorator<T> implements TosEntityColumn<T> {

	/**
	 * Creates a decorated column on base of <code>parent</code> and the name of this decoration.
	 * @param parent is a <code>TosEntityColumn</code> to be decorated.
	 * @param name is the nametag of this decorator.
	 */
	protected TosEntityColumnDecorator (TosEntityColumn parent, String name) {
		// Only a TosEntityColumn is accepted as parent, so the later casts of parent to
		// TosEntityColumn, Exportable and Printable hold for any decorator built through this
		// constructor.
		super(parent, name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exportHeader (Exporter exporter) {
		((TosEntityColumn)parent).exportHeader(exporter);
	}

	@Override
	public boolean isExportable () {
		return ((EntityExporter.Exportable)parent).isExportable();
	}

	@Override
	public boolean isPrintable () {
		return ((EntityExporter.Printable)parent).isPrintable();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getGuiName () {
		return ((TosEntityColumn)parent).getGuiName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ComparableValue getComparableAt (T entity, ComparableValue v) {
		// No column index is given for sorting, so the entity is translated with 0 in its place,
		// unlike getValueAt and export; the parent may fill and return v.
		return ((TosEntityColumn)parent).getComparableAt(translateEntity(entity, 0), v);
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public ActionKey getActionKey (ContextDescriptor cd, int splitterIndex, int column, @Nullable List rowObjects) {
		// The action key comes from the parent without translating the entity list or the column.
		return ((TosEntityColumn)parent).getActionKey(cd, splitterIndex, column, rowObjects);
	}

	/**
	 * Doesn't allow to override different first parameter in the hierarchy.
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final Object getValueAt (T entity, int column) {
		// Final, so subclasses override only the context-aware overload and legacy callers reach
		// it with a null ContextDescriptor.
		return getValueAt(null, entity, column);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueAt (ContextDescriptor cd, T entity, int column) {
		// The parent receives the translated entity and the offset inside it, not the decorator's
		// own column index.
		return ((TosEntityColumn)parent).getValueAt(cd,
				translateEntity(entity, column),
				translateOffset(entity, column));
	}

	/**
	 * Default implementation returns value for the
	 * {@link #getValueAt(ContextDescriptor, Object, int)} method.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueAt (ContextDescriptor cd, T entity, int column, TosNodeTableModel<T> model) {
		// The model is ignored by default.
		return getValueAt(cd, entity, column);
	}

	/**
	 * Doesn't allow to override different first parameter in the hierarchy.
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final void setValueAt (Object entity, int column, Object value) {
		setValueAt(null, entity, column, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValueAt (ContextDescriptor cd, Object entity, int column, Object value) {
		((TosEntityColumn)parent).setValueAt(cd, entity, column, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void export (ContextDescriptor cd, T entity, int column, Exporter writer) {
		((TosEntityColumn)parent).export(cd,
				translateEntity(entity, column),
				translateOffset(entity, column),
				writer);
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public String toString () {
		return getGuiName();
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public ColumnCategory getColumnCategory () {
		// Every decorator reports INSTRUMENT, whatever the parent's category.
		return ColumnCategory.INSTRUMENT;
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public boolean isVisible (ContextDescriptor cd) {
		// Visibility is not delegated: a decorator is visible in every context.
		return true;
	}
}
