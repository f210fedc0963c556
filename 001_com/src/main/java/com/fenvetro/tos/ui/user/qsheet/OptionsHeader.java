/*
 * Builds the column-header strip of an options sheet: a row of CALLS and PUTS captions with the
 * strike controls, and below it the call, strike and put table headers, each stacked over its own
 * table. The three tables start with empty entity lists and their own column lists, with sorting,
 * reordering and resizing switched off so each header stays fixed. When the header is editable, a
 * left click on a column drawn as a button opens a menu of layout columns. Picking one sends a new
 * comma-separated layout to the InformationLayoutListener. Which sides are visible follows a
 * MixedOCFilter that is passed to both rows.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.renderers.NodeTableHeaderRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableHeaderBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class OptionsHeader extends JPanel {
	private final TosNodeTable<FullQuoteEntity> strikeTable;
	/**
	 * When false, no column counts as editable, so no header gets the button renderer and no click
	 * opens a menu.
	 */
	private final boolean editableHeader;
	private final TablePanel tablePanel;
	private final OptionsHeaderDecoration headerDecoration;

	public OptionsHeader(ContextDescriptor cd, OptionsPanelModel model, ColumnList strikeColumnList, JLabel strikeLabel, JComboBox<String> strikeSelector, final InformationLayoutListener listener, boolean editableHeader) {
		this.editableHeader = editableHeader;

		EntityList<FullQuoteEntity> callEntityList = new ArrayEntityList<FullQuoteEntity>();
		EntityList<FullQuoteEntity> putEntityList = new ArrayEntityList<FullQuoteEntity>();

		this.setLayout(new EnhancedGridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		// The strike model is built on the same entity list as the call table, so both show the
		// same rows.
		NodeTableModel<FullQuoteEntity> strikeTableModel = new NodeTableModel<>(callEntityList, strikeColumnList);
		// Passing null drops the sorting model, so header clicks do not sort these tables.
		strikeTableModel.setSortingModel(null);
		strikeTable = UIName.set(new ConfigurableNodeTable<FullQuoteEntity>(cd, ActionGroup.SYMBOL, strikeTableModel), "OptionsHeader.4");
		strikeTable.getTableHeader().setDefaultRenderer(UIName.set(new NodeTableHeaderRenderer() {
			protected ResourceGetter<ComponentColorScheme> getColorSchemeGetter(SortOrder sortOrder) {
				return OptionsTablePanel.STRIKES_COMPONENT_COLOR_SCHEME_GETTTER;
			}
		}, "OptionsHeader.15"));
		strikeTable.setColorSchemeGetter(OptionsTablePanel.STRIKES_TABLE_COLOR_SCHEME_GETTER);

		NodeTableModel<FullQuoteEntity> putTableModel = new NodeTableModel<FullQuoteEntity>(putEntityList, model.getPutColumnList());
		putTableModel.setSortingModel(null);
		TosNodeTable<FullQuoteEntity> putTable = new OptionsHeaderTable(cd, ActionGroup.SYMBOL, putTableModel, listener);

		NodeTableModel<FullQuoteEntity> callTableModel = new NodeTableModel<FullQuoteEntity>(callEntityList, model.getCallColumnList());
		callTableModel.setSortingModel(null);
		TosNodeTable<FullQuoteEntity> callTable = new OptionsHeaderTable(cd, ActionGroup.SYMBOL, callTableModel, listener);

		// Reordering is off, so view column indices and column-list indices stay equal, which
		// updateLayout relies on when it mixes the two.
		putTable.getTableHeader().setReorderingAllowed(false);
		putTable.getTableHeader().setResizingAllowed(false);
		callTable.getTableHeader().setReorderingAllowed(false);
		callTable.getTableHeader().setResizingAllowed(false);
		strikeTable.getTableHeader().setReorderingAllowed(false);
		strikeTable.getTableHeader().setResizingAllowed(false);

		JPanel lpanel;
		JPanel mpanel;
		JPanel rpanel;
		JPanel headerPanel;

		// Each side gets a panel with its header in the centre and its table at the south edge;
		// the headerPanel variable is reused for all three sides.
		headerPanel = UIName.set(new JPanel(), "OptionsHeader.9");
		headerPanel.setLayout(new BorderLayout());
		lpanel = UIName.set(new JPanel(), "OptionsHeader.10");
		lpanel.setLayout(new BorderLayout());
		headerPanel.add(callTable.getTableHeader(), BorderLayout.CENTER);
		lpanel.add(headerPanel, BorderLayout.CENTER);
		lpanel.add(callTable, BorderLayout.SOUTH);

		headerPanel = UIName.set(new JPanel(), "OptionsHeader.11");
		headerPanel.setLayout(new BorderLayout());
		mpanel = UIName.set(new JPanel(), "OptionsHeader.12");
		mpanel.setLayout(new BorderLayout());
		headerPanel.add(strikeTable.getTableHeader(), BorderLayout.CENTER);
		mpanel.add(headerPanel, BorderLayout.CENTER);
		mpanel.add(strikeTable, BorderLayout.SOUTH);

		headerPanel = UIName.set(new JPanel(), "OptionsHeader.13");
		headerPanel.setLayout(new BorderLayout());
		rpanel = UIName.set(new JPanel(), "OptionsHeader.14");
		rpanel.setLayout(new BorderLayout());
		headerPanel.add(putTable.getTableHeader(), BorderLayout.CENTER);
		rpanel.add(headerPanel, BorderLayout.CENTER);
		rpanel.add(putTable, BorderLayout.SOUTH);

		// REMAINDER puts each added component on its own row, so the decoration sits above the
		// table panel and both fill the full width.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTH;
		// The decoration positions its captions from the bounds of the call and put headers, so it
		// must get the same header objects that are placed in lpanel and rpanel.
		headerDecoration = UIName.set(new OptionsHeaderDecoration(callTable.getTableHeader(), putTable.getTableHeader(), strikeLabel, strikeSelector), "OptionsHeader.3");
		add(headerDecoration, gbc);

		tablePanel = UIName.set(new TablePanel(lpanel, mpanel, rpanel), "OptionsHeader.2");
		add(tablePanel, gbc);
	}


	/**
	 * Reporting a width of 1 keeps this panel from widening its container; only the height of the
	 * content is passed on.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1, super.getPreferredSize().height);
	}

	/**
	 * Swaps the strike columns on the existing model; the call and put column lists are not
	 * touched.
	 */
	public void setStrikeColumnList(ColumnList strikeColumnList) {
		strikeTable.getModel().setColumnList(strikeColumnList);
	}

	/**
	 * The same filter goes to the table row and the caption row, so both show the same sides.
	 */
	public void setVisiblePartOfTable(MixedOCFilter filter) {
		tablePanel.setVisible(filter);
		headerDecoration.setVisible(filter);
	}

	/**
	 * Table for one side whose header can act as a column picker; it reads editableHeader from the
	 * enclosing OptionsHeader.
	 */
	public class OptionsHeaderTable extends BaseQuoteTable {
		private final InformationLayoutListener listener;

		private OptionsHeaderTable(ContextDescriptor cd, ActionGroup baseActionGroup, NodeTableModel<FullQuoteEntity> nodeTableModel, InformationLayoutListener listener) {
			super(cd, baseActionGroup, nodeTableModel);
			this.listener = listener;
			getTableHeader().addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Only a left press on a real column (index not -1) that is editable opens the
					// menu; any other press has no effect.
					if (SwingUtilities.isLeftMouseButton(e)) {
						int viewColumnIndex = columnAtPoint(e.getPoint());
						if (viewColumnIndex < 0 || !isEditableColumn(viewColumnIndex))
							return;

						JTableHeader header = getTableHeader();
						JPopupMenu menu = prepareMenu(viewColumnIndex);
						SeahorsePopupUtil.popupUnderColumnHeader(menu, header, viewColumnIndex);
					}
				}
			});
		}

		/**
		 * Runs whenever the base table sets up a column, so editable columns get their button
		 * renderer again each time columns are rebuilt.
		 */
		@Override
		protected void setupTableColumn(int viewColumnIndex) {
			super.setupTableColumn(viewColumnIndex);
			configureRenderer(viewColumnIndex);
		}

		/**
		 * A column is editable only if the enclosing header is editable and the column appears in
		 * the full layout column list.
		 */
		private boolean isEditableColumn(int viewColumnIndex) {
			if (!editableHeader)
				return false;
			EntityColumn<?> col = getEntityColumn(viewColumnIndex);
			return QSheetHelper.getFullLayoutColumns().contains(col);
		}

		/**
		 * Non-editable columns keep the default header renderer; the ButtonLikeRenderer also
		 * serves as the marker that updateLayout checks.
		 */
		private void configureRenderer(int viewColumnIndex) {
			if (isEditableColumn(viewColumnIndex)) {
				ButtonLikeRenderer renderer = new ButtonLikeRenderer(getEntityColumn(viewColumnIndex).getAlignment());
				columnModel.getColumn(viewColumnIndex).setHeaderRenderer(renderer);
			}
		}

		/**
		 * Builds one submenu per category, holding every layout column of that category; the
		 * CUSTOM submenu also ends with a separator and a customize item.
		 */
		private JPopupMenu prepareMenu(int viewColumnIndex) {
			List<TosEntityColumn<FullQuoteEntity>> columns = QSheetHelper.getFullLayoutColumns();
			JPopupMenu menu = UIName.set(new JPopupMenu(), "OptionsHeader.5");
			for (ColumnCategory category : extractCategories(columns)) {
				JMenu group = UIName.set(new JMenu(category.toString()), "OptionsHeader.1");
				for (TosEntityColumn<?> c : columns)
					if (c.getColumnCategory() == category) {
						group.add(createMenuItem(viewColumnIndex, c));
					}

				if (category == ColumnCategory.CUSTOM) {
					group.addSeparator();
					createCustomizeItem(group);
				}

				menu.add(group);
			}
			return menu;
		}

		/**
		 * The item does not change the layout itself; it asks the listener to open column
		 * configuration.
		 */
		private JMenuItem createCustomizeItem(JMenu group) {
			JMenuItem menuItem = UIName.set(new JMenuItem(Settings.CUSTOMIZE_MENU_ITEM), "OptionsHeader.8");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					listener.doConfigureColumns();
				}
			});
			group.add(menuItem);
			return menuItem;
		}

		/**
		 * A TreeSet with the name comparator drops duplicate categories and orders the submenus by
		 * category name.
		 */
		private <T> Set<ColumnCategory> extractCategories(List<TosEntityColumn<T>> columns) {
			Set<ColumnCategory> result = new TreeSet<ColumnCategory>(ColumnCategory.NAME_COMPARATOR);
			for (TosEntityColumn<?> column : columns)
				result.add(column.getColumnCategory());
			return result;
		}

		/**
		 * The clicked index and the chosen column are captured, so the choice applies to the
		 * column the menu was opened for.
		 */
		private JMenuItem createMenuItem(final int viewColumnIndex, final TosEntityColumn<?> c) {
			JMenuItem menuItem = UIName.set(new JMenuItem(c.toString()), "OptionsHeader.6");
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateLayout(viewColumnIndex, c);
				}
			});
			return menuItem;
		}

		/**
		 * Rebuilds the layout string from the current columns, putting newColumn in place of the
		 * clicked one and keeping only columns whose header uses ButtonLikeRenderer. For example,
		 * with columns A, B, C where only B and C are buttons, choosing D on column 2 gives "B,D".
		 * Non-editable columns never appear in the string.
		 */
		private void updateLayout(int viewColumnIndex, TosEntityColumn<?> newColumn) {
			TosColumnList list = (TosColumnList) getColumnList();
			StringBuilder data = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				EntityColumn<?> col = i != viewColumnIndex ? list.get(i) : newColumn;
				if (getColumnModel().getColumn(i).getHeaderRenderer() instanceof ButtonLikeRenderer) {
					if (data.length() > 0)
						data.append(',');
					data.append(col.getName());
				}
			}
			// The joined names go to the listener with a true flag; the table's own column list is
			// not changed here.
			listener.setInformationLayout(data.toString(), true);
		}

	}

	/**
	 * Header renderer that draws a column title as a read-only flat combo box, so editable columns
	 * look like a drop-down.
	 */
	private static class ButtonLikeRenderer extends CustomPanel implements TableCellRenderer {
		protected final SeahorseTableHeaderBorder headerBorder = new SeahorseTableHeaderBorder();
		/**
		 * The combo holds one item whose toString returns the current value, so setting value
		 * changes the shown text without touching the combo's model; a null value shows as empty.
		 */
		private final JComboBox<Object> renderer = UIName.set(new FlatComboBox<Object>(new Object[]{new Object() {
			public String toString() {
				return value == null ? "" : value.toString();
			}
		}}), "OptionsHeader.7");
		private Object value;

		/**
		 * Right-aligned columns keep the combo at its preferred width against the right edge; for
		 * all other alignments BorderLayout stretches it over the header cell.
		 */
		public ButtonLikeRenderer(int align) {
			if (align == SwingConstants.RIGHT) {
				setLayout(new OneLineFlowLayout(OneLineFlowLayout.Align.RIGHT, true, true, 0, 0));
			} else {
				setLayout(new BorderLayout());
			}
			add(renderer);
			setColorSchemeGetter(SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER);
			setBorder(headerBorder);
			renderer.setEditable(false);
		}

		/**
		 * One instance serves every header cell of its column: the border is adjusted for the
		 * given column and the value is stored before the panel is returned for painting.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			headerBorder.adjust(table, column);
			this.value = value;
			return this;
		}

		/**
		 * Shows the full title as a tooltip only when it is cut off, that is when the preferred
		 * width exceeds the current width.
		 */
		public String getToolTipText() {
			if (value != null && getPreferredSize().width > getWidth())
				return value.toString();
			return null;
		}
	}

}
