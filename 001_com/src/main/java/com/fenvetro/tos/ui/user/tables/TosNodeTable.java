package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.EditConsumingRenderer;
import com.fenvetro.tos.ui.user.pstate.AggregatedEntity;
import com.fenvetro.tos.ui.user.pstate.SubgroupPositionHeader;
import com.fenvetro.tos.ui.user.util.dnd.DnDUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Base table that provides
 * <ul>
 *     <li>
 *         Context menu, that made with context-sensitive actions
 *     </li>
 *     <li>
 *         Handling column visibility in particular {@link ContextDescriptor} (see {@link CdNodeTable})
 *     </li>
 * </ul>
 */
public class TosNodeTable<E> extends CdNodeTable<E> implements ActionProvider, MouseListener, MouseMotionListener {
	/**
	 * These fields cache the last context and the cell it was built for. They are reset to null
	 * whenever the model, the selection or the selection model changes.
	 */
	private ActionContext actionContext;
	private int actionRow;
	private EntityColumn<E> actionColumn;
	private int actionSplitterIndex;
	private ActionReason prevActionReason; // null when creates right now

	private final ActionGroup baseActionGroup;

	/**
	 * Creates empty NodeTable with the specified ContextDescriptor.
	 *
	 * @param baseActionGroup base action group for the context actions
	 * @param model table model
	 */
	public TosNodeTable (
		ContextDescriptor cd,
		ActionGroup baseActionGroup,
		NodeTableModel<E> model
	) {
		this(cd, baseActionGroup, true, model);
	}

	/**
	 * Creates empty NodeTable with the specified ContextDescriptor.
	 *
	 * @param baseActionGroup base action group for the context actions
	 * @param allowPopupMenu if it is allowed to have popup menu
	 * @param model table model
	 */
	public TosNodeTable (
		ContextDescriptor cd,
		ActionGroup baseActionGroup,
		boolean allowPopupMenu,
		NodeTableModel<E> model
	) {
		this(cd, baseActionGroup, allowPopupMenu, model, new DefaultTableColumnModel());
	}

	/**
	 * Creates empty NodeTable with the specified ContextDescriptor, and column model.
	 * @param baseActionGroup base action group for the context actions
	 * @param allowPopupMenu if it is allowed to have popup menu
	 * @param model table model
	 * @param cm table column model
	 */
	public TosNodeTable (
		ContextDescriptor cd,
		ActionGroup baseActionGroup,
		boolean allowPopupMenu,
		NodeTableModel<E> model,
		TableColumnModel cm
	) {
		super(cd, cm, model);

		this.baseActionGroup = baseActionGroup;

		addListeners();

		setToggledSelection(true);
		setAutoscrolls(false);
		DnDUtil.clearTableDropTargets(this);

		if (allowPopupMenu) {
			ActionController.install(this);
		} else {
			ActionController.install(this, this, false, true);
		}
	}

	private void addListeners() {
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	@Override
	public ActionContext getActionContext (MouseEvent me, ActionReason actionReason) {
		// find actual row & column
		Point p = me.getPoint();
		int row    = rowAtPoint(p);
		int column = columnAtPoint(p);
		int splitterIndex = splitterIndexAtPoint(this, p);
		// A negative row, column or splitter index means the point is outside any cell, so no
		// context is built.
		if (row < 0 || column < 0 || splitterIndex < 0)
			return null;

		// a left click on an editable cell is left to the cell editor
		if (SwingUtilities.isLeftMouseButton(me)
			&& isCellEditable(row, column))
			return null;

		// Every reason except a cursor action ends a running edit first, so the action does not
		// act while the editor is open.
		if ((actionReason != ACTION_CURSOR) && isEditing())
			getCellEditor().stopCellEditing();

		@SuppressWarnings("unchecked")
		EntityColumn<E> ec = getEntityColumn(column);

		// Same cell, splitter and reason as last time: the key and data are reused and only the
		// mouse event is replaced. The reset on model or selection change keeps stale data out of
		// this path.
		if (actionContext != null &&
			actionRow == row && actionColumn == ec && actionSplitterIndex == splitterIndex &&
			prevActionReason == actionReason) {
			actionContext = new ActionContext(cd, baseActionGroup, actionContext.getActionKey(),
				actionContext.getData(), actionContext.getDataContainer(), me);
		} else {
			List<E> selected = getSelectedEntities(row, actionReason);
			// The first element is always the entity of the clicked row, so the list is never
			// empty here.
			if (selected.get(0) instanceof SubgroupPositionHeader && ((AggregatedEntity)selected.get(0)).isAggregate()) {
				return null; // To disable actions for a header and a footer with data inside
			}
			ActionKey key = null;
			// Other column types give a null key. The third argument is the row's offset within
			// its entity, not the table column.
			if (ec instanceof TosEntityColumn)
				key = ((TosEntityColumn<E>)ec).getActionKey(cd, splitterIndex, getOffset(row), selected);

			actionContext = new ActionContext(cd, baseActionGroup,
				key, getActionContextData(selected), getEntityDataContainer(row), me);

			actionRow = row;
			actionColumn = ec;
			actionSplitterIndex = splitterIndex;
			prevActionReason = actionReason;

			// Only menu requests move the active area to the clicked cell.
			if (actionReason == ActionReason.MENU)
				PointOfInterestResolver.overrideActiveArea(this, getCellRect(row, column, false));
		}
		return actionContext;
	}

	public int getActionRow () {
		return actionRow;
	}

	protected Object getActionContextData (List<E> selected) {
		return selected;
	}

	/**
	 * The clicked entity always comes first. With many rows selected, only the first row of each
	 * other selected entity is added. For example, clicking row 5 at offset 2 treats row 3 as the
	 * clicked entity's top and skips it.
	 */
	protected List<E> getSelectedEntities (int row, ActionReason actionReason) {
		List<E> data = new ArrayList<>();
		data.add(getEntity(row));

		// for cursor actions or single selection mode only this row is used
		if (actionReason == ACTION_CURSOR || selectionModel.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
			return data;

		// include selected rows only at the top of the entity
		row -= getOffset(row);

		ListSelectionModel lsm = getSelectionModel();

		// An empty selection reports -1 for both bounds. The max clamp then stops the loop from
		// running, and the upper clamp keeps stale indexes inside the row count.
		for (int i = Math.max(lsm.getMinSelectionIndex(), 0), n = Math.min(lsm.getMaxSelectionIndex(), getRowCount() - 1); i <= n; i++)
			if (i != row && getOffset(i) == 0 && lsm.isSelectedIndex(i))
				data.add(getEntity(i));

		return data;
	}

	protected Object getEntityDataContainer (int row) {
		return this;
	}

	@Override
	public void setSelectionModel (ListSelectionModel newModel) {
		super.setSelectionModel(newModel);
		actionContext = null;
	}

	@Override
	public void tableChanged (TableModelEvent e) {
		super.tableChanged(e);
		actionContext = null;
	}

	@Override
	public void valueChanged (ListSelectionEvent e) {
		super.valueChanged(e);
		actionContext = null;
	}

	@Override
	public String getToolTipText (MouseEvent me) {
		Point point = me.getPoint();
		int row = rowAtPoint(point);
		int column = columnAtPoint(point);
		String toolTip = getColumnToolTip(row, column, me);
		if (toolTip != null) {
			return toolTip;
		}
		return super.getToolTipText(me);
	}

	/**
	 * Returns tool tip for specified cell
	 */
	@SuppressWarnings("unchecked")
	protected String getColumnToolTip (int row, int column, MouseEvent me) {
		String toolTip;
		// Outside the cells, null is returned so that getToolTipText falls back to the default
		// tooltip.
		if ((row >= 0) && (column >= 0)) {
			EntityColumn entityColumn = getEntityColumn(column);
			if (entityColumn instanceof TosAbstractEntityColumn) {
				TableCellRenderer renderer = getCellRenderer(row, column);
				Component component = prepareRenderer(renderer, row, column);
				// A renderer that is itself a TosNodeTable is asked first, with the event moved
				// into the cell's coordinates. Only a non-null answer wins.
				if (component instanceof TosNodeTable) {
					TosNodeTable subTable = (TosNodeTable)component;
					Rectangle rect = getCellRect(row, column, false);
					MouseEvent m = convertMouseEvent(this, me, rect);
					String subTableTooltip = subTable.getToolTipText(m);
					if (subTableTooltip != null) {
						return subTableTooltip;
					}
				}
				E entity = getEntity(row);
				int offset = getOffset(row);
				// Full-quote columns get the tooltip of the full-quote entity for this offset, not
				// of the row entity.
				if ((entityColumn instanceof FullQuoteColumn) && (entity instanceof FullQuoteEntitySupplier)) {
					toolTip = ((TosAbstractEntityColumn)entityColumn)
						.getToolTipText(cd, ((FullQuoteEntitySupplier)entity).getFullQuoteEntity(offset), offset);
				} else {
					toolTip = ((TosAbstractEntityColumn)entityColumn).getToolTipText(cd, entity, getOffset(row));
				}
				return toolTip;
			}
		}
		return null;
	}

	/**
	 * Returns MouseEvent which is the result of converting the specified mouse event from given table column one.
	 *
	 * @param source the src.
	 * @param me The source.
	 * @param rect The column rectangle that is starting point.
	 * @return resulting mouse event.
	 */
	public static MouseEvent convertMouseEvent(Component source, MouseEvent me, Rectangle rect) {
		// Coordinates are made relative to rect's top-left corner. For example, point (120, 45) in
		// a rect at (100, 40) becomes (20, 5), with source as the event source.
		Point point = me.getPoint();
		return new MouseEvent(
			source,
			me.getID(),
			me.getWhen(),
			me.getModifiers(),
			me.getPoint().x - rect.x,
			point.y - rect.y,
			me.getClickCount(),
			me.isPopupTrigger());
	}

	/**
	 * Lets an {@link EditConsumingRenderer} consume the edit event before the cell editing starts.
	 * {@inheritDoc}
	 */
	@Override
	public boolean editCellAt (int row, int column, EventObject e) {
		TableCellRenderer renderer = getCellRenderer(row, column);
		Component c = prepareRenderer(renderer, row, column);
		if (c instanceof EditConsumingRenderer) {
			boolean consumed = ((EditConsumingRenderer)c)
				.consumeEditEvent(cd, this, row, column, getCellRect(row, column, false), e);
			// A consumed event stops editing from starting, and false is reported as with a
			// refused edit.
			if (consumed)
				return false;

		}
		return super.editCellAt(row, column, e);
	}

	protected void onMouseMove(int row, int column) {
		NodeTableModel<E> model = getModel();
		// Mouse tracking and the click hook apply only to a TosNodeTableModel. Other models get
		// nothing.
		if (!(model instanceof TosNodeTableModel))
			return;
		// A negative index from rowAtPoint or columnAtPoint becomes null.
		E entity = row >= 0 ? getEntity(row) : null;
		EntityColumn<E> col = column >= 0 ? (EntityColumn<E>)model.getEntityColumn(column) : null;
		((TosNodeTableModel) model).setMouseEntity(entity, col);
	}

	protected void onMouseClicked(int row, int column) {
		NodeTableModel<E> model = getModel();
		if (!(model instanceof TosNodeTableModel))
			return;
		E entity = row >= 0 ? getEntity(row) : null;
		EntityColumn<E> col = column >= 0 ? (EntityColumn<E>)model.getEntityColumn(column) : null;
		onMouseClicked(entity, col);
	}

	/**
	 * Called on mouse clicks with the clicked entity and column.
	 * Either of them is null when the click is outside of the table cells.
	 */
	protected void onMouseClicked(E entity, EntityColumn<E> colum) {

	}

	@Override
	public void mouseDragged (MouseEvent e) {
	}

	@Override
	public void mouseMoved (MouseEvent mouseEvent) {
		if (mouseEvent.getSource() != this)
			return; // ignore events coming from other components
		Point point = mouseEvent.getPoint();
		onMouseMove(rowAtPoint(point), columnAtPoint(point));
	}

	@Override
	public void mouseClicked (MouseEvent mouseEvent) {
		if (mouseEvent.getSource() != this)
			return; // ignore events coming from other components
		Point point = mouseEvent.getPoint();
		onMouseClicked(rowAtPoint(point), columnAtPoint(point));
	}

	@Override
	public void mousePressed (MouseEvent e) {
	}

	@Override
	public void mouseReleased (MouseEvent e) {
	}

	@Override
	public void mouseEntered (MouseEvent e) {
	}

	@Override
	public void mouseExited (MouseEvent e) {
		if (e.getSource() != this)
			return; // ignore events coming from other components
		// Leaving the table clears the tracked entity and column by passing nulls.
		onMouseMove(-1, -1);
	}

}
