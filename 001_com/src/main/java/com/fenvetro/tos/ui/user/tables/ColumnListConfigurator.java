/*
 * Shows a dialog that edits a table's column list as a configuration string, then writes the
 * result back to that list. configure records the target list and column map, collects default
 * widths, and starts the base dialog with the list's current string. readItems puts only removable
 * columns into the editable items and keeps the non-removable ones aside. writeItems adds the
 * non-removable ones back. On OK, new columns get default widths first, then the target list is
 * reloaded. The static helpers attach a Customize popup to a table header.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;
import com.fenvetro.tos.ui.user.util.switcher.EditableColumnListSwitcher;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * <code>ColumnListConfigurator</code> is a dialog configurator for table columns.
 *
 */

public class ColumnListConfigurator extends ListConfigurator<ConfiguredEntityColumn> {

    private static final long serialVersionUID = 3290528339724739669L;
    private static final String LOOKUP_A_COLUMN = LocalizerHook.getString_u(
            "userbase.tables.ColumnListConfigurator.LookupAColumn", "Lookup a column...");
    private static final String CUSTOMIZE = LocalizerHook.getString_u(
            "userbase.tables.ColumnListConfigurator.Customize", "Customize %s");
    /**
     * Name-to-column lookup used for every parse of a configuration string. It must be set before
     * the base dialog calls readItems.
     */
    private Map<String, ? extends TosEntityColumn> columnMap;
    private final Map<String, Integer> defaultColumnWidths = new HashMap<>();
    protected TosColumnList targetList;
    private List<ConfiguredEntityColumn> nonremovableColumns;

    public ColumnListConfigurator(Frame parent, String title) {
        super(parent, title, LOOKUP_A_COLUMN);
    }

    /**
     * Records widths from the configurable column list by column name, so a column the user adds
     * later can be given that width.
     */
    private void loadDefaultColumnWidths(TosColumnList columnList) {
        int size = columnList.size();

        for (int i = 0; i < size; i++) {
            EntityColumn column = columnList.get(i);
            int width = columnList.getColumnWidth(i);
            // Widths of 1 or less, including -1, are not recorded, so such columns get no default
            // later.
            if (width > 1)
                defaultColumnWidths.put(column.getName(), width);
        }
    }

    @Override
    protected ItemContainer<ConfiguredEntityColumn> createContainer(
            ConfiguredEntityColumn column) {
        final TosEntityColumn tosEntityColumn = (TosEntityColumn)column.column;
        return new ItemContainer<ConfiguredEntityColumn>(column, tosEntityColumn.getColumnCategory()) {
            @Override
            public String getName() {
                return tosEntityColumn.getGuiName();
            }
        };
    }

    @Override
    protected boolean isDraggable(ConfiguredEntityColumn item) {
        return item.isDraggable;
    }

    @Override
    protected boolean canRemove(ConfiguredEntityColumn column) {
        return column.isRemovable;
    }

    @Override
    protected void beforeOnOk() {
        setWidthsForNewColumns();
    }

    /**
     * Round-trips the items through a string so that a TosColumnList can set widths. For example,
     * a configurable column stored with width 80 that the user just added has width -1 here and
     * becomes 80. Re-reading the items afterwards drops the non-removable columns again.
     */
    private void setWidthsForNewColumns() {
        TosColumnList tosList = readTosColumnList(writeItems(items));
        int size = tosList.size();

        for (int i = 0; i < size; i++) {
            EntityColumn column = tosList.get(i);
            Integer defaultWidth = defaultColumnWidths.get(column.getName());

            if (tosList.getColumnWidth(i) == -1 && defaultWidth != null)
                tosList.setColumnWidth(i, defaultWidth);
        }

        items = readItems(tosList.storeColumnList());
    }

    @Override
    protected void reloadItemsList() {
        super.reloadItemsList();
        // Items hold only removable columns, so OK is disabled once the user has removed all of
        // them.
        okButton.setEnabled(!items.isEmpty());
    }

    @Override
    protected void onOkButton(String newConfig) {
        super.onOkButton(newConfig);
        // The target list is reloaded from the accepted string only after the base class has
        // handled OK.
        targetList.loadColumnList(columnMap, newConfig);
    }

    public void configure(TosColumnList targetList, Map<String, ? extends TosEntityColumn> columnMap,
                          String defaultColumns, String configurableColumns, Component relativeTo) {
        // targetList and columnMap must be set before the base configure call, because readItems
        // reads both.
        this.targetList = targetList;
        TosColumnList configurableColumnList = TosColumnListFactory.createColumnList(columnMap, configurableColumns);
        loadDefaultColumnWidths(configurableColumnList);
        this.columnMap = columnMap;

        String initialConfig = targetList.storeColumnList();
        configure(initialConfig, configurableColumns, defaultColumns, relativeTo);
    }

    @Override
    protected List<ConfiguredEntityColumn> readItems(String string) {
        TosColumnList tosColumnList = readTosColumnList(string);
        // Non-removable columns come from the target table's current list, not from the string
        // being parsed. writeItems depends on this field, so readItems must run before it.
        nonremovableColumns = targetList.getConfiguredColumns().stream()
                .filter(column -> !column.isRemovable)
                .collect(Collectors.toList());
        return tosColumnList.getConfiguredColumns().stream()
                .filter(column -> column.isRemovable)
                .collect(Collectors.toList());
    }

    private TosColumnList readTosColumnList(String string) {
        return TosColumnListFactory.createColumnList(columnMap, string);
    }

    @Override
    protected String writeItems(List<ConfiguredEntityColumn> items) {
        // Copying keeps the caller's list unchanged. The non-removable columns are placed after
        // the edited ones in the stored string.
        List<ConfiguredEntityColumn> itemsToStore = new ArrayList<>(items);
        if (!nonremovableColumns.isEmpty()) {
            itemsToStore.addAll(nonremovableColumns);
        }
        return ConfiguredEntityColumn.storeColumnList(itemsToStore);
    }


    /**
     * Each action builds a fresh dialog over the table's current column list and edits that list
     * in place.
     */
    public static ActionListener createConfigureAction(TosNodeTable table, ColumnListDesc cfg, String tableName) {
        return e -> {
            TosColumnList columnList = (TosColumnList) table.getModel().getColumnList();
            ColumnListConfigurator lafConfigurator = new ColumnListConfigurator(Dialogs.frameForComponent(table),
                    String.format(CUSTOMIZE, tableName));
            commonConfigurationAction(columnList, lafConfigurator, cfg.getColumnMap(), cfg, table);
        };
    }

    /**
     * Adds a single Customize item that opens the dialog from a header mouse listener. The menu is
     * returned so callers can add more items.
     */
    public static <T> JPopupMenu installConfugurator(TosNodeTable<T> table, ColumnListDesc<T> cfg, String tableName) {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "ColumnListConfigurator.1");
        createCustomizeItem(menu).addActionListener(createConfigureAction(table, cfg, tableName));

        table.getTableHeader().addMouseListener(new TableHeaderMenuListener(menu));
        return menu;
    }

    public static <T> void installConfigurator(TosNodeTable<T> table, EditableColumnListSwitcher view, EditableColumnListSwitcher otherView, String name) {
        JPopupMenu arrowMenu = UIName.set(new JPopupMenu(), "ColumnListConfigurator.2");
        // On each click, the column list is rebuilt from the view's current description and
        // context rather than taken from the table model.
        createCustomizeItem(arrowMenu).addActionListener(e -> {
            TosColumnList columnList = TosColumnListFactory.createColumnList();
            ColumnListConfigurator lafConfigurator = new ColumnListConfigurator(Dialogs.frameForComponent(table),
                    String.format(CUSTOMIZE, name));
            ColumnListDesc cfg = view.getCurrentColumnListDesc();
            Map<String, TosEntityColumn> columnMap = cfg.getColumnMap();

            view.loadCurrentColumnList(columnList, table.getContextDescriptor());
            String oldLaf = columnList.storeColumnList();
            commonConfigurationAction(columnList, lafConfigurator, columnMap, cfg, table);
            String newLaf = columnList.storeColumnList();
            // Both views are written only when the stored string has changed, so an untouched edit
            // stores nothing.
            if (!newLaf.equals(oldLaf)) {
                view.storeCurrentColumnList(columnList);
                otherView.storeCurrentColumnList(columnList);
            }
        });
        table.getTableHeader().addMouseListener(new TableHeaderMenuListener(arrowMenu));
    }

    private static void commonConfigurationAction(TosColumnList columnList, ColumnListConfigurator lafConfigurator,
                                                  Map<String, TosEntityColumn> columnMap, ColumnListDesc cfg, TosNodeTable table) {
        // The table header serves as the component the dialog is positioned relative to. The
        // dialog is disposed as soon as configure returns.
        lafConfigurator.configure(
                columnList,
                columnMap,
                cfg.getDefaultList(),
                cfg.getConfigurableList(),
                table.getTableHeader());
        lafConfigurator.dispose();
    }

    /**
     * Returns the JMenuItem that JPopupMenu.add creates for the shared Customize menu item.
     */
    public static JMenuItem createCustomizeItem(JPopupMenu popupMenu) {
        return popupMenu.add(Settings.CUSTOMIZE_MENU_ITEM);
    }

    @Override
    protected int getAddIndex(int index, ConfiguredEntityColumn item) {
        // Keeps added items next to draggable ones. It first scans right for a draggable item, and
        // if none is found it scans left. For flags D,D,F,F and index 3, the right scan reaches
        // size 4, then the left scan stops at 2. If no item is draggable, the result is 0.
        while (index < items.size() && !isDraggable(items.get(index)))
            index++; // find first draggable to the right
        if (index == items.size()) // not found draggable item
            while (index > 0 && !isDraggable(items.get(index - 1)))
                index--; // find first draggable to the left
        return index;
    }
}
