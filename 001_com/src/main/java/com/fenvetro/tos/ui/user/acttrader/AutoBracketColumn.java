/*
 * Supplies the table columns for editing bracket order setups (`TrgOrderSetup` rows), with one
 * `AutoBracketColumn` instance per `Code`. Each instance routes value reads, writes, tooltips and
 * editability through a switch on its code. The static block at the end registers every column in
 * `COLUMN_MAP`, keyed by the code name, and builds renderers and editors that `setupTableColumn`
 * later attaches and that are shared by every table using these columns. The renderers and editors
 * fetch the row's entity by casting the `JTable` to `TosNodeTable`. They grey out rows whose setup
 * is disabled and paint invalid quantities or offsets in `INVALID_BACKGROUND`.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeChangeListener;
import com.fenvetro.tos.ui.seahorselaf.controls.table.border.TableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.PriceOffsetMode;
import com.fenvetro.tos.ui.user.columns.SwitchableComboBoxRenderer;
import com.fenvetro.tos.ui.user.columns.SwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.NonStrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.spinner.SpinnerCellEditor;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class AutoBracketColumn extends TosAbstractEntityColumn<TrgOrderSetup> {
	/**
	 * Background for a quantity that fails `isQtyValid` or for an offset rejected by
	 * `setOffsetBackground`.
	 */
	public static final Color INVALID_BACKGROUND = Color.red;
	/**
	 * Read from `UIManager` once, at class initialization, and used to restore the normal
	 * background.
	 */
	public static final Color DEFAULT = UIManager.getColor("Table.background");

	/**
	 * Chooses which field of the setup a column shows; `toString()` of the constant is both the
	 * column id and its key in `COLUMN_MAP`.
	 */
	public enum Code {
		ENABLED,
		LINK,
		QTY,
		TYPE,
		PRICE_OFFSET,
		TIF
	}

	private final Code code;
	/**
	 * Comma-separated pairs of a `Code` name and a number.
	 */
	@NonNls
	public static final String LIST = "ENABLED:15,QTY:15," + Code.LINK + ":20," + Code.PRICE_OFFSET + ":60,TYPE:20, TIF:20";
	/**
	 * The same pair format, limited to the link, offset and type columns.
	 */
	@NonNls
	public static final String OCO_LIST = Code.LINK + ":20," + Code.PRICE_OFFSET + ":20,TYPE:20";

	/**
	 * Filled only by `addColumn` during class initialization; a repeated code would replace the
	 * earlier column.
	 */
	private static final Map<String, TosEntityColumn<TrgOrderSetup>> COLUMN_MAP =
		new HashMap<String, TosEntityColumn<TrgOrderSetup>>();

	/**
	 * Localized header texts, each falling back to the English string given as the second
	 * argument.
	 */
	public static final String OFFSET = LocalizerHook.getString_u("userbase.acttrader.AutoBracketColumn.Offset", "Offset");
	public static final String ORDER = LocalizerHook.getString_u("userbase.acttrader.AutoBracketColumn.Order", "Order");
	public static final String ENABLED = LocalizerHook.getString_u("userbase.acttrader.AutoBracketColumn.Enabled", "Enabled");
	public static final String LINK = LocalizerHook.getString_u("userbase.acttrader.AutoBracketColumn.Link", "Link");
	public static final String TIF = LocalizerHook.getString_u("userbase.acttrader.AutoBracketColumn.Tif", "TIF");

	/**
	 * Renderer and editor fields each hold one instance that serves every row of every table, so
	 * per-row state is reset on each render or edit call.
	 */
	private static final SwitchableComboBoxRenderer TYPE_RENDERER;
	private static final TableCellEditor TYPE_EDITOR;

	private static final BooleanRenderer ENABLED_CELL_RENDERER;
	private static final BooleanEditor ENABLED_CELL_EDITOR;

	private static final TableCellRenderer PRICE_RENDERER;
	private static final PriceEditor PRICE_EDITOR;

	private static final SwitchableUpDownRenderer QTY_CELL_RENDERER;

	private static final TableCellRenderer TIF_RENDERER;
	private static final TableCellEditor TIF_EDITOR;

	private static final SwitchableComboBoxRenderer LINK_CELL_RENDERER;
	private static final TableCellEditor LINK_CELL_EDITOR;

	/**
	 * The code's name is passed to the superclass as the column id, matching the key that
	 * `addColumn` uses.
	 */
	public AutoBracketColumn(Object columnHeaderText, Code code, int alignment) {
		super(columnHeaderText, code.toString(), ColumnCategory.BASIC, false, alignment, false, null);
		this.code = code;
	}

	/**
	 * QTY shows the negated stored quantity, so a stored -100 appears as 100; `setValueAt` negates
	 * it back. LINK wraps the price-link base in `ATLinkItem` for the combo box.
	 */
	public Object getValueAt(ContextDescriptor cd, TrgOrderSetup entity, int rowIndex) {
		switch (code) {
		case ENABLED:
			return entity.isEnabled();
		case QTY:
			return FormattedValue.getDouble(-entity.getQty(), DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP);
		case LINK:
			return new ATLinkItem(entity.getPriceLink().getPriceLinkBase());
		case PRICE_OFFSET:
			return entity.getOffsetModel().getValue();
		case TYPE:
			return entity.getOrderType();
		case TIF:
			return entity.getTIF();
		default:
			return null;
		}
	}

	/**
	 * Only the offset column has a tooltip, and it describes the setup's current offset mode.
	 */
	public String getToolTipText(ContextDescriptor cd, TrgOrderSetup entity, int entityIndex) {
		if (code == Code.PRICE_OFFSET) {
			return entity.getOffsetMode().getToolTipText();
		}
		return null;
	}

	/**
	 * The enabled checkbox can always be toggled; every other column except QTY is locked while
	 * the setup is disabled. The order type also stays fixed once it is LIMIT.
	 */
	public boolean isCellEditableAt(TrgOrderSetup entity, int row) {
		switch (code) {
		case ENABLED:
			return true;
		case QTY:
			return entity.isQtyEditable();
		case LINK:
			return entity.isEnabled();
		case PRICE_OFFSET:
		case TIF:
			return entity.isEnabled();
		case TYPE:
			return entity.isEnabled() &&  entity.getOrderType() != OrderType.LIMIT;
		}
		return false;
	}

	/**
	 * The entity arrives as `Object` and is cast; the value type depends on the code. For example,
	 * it is a `Boolean` for ENABLED, a `Number` for QTY, and an `ATLinkItem` for LINK.
	 */
	public void setValueAt(ContextDescriptor cd, Object entity, int row, Object value) {
		TrgOrderSetup setup = (TrgOrderSetup)entity;
		assert setup != null;
		// Declared outside the switch because only the offset-mode branch assigns it.
		PriceLink.OffsetMode oldValue;
		switch (code) {
		case ENABLED:
			setup.setEnabled((Boolean)value);
			break;
		case QTY:
			// `intValue` drops any fraction, so 12.7 is stored as -12.
			int qty = ((Number)value).intValue();
			setup.setQty(-qty);
			break;
		case LINK:
			ATLinkItem linkItem = (ATLinkItem)value;
			assert linkItem != null : "linkItem";
			setup.setPriceLinkBase(linkItem.getValue());
			break;
		case PRICE_OFFSET:
			// An `OffsetMode` value comes from `PriceEditor`'s mode listener; any other value is a
			// new offset amount.
			if (value instanceof PriceLink.OffsetMode) {
				oldValue = setup.getOffsetMode();
				PriceLink.OffsetMode newValue = (PriceLink.OffsetMode)value;
				// The mode is stored first, then the current amount is rescaled so it keeps its
				// meaning. Switching into percent turns 0.5 into 0.005, and switching back
				// multiplies by 100. A change between two percent modes, or between two
				// non-percent modes, leaves the amount unchanged.
				setup.setOffsetMode(newValue);
				if (newValue.isPercent() && !oldValue.isPercent()) {
					setup.setOffsetValue(setup.getOffsetValue() / 100);
				}else if (!newValue.isPercent() && oldValue.isPercent()) {
					setup.setOffsetValue(setup.getOffsetValue() * 100);
				}
			} else {
				setup.setOffsetValue(value);
			}
			break;
		case TYPE:
			setup.setOrderType((OrderType)value);
			break;
		case TIF:
			setup.updateTIF((OrderTTL)value);
			break;
		default:
			// Only reached for a code that has no case above.
			throw new IllegalStateException("no setter " + code);
		}
	}

	/**
	 * The QTY editor is built once per table because it needs that table's reference; all other
	 * codes reuse the shared static instances.
	 */
	public void setupTableColumn(TableColumn column, NodeTable<TrgOrderSetup> table) {
		super.setupTableColumn(column, table);
		TableCellRenderer cellRenderer = null;
		TableCellEditor cellEditor = null;
		switch (code) {
		case ENABLED:
			cellRenderer = ENABLED_CELL_RENDERER;
			cellEditor = ENABLED_CELL_EDITOR;
			break;
		case QTY:
			cellRenderer = QTY_CELL_RENDERER;
			cellEditor = createQtyEditor(table);
			break;
		case LINK:
			cellRenderer = LINK_CELL_RENDERER;
			cellEditor = LINK_CELL_EDITOR;
			break;
		case PRICE_OFFSET:
			cellRenderer = PRICE_RENDERER;
			cellEditor = PRICE_EDITOR;
			break;
		case TYPE:
			cellRenderer = TYPE_RENDERER;
			cellEditor = TYPE_EDITOR;
			break;
		case TIF:
			cellRenderer = TIF_RENDERER;
			cellEditor = TIF_EDITOR;
			break;
		}
		// A null renderer or editor leaves the column's existing one in place.
		if (cellRenderer != null) {
			column.setCellRenderer(cellRenderer);
		}
		if (cellEditor != null) {
			column.setCellEditor(cellEditor);
		}
	}

	/**
	 * Each time editing starts, the shared model is loaded with the negated stored quantity. If
	 * the table's context has a symbol that resolves to an instrument, `QtyControl` adjusts the
	 * model's extent. Every model change recolors the editor according to `isQtyValid`.
	 */
	private static UpDownTableCellSpinner createQtyEditor(final NodeTable<TrgOrderSetup> table) {
		final QuantityUpDownModel upDownModel = new NonStrictQuantityUpDownModel(100, NonStrictQuantityUpDownModel.ALL_ACCEPTOR);
		final UpDownTableCellSpinner qtyEditor = (UpDownTableCellSpinner) UIName.set(new UpDownTableCellSpinner(upDownModel) {
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				TrgOrderSetup entity = getEntity(table, row);
				upDownModel.setValue(-entity.getQty());
				ContextDescriptor cd = ((TosNodeTable)table).getContextDescriptor();
				String symbol = SymbolProperty.KEY.getValue(cd);
				// With no symbol, or no instrument found for it, the model keeps its previous
				// extent.
				if (symbol != null) {
					InstrumentAgent qa = new InstrumentAgent(cd);
					Instrument instrument = qa.getInstrument(symbol);
					if (instrument != null) {
						QtyControl.setExtent(cd, upDownModel, instrument);
					}
				}
				// The model must already hold the row's quantity when the superclass builds the
				// component.
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		}, "AutoBracketColumn.3");
		upDownModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setQtyBackground(qtyEditor, table.getEntity(0));
			}
		});
		return qtyEditor;
	}

	/**
	 * Red when the setup reports an invalid quantity, otherwise the default table background.
	 */
	private static void setQtyBackground(Component editor, TrgOrderSetup entity) {
		if (!entity.isQtyValid()) {
			editor.setBackground(INVALID_BACKGROUND);
		} else {
			editor.setBackground(DEFAULT);
		}
	}

	/**
	 * Labels the checkbox with the 1-based level number, so level index 0 shows "1". A
	 * single-level setup gets no text.
	 */
	private static void setComboText(JCheckBox checkBox, JTable table, int row) {
		TrgOrderSetup entity = getEntity(table, row);
		if (entity.getLevels() == ATConfigurationModel.LevelItem.ONE_LEVEL) {
			checkBox.setText("");
		} else {
			checkBox.setText(String.valueOf(1 + entity.getLevelIndex()));
		}
	}

	/**
	 * `value` must be a `Number`. Only TRAILSTOP orders are checked, and the sign is flipped for
	 * OCO setups.
	 */
	private static void setOffsetBackground(Component editor, TrgOrderSetup orderSetup, Object value) {
		Number val = ((Number)value);
		boolean check = OrderType.TRAILSTOP == orderSetup.getOrderType();
		boolean invertCheck = orderSetup.getLevels() == ATConfigurationModel.LevelItem.OCO;
		setOffsetBackground(editor, val.doubleValue(), check, invertCheck);
	}

	/**
	 * Red only when the check applies and the (possibly negated) offset is above zero. A TRAILSTOP
	 * offset of 0.5 is red. An OCO TRAILSTOP offset of -0.5 becomes 0.5 and is also red. An offset
	 * of 0 never is.
	 */
	private static void setOffsetBackground(Component editor, double offset, boolean check, boolean invertCheck) {
		if (invertCheck) {
			offset *= -1;
		}
		Color background = (check && offset > 0) ? INVALID_BACKGROUND : DEFAULT;
		editor.setBackground(background);
	}

	/**
	 * Greys out the cell component when the row's setup is disabled.
	 */
	private static void setEnabled(JTable table, int row, Component result) {
		TrgOrderSetup entity = getEntity(table, row);
		result.setEnabled(entity.isEnabled());
	}

	/**
	 * The table must be a `TosNodeTable`, otherwise the cast throws `ClassCastException`.
	 */
	protected static TrgOrderSetup getEntity(JTable table, int row) {
		TosNodeTable<TrgOrderSetup> ntable = (TosNodeTable<TrgOrderSetup>)table;
		return ntable.getEntity(row);
	}

	/**
	 * A read-only view of the live map, not a copy.
	 */
	public static Map<String, TosEntityColumn<TrgOrderSetup>> getColumns() {
		return Collections.unmodifiableMap(COLUMN_MAP);
	}

	private static AutoBracketColumn addColumn(String header, Code code, int alignment) {
		AutoBracketColumn column = new AutoBracketColumn(header, code, alignment);
		COLUMN_MAP.put(code.toString(), column);
		return column;
	}

	/**
	 * A single checkbox paints every cell, with its focus border switched on and off for each
	 * cell.
	 */
	private static class BooleanRenderer extends JCheckBox implements UIResource, TableCellRenderer {
		protected TableFocusBorder focusBorder = new SeahorseTableFocusBorder();

		private BooleanRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
			setBorder(focusBorder);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
						boolean isSelected, boolean hasFocus, int row, int column) {

			// A null value paints as unchecked.
			setSelected((value != null && ((Boolean)value).booleanValue()));
			focusBorder.setFocused(hasFocus);
			return this;
		}
	}

	private static class BooleanEditor extends DefaultCellEditor {
		private static final long serialVersionUID = -8417219555509693582L;

		private BooleanEditor() {
			super(UIName.set(new JCheckBox(), "AutoBracketColumn.12"));
			final JCheckBox checkBox = (JCheckBox) getComponent();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	/**
	 * Spinner editor for the offset column, with a selector for the offset mode next to the
	 * number. A mode the user picks ends the edit and writes the new `OffsetMode` through
	 * `table.setValueAt`, which lands in the rescaling branch of `setValueAt`.
	 */
	private static class PriceEditor extends SpinnerCellEditor<UpDownSpinner<Number, PriceOffsetMode, FormattedPriceUpDownModel>> {
		/**
		 * Holds every `PriceOffsetMode` constant in declaration order, shared by every editor
		 * instance.
		 */
		private final static ListModel<PriceOffsetMode> OFFSET_MODES;

		static {
			final DefaultListModel<PriceOffsetMode> model = new DefaultListModel<PriceOffsetMode>();
			for (PriceOffsetMode mode : PriceOffsetMode.values()) {
				model.addElement(mode);
			}
			OFFSET_MODES = model;
		}

		/**
		 * Marks the stretch where the editor itself sets the mode, so the mode listener ignores
		 * those changes.
		 */
		protected final EventController eventController = new EventController();

		/**
		 * Cell of the most recent edit, remembered for the mode listener, which has no other way
		 * to reach the table.
		 */
		private JTable table;
		private int row;
		private int column;

		public PriceEditor() {
			this(new FormattedPriceUpDownModel(1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, DoubleFormatGroup.PRICE_ADJUSTMENT.getFormat()));
		}

		public PriceEditor(FormattedPriceUpDownModel model) {
			super(UIName.set(new UpDownSpinner<Number, PriceOffsetMode, FormattedPriceUpDownModel>(model), "AutoBracketColumn.7"));
			spinner.setModeListModel(OFFSET_MODES);
			spinner.setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_SPINNER_COLOR_SCHEME_GETTER);
			spinner.addModeChangeListener(new SpinnerModeChangeListener<PriceOffsetMode>() {
				@Override
				public void spinnerModeChanged(CustomSpinner<?, ?> spinner, PriceOffsetMode newMode, PriceOffsetMode oldMode) {
					if (!eventController.busy()) {
						// Stopping first lets `JTable` store the spinner's numeric value before
						// the mode change rescales it.
						stopCellEditing();
						table.setValueAt(newMode.getOffsetMode(), row, column);
					}
				}
			});
		}

		/**
		 * The spinner's mode, extent and value are loaded inside `enter`/`leave`, so those changes
		 * do not fire a table write.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.table = table;
			this.row = row;
			this.column = column;
			eventController.enter();
			TrgOrderSetup entity = getEntity(table, row);
			spinner.setSelectedMode(PriceOffsetMode.resolve(entity.getOffsetMode()));
			// The extent is set before the value, both taken from the entity's offset model.
			spinner.getModel().setExtent(entity.getOffsetModel().getExtent());
			spinner.getModel().setValue(entity.getOffsetModel().getValue());
			Component result = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// The background is checked against the value shown when editing starts.
			setOffsetBackground(result, getEntity(table, row), value);
			eventController.leave();
			return result;
		}
	}

	private static class PriceRenderer extends SwitchableUpDownRenderer {

		public PriceRenderer() {
			this(UIName.set(new UpDownTableCellSpinner<Number, PriceOffsetMode, FormattedPriceUpDownModel>(
				new FormattedPriceUpDownModel(1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, DoubleFormatGroup.PRICE_ADJUSTMENT.getFormat())),
				"AutoBracketColumn.8"));
		}

		public PriceRenderer(UpDownTableCellSpinner<Number, PriceOffsetMode, FormattedPriceUpDownModel> spinner) {
			super(spinner);
			spinner.setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_SPINNER_COLOR_SCHEME_GETTER);
		}

		/**
		 * Offset cells must never hold null; a null value fails here explicitly.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value == null) {
				throw new NullPointerException("value");
			}
			TrgOrderSetup entity = getEntity(table, row);
			// The mode is set before the superclass paints so the spinner shows the row's mode.
			spinner.setSelectedMode(PriceOffsetMode.resolve(entity.getOffsetMode()));
			Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			AutoBracketColumn.setEnabled(table, row, result);
			setOffsetBackground(result, getEntity(table, row), value);
			return result;
		}
	}

	static {
		// The columns are registered before the renderer fields are assigned. This is safe because
		// the constructor does not touch those fields, and `setupTableColumn` cannot run until
		// class initialization has finished.
		addColumn(OFFSET, Code.PRICE_OFFSET, JLabel.RIGHT);
		addColumn(ORDER, Code.TYPE, JLabel.LEFT);
		addColumn(ENABLED, Code.ENABLED, JLabel.CENTER);
		addColumn(Labels.QTY, Code.QTY, SwingConstants.RIGHT);
		addColumn(LINK, Code.LINK, SwingConstants.LEFT);
		addColumn(TIF, Code.TIF, SwingConstants.LEFT);

		// Order type column
		TYPE_RENDERER = (SwitchableComboBoxRenderer) UIName.set(new SwitchableComboBoxRenderer() {
			// Greys out the order-type cell when the row is disabled.
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				AutoBracketColumn.setEnabled(table, row, result);
				return result;
			}
		}, "AutoBracketColumn.2");
		// The order-type, TIF and link editors are plain combo boxes wrapped in
		// `DefaultCellEditor`.
		TYPE_EDITOR = new DefaultCellEditor(UIName.set(new TableCellComboBox(), "AutoBracketColumn.9"));

		// Enabled column
		ENABLED_CELL_RENDERER = new BooleanRenderer() {
			// Sets the level text before painting, because the shared checkbox keeps the label of
			// the previous row.
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				setComboText(this, table, row);
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		};
		// Labels the editor's checkbox with the level number in the same way as the renderer.
		ENABLED_CELL_EDITOR = new BooleanEditor() {
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				Component checkBox = super.getTableCellEditorComponent(table, value, isSelected, row, column);
				setComboText((JCheckBox) checkBox, table, row);
				return checkBox;
			}
		};

		// Offset column
		PRICE_RENDERER = new PriceRenderer();
		// One offset editor is shared across tables; its remembered table and cell are overwritten
		// on each edit.
		PRICE_EDITOR = new PriceEditor();

		// Quantity column
		QTY_CELL_RENDERER = new SwitchableUpDownRenderer(
				(UpDownTableCellSpinner) UIName.set(new UpDownTableCellSpinner(
					new DummyUpDownSpinnerModel()), "AutoBracketColumn.1")
		) {
			// Shows the value with a placeholder model and only recolors and greys it out.
			// Validity comes from the setup's `isQtyValid`, not from the displayed number.
			public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				final NodeTable<TrgOrderSetup> table = (NodeTable<TrgOrderSetup>) jtable;
				Component result = super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column);
				setQtyBackground(result, table.getEntity(0));
				AutoBracketColumn.setEnabled(table, row, result);
				return result;
			}
		};

		// TIF column
		TIF_RENDERER = (TableCellRenderer) UIName.set(new SwitchableComboBoxRenderer(), "AutoBracketColumn.5");
		// TIF cells use the stock combo renderer, with no greying out for disabled rows.
		TIF_EDITOR = new DefaultCellEditor(UIName.set(new TableCellComboBox(), "AutoBracketColumn.10"));

		// Link column
		LINK_CELL_RENDERER = (SwitchableComboBoxRenderer) UIName.set(new SwitchableComboBoxRenderer() {
			// Greys out the link cell when the row is disabled, matching `isCellEditableAt`.
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				AutoBracketColumn.setEnabled(table, row, result);
				return result;
			}
		}, "AutoBracketColumn.6");
		// The link editor's combo box returns an `ATLinkItem`, which the LINK branch of
		// `setValueAt` casts.
		LINK_CELL_EDITOR = new DefaultCellEditor(UIName.set(new TableCellComboBox(), "AutoBracketColumn.11"));
	}

}
