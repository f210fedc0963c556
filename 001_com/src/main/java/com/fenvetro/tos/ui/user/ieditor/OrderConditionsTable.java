/*
 * Provides a Swing table for editing order conditions. Each row is a ConditionEntity from an
 * InstructionsTableModel, and the columns are symbol (0), method (1), details (2), operator (3)
 * and price (4). configureCells must run before the table is used, because it installs the
 * per-column editors and renderers plus a click listener that opens a dialog showing a thinkScript
 * condition. Each time editing starts, prepareEditor rebuilds the method column's popup from the
 * row's operator and the alert fields its dummy order supports, and adds a study submenu. Menu
 * picks write back through setValueAt; the study wizard changes the entity directly and fires a
 * data change.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderConditionType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.tos.gui.widgets.table.RolloverTable;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.actions.SymbolRecipient;
import com.fenvetro.tos.ui.user.alert.AlertScriptPanel;
import com.fenvetro.tos.ui.user.alert.AlertScriptWizard;
import com.fenvetro.tos.ui.user.alert.MostRecentExpressions;
import com.fenvetro.tos.ui.user.alert.StudyConditionViewer;
import com.fenvetro.tos.ui.user.alert.SymbolStudyAlertMainItem;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertFieldMenuBuilder;
import com.fenvetro.tos.ui.user.columns.ButtonLikeComboboxEditor;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.InstructionsCellRenderer;
import com.fenvetro.tos.ui.user.columns.SwitchableComboBoxRenderer;
import com.fenvetro.tos.ui.user.columns.SwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.fullquote.CustomQuoteFormulaDialog;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.widgets.ButtonLikeCombobox;
import com.fenvetro.toschart.model.Utils;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OrderConditionsTable extends RolloverTable {

	/**
	 * Localized title shared by the condition viewer dialogs that configureCells creates.
	 */
	public static final String ORDER_CONDITION = LocalizerHook.getString_u("userbase.ieditor.OrderConditionsTable.OrderCondition", "Order Condition");

	private final ContextDescriptor cd;
	private final InstructionsTableModel model;
	/**
	 * Set by configureCells and read by the price editor each time an edit starts; the sign of its
	 * quantity bounds the TRAIL price range.
	 */
	private OrderDataNode currentOrder;

	/**
	 * Only single cells can be selected, not whole rows, and the header columns can be neither
	 * moved nor resized, so the column indexes used throughout stay fixed.
	 */
	public OrderConditionsTable(ContextDescriptor cd, InstructionsTableModel model) {
		super(model);
		this.cd = cd;
		this.model = model;
		setRowSelectionAllowed(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(false);
		setShowVerticalLines(false);
		setGridColor(UIManager.getColor("OrderWizard.SectionTitle.Background"));
	}

	@Override
	public void setValueAt(Object value, final int row, final int column) {
		// A "?" typed into the symbol column is never stored. It opens a symbol lookup popup
		// later, through Threads.invokeLater, and a chosen symbol re-enters setValueAt and takes
		// the normal path. A cancelled lookup (null symbol) leaves the cell as it was.
		if (column == 0 && "?".equals(value)) {
			Threads.invokeLater(new Runnable() {

				@Override
				public void run() {
					SymbolLookupDialog.showInContextAsPopup(cd, null, OrderConditionsTable.this, new SymbolRecipient() {

						@Override
						public void processSymbol(String symbol) {
							if (symbol != null) {
								setValueAt(symbol, row, column);
							}
						}

						@Override
						public boolean canProcess() {
							return true;
						}
					});
				}
			});

			return;
		}

		super.setValueAt(value, row, column);
	}

	void configureCells(final String symbol, OrderDataNode currentOrder, OrderConditionType type) {
		// The order is stored first so the price editor, which reads this field at edit time
		// rather than capturing it now, sees the current order.
		this.currentOrder = currentOrder;
		this.configureSymbolColumn(symbol);
		this.configureConditionMethodColumn();
		this.configureConditionOperatorColumn(currentOrder, type);
		this.configureConditionPriceColumn();
		this.configureDetailsColumn();
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left click on the details column (2) of a non-empty thinkScript row opens
				// the modal viewer; every other click is ignored here.
				if (Utils.isLeftButtonEvent(e)) {
					int row = rowAtPoint(e.getPoint());
					int column = columnAtPoint(e.getPoint());

					if (row != -1 && column == 2) {
						ConditionEntity entity = model.getEntity(row);

						if (!entity.isEmpty()) {
							if (entity.getMethod() == OrderConditionMethod.THINKSCRIPT) {
								Container ancestor = getTopLevelAncestor();
								JDialog wnd;

								// The dialog is owned by the enclosing Frame or Dialog when there
								// is one, so the modal window stays attached to it; otherwise it
								// has no owner.
								if (ancestor instanceof Frame) {
									wnd = UIName.set(new PreconfiguredDialog((Frame) ancestor, ORDER_CONDITION, true), "OrderConditionsTable.14");
								} else if (ancestor instanceof Dialog) {
									wnd = UIName.set(new PreconfiguredDialog((Dialog) ancestor, ORDER_CONDITION, true), "OrderConditionsTable.13");
								} else {
									wnd = UIName.set(new PreconfiguredDialog(ORDER_CONDITION, true), "OrderConditionsTable.5");
								}

								// The viewer gets the expression of a clone of the condition,
								// styled with the chart's thinkScript look-and-feel.
								wnd.setContentPane(StudyConditionViewer.createStudyConditionViewerPanel(entity.getConditionClone().getExpression(),
																										new TosChartLookAndFeel(cd, LAFUtil.getCurrent(OrderConditionsTable.this)).getThinkScriptLaf()));
								wnd.pack();

								// The table's own x/y are taken as table-relative coordinates and
								// converted to screen coordinates to place the dialog near the
								// table.
								Point location = new Point(getX(), getY());
								SwingUtilities.convertPointToScreen(location, OrderConditionsTable.this);
								wnd.setLocation(location);
								Dialogs.showDialog(wnd);
							}
						}
					}
				}
			}
		});

		// Every column gets a plain label header whose colors come from the OrderWizard UI keys
		// instead of the default header look.
		for (int i = 0, max = getColumnCount(); i < max; i++) {
			getColumnModel().getColumn(i).setHeaderRenderer(new TableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,
															   boolean isSelected, boolean hasFocus,
															   int row, int column) {
					JLabel result = UIName.set(new JLabel(value.toString()), "OrderConditionsTable.16");
					result.setForeground(UIManager.getColor("OrderWizard.Label"));
					result.setBackground(UIManager.getColor("OrderWizard.TableHeader.Background"));

					return result;
				}
			});
		}
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		// The editor copies the colors of the renderer for the same cell, so starting an edit does
		// not visibly change the cell. For ButtonLikeCombobox editors (the method column), the
		// popup is rebuilt for each edit, because the methods offered depend on that row's
		// operator.
		Component comp = super.prepareEditor(editor, row, column);
		TableCellRenderer renderer = getCellRenderer(row, column);
		Component maskComp = prepareRenderer(renderer, row, column);
		comp.setBackground(maskComp.getBackground());
		comp.setForeground(maskComp.getForeground());
		ButtonLikeCombobox buttonLike = comp instanceof ButtonLikeCombobox ? (ButtonLikeCombobox)comp : null;

		if (buttonLike != null) {
			addNonStudyAlertMethodsMenuItems(buttonLike, maskComp, editor, row, column);
			addStudyAlertMethodMenuItemIfNecessary(buttonLike, editor, row, column);
		}

		return comp;
	}

	/**
	 * Null or empty text is replaced with the default symbol with its default namespace dropped.
	 * The text is selected both when set and on focus, so typing replaces it. One click starts the
	 * edit.
	 */
	private void configureSymbolColumn(final String symbol) {
		JTextField tf = UIName.set(new JUpperCaseTextField() {
			@Override
			public void setText(String text) {
				super.setText(text != null && !text.isEmpty() ? text : FutureUtil.dropDefaultNamespace(symbol));
				selectAll();
			}
		}, "OrderConditionsTable.15");
		tf.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent fe) {
				((JTextField)fe.getComponent()).selectAll();
			}
		});

		DefaultCellEditor editor = new DefaultCellEditor(tf);
		editor.setClickCountToStart(1);
		getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * The details column is fixed at its renderer's preferred width.
	 */
	private void configureDetailsColumn() {
		TableColumn column =  getColumnModel().getColumn(2);

		InstructionsCellRenderer cellRenderer = UIName.set(new InstructionsCellRenderer(), "OrderConditionsTable.9");
		column.setCellRenderer(cellRenderer);
		int preferredWidth = cellRenderer.getPreferredWidth();
		ColumnHelper.fixColumnWidth(column, preferredWidth);
	}

	/**
	 * The editor's value is the combobox text, which is the localized method label written by the
	 * menu items. The popup callback returns whatever menu prepareEditor last installed.
	 */
	private void configureConditionMethodColumn() {
		final ButtonLikeCombobox fieldSelector = UIName.set(new ButtonLikeCombobox(""), "OrderConditionsTable.17");
		TableCellEditor cellEditor = new ButtonLikeComboboxEditor(fieldSelector) {
			@Override
			public Object getCellEditorValue() {
				return fieldSelector.getText();
			}
		};
		fieldSelector.setPopupCallback(fieldSelector::getPopupMenu);

		getColumnModel().getColumn(1).setCellEditor(cellEditor);
		getColumnModel().getColumn(1).setCellRenderer(UIName.set(new SwitchableComboBoxRenderer(), "OrderConditionsTable.6"));
	}

	private void configureConditionOperatorColumn(OrderDataNode currentOrder, OrderConditionType type) {
		// Example: a Spread.SINGLE order with a SUBMIT condition gets VALUES_SINGLE; any other
		// spread, or any other condition type, gets COMPARISON. The combobox holds operator names.
		EnumerableSet<ConditionOperator> operators = currentOrder.getSpread() != Spread.SINGLE
			|| type != OrderConditionType.SUBMIT
			? ConditionOperator.COMPARISON : ConditionOperator.VALUES_SINGLE;

		String[] values = operators.stream().map(Enumerable::name).toArray(String[]::new);
		JComboBox<String> operatorBox = UIName.set(new JComboBox<>(values), "OrderConditionsTable.2");

		// The provider reports which rows use thinkScript and maps operators to their names,
		// matching the combobox items.
		TableCellEditor editor = new OrderEntityColumnUtil.ConditionOperatorCellEditor(new OrderEntityColumnUtil.EntityTypeProvider() {
			@Override
			public boolean isThinkscriptEntity(JTable table, int row) {
				return model.getEntity(row).getMethod() == OrderConditionMethod.THINKSCRIPT;
			}

			@Override
			public Object toEditorValue(ConditionOperator op) {
				return op.name();
			}
		}, new DefaultCellEditor(operatorBox));

		TableColumn column = getColumnModel().getColumn(3);
		column.setCellEditor(editor);
		column.setCellRenderer(UIName.set(new SwitchableComboBoxRenderer(), "OrderConditionsTable.7"));
	}

	/**
	 * A single PriceUpDownModel is shared by all rows, so its range and step are rebuilt from the
	 * row's entity every time an edit starts.
	 */
	private void configureConditionPriceColumn() {
		PriceUpDownModel priceModel = new PriceUpDownModel();
		TableCellEditor editor = UIName.set(new UpDownTableCellSpinner(priceModel) {
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean sel, int row, int col) {
				ConditionEntity entity = model.getEntity(row);

				// Boolean operators take no price, so an empty label replaces the spinner.
				if (entity.getOperator().isBoolean()) {
					return UIName.set(new JLabel(""), "OrderConditionsTable.10");
				}

				// The method's alert field is set on the dummy order before
				// configurePriceExtentFor, so the step is computed for that field; it is then
				// adjusted to the instrument's price increments.
				OrderDataNode order = entity.getDummyOrderNode();
				order.setAlertField(entity.getMethod().getAlertField());
				order.configurePriceExtentFor(entity.getFormat(), entity.getOperator(), priceModel, 0);
				PriceIncrementsUtil.adjustPriceExtent(cd, priceModel, order);

				// For percent-linked methods the step is divided by 100: a numeric extent of 1
				// becomes 0.01, and a PriceIncrements extent is replaced by its increment divided
				// by 100.
				if (entity.getMethod() != null && entity.getMethod().getPriceLink() != null && entity.getMethod().getPriceLink().isPercent()) {
					Object extent = priceModel.getExtent();

					if (extent instanceof Number) {
						priceModel.setExtent(((Number)extent).doubleValue() / 100d);
					}

					if (extent instanceof PriceIncrements) {
						priceModel.setExtent(((PriceIncrements)extent).getPriceIncrement() / 100d);
					}
				}

				// TRAIL offsets follow the order's side. A positive quantity allows 0 to
				// 1,000,000,000, and a zero or negative quantity allows -1,000,000,000 to 0.
				if (entity.getOperator() == ConditionOperator.TRAIL && currentOrder != null) {
					priceModel.setMinimum(currentOrder.getQuantity() > 0d ? 0 : -1_000_000_000);
					priceModel.setMaximum(currentOrder.getQuantity() > 0d ? 1_000_000_000 : 0);
				}

				return super.getTableCellEditorComponent(table, value, sel, row, col);
			}
		}, "OrderConditionsTable.3");
		TableColumn column = getColumnModel().getColumn(4);
		column.setCellEditor(editor);
		column.setCellRenderer(new SwitchableUpDownRenderer(UIName.set(new UpDownTableCellSpinner<>(new DummyUpDownSpinnerModel()), "OrderConditionsTable.12")) {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
														   boolean hasFocus, int row, int column) {
				ConditionEntity entity = model.getEntity(row);
				// Special case for boolean price
				if (!entity.isEmpty() && entity.getOperator().isBoolean()) {
					return UIName.set(new JLabel(""), "OrderConditionsTable.11");
				}

				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		});
	}

	/**
	 * Replaces the combobox popup with one item per method that meets four conditions: its alert
	 * field is supported by the helper for the row's dummy order, it is not LAST or THINKSCRIPT,
	 * and it applies to the row's operator. Choosing an item stores the method's localized label
	 * in the cell.
	 */
	private void addNonStudyAlertMethodsMenuItems(ButtonLikeCombobox comboBoxWithMenu,
												  Component renderer, final TableCellEditor editor, 
												  final int row, final int column) {
		JMenu jMenu = UIName.set(new JMenu(), "OrderConditionsTable.1");
		ConditionEntity entity = model.getEntity(row);

		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper helper = provider.getHelper(entity.getDummyOrderNode());
		// Copied into a HashSet so the per-method contains check is a hash lookup.
		Set<AlertField> alertTypes = new HashSet<>(helper.getAlertTypes());

		for (final OrderConditionMethod method : OrderConditionMethod.VALUES) {
			if (alertTypes.contains(method.getAlertField()) &&
				method != OrderConditionMethod.LAST &&
				// THINKSCRIPT case is processed in a special way
				method != OrderConditionMethod.THINKSCRIPT &&
				method.isApplicableTo(entity.getOperator())) {

				JMenuItem menuItem = UIName.set(new JMenuItem(method.getLocalizedMessage()), "OrderConditionsTable.8");
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setValueAndStopEditing(editor, method.getLocalizedMessage(), row, column, OrderConditionsTable.this);
					}
				});

				jMenu.add(menuItem);
			}
		}

		comboBoxWithMenu.setPopupMenu(jMenu.getPopupMenu());
	}

	private void addStudyAlertMethodMenuItemIfNecessary(ButtonLikeCombobox comboBoxWithMenu,
														final TableCellEditor editor, final int row,
														final int column)
	{
		ConditionEntity entity = model.getEntity(row);

		// TRAIL rows get no study submenu, so only the plain methods are offered.
		if (entity.getOperator() == ConditionOperator.TRAIL) {
			return;
		}

		JMenu customItem = MarketAlertFieldMenuBuilder.createStudyItem(comboBoxWithMenu.getPopupMenu());
		List<String> recent = MostRecentExpressions.getEntries();

		// A current expression that is not among the recent ones is listed first, preselected and
		// followed by a separator; otherwise the matching recent entry is the one preselected.
		if (entity.getExpression() != null && !recent.contains(entity.getExpression())) {
			ThinkScriptRequest request = ThinkScriptRequest.parse(entity.getConditionClone().getExpression());
			JRadioButtonMenuItem menuItem = createExpressionItem(editor, row, column, request);
			menuItem.setSelected(true);
			customItem.add(menuItem);
			customItem.addSeparator();
		}

		for (String expression : recent) {
			ThinkScriptRequest request = ThinkScriptRequest.parse(expression);
			JRadioButtonMenuItem menuItem = createExpressionItem(editor, row, column, request);
			menuItem.setSelected(expression.equals(entity.getExpression()));
			customItem.add(menuItem);
		}

		JMenuItem edit = MarketAlertFieldMenuBuilder.addEditItem(customItem);

		edit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A cancelled wizard returns null and leaves the row untouched.
				AlertScriptWizard.Config result = editCondition(row);

				if (result == null) {
					return;
				}

				// Editing is stopped before the entity changes, so any value the editor commits is
				// applied before the wizard's result. The request is stored without its symbol,
				// since the row's symbol column holds that.
				editor.stopCellEditing();
				ConditionEntity entity = model.getEntity(row);
				ThinkScriptRequest noSymbol = ThinkScriptRequest.parse(result.getRequest().toStringWithoutSymbol());

				entity.setMethod(OrderConditionMethod.THINKSCRIPT);
				entity.setOperator(result.getOrderDataNode().getAlertOperator());
				entity.setExpression(noSymbol);
				entity.setPrice(result.getOrderDataNode().getPrice());
				model.fireTableDataChanged();
			}
		});
	}

	/**
	 * Builds the wizard input from a copy of the row's dummy order: LIMIT type, fixed price, and
	 * the row's operator and price, with the THINKSCRIPT alert field. The expression gets the
	 * wizard default and the row's symbol, and the price mode is locked. A warning is shown when
	 * the result references user-defined scripts; a null result goes back to the caller unchanged.
	 */
	private AlertScriptWizard.Config editCondition(int row) {
		ConditionEntity entity = model.getEntity(row);
		ThinkScriptRequest request = ThinkScriptRequest.parse(AlertScriptWizard.applyDefault(entity.getExpression()));
		OrderDataNode params = new OrderDataNode(entity.getDummyOrderNode());

		params.setType(OrderType.LIMIT);
		params.setAlertOperator(entity.getOperator());
		params.setPriceFixed(true);
		params.setPrice(entity.getPrice());
		params.setAlertField(AlertField.THINKSCRIPT);

		assert request != null;
		AlertScriptWizard.Config config = new AlertScriptWizard.Config(request.setSymbol(entity.getSymbol()), params);
		config.isPriceModeEditable = false;
		AlertScriptWizard.Config result =
				AlertScriptWizard.showConfigDialog(cd, config, Buttons.OKAY, AlertScriptPanel.TITLE_CONDITION,
												   ThinkScriptEditorConfigurationProvider.WindowType.ORDER_CONDITIONS, this, false);
		if (result != null && result.getReferencedScripts() != null)
			WizardCharting.showUserDefinedWarningIfNeeded(cd, WizardCharting.ORDER, result.getReferencedScripts(), this);

		return result;
	}

	/**
	 * The item label is the user-friendly form of the request.
	 */
	private JRadioButtonMenuItem createExpressionItem(final TableCellEditor editor, final int row,
													  final int column, final ThinkScriptRequest request) {
		JRadioButtonMenuItem menuItem = UIName.set(new JRadioButtonMenuItem(SymbolStudyAlertMainItem.getExpressionItemText(ScriptBodyUtils.getUserFriendlyRequestString(request.toString()))), "OrderConditionsTable.4");
		menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ConditionEntity entity = model.getEntity(row);
				// Generate a new script body, which belonging to user defined studies can be changed.
				ScriptSource userDefinedStudies = CustomQuoteFormulaDialog.getUserStudies(cd);
				String fullBody = ScriptBodyUtils.createScriptBodyByExpression(request.getFormula(), userDefinedStudies,
						ThinkScriptCompilingHelper.SCRIPT_ALERTS_STRATEGY.getFunctionProvider());
				ThinkScriptRequest requestWithFreshUserDefined =
						ThinkScriptRequest.parse(ThinkScriptRequest.toString(request.getSymbolWithRequestAttributes(),
																			 fullBody, request.getAggregationPeriod()));
				entity.setExpression(requestWithFreshUserDefined);
				setValueAndStopEditing(editor, OrderConditionMethod.THINKSCRIPT.getLocalizedMessage(), row, column, OrderConditionsTable.this);
			}
		});

		return menuItem;
	}

	/**
	 * Ends the edit in progress, if any, so that the edited value goes into the model.
	 */
	public void stopEditing() {
		TableCellEditor editor = getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
	}

	/**
	 * An active edit is stopped first, so its commit cannot land after the new value. The write
	 * goes through table.setValueAt, which for this table still applies the "?" handling in column
	 * 0.
	 */
	private static void setValueAndStopEditing(TableCellEditor editor, Object value, final int row, final int column, JTable table) {
		if (table.isEditing()) {
			editor.stopCellEditing();
		}

		table.setValueAt(value, row, column);
	}
}
