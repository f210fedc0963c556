/*
 * Builds the scanner's "Show / Sorted by" toolbar from four controls: a limit combo, a filter-mode
 * combo, a drop-down sort button and an order combo. User changes in each control go to the shared
 * ScanningSortPanelModel. The sort button's popup comes from a factory that reads the model and
 * groups choices by column category, with special cases for custom quote columns, predefined
 * scripts and fundamentals. Each menu pick sets the sort in the model and then refreshes the
 * button text from it. ModelListener carries saved values the other way, back into the controls.
 * The constructor must run before createSortPanel, which lays the controls out and attaches the
 * sort and order listeners.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.ui.BasicComboRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalNames;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.fullquote.CustomQuoteFormulaDialog;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.widgets.IntegerComboBox;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

class ScanningSortPanel {
    private static final String PREFIX =
            LocalizerHook.getString_u("userbase.scanner.ScanningSortPanel.Prefix", "Show: ");
    private static final String ORDER_RREFIX =
            LocalizerHook.getString_u("userbase.scanner.ScanningSortPanel.OrderRrefix", "Sorted by: ");
    private static final String CUSTOMIZE =
            LocalizerHook.getString_u("userbase.scanner.ScanningSortPanel.Customize", "Customize");

    /**
     * Single source of truth for limit, filter mode, sort and order; controls write to it and read
     * their displayed values back from it.
     */
    private final ScanningSortPanelModel model;

    private final JComboBox<String> orderComboBox;
    private final DropDownButton sortComboBox;
    private final IntegerComboBox limitComboBox;
    private final JComboBox<ShowProcessor.FilterMode> filter;

    /**
     * Only the filter and limit listeners are attached here; the sort and order listeners are
     * added in createSortPanel, so each call to that method adds one more listener to each of
     * those two controls.
     */
    ScanningSortPanel(@NotNull ScanningSortPanelModel model) {
        this.model = model;
        this.orderComboBox = UIName.set(new JComboBox<>(model.getOrderValues()), "ScanningSortPanel.7");

        filter = UIName.set(new JComboBox<>(ShowProcessor.FilterMode.values()), "ScanningSortPanel.3");
        filter.setRenderer(new FilterComboRenderer());
        // Sends the selected FilterMode, fetched by index, to the model on every action event.
        filter.addActionListener(e -> model.setFilterMode(filter.getItemAt(filter.getSelectedIndex())));

        sortComboBox = createSortCombo();
        limitComboBox = UIName.set(new IntegerComboBox(model.getSupportedLimitItems()),
                "ScanningSortPanel.17");
        // Runs after limitComboBox is assigned, because it configures that field.
        createLimitCombo();

        // Registered last, so saved-state events can only reach controls that already exist.
        model.addSavedFieldsListener(new ModelListener());
    }


    /**
     * Add order sets the left-to-right order of the flow layout. The glue takes the spare width so
     * a non-null search button sits at the far end; a null button is left out.
     */
    Component createSortPanel(JButton search) {
        Container panel =
                UIName.set(new JPanel(new SeahorseFlowLayout(2, 0.5f, 0.5f)),
                        "ScanningSortPanel.8");

        panel.add(UIName.set(new JLabel(PREFIX), "ScanningSortPanel.11"));
        panel.add(limitComboBox);
        // The filter-mode combo is not shown for complex-spread watch lists, though its listener
        // stays attached.
        if (!model.isWatchListComplexSpreadType())
            panel.add(filter);
        panel.add(UIName.set(new JLabel(ORDER_RREFIX), "ScanningSortPanel.13"));

        // Passes the button's current text, not a ScannerField, to the model.
        sortComboBox.addActionListener(e -> model.sortComboChanged(sortComboBox.getText()));

        panel.add(sortComboBox);
        orderComboBox.addActionListener(e ->
                model.setOrder(orderComboBox.getItemAt(orderComboBox.getSelectedIndex())));

        panel.add(orderComboBox);
        panel.add(Box.createHorizontalGlue());
        if (search != null)
            panel.add(search);

        return panel;
    }


    private DropDownButton createSortCombo() {
        DropDownButton sortCombo = UIName.set(new DropDownButton(), "ScanningSortPanel.12");
        sortCombo.setPopupMenuFactory(this::prepareSortComboPopupMenu);
        return sortCombo;
    }

    /**
     * Each category gets its own submenu. The CUSTOM and THINKSCRIPT_PREDEFINED cases first add
     * their special items, and fillCategory then appends the regular items for every category. For
     * CUSTOM, the order is user columns, the Customize submenu, then scanner fields. The wrapping
     * JMenu exists only to supply its popup.
     */
    private JPopupMenu prepareSortComboPopupMenu() {
        JMenu menu = UIName.set(new JMenu(), "ScanningSortPanel.4");
        Set <ColumnCategory> items = model.getSortComboCategories();
        for (final ColumnCategory category : items) {
            JMenu categoryMenu = UIName.set(new JMenu(category.getGuiName()), "ScanningSortPanel.1");
            if (category == ColumnCategory.CUSTOM) {
                boolean hasUserDefinedColumn = false;
                Map<CustomQuoteKey, Boolean> customQuoteColumns = model.getCustomQuoteColumns();
                // A separator before Customize is wanted only when user columns were listed above
                // it, so the flag is set only for a non-empty map.
                if (!customQuoteColumns.isEmpty()) {
                    hasUserDefinedColumn = true;
                    customQuoteColumns.forEach((key, isValid) -> {
                        JMenuItem menuItem =
                                UIName.set(new JMenuItem(model.getCustomColumnName(key)), "ScanningSortPanel.9");
                        // Invalid columns are still listed but greyed out.
                        menuItem.setEnabled(isValid);
                        categoryMenu.add(menuItem);
                        menuItem.addActionListener(e -> {
                            model.setThinkScriptSort(key);
                            updateSortComboText();
                        });
                    });
                }
                addCustomizeSection(categoryMenu, hasUserDefinedColumn);
            } else if (category == ColumnCategory.THINKSCRIPT_PREDEFINED) {
                model.getPublicScripts().forEach((publicScript, isValid) -> {
                    JMenuItem menuItem = UIName.set(new JMenuItem(publicScript.getName()), "ScanningSortPanel.6");
                    menuItem.setEnabled(isValid);
                    categoryMenu.add(menuItem);
                    PublicScript publicScriptS = publicScript;
                    menuItem.addActionListener(e -> {
                        model.setPublicScriptSort(publicScriptS);
                        updateSortComboText();
                    });
                });
            }
            menu.add(categoryMenu);
            fillCategory(category, categoryMenu);
        }
        return menu.getPopupMenu();
    }

    /**
     * Adds an item only when the model resolves a field for this type, period and value
     * combination; otherwise nothing is added, so an annual or quarterly submenu can end up empty.
     */
    private void addFundamentalsMenuItem(JMenu menu, FundamentalType type,
                                         HistoryPeriodType periodType, FundamentalsValueType value) {
        Optional<ScannerField> field = model.getScannerFieldFromFundamentals(type, periodType, value);
        if (field.isPresent()) {
            JMenuItem menuItem =
                    UIName.set(new JMenuItem(FundamentalNames.getFundamentalsValueTypeGuiName(value, periodType)), "ScanningSortPanel.16");
            menu.add(menuItem);
            menuItem.addActionListener(e -> {
                model.setSelectedSortField(field.get());
                updateSortComboText();
            });
        }

    }

    /**
     * Three layouts per fundamental type. A historical type reported quarterly gets Annual and
     * Quarterly submenus, each with every history value. A historical type without quarterly
     * reporting gets its history values directly, using ANNUAL as the period. A non-historical
     * type gets the average values with a null period.
     */
    private void fillFundamentalsCategory(JMenu categoryMenu) {
        final List<FundamentalType> allValues = model.getFundamentalsSortedTypes();

        for (final FundamentalType type : allValues) {
            JMenu subCategoryMenu =
                    UIName.set(new JMenu(type.getColumnGuiName()), "ScanningSortPanel.14");
            categoryMenu.add(subCategoryMenu);

            boolean isHistorical = FundamentalType.isHistorical(type);

            JMenu annualMenu = UIName.set(new JMenu(FundamentalNames.getName(HistoryPeriodType.ANNUAL)),
                    "ScanningSortPanel.18");
            JMenu quarterMenu = UIName.set(new JMenu(FundamentalNames.getName(HistoryPeriodType.QUARTERLY)),
                    "ScanningSortPanel.15");

            if (isHistorical && type.isReportedQuarterly()) {
                subCategoryMenu.add(annualMenu);
                subCategoryMenu.add(quarterMenu);
                for (FundamentalsValueType value : model.getFundamentalsHistoryValues()) {
                    addFundamentalsMenuItem(annualMenu, type, HistoryPeriodType.ANNUAL, value);
                    addFundamentalsMenuItem(quarterMenu, type, HistoryPeriodType.QUARTERLY, value);
                }
            } else if (isHistorical) {
                for (FundamentalsValueType value : model.getFundamentalsHistoryValues()) {
                    addFundamentalsMenuItem(subCategoryMenu, type, HistoryPeriodType.ANNUAL, value);
                }
            } else {
                for (FundamentalsValueType value : model.getFundamentalsAverageValues()) {
                    // AVERAGE_3_YEARS is skipped for types that do not support it; every other
                    // average value is always offered.
                    if (value != FundamentalsValueType.AVERAGE_3_YEARS) {
                        addFundamentalsMenuItem(subCategoryMenu, type, null, value);
                    } else if (type.isSupports3YearAvg()) {
                        addFundamentalsMenuItem(subCategoryMenu, type, null,
                                FundamentalsValueType.AVERAGE_3_YEARS);
                    }
                }
            }
        }
    }

    /**
     * Items are de-duplicated by GUI name, and the first field with a given name wins. For
     * example, two fields both named "Last" yield one item, which selects the first one. The list
     * lookup makes this quadratic in the field count.
     */
    private void fillMenuItems(final List<ScannerField> fields, JMenu categoryMenu) {
        List<String> checkNames = new ArrayList<>();
        for (ScannerField scanField : fields) {
            String guiName = scanField.getGuiName();
            if (!checkNames.contains(guiName)) {
                checkNames.add(guiName);
                JMenuItem menuItem = UIName.set(new JMenuItem(scanField.getGuiName()), "ScanningSortPanel.5");
                categoryMenu.add(menuItem);
                menuItem.addActionListener(e -> {
                    model.setSelectedSortField(scanField);
                    updateSortComboText();
                });
            }
        }
    }

    /**
     * QUOTE_FUNDAMENTAL takes its structure from the fundamentals breakdown; every other category
     * is a flat list of the model's sorted fields.
     */
    private void fillCategory(ColumnCategory category, JMenu categoryMenu) {
        if (category == ColumnCategory.QUOTE_FUNDAMENTAL) {
            fillFundamentalsCategory(categoryMenu);
        } else {
            final List<ScannerField> thisCategoryItems = model.getSortedCategoryItems(category);
            fillMenuItems(thisCategoryItems, categoryMenu);
        }
    }

    /**
     * The Customize submenu is always added, even when the model returns no columns for it, in
     * which case it is empty.
     */
    void addCustomizeSection(JMenu categoryMenu, boolean hasUserDefinedColumn) {
        if (hasUserDefinedColumn) {
            categoryMenu.addSeparator();
        }
        JMenu customize = UIName.set(new JMenu(CUSTOMIZE), "ScanningSortPanel.2");
        categoryMenu.add(customize);
        model.getCustomColumnsForCustomizeSection().forEach(key ->
                addCustomColumn(customize, key));

    }

    private void addCustomColumn(JMenu customize, CustomQuoteKey key) {
        JMenuItem menuItem = UIName.set(new JMenuItem(
                model.getCustomColumnName(key)), "ScanningSortPanel.10");
        customize.add(menuItem);
        menuItem.addActionListener(e -> {
            // Opens the formula editor for the column, anchored on the sort button. The text
            // refresh after it picks up any change to the current sort's name.
            CustomQuoteFormulaDialog.edit(model.getContextDescriptor(), sortComboBox, key);
            updateSortComboText();
        });
    }

    /**
     * The button label always comes from the model rather than from the clicked item, so it shows
     * the model's resulting sort.
     */
    void updateSortComboText() {
        sortComboBox.setText(model.getSortGuiName());
    }

    private void createLimitCombo() {
        limitComboBox.setEditable(true);
        // The combo is editable, so typed values arrive here. A value rejected by WatchListModel
        // is not sent to the model; the combo is reset to the saved limit instead.
        limitComboBox.addActionListener(e -> {
            int newLimit = limitComboBox.getSelectedItemAsInt();
            if (!WatchListModel.isLimitProcessorLegal(new LimitProcessor(newLimit))) {
                newLimit = model.getSavedLimit();
                limitComboBox.setSelectedItem(newLimit);
            } else
                model.setLimit(newLimit);
        }
        );
        // Must run after setEditable(true), because the editor component it sizes is the editable
        // one.
        setLimitComboBoxColumns();
    }

    public void setLimitVisible(boolean limitVisible) {
        limitComboBox.setVisible(limitVisible);
    }

    /**
     * Narrows the editor to three columns; an editor that is not a JTextField keeps its default
     * width.
     */
    private void setLimitComboBoxColumns() {
        Component editor = limitComboBox.getEditor().getEditorComponent();
        if (editor instanceof JTextField)
            ((JTextField) editor).setColumns(3);
    }

    public void addSortPanelListener(final ScanningSortPanelModel.PanelViewListener panelViewListener) {
        model.addPanelViewListener(panelViewListener);
    }

    /**
     * The cast holds because the filter combo is built only from FilterMode.values().
     */
    private static class FilterComboRenderer extends BasicComboRenderer {
        @Override
        protected Object convert(Object o) {
            return ((ShowProcessor.FilterMode) o).getGuiName();
        }
    }

    /**
     * Pushes saved model state into the controls. JComboBox.setSelectedItem fires the combo's
     * action listeners, so the limit, filter and order selections set here also pass back through
     * those listeners to the model. The sort button only gets its text set.
     */
    private class ModelListener implements ScanningSortPanelModel.SavedStateFieldsListener {

        @Override
        public void savedLimitChanged() {
            limitComboBox.setSelectedItem(model.getSavedLimit());
        }

        @Override
        public void savedModeChanged() {
            filter.setSelectedItem(model.getSavedMode());
        }

        @Override
        public void savedSortChanged() {
            sortComboBox.setText(model.getSavedSort());
        }

        @Override
        public void savedOrderChanged() {
            orderComboBox.setSelectedItem(model.getSavedOrder());
        }
    }
}
