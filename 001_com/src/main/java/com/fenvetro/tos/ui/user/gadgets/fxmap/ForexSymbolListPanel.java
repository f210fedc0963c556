/*
 * Shows forex pairs as a single-selection quote table in a borderless scroll pane, and gives the
 * table header a popup menu to customize columns or reset sorting. Columns start from
 * DEFAULT_COLUMNS, and the same column list object is later edited by the customize dialog. Rows
 * come only from setFullQuoteEntities, which replaces the contents of the list the table model was
 * built with. The preferred size is the table's full height plus the header's, so a layout that
 * honours it shows all rows without scrolling.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTableModel;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NonNls;

public class ForexSymbolListPanel extends JPanel {

    /**
     * Comma-separated column specs passed to the column factory, and also handed to the customize
     * dialog as its default layout.
     */
    @NonNls
	private static final String DEFAULT_COLUMNS = "FX_PAIR:76:,MARK:66:,MARK_CHANGE:70:,STRENGTH_METER:15:,BID:66:,ASK:66:,<arrow>:9:F:F";

    /**
     * Columns the customize dialog may offer: the shared configurable set with FX_PAIR appended.
     */
    @NonNls
    private static final String ALL_COLUMNS = FullQuotePanel.CONFIGURABLE_LAF + ",FX_PAIR";

	private final BaseQuoteTable table;

	public ForexSymbolListPanel(final ContextDescriptor cd) {
		super(new BorderLayout());

		// The model starts with an empty ArrayEntityList; setFullQuoteEntities relies on the model
		// still holding this list type.
		TosColumnList columnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), DEFAULT_COLUMNS);
		FullQuoteTableModel tableModel = new FullQuoteTableModel(cd, new ArrayEntityList(),
			columnList, new TosDefaultEditingStrategy<Object>(""));
		table = UIName.set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, tableModel), "ForexSymbolListPanel.3");
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// No horizontal scrollbar, so columns must fit the panel's width.
		JScrollPane spane = UIName.set(new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "ForexSymbolListPanel.2");
		spane.setBorder(BorderFactory.createEmptyBorder());
		add(spane, BorderLayout.CENTER);

		// Must run after the table is built, since the menu is attached to the table header.
		addCustomizeMenu(cd, columnList);
	}

	/**
	 * Title for the column dialog; although declared after the constructor, this static field is
	 * set at class load, before any instance exists.
	 */
	private static final String CUSTOMIZE = LocalizerHook.getString_u("userbase.gadgets.fxmap.ForexSymbolListPanel.Customize", "Customize");

	private void addCustomizeMenu(final ContextDescriptor cd, final TosColumnList columnList) {
		JPopupMenu menu = UIName.set(new JPopupMenu(), "ForexSymbolListPanel.1");
		// Edits the same columnList given to the table model, so the chosen columns apply to this
		// table.
		menu.add(Settings.CUSTOMIZE_MENU_ITEM).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FullQuotePanel.configureColumns(cd, table.getTableHeader(), CUSTOMIZE,
                                                DEFAULT_COLUMNS, ALL_COLUMNS, columnList);
			}
		});
		// Shows the menu from mouse events on the header, not on the rows.
		table.getTableHeader().addMouseListener(new TableHeaderMenuListener(menu));
		menu.add(FullQuotePanel.createResetSortingMenuItem(table));
	}

	public void setFullQuoteEntities(List<FullQuoteEntity> fqEntities) {
		// The cast holds because the constructor always creates the model with an ArrayEntityList.
		ArrayEntityList list = (ArrayEntityList) table.getModel().getEntityList();
		list.setEntities(fqEntities);
	}

	/**
	 * Adds the header height because the table's preferred size covers only its rows.
	 */
	public Dimension getPreferredSize() {
		Dimension tablePrefSize = table.getPreferredSize();
		return new Dimension(tablePrefSize.width, tablePrefSize.height + table.getTableHeader().getPreferredSize().height);
	}
}
