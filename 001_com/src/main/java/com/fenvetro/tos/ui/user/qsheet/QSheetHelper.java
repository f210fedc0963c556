/*
 * Builds the popup menu for choosing a quote sheet's column layout and supplies the
 * comma-separated column lists behind it. The menu holds fixed preset layouts, then customize and
 * save items, then a delete submenu and the layouts saved in user properties under the
 * "INFO_LAYOUT_" prefix. Every item shares one listener and is told apart by its action command,
 * while load and delete items also carry their column string. Which lists and defaults apply
 * depends on whether the context can be historical. The full list is parsed into column objects
 * once and cached.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.AbstractEntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.ColumnListHelper;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Actions;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

public class QSheetHelper {
    /**
     * Default layouts as column-name strings; the historical-context variant is chosen by
     * getDefaultColumns.
     */
    @NonNls private static final String DEFAULT_COLUMNS = "LASTX,NET_CHANGE";
    @NonNls private static final String DEFAULT_TB_COLUMNS = "LAST,MARK";
    /**
     * Built from the column constants at class initialisation, so it must stay declared above both
     * lists that splice it in.
     */
    private static final String GREEKS_COLUMNS = AbstractEntityColumn.listNames(
        FullQuoteColumn.DELTA_COLUMN, FullQuoteColumn.GAMMA_COLUMN, FullQuoteColumn.THETA_COLUMN,
        FullQuoteColumn.RHO_COLUMN, FullQuoteColumn.VEGA_COLUMN);

    /**
     * FullQuotePanel.CUSTOM_COLUMNS_LIST is appended directly after I.OPTION_CODE with no comma
     * added here.
     */
    @NonNls private static final String COLUMN_LIST =
        "MARK,INTRINSIC,EXTRINSIC,LASTX,LAST_SIZE,NET_CHANGE,PERCENT_CHANGE,BA_SIZE,BID_SIZE,ASK_SIZE,"
        + "OPEN,HIGH,LOW,"
        + "OPEN_INT,VOLUME,"
        + GREEKS_COLUMNS + ","
        + "IMPL_VOL,THEO_PRICE,"
        + "COVERED_RETURN,MAX_COVERED_RETURN,"
        + "ROR,ROC,PROB_OF_EXPIRING" +
        ",PROB_OF_TOUCHING,PROB_OTM,"
        + "POSITION,I.OPTION_CODE" + FullQuotePanel.CUSTOM_COLUMNS_LIST;
    private static final String SAVE_AS = LocalizerHook.getString_u("userbase.qsheet.QSheetHelper.SaveAs", "Save As...");

    /**
     * Only static members are used, so no instances are made.
     */
    private QSheetHelper() {
    }

    /**
     * Items are added in a fixed order: six presets, a separator, customize, save, the delete
     * submenu, then one load item per saved layout.
     */
    static JPopupMenu createInformationLayoutMenu(final ContextDescriptor cd, final ActionListener listener) {
        final JPopupMenu menu = UIName.set(new JPopupMenu(), "QSheetHelper.3");

        filterAndAddItemWithDefaultName(menu, getDefaultColumns(cd), listener);
        filterAndAddItemWithDefaultName(menu, "THEO_PRICE,MARK", listener);
        filterAndAddItemWithDefaultName(menu, "VOLUME,OPEN_INT", listener);
        filterAndAddItemWithDefaultName(menu, "IMPL_VOL,PROB_OTM,DELTA", listener);
        filterAndAddItemWithDefaultName(menu, "POSITION,INTRINSIC,EXTRINSIC", listener);
        filterAndAddItemWithDefaultName(menu, "DELTA,GAMMA,THETA,VEGA", listener);
        menu.addSeparator();

        // The TreeMap lists saved layouts by name in sorted order; each key loses its prefix, so
        // "INFO_LAYOUT_Mine" becomes "Mine", and null values are skipped.
        final Map<String, String> customLayouts = new TreeMap<String, String>();
        final Map<String, String> all = UserProperties.KEY.getAll(cd, "INFO_LAYOUT_");
        for (final String key : all.keySet()) {
            if (all.get(key) != null) {
                customLayouts.put(key.substring("INFO_LAYOUT_".length(), key.length()), all.get(key));
            }
        }

        // The listener and command are set here so the customize item reaches the same listener as
        // every other item.
        JMenuItem customizeItem = ColumnListConfigurator.createCustomizeItem(menu);
        customizeItem.addActionListener(listener);
        customizeItem.setActionCommand(OptionSelectPanel.CUSTOMIZE_INFO_LAYOUT_ACTION);

        final JMenuItem save_item = UIName.set(new JMenuItem(SAVE_AS), "QSheetHelper.2");
        save_item.addActionListener(listener);
        save_item.setActionCommand(OptionSelectPanel.SAVE_INFO_LAYOUT_ACTION);
        menu.add(save_item);

        final JMenu delete_menu = UIName.set(new JMenu(Actions.DELETE), "QSheetHelper.1");
        // The delete submenu is always shown but is disabled when there are no saved layouts.
        delete_menu.setEnabled(!customLayouts.isEmpty());
        menu.add(delete_menu);
        if (!customLayouts.isEmpty()) {
            menu.addSeparator();
            for (final String custom_name : customLayouts.keySet()) {
                // The load item gets the stored string after trimWrongEntityColumnsLegacy, while
                // the matching delete item below keeps the raw stored value.
                String value = ColumnListHelper.trimWrongEntityColumnsLegacy(customLayouts.get(custom_name), FullQuoteColumn.getColumns());
                filterAndAddItem(menu, custom_name, value, listener);
                delete_menu.add(new InfoLayoutMenuItem(custom_name, customLayouts.get(custom_name), listener, OptionSelectPanel.DELETE_INFO_LAYOUT_ACTION));
            }
        }

        return menu;
    }

    private static void filterAndAddItem(final JPopupMenu menu, final String custom_name, final String columns, final ActionListener listener) {
        menu.add(new InfoLayoutMenuItem(custom_name, columns, listener, OptionSelectPanel.LOAD_INFO_LAYOUT_ACTION));
    }

    /**
     * The label is the GUI names of the parsed columns, so preset items show readable names rather
     * than raw keys.
     */
    private static void filterAndAddItemWithDefaultName(final JPopupMenu menu, @NonNls final String columns, final ActionListener listener) {
        final String custom_name = ColumnListHelper.fetchGuiNames(ColumnListHelper.parseColumns(columns, FullQuoteColumn.getColumns()));
        menu.add(new InfoLayoutMenuItem(custom_name, columns, listener, OptionSelectPanel.LOAD_INFO_LAYOUT_ACTION));
    }

    /**
     * Carries a layout's column string and display name so the listener can read them back from
     * the clicked item.
     */
    static class InfoLayoutMenuItem extends JMenuItem {
        private final String columns;
        private final List<TosEntityColumn<FullQuoteEntity>> entity_columns;
        private final String gui_name;
        private String custom_name;

        private InfoLayoutMenuItem(final String custom_name, final String columns, final ActionListener listener, final String action_command) {
            this.columns = columns;
            this.custom_name = custom_name;
            entity_columns = ColumnListHelper.parseColumns(columns, FullQuoteColumn.getColumns());
            gui_name = ColumnListHelper.fetchGuiNames(entity_columns);
            // A null custom name falls back to the GUI names of the parsed columns.
            setText(custom_name != null ? custom_name : gui_name);
            addActionListener(listener);
            setActionCommand(action_command);

        }

        /**
         * Returns the string exactly as passed in, not the parsed columns.
         */
        public String getColumns() {
            return columns;
        }

        public String getCustomName() {
            return custom_name;
        }
    }

    //------------------------------------------------- Entity Columns to work with the dialogs -------------------------------------

    private static List<TosEntityColumn<FullQuoteEntity>> entityColumnList;

    /**
     * Parsed from the full column list on first call and reused afterwards; it does not depend on
     * the context, and the returned list cannot be modified.
     */
    static List<TosEntityColumn<FullQuoteEntity>> getFullLayoutColumns() {
        if (entityColumnList == null)
            entityColumnList = Collections.unmodifiableList(ColumnListHelper.parseColumns(getFullColumnList(), FullQuoteColumn.getColumns()));
        return entityColumnList;
    }

    //------------------------------------------------------ Columns settings --------------------------------------

    /**
     * Returns the list of available columns, depending on whether the context can be historical.
     */
    static String getColumnList(ContextDescriptor cd) {
        // The historical list has LAST instead of LASTX and leaves out the size, change,
        // open/high/low, ROR, ROC, POSITION and custom columns.
        return ThinkBackState.canBeHistorical(cd) ? COLUMN_TB_LIST : COLUMN_LIST;
    }

    /**
     * Ignores the context and always returns the non-historical list.
     */
    static String getFullColumnList() {
        return COLUMN_LIST;
    }

    static String getDefaultColumns(ContextDescriptor cd) { return ThinkBackState.canBeHistorical(cd) ? DEFAULT_TB_COLUMNS : DEFAULT_COLUMNS; }

    /**
     * Declared after GREEKS_COLUMNS, so that value is set before this one is built; it is read
     * only through getColumnList.
     */
    @NonNls private static final String COLUMN_TB_LIST =
        "MARK,INTRINSIC,EXTRINSIC," +
        "LAST," +
        "OPEN_INT,VOLUME," + GREEKS_COLUMNS + "," +
        "IMPL_VOL,THEO_PRICE," +
        "COVERED_RETURN,MAX_COVERED_RETURN," +
        "PROB_OF_EXPIRING,PROB_OF_TOUCHING," +
        "PROB_OTM,I.OPTION_CODE";
};
