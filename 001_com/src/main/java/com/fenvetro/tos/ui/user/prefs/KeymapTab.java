/*
 * Preferences tab for editing keyboard shortcuts. It builds a working ShortcutMapping from the one
 * looked up for the context descriptor. On the left, a drop-down list shows one panel per
 * category, each with an "Enabled" checkbox. On the right are a tooltip-preview checkbox and a
 * KeySelector. Choosing an id loads its key into the selector, and the selector's callback writes
 * edits back to the working model. setProperties reloads everything from stored properties and
 * clears the change flag; getProperties packs the model and also pushes it into the context's
 * mapping. The EventController brackets programmatic updates so that they do not count as user
 * changes.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.DropDownList;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutCategory;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMapping;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PrintManager;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

@SuppressWarnings("serial")
public class KeymapTab extends BasePreferencesTab implements LAFAware {
    /**
     * Matte border with only the bottom inset non-zero, so it draws a single line under the top
     * panel; the thickness and colour come from the look and feel's separator schemes.
     */
    private static final Border SEPARATOR_BORDER = new SeahorseMatteBorder(
        new SingleResourceGetter<>(laf -> {
            float thickness = laf.getControlsSizeScheme().getSeparatorSizeScheme().getSeparatorLineThickness();
            return new InsetsSizeSchemeImpl(0, 0, thickness, 0);
        }),
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getSeparatorColorScheme().getForegroundColor()));

    /**
     * Width of the list panel, passed as the first argument to SimpleLayoutSizeSchemeGetter in
     * createListPanel, with 0 as the second.
     */
    private static final float LIST_WIDTH_FS = 32;
    private static final String DEFAULT_TITLE =
        LocalizerHook.getString_u("userbase.prefs.KeymapTab.DefaultTitle", "Set all to defaults");
    private static final String PREVIEW =
        LocalizerHook.getString_u("userbase.prefs.KeymapTab.Preview", "Show hot key tooltips");
    private static final String PRINT_TITLE =
        LocalizerHook.getString_u("userbase.prefs.KeymapTab.PrintTitle", "Print hot keys layout");
    private static final String ENABLED = LocalizerHook.getString_u("userbase.prefs.KeymapTab.Enabled", "Enabled ");
    private static final String BALLOON_HEADER = LocalizerHook.getString_u("userbase.prefs.KeymapTab.Help", "Help");
    private static final String BALLOON_TEXT = LocalizerHook.getString_u(
        "userbase.prefs.KeymapTab.BalloonText",
        "<html>Enabling this option will allow you to view available hotkeys for each window of the application " +
        "any time you press Ctrl,  Alt, or Shift.</html>");
    private static final String THINKORSWIM = LocalizerHook.getString_u("userbase.prefs.KeymapTab.Thinkorswim", "thinkorswim");
    private static final String NAME =
        LocalizerHook.getString_u("userbase.prefs.KeymapTab.Name", "Name");
    private static final String KEY =
        LocalizerHook.getString_u("userbase.prefs.KeymapTab.Key", "Key");
    /**
     * Table title for printing; %s is filled with the category's GUI name.
     */
    private static final String HOT_KEYS =
        LocalizerHook.getString_u("userbase.prefs.KeymapTab.HotKeys", "%s hot keys");

    /**
     * Category whose first entry selectId selects after construction, after loading properties and
     * after loading defaults.
     */
    private static final ShortcutCategory DEFAULT_SELECTION_CATEGORY = ShortcutCategory.GENERAL;


    private final ContextDescriptor cd;
    private final DropDownList<String> list;
    /**
     * Working mapping that the tab edits; the context's own mapping is updated from it only in
     * getProperties.
     */
    private final ShortcutMapping model;
    /**
     * Null until the first selection; the key selector callback does nothing while it is null.
     */
    private ShortcutId currentId;
    /**
     * Between enter() and leave(), busy() is true; listeners check it so that updates made by code
     * do not set isChanged.
     */
    private final EventController ec = new EventController();
    /**
     * Set by user edits of keys or category checkboxes and by Load defaults, and cleared by
     * setProperties; the preview checkbox is compared separately in isChanged(Map).
     */
    private boolean isChanged;
    private final KeySelector keySelector;
    private final JPanel leftButtonPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0)), "KeymapTab.11");
    private final JCheckBox previewCheckBox = UIName.set(new JCheckBox(PREVIEW), "KeymapTab.8");

    /**
     * Filled at the start of createIdList, before any drop-down panel exists, because the
     * createDropDownPanel override looks up a checkbox by its header.
     */
    private final Map<ShortcutCategory, JCheckBox> categoryCheckBoxes = new EnumMap<>(ShortcutCategory.class);
    private final JScrollPane listScrollPane;

    public KeymapTab(ContextDescriptor cd) {
        super(PreferencesPanel.KEY_MAP);
        this.cd = cd;

        previewCheckBox.setBorder(BorderFactory.createEmptyBorder());
        // The model must exist before createIdList, because the renderers and
        // readCategoriesFromModel read it.
        model = new ShortcutMapping(ShortcutMapping.lookup(cd));
        list = createIdList();
        listScrollPane = UIName.set(new JScrollPane(list.getContent(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "KeymapTab.9");

        // Created after the list, because while createIdList runs the checkbox events reach
        // onCategoryEnable while list and keySelector are still null, and it returns early.
        keySelector = createKeySelector();
        JPanel topPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "KeymapTab.4");
        topPanel.add(previewCheckBox);
        topPanel.add(HintUtil.createLabelWithBalloon(createBalloon()));
        topPanel.setBorder(new SeahorseCompoundBorder(SEPARATOR_BORDER, FormConst.createContainerGapBorder()));

        JPanel rightPanel = UIName.set(new JPanel(new BorderLayout()), "KeymapTab.12");
        rightPanel.add(topPanel, BorderLayout.NORTH);
        rightPanel.add(keySelector.getPanel(), BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(createListPanel(), BorderLayout.WEST);
        add(rightPanel, BorderLayout.CENTER);
        // Selects an initial id so that the key selector shows a key when the tab first appears.
        selectId();

        // These buttons go into the panel that getLeftButtonPanel hands to the host.
        leftButtonPanel.add(createLoadDefaults());
        leftButtonPanel.add(createPrintButton());
    }

    private JPanel createListPanel() {
        CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()), "KeymapTab.3");
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(LIST_WIDTH_FS, 0));
        panel.add(listScrollPane, BorderLayout.CENTER);
        return panel;
    }

    private KeySelector createKeySelector() {
        // The callback receives the key chosen in the selector: null removes the mapping for
        // currentId, otherwise the key is stored; the repaint lets the renderers show the new key.
        return new KeySelector(model, key -> {
            if (currentId == null) {
                return;
            }
            // If the selector reports a key while selectId holds ec busy, the model is still
            // updated but the tab is not marked as changed.
            if (!ec.busy()) {
                isChanged = true;
            }
            if (key == null) {
                model.remove(currentId);
            } else {
                model.put(currentId, key);
            }
            list.getContent().repaint();
        });
    }

    private static BalloonTip createBalloon() {
        return UIName.set(new InfoBalloonTip(BALLOON_HEADER, BALLOON_TEXT), "KeymapTab.5");
    }

    private JButton createPrintButton() {
        JButton print = UIName.set(new JButton(PRINT_TITLE), "KeymapTab.13");
        // The printable content has a fixed title, a null file-name suffix and a zero timestamp;
        // canExport always returns true.
        print.addActionListener(e -> PrintManager.showPrintDialog(this, new Exportable() {
            public String getTitle() {
                return THINKORSWIM;
            }

            public String getFileNameSuffix() {
                return null;
            }

            public long getFileTimestamp() {
                return 0;
            }

            public void exportTo(Exporter exporter) {
                // EnumMap and EnumSet give a stable order: tables follow the category declaration
                // order, and rows follow the id declaration order.
                Map<ShortcutCategory, Set<ShortcutId>> groupByName = getGroupByName();
                for (Map.Entry<ShortcutCategory, Set<ShortcutId>> entry : groupByName.entrySet()) {
                    ShortcutCategory category = entry.getKey();
                    exporter.beginTable(TableStyle.NORMAL, String.format(HOT_KEYS, category.getGuiName()));
                    exporter.beginHeader(HeaderStyle.NORMAL);
                    exporter.addTextColumn(ColumnStyle.LEFT, NAME, ColumnHint.LOW_HINT);
                    exporter.addTextColumn(ColumnStyle.LEFT, KEY, ColumnHint.LOW_HINT);
                    exporter.endHeader();
                    for (ShortcutId id : entry.getValue()) {
                        ShortcutKey key = model.getByShortcutId(id);
                        // Ids with no assigned key are left out of the printed table.
                        if (key == null) {
                            continue;
                        }
                        exporter.beginRow(RowStyle.NORMAL);
                        exporter.addTextCell(CellStyle.NORMAL, id.getGuiName());
                        exporter.addTextCell(CellStyle.NORMAL, key.getHint());
                        exporter.endRow();
                    }
                    exporter.endTable();
                }
            }

            public boolean canExport() {
                return true;
            }
        }));
        return print;
    }

    private DropDownList<String> createIdList() {
        for (ShortcutCategory category : ShortcutCategory.values()) {
            categoryCheckBoxes.put(category, createCheckbox(category.getGuiName()));
        }
        DropDownList<String> ids = new DropDownList<String>() {
            @Override
            protected DropDownPanel createDropDownPanel(String header, JComponent content) {
                // The header is the category's GUI name, so findByGuiName maps it back to pick
                // that category's checkbox for the panel title.
                JComponent title = UIName.set(new DefaultTitlePanel(null, new Component[]{categoryCheckBoxes.get(ShortcutCategory.findByGuiName(header))}), "KeymapTab.1");
                return UIName.set(new DropDownPanel(header, title, content), "KeymapTab.6");
            }
        };

        Map<ShortcutCategory, Set<ShortcutId>> groupByName = getGroupByName();
        for (Map.Entry<ShortcutCategory, Set<ShortcutId>> entry : groupByName.entrySet()) {
            ShortcutCategory category = entry.getKey();
            String categoryName = category.getGuiName();
            // The GUI name serves as both the header and the lookup key, which getJList and
            // onCategoryEnable later use.
            ids.createDropDownPanel(categoryName, categoryName);
            JList<ShortcutId> list = ids.getJList(categoryName);
            for (ShortcutId id : entry.getValue()) {
                // An id that needs a permission is listed only if the user's passport allows it;
                // ids with no required permission are always listed.
                if (id.getPermissionRequired() != null && !UserPassportProperty.isAllowed(cd, id.getPermissionRequired())) {
                    continue;
                }
                ((DefaultListModel) list.getModel()).addElement(id);
            }
            list.setCellRenderer(UIName.set(new ShortcutIdRenderer(model), "KeymapTab.10"));
            // Any selection change in any category list reloads the key selector from the current
            // selection.
            list.addListSelectionListener(e -> updateKeySelector());
        }
        // Runs while list is still unassigned, so the checkbox events it fires are ignored by
        // onCategoryEnable.
        readCategoriesFromModel();
        return ids;
    }

    private void readCategoriesFromModel() {
        // The enter/leave bracket makes the item listeners see busy(), so syncing the checkboxes
        // does not set isChanged.
        ec.enter();
        for (ShortcutCategory category : ShortcutCategory.values()) {
            JCheckBox checkBox = categoryCheckBoxes.get(category);
            checkBox.setSelected(model.isCategoryEnabled(category));
        }
        ec.leave();
    }

    private JCheckBox createCheckbox(String header) {
        JCheckBox checkBox = UIName.set(new JCheckBox(ENABLED), "KeymapTab.2");
        checkBox.setBorder(new SeahorseEmptyBorder(0f, .4f, 0f, 0f));
        checkBox.addItemListener(e -> {
            // The model is updated even during programmatic syncing; only the isChanged flag
            // depends on ec.
            onCategoryEnable(header, checkBox.isSelected());
            if (!ec.busy()) {
                isChanged = true;
            }
        });
        return checkBox;
    }

    private void onCategoryEnable(String header, boolean selected) {
        // the list is not yet assigned while it is being built
        if (list == null) {
            return;
        }
        // This local shadows the field and holds the single list for this category.
        JList<?> list = this.list.getJList(header);
        ShortcutCategory category = ShortcutCategory.findByGuiName(header);
        model.setCategoryEnabled(category, selected);
        // Lets the key selector react to the changed enabled state of the category.
        keySelector.onCategoryUpdated();
        Util.trueRepaint(list);
    }

    /**
     * Groups every ShortcutId by its category and skips ids whose category is null. For example,
     * two GENERAL ids produce one entry GENERAL → {both}. A category with no ids gets no entry.
     */
    private static Map<ShortcutCategory, Set<ShortcutId>> getGroupByName() {
        Map<ShortcutCategory, Set<ShortcutId>> groupByName = new EnumMap<>(ShortcutCategory.class);
        for (ShortcutId id : ShortcutId.values()) {
            ShortcutCategory category = id.getCategory();
            if (category == null) {
                continue;
            }
            Set<ShortcutId> set = groupByName.get(category);
            if (set == null) {
                set = EnumSet.noneOf(ShortcutId.class);
                groupByName.put(category, set);
            }
            set.add(id);
        }
        return groupByName;
    }

    private void updateKeySelector() {
        // Null when nothing is selected; in that case currentId and the selector keep their
        // previous state.
        Object selectedValue = this.list.getSelectedValue();
        if (selectedValue == null) {
            return;
        }
        // The cast holds because every list model is filled only with ShortcutId values in
        // createIdList.
        currentId = (ShortcutId) selectedValue;
        ShortcutKey key = this.model.getByShortcutId(currentId);
        keySelector.setSelected(currentId, key);
    }

    private void selectId() {
        JList<?> list = this.list.getJList(DEFAULT_SELECTION_CATEGORY.getGuiName());
        list.setSelectedIndex(0);
        list.ensureIndexIsVisible(0);
        // Clears the selection in the other category lists, so that getSelectedValue reflects only
        // this one.
        this.list.unselectOtherLists(list);

        // Loading the key for the selection is wrapped in ec, so any callback it triggers does not
        // mark the tab as changed.
        ec.enter();
        updateKeySelector();
        ec.leave();
        this.list.getContent().repaint();
    }

    private JButton createLoadDefaults() {
        JButton result = UIName.set(new JButton(DEFAULT_TITLE), "KeymapTab.7");
        // Clears the model, then stores each id's default key, then reselects the first GENERAL
        // entry; isChanged is set directly and does not depend on ec.
        result.addActionListener(e -> {
            model.clear();
            isChanged = true;
            for (ShortcutId id : ShortcutId.values()) {
                model.put(id, id.getDefaultKey());
            }
            selectId();
        });
        return result;
    }

    @Override
    public void setProperties(Map<String, String> properties, Collection<AccountSummary> accounts) {
        // Order matters: the model is read before the checkboxes are synced and the selection is
        // refreshed, and isChanged is cleared last so that nothing set earlier survives.
        previewCheckBox.setSelected(UserProperty.SHORTCUT_PREVIEW.getValue(properties));
        model.read(ShortcutMapping.PROPERTY.getValue(properties));
        readCategoriesFromModel();
        selectId();
        this.isChanged = false;
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        // XOR is true exactly when the checkbox differs from the stored value, for example checked
        // with false stored.
        return isChanged || (previewCheckBox.isSelected() ^ UserProperty.SHORTCUT_PREVIEW.getValue(properties));
    }

    @Override
    public Map<String, String> getProperties() throws ParsePropertyException {
        Map<String, String> result = new HashMap<>();
        UserProperty.SHORTCUT_PREVIEW.setValue(result, previewCheckBox.isSelected());
        // The same packed string is both returned as a property and read into the context's
        // mapping, which is then stored again under ShortcutMapping.KEY for the context.
        String packed = model.packToString();
        UserProperty.SHORTCUT_MAPPING.setValue(result, packed);

        ShortcutMapping.lookup(cd).read(packed);
        ShortcutMapping.KEY.setValue(cd, ShortcutMapping.lookup(cd));
        return result;
    }

    @Override
    public Component getLeftButtonPanel() {
        return leftButtonPanel;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Each scroll-bar unit step moves by one table row, using the row height converted from
        // the size scheme to pixels.
        int rowHeight = LAFUtil.convertFontSizeToPixels(laf,
            laf.getControlsSizeScheme().getTableSizeScheme().getRowHeight());
        listScrollPane.getVerticalScrollBar().setUnitIncrement(rowHeight);
    }
}
