/*
 * Edits a watch list's symbols in a table whose rows are the entity list of a
 * SimpleFullQuoteEntityAgent, with buttons to add, remove, import and move rows. Each button
 * handler reads the rows into a list of strings with getSymbolsInternal(false), changes that list,
 * and hands it to setSymbols, which pushes it back through the agent. The last row is always kept
 * as a blank stub for typing a new symbol: setSymbols appends it, and entityListChanged restores
 * it after the user fills it in. Callers read the result through getSymbols, which drops blank
 * rows, and must call close to detach the child context.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTable;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NonNls;

/**
 * Symbols table for adding symbols into a watch list.
 *
 */
@SuppressWarnings("serial")
public class SimpleWatchListConfigurator extends JPanel implements EntityListListener<FullQuoteEntity>, ActionListener,
    AutoCloseable
{
    /**
     * Column layout handed to column_list.loadColumnList in the constructor; entries are comma
     * separated.
     */
    @NonNls
    private static final String DEFAULT_COLUMNS =
        "SYMBOL:100,DESCRIPTION:230,LAST:57,NET_CHANGE:57,<arrow>:9:F:F";

    private static final String ADD_SYMBOL = LocalizerHook.getString_u(
            "userbase.watchlist.SimpleWatchListConfigurator.AddSymbol",
            "Add Symbol");

    private static final String REMOVE_SYMBOLS = LocalizerHook.getString_u(
            "userbase.watchlist.SimpleWatchListConfigurator.RemoveSymbols",
            "Remove Symbols");

    private static final String IMPORT = LocalizerHook.getString_u(
            "userbase.watchlist.SimpleWatchListConfigurator.Import",
            "Import...");

    private static final String MOVE_UP = LocalizerHook.getString_u(
            "userbase.watchlist.SimpleWatchListConfigurator.MoveUp",
            "Move Up");

    private static final String MOVE_DOWN = LocalizerHook.getString_u(
            "userbase.watchlist.SimpleWatchListConfigurator.MoveDown",
            "Move Down");

    private static final String WARNING_YOU_ARE_WORKING_WITH_SYSTEM_WATCHLISTS = LocalizerHook.getString_u(
            "userbase.watchlist.SimpleWatchListConfigurator.WarningYouAreWorkingWithSystemWatchlists",
            "WARNING!!! You are working with SYSTEM watchlists.");

    private final FullQuoteTable table;
    /**
     * Owns the entity list that backs the table, so rows change only through fqeAgent.setSymbols.
     */
    private final SimpleFullQuoteEntityAgent fqeAgent;
    private final JButton addButton = UIName.set(new JButton(ADD_SYMBOL), "SimpleWatchListConfigurator.6");
    private final JButton removeButton = UIName.set(new JButton(REMOVE_SYMBOLS), "SimpleWatchListConfigurator.1");
    private final JButton importButton = UIName.set(new JButton(IMPORT), "SimpleWatchListConfigurator.7");
    private final JButton moveUpButton = UIName.set(new JButton(SeahorseIconsCache.getIcon(IconFontCharacter.TRIANGLE_UP)), "SimpleWatchListConfigurator.4");
    private final JButton moveDownButton = UIName.set(new JButton(SeahorseIconsCache.getIcon(IconFontCharacter.TRIANGLE_DOWN)), "SimpleWatchListConfigurator.3");
    /**
     * Child of the caller's context, created in the constructor and detached again in close.
     */
    private final ContextDescriptor cd;

    @SuppressWarnings("unchecked")
    public SimpleWatchListConfigurator(ContextDescriptor parentCd) {
        super(new EnhancedGridBagLayout());
        cd = new ContextDescriptor(parentCd, String.format("cd-%s", getClass().getSimpleName()));
        fqeAgent = new SimpleFullQuoteEntityAgent(cd, this);
        // Listening to the entity list lets entityListChanged add a new blank stub once the user
        // types into the current one.
        fqeAgent.getEntityList().addEntityListListener(this);

        Map<String, TosEntityColumn<FullQuoteEntity>> column_map = FullQuoteColumn.getColumns();
        TosColumnList column_list = TosColumnListFactory.createColumnList();
        EntityList<FullQuoteEntity> entity_list = fqeAgent.getEntityList();
        TosNodeTableModel<FullQuoteEntity> table_model = new TosNodeTableModel<>(cd, entity_list, column_list);
        // Cell edits go through the agent's editing strategy, so a typed symbol lands in the same
        // entity list that getSymbolsInternal reads.
        table_model.setEditingStrategy(fqeAgent.getEditingStrategy());
        table = UIName.set(new FullQuoteTable(cd, fqeAgent, table_model), "SimpleWatchListConfigurator.5");

        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionModel(new DefaultListSelectionModel());
        table.setAutoscrolls(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With no sorting model, row i of the view is element i of the entity list, which the
        // index arithmetic in actionPerformed depends on.
        table_model.setSortingModel(null);

        column_list.loadColumnList(column_map, DEFAULT_COLUMNS);

        GridBagConstraints gbc = new GridBagConstraints();
        JScrollPane scrollPane = DetailsTableUtil.createScrollPaneExactRows(table, 31, 15);
        {
            moveUpButton.setText(MOVE_UP);
            moveDownButton.setText(MOVE_DOWN);
        }
        {
            // All five buttons share actionPerformed, which tells them apart by event source.
            addButton.addActionListener(this);
            removeButton.addActionListener(this);
            importButton.addActionListener(this);
            moveUpButton.addActionListener(this);
            moveDownButton.addActionListener(this);
        }
        gbc.gridy = 0;
        // The red warning row is added only when the context's current user id equals the system
        // user id; it moves the table down to grid row 1.
        if (CurrentUserProperty.KEY.getUserId(cd) == UserKey.SYSTEM.getUserId()) {
            JLabel header_label = UIName.set(new JLabel(WARNING_YOU_ARE_WORKING_WITH_SYSTEM_WATCHLISTS, JLabel.CENTER),
                "SimpleWatchListConfigurator.2");
            header_label.setBorder(new EmptyBorder(3, 3, 3, 3));
            header_label.setForeground(Color.RED);
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            add(header_label, gbc);

            gbc.gridy = 1;
        }

        // Six cells wide so the table spans the glue plus the five buttons placed in the row
        // below.
        gbc.gridwidth = 6;
        gbc.weightx = gbc.weighty = 1;
        gbc.insets.right = 0;
        gbc.insets.left = 0;

        gbc.fill = GridBagConstraints.BOTH;
        add(scrollPane, gbc);

        gbc.gridy++; // new line
        gbc.gridwidth = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        // The glue is the only cell in the button row with weightx 1, so it takes the spare width
        // and pushes the buttons to the right.
        add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0;
        gbc.insets.right = 5;
        gbc.insets.bottom = 10;
        add(addButton, gbc);

        // The same constraints are reused, so each button lands in the next cell of the same row.
        add(removeButton, gbc);
        add(importButton, gbc);
        add(moveUpButton, gbc);
        add(moveDownButton, gbc);
    }

    /**
     * Fires after any change to the list, including a symbol typed into the stub row.
     */
    @Override
    public void entityListChanged(EntityList<FullQuoteEntity> list, List<FullQuoteEntity> changedEntities) {
        List<String> symbols = getSymbolsInternal(false);
        // Re-pushes only when the list is empty or its last symbol is non-blank; e.g. typing "IBM"
        // into the stub makes the last entry "IBM", so setSymbols appends a new blank row, while a
        // blank last row leaves the list alone.
        if (symbols.isEmpty() || (symbols.get(symbols.size() - 1) != null && !symbols.get(symbols.size() - 1).isEmpty()))
            setSymbols(symbols);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Add inserts a blank row just after the lead selected row; e.g. with rows [A, B, stub]
        // and lead row 0 the blank goes in at 1.
        if (e.getSource() == addButton) {
            stopEditing();
            int index = table.getSelectionModel().getLeadSelectionIndex();
            if (index < 0)
                index = table.getRowCount();
            index = Math.min(index + 1, table.getRowCount());
            List<String> symbols = getSymbolsInternal(false);
            symbols.add(index, null);
            setSymbols(symbols);
            table.setRowSelectionInterval(index, index);

            // Open 1st editable cell
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (table.isCellEditable(index, i)) {
                    table.editCellAt(index, i);
                    Component component = table.getEditorComponent();
                    if (component != null)
                        component.requestFocus();

                    break;
                }
            }
        } else if (e.getSource() == removeButton) {
            stopEditing();
            List<String> symbols = getSymbolsInternal(false);
            // Walks from the end so that removing a row does not shift the indices of rows not yet
            // checked; a removed stub is put back by setSymbols.
            for (int i = symbols.size(); --i >= 0;) {
                if (table.isRowSelected(i))
                    symbols.remove(i);
            }
            setSymbols(symbols);
            table.clearSelection();
        } else if (e.getSource() == importButton) {
            importSymbols(this);
        } else if (e.getSource() == moveUpButton) {
            stopEditing();
            // Treats the selection as one block from its lowest to its highest index; max is
            // clamped to the last row.
            int min = table.getSelectionModel().getMinSelectionIndex();
            int max = Math.min(table.getSelectionModel().getMaxSelectionIndex(), table.getRowCount() - 1);
            if (min > 0 && max >= 0) {
                List<String> symbols = getSymbolsInternal(false);
                // Takes the row just above the block and reinserts it after the block; e.g. [A, B,
                // C, D] with rows 1..2 selected becomes [B, C, A, D] and the selection moves to
                // 0..1.
                symbols.add(max, symbols.remove(min - 1));
                setSymbols(symbols);
                table.setRowSelectionInterval(min - 1, max - 1);
            }
        } else if (e.getSource() == moveDownButton) {
            stopEditing();
            int min = table.getSelectionModel().getMinSelectionIndex();
            int max = table.getSelectionModel().getMaxSelectionIndex();
            // Nothing moves when there is no selection or the block already ends on the last row.
            if (min < 0 || max < 0 || max >= table.getRowCount() - 1) // last row should NOT be moved (stub line for user's inputing)
                return;
            List<String> symbols = getSymbolsInternal(false);
            // Takes the row just below the block and reinserts it before the block; e.g. [A, B, C,
            // D] with rows 0..1 selected becomes [C, A, B, D] and the selection moves to 1..2.
            symbols.add(min, symbols.remove(max + 1));
            setSymbols(symbols);
            table.setRowSelectionInterval(min + 1, max + 1);
        }
    }

    /**
     * Offers the current non-blank symbols to SymbolsImporter; a null result leaves the table
     * unchanged and returns false, otherwise the imported list replaces all rows.
     */
    public boolean importSymbols(Component owner) {
        stopEditing();
        List<String> symbols = SymbolsImporter.importSymbols(owner, getSymbols());
        if (symbols != null) {
            setSymbols(symbols);
            table.clearSelection();
        }
        return symbols != null;
    }

    /**
     * Works on a copy, so the caller's list is never changed.
     */
    public void setSymbols(List<String> symbols) {
        symbols = new ArrayList<>(symbols);
        // Appends the null stub unless the last entry is already null or empty; e.g. [A, B]
        // becomes [A, B, null], [] becomes [null], and [A, ""] is kept as is.
        if (symbols.isEmpty() || (symbols.get(symbols.size() - 1) != null && !symbols.get(symbols.size() - 1).isEmpty()))
            symbols.add(null);
        fqeAgent.setSymbols(symbols);
    }


    /**
     * Ends any open cell edit first and then leaves out null and empty rows, so the stub never
     * reaches the caller.
     */
    public List<String> getSymbols() {
        stopEditing();
        return getSymbolsInternal(true);
    }

    /**
     * Each button action and getSymbols call this before reading the rows.
     */
    private void stopEditing() {
        table.stopEditing();
    }

    /**
     * With trim_empty false every row is kept, the stub included, so list index i matches table
     * row i; with true, null and empty symbols are skipped.
     */
    private List<String> getSymbolsInternal(boolean trim_empty) {
        EntityList<FullQuoteEntity> entity_list = fqeAgent.getEntityList();
        List<String> symbols = new ArrayList<>();
        for (FullQuoteEntity entity : entity_list) {
            String symbol = entity.getSymbol();
            if (symbol != null && !symbol.isEmpty() || !trim_empty)
                symbols.add(symbol);
        }
        return symbols;
    }

    @Override
    public void close() {
        cd.detachFromParent();
    }

}
