/*
 * Defines one table column type for order-book rows, whose behaviour is chosen entirely by the
 * integer columnCode: value, sort key, export, tooltip, action, renderer and width methods each
 * switch on it. A static map holding every column instance is built once by a creator class, and
 * getColumns filters it per context through isVisible. Most cell values come from a helper created
 * per call from the context and entity. Entities spanning several rows report a row count through
 * getEntityLength and are then queried once per offset. Pixel widths are static fields set by
 * lookAndFeelUpdated, so setupTableColumn uses whatever the last look-and-feel update produced.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.columns.helper.OrderBookEntityColumnHelper;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderNotesActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderSimilarActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class OrderBookEntityColumn extends TosAbstractEntityColumn<OrderBookEntity> implements LAFAware {
	/**
	 * Localized label written to the export for sell-out orders by the code 15 column.
	 */
	private static final String MSO =
			LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumn.MSO", "MSO");

	/**
	 * Selects every behaviour of this instance; getValueAt handles codes 1 to 18 and throws for
	 * any other code.
	 */
	protected final int columnCode;

	/* Map of all possible columns; callers get only the ones visible in their context. */
	private static final Map<String, TosEntityColumn<OrderBookEntity>> COLUMNS;

	static {
        // Runs once at class initialization, so every later getColumns call filters the same
        // shared instances.
        OrderBookEntityColumnsCreator creator = new OrderBookEntityColumnsCreator();
        COLUMNS = creator.getColumns();
	}

	/**
	 * Returns a fresh HashMap on each call holding only the entries whose isVisible(cd) is true.
	 * For example, the code 16 column is dropped when the passport lacks the tax-lot permission,
	 * and all entries are dropped when no passport is found. Changing the result leaves COLUMNS
	 * untouched.
	 */
	public static Map<String, TosEntityColumn<OrderBookEntity>> getColumns(ContextDescriptor cd) {
		Map<String, TosEntityColumn<OrderBookEntity>> result = new HashMap<>();
		for (Map.Entry<String, TosEntityColumn<OrderBookEntity>> entry : COLUMNS.entrySet()) {
			if (entry.getValue().isVisible(cd)) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * The category is always BASIC and the boolean passed to super is always true; only header,
	 * name, code, comparability, comparator and alignment vary.
	 */
	OrderBookEntityColumn(String header, String name, int columnCode, boolean isComparable,
			Comparator<OrderBookEntity> cmp, int alignment) {
		super(header, name, ColumnCategory.BASIC, true, alignment, isComparable, cmp);
		this.columnCode = columnCode;
	}

	/**
	 * Same as the other constructor, but the gui name is replaced after super has run.
	 */
	OrderBookEntityColumn(String header, String guiName, String name, int columnCode, boolean isComparable,
						  Comparator<OrderBookEntity> cmp, int alignment) {
		super(header, name, ColumnCategory.BASIC, true, alignment, isComparable, cmp);
		this.columnCode = columnCode;
		setGuiName(guiName);
	}

    /**
     * Null or empty selections yield no action, and only the first selected entity is examined.
     * Code 5 falls through to the final null when the entity is not a note referencer or notes on
     * trades are not allowed for the context. The offset matters only for codes 17 and 18, where
     * icons exist on the first row alone.
     */
    @Override
	@Nullable
	public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
			@Nullable List<OrderBookEntity> selected) {
		if (selected == null || selected.isEmpty()) {
			return null;
		}
		switch (columnCode) {
			case 5:
				if (selected.get(0) instanceof UserNoteReferencer && UserNotesCommon.isNotesOnTradeAllowed(cd)) {
					return OrderActionItem.EDIT_NOTES;
				}
				break;
			case 15:
				// process strategy marker in strategy open orders: assume only one order is selected
				OrderBookEntityColumnHelper helper = createHelper(cd, selected.get(0));

				// Strategy orders take precedence; the MSO explanation is offered only for
				// sell-out orders outside a strategy.
				if (helper.isUnderStrategy()) {
					return helper.getStrategyMarkerAction();
				} else {
					return helper.isSellout() ? OrderActionItem.EXPLAIN_MSO_ORDER : null;
				}
			case 17:
				// process order similar action
				// assume only one order is selected
				return isSimilarOrderIconsAvailable(selected.get(0), offset) ? OrderActionItem.CREATE_SIMILAR_ORDER : null;
			case 18:
				// process order opposite action
				// assume only one order is selected
				return isSimilarOrderIconsAvailable(selected.get(0), offset) ? OrderActionItem.CREATE_OPPOSITE_ORDER : null;
		}
		return null;
	}
	/**
	 * Number of rows the entity occupies in this column. A null entity and any code other than 6
	 * to 10 and 14 take one row. The helper is created with a null context here.
	 */
	@Override
	public int getEntityLength(OrderBookEntity entity) {

        if (entity == null) {
			return 1;
		}

		OrderBookEntityColumnHelper helper = createHelper(null, entity);
		switch (columnCode) {
			case 6: return helper.getSpreadCount();
			case 7:
			case 8:
			case 14: return helper.getLegsCount();
			case 9:
			case 10: return helper.getPriceRowCount();
		}

        return 1;
	}
	@Override
	public Object getValueAt(@Nullable ContextDescriptor cd, OrderBookEntity bookEntity, int offset) {

        // Both values are computed up front for every code, including codes that use neither.
        OrderBookEntityColumnHelper helper = createHelper(cd, bookEntity);
		boolean similarOrderIconsAvailable = isSimilarOrderIconsAvailable(bookEntity, offset);

        switch (columnCode) {
			case 1:
			case 11:
			// Goes through getEntityTime, so an order cancelled with conditions shows its close
			// time instead of its own time.
			case 12:return helper.getTime(offset, getEntityTime(bookEntity));
			case 2: return helper.getOrderId();
			case 3: return helper.getLocalizedDescription();
			// Status appears only on the first row of a multi-row entity.
			case 4: return (offset == 0) ? helper.getStatus() : null;
			case 5:
				// The notes column supplies no cell value here; it is hoverable and carries the
				// edit-notes action instead.
				return null;
			case 6: return helper.getSpread(offset);
			case 7: {
				OrderSide legSide = helper.getLegSide(offset);
				return legSide != null ? legSide.getGuiName() : null;
			}
			case 8: return helper.getLinkedLegQuantity(offset);
			case 9: {
				// paired trigger
				Object pairTrigger = helper.getLabelledTrigger(offset);
				// A labelled trigger, when present, replaces the plain price for that row.
				if (pairTrigger != null) {
					return pairTrigger;
				}
				return helper.getPrice(offset);
			}
			case 10: {
				OrderTTL ttl = helper.getTTL(offset);
				return ttl != null ? ttl.getGuiLabel() : null;
			}
			// Passes the whole entity through, which the InstructionsCellRenderer set in
			// setupTableColumn receives as its value.
			case 13: return bookEntity;
			case 14: {
				PositionEffect positionEffect = helper.getPositionEffect(offset);
				return positionEffect == null ? null : positionEffect.getLocalizedGuiName();
			}
			case 15:
				// process strategy marker in order book
				if (offset != 0) {
					return null;
				}
				return helper.isUnderStrategy() ? TosIconFactory.getCCRIcon() :
						helper.isSellout() ? TosIconFactory.getMSOIcon() : null;
			case 16: {
				TaxLotMethod method = helper.getTaxLotMethod(offset);
				// The DEFAULT method is shown blank like null, matching the export of the same
				// column.
				return method != null && method != TaxLotMethod.DEFAULT ? method.getDescription() : null;
			}
			case 17: {
				return similarOrderIconsAvailable ? TosIconFactory.getIcon(IconFontCharacter.CREATE_DUPLICATE_ORDER) : null;
			}
			case 18: {
				return similarOrderIconsAvailable ? TosIconFactory.getIcon(IconFontCharacter.CREATE_OPPOSITE_ORDER) : null;
			}

			default:
				throw new IllegalArgumentException("Invalid column code:" + columnCode);
		}
	}
	@Override
	public void configureCellRenderer(ConfigurableRenderer component, NodeTable<OrderBookEntity> table,
			Object entity, int offset, boolean isSelected, boolean hasFocus, boolean isEditable, Object value) {

		super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
		// The else branch resets the splitter, so a component configured for an earlier order cell
		// in column 9 does not keep it.
		if (entity instanceof OrderData && columnCode == 9) {
			// add paired trigger splitter to the column
			component.setValueSplitter(LabeledPriceSplitter.DEFAULT);
		} else {
			component.setValueSplitter(null);
		}
	}

	@Override
	public boolean isPrintable() {
		// The notes and the two icon columns are never printable; every other code defers to the
		// superclass.
		return columnCode != 5 && columnCode != 17 && columnCode != 18
				? super.isPrintable() // default implementation
				: false;
	}

	@Override
	public void exportHeader(Exporter exporter) {
		// Printing keeps the superclass header, and only a non-printing export of code 5 gets the
		// one-line text header.
		if (columnCode == 5 && !exporter.isPrinting()) {
			// Only for export - use a one-line header
			exporter.addTextColumn(getColumnStyle(getAlignment()), getGuiName(), getColumnHint());
		} else {
			super.exportHeader(exporter);
		}
	}

	@Override
	public boolean isExportable() {
		// Codes 6 to 10, 13, 17 and 18 report as not exportable; export still writes an empty cell
		// for them through its default branch.
		switch (columnCode) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
				return true;
			default:
				return false;
		}
	}

	@Override
	public void export(ContextDescriptor cd, OrderBookEntity book_entity, int offset, Exporter exporter) {
        // Every branch below adds exactly one cell, keeping the exported row aligned with the
        // exported headers.
        OrderBookEntityColumnHelper helper = createHelper(cd, book_entity);

		switch (columnCode) {
			case 1:
			case 11:
			case 12:{
				// The emptiness test uses the raw time, while the text uses getEntityTime.
				if (book_entity.getTime() == 0) {
					exporter.addEmptyCell(CellStyle.NORMAL);
				} else {
					exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(getEntityTime(book_entity)));
				}
				break;
			}
			case 2: {
				// The external id wins when non-zero; otherwise a positive internal id is used;
				// otherwise the cell is empty. For example, external id 0 and order id 42 export
				// as 42.
				if (book_entity.getExternalOrderId() != 0)
					exporter.addNumberCell(CellStyle.NORMAL, book_entity.getExternalOrderId(), DoubleFormat.INTEGER_PLAIN);
				else if (book_entity.getOrderId() > 0)
					exporter.addNumberCell(CellStyle.NORMAL, book_entity.getOrderId(), DoubleFormat.INTEGER_PLAIN);
				else
					exporter.addEmptyCell(CellStyle.NORMAL);
				break;
			}
			case 3: {
				// Unlike the sort key, which always passes false, the export hides position effect
				// according to the passport found for the context.
				exporter.addTextCell(CellStyle.NORMAL,
						book_entity.getLocalizedGUIDescription(
								// Don't show position effect for accounts that do not support it
								OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd))));
				break;
			}
			case 4: {
				exporter.addTextCell(CellStyle.NORMAL, helper.getStatus());
				break;
			}
			case 5: {
				UserNote note = null;
				if (book_entity instanceof UserNoteReferencer) {
					note = UserNoteAgent.getNoteByReference(cd, (UserNoteReferencer) book_entity);
				}
				// The note is written only for the first row. The title prefix is dropped when it
				// equals the default title for this entity, so a title "Stop" with text "t"
				// exports as "Stop: t" only if "Stop" is not that default.
				if (offset <=0 && note != null) {
					StringBuilder sb = new StringBuilder();
					if (!note.getTitle().equals(OrderNotesActionItem.getDefaultTitle(book_entity))) {
						sb.append(note.getTitle()).append(": ");
					}
					sb.append(note.getText());
					exporter.addTextCell(CellStyle.NORMAL, sb.toString());
				} else {
					exporter.addEmptyCell(CellStyle.NORMAL);
				}
				return;
			}
			case 14: {
				PositionEffect positionEffect = helper.getPositionEffect(offset);
				if (positionEffect != null) {
					exporter.addTextCell(CellStyle.NORMAL, positionEffect.getLocalizedGuiName());
				} else {
					exporter.addEmptyCell(CellStyle.NORMAL);
				}
				return;
			}
			case 15: {
				// Non-sellout orders get an empty text cell rather than an empty cell.
				exporter.addTextCell(CellStyle.NORMAL, helper.isSellout() ? MSO : "");
				return;
			}
			case 16: {
				TaxLotMethod tlm = helper.getTaxLotMethod(offset);
				exporter.addTextCell(CellStyle.NORMAL, tlm == null || tlm == TaxLotMethod.DEFAULT ? "" : tlm.getDescription());
				return;
			}
			default:
				exporter.addEmptyCell(CellStyle.NORMAL);
		}
	}
	/**
	 * The sort key is taken from the entity as a whole, not per offset. A null entity, and codes
	 * 4, 13, 16, 17 and 18, sort as NA.
	 */
	@Override
	public ComparableValue getComparableAt(OrderBookEntity bookEntity, ComparableValue value) {

        if (bookEntity == null) {
			return value.setNA();
		}

        switch (columnCode) {
			case 1:
			case 11:
			case 12: return value.setTime(getEntityTime(bookEntity));
			case 2: return value.set(bookEntity.getOrderId());
			case 3: return value.set(bookEntity.getLocalizedGUIDescription(false));
			case 5:
				if (bookEntity instanceof UserNoteReferencer) {
					// Notes sort by their id, not by title or text.
					int userNoteId = ((UserNoteReferencer)bookEntity).getUserNoteId();
					return value.set(userNoteId);
				}
				return value.setNA();
			case 6:
				if (bookEntity instanceof OrderData) {
					return value.set(((OrderData) bookEntity).getSpread());
				}
				return value.setNA();
			case 7: return value.set(OrderSide.getOrderSide(bookEntity.getQuantity()));
			case 8: return value.set(bookEntity.getQuantity());
			case 9: if (bookEntity instanceof OrderData) {
				OrderData orderData = (OrderData) bookEntity;
				// Uses the limit price when the order type has one, else the stop price, else NaN.
				// Executions use their own price, and other entities sort as NA.
				return value.set(
						orderData.getType().hasPrice()
								? orderData.getPrice()
								: orderData.getType().hasStopPrice()
									? orderData.getStopPrice()
									: Double.NaN
				);
			} else if (bookEntity instanceof ExecutionData) {
				return value.set(((ExecutionData) bookEntity).getPrice());
			} else {
				return value.setNA();
			}
			// Non-order entities set a null TTL rather than NA.
			case 10: return value.set(bookEntity instanceof OrderData ? ((OrderData)bookEntity).getTTL() : null);
			case 14: {
				PositionEffect effect;
				if (bookEntity instanceof OrderData) {
					effect = ((OrderData)bookEntity).getPositionEffect();
				} else if (bookEntity instanceof ExecutionDataNode) {
					effect = ((ExecutionDataNode) bookEntity).getPositionEffect();
				} else {
					// Entities that are neither orders nor execution nodes sort as UNDEFINED.
					effect = PositionEffect.UNDEFINED;
				}
				return value.set(effect);
			}
			case 15:
				return value.set(bookEntity instanceof OrderData && ((OrderData) bookEntity).isSellout());
		}

        return value.setNA();

    }
	@Override
	public void setupTableColumn(TableColumn column, NodeTable<OrderBookEntity> table) {

        // Fixed widths come from the static fields, which stay 0 until lookAndFeelUpdated has run
        // once.
        switch (columnCode) {
			case 1:
			case 11:
			case 12: ColumnHelper.fixColumnWidth(column, execTimeColumnWidth); break;
			case 2: ColumnHelper.fixColumnWidth(column, orderColumnWidth);
                break;
			case 3:
                column.setCellRenderer(new OrderBookDescriptionRenderer());
                break;
			case 4: ColumnHelper.fixColumnWidth(column, statusColumnWidth);
				break;
			case 5:
			case 15:
			case 17:
			case 18: ColumnHelper.fixColumnWidth(column, iconColumnWidth);
				break;
			case 9: {
				PriceColumnRenderer cellRenderer = new PriceColumnRenderer(getAlignment());
				// Concatenating the chars gives the renderer name "OrderBookEntityColumn.1"; code
				// 13 below gets the suffix 2.
				UIName.set(cellRenderer, OrderBookEntityColumn.class.getSimpleName() + '.' + '1');
				column.setCellRenderer(cellRenderer);
			} break;
			case 13: {
				InstructionsCellRenderer cellRenderer = new InstructionsCellRenderer();
				UIName.set(cellRenderer, OrderBookEntityColumn.class.getSimpleName() + '.' + '2');
				column.setCellRenderer(cellRenderer);
				// The column width follows the renderer's own preferred width instead of a static
				// field.
				ColumnHelper.fixColumnWidth(column, cellRenderer.getPreferredWidth());
				break;
			}
		}

        // The superclass setup runs after the code-specific renderer and width are applied.
        super.setupTableColumn(column, table);

    }

	@Override
	public String getToolTipText(ContextDescriptor cd, OrderBookEntity entity, int offset) {
		switch (columnCode) {
			case 17:
				// Returns null where no icon is shown, without falling back to the superclass
				// tooltip.
				return isSimilarOrderIconsAvailable(entity, offset) ? OrderSimilarActionItem.CREATE_DUPLICATE_ORDER : null;
			case 18:
				return isSimilarOrderIconsAvailable(entity, offset) ? OrderSimilarActionItem.CREATE_OPPOSITE_ORDER : null;
			default:
				break;
		}
		return super.getToolTipText(cd, entity, offset);
	}

	/**
	 * Every value, export and action path obtains its helper here, so a subclass overriding this
	 * changes all of them at once.
	 */
	protected OrderBookEntityColumnHelper createHelper(ContextDescriptor cd, OrderBookEntity entity) {
	    return OrderBookEntityColumnHelper.createHelper(cd, entity);
	}

	@Override
	public boolean isVisible(ContextDescriptor cd) {
		// Without a passport every column is hidden; with one, only code 16 also needs the tax-lot
		// permission.
		UserPassport passport = UserPassportProperty.lookup(cd);
		if (passport == null) {
			return false;
		}

		switch (columnCode) {
			case 16:
				return passport.isAllowed(FeaturePermission.TAX_LOT_RELIEF_METHOD);
			default:
				return true;
		}
	}

	@Override
	public boolean isHoverable() {
		// These are the codes with a notes action, strategy or MSO marker, similar-order icons or
		// the whole-entity value.
		switch (columnCode) {
			case 5:
			case 13:
			case 15:
			case 17:
			case 18:
				return true;
		}
		return false;
	}

	/**
	 * Widths are in font-size units and become pixels in lookAndFeelUpdated.
	 */
	private static final float FS_EXEC_TIME_COLUMN_WIDTH = 13f;
	private static final float FS_ORDER_COLUMN_WIDTH = 9f;
	private static final float FS_STATUS_COLUMN_WIDTH = 10f;

	/**
	 * Static, so one look-and-feel update resizes every instance and is shared by all columns.
	 */
	private static int iconColumnWidth;

	private static int execTimeColumnWidth;

	private static int orderColumnWidth;

	private static int statusColumnWidth;



	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// Each width is the font-size value converted for the given look and feel; icons get 2
		// units.
		iconColumnWidth = LAFUtil.convertFontSizeToPixels(laf, 2f);
		execTimeColumnWidth = LAFUtil.convertFontSizeToPixels(laf, FS_EXEC_TIME_COLUMN_WIDTH);
		orderColumnWidth = LAFUtil.convertFontSizeToPixels(laf, FS_ORDER_COLUMN_WIDTH);
		statusColumnWidth = LAFUtil.convertFontSizeToPixels(laf, FS_STATUS_COLUMN_WIDTH);
	}

	// orders cancelled with conditions are shown with their close time
	private static long getEntityTime(OrderBookEntity entity) {
		// Only an order cancelled with conditions whose status is CANCEL_SUCCESS uses its close
		// time; every other entity keeps getTime.
		long time = entity.getTime();
		if (entity instanceof OrderData) {
			OrderData orderEntity = (OrderData) entity;
			if (orderEntity.isCancelWithConditions() && orderEntity.getStatus() == OrderStatus.CANCEL_SUCCESS) {
				time = orderEntity.getCloseTime();
			}
		}
		return time;
	}

	private static boolean isSimilarOrderIconsAvailable(OrderBookEntity bookEntity, int offset) {
		// Icons exist only on the first row of a Composite that OrderActionItem treats as a
		// single-leg order; values, actions and tooltips all use this test, so they stay
		// consistent.
		return offset == 0 && bookEntity instanceof Composite && OrderActionItem.isSingleLegOrder((Composite)bookEntity);
	}
}
