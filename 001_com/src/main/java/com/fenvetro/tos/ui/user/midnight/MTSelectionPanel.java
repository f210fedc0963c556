/*
 * Builds a dialog where the user picks which news categories the midnight gadget shows. Each
 * MTCategoryGroup gets a column panel with a tri-state title checkbox above one checkbox per
 * category. The category checkboxes kept in map are the only store of the current selection, and
 * getSelection reads them back. Every checkbox toggle refreshes its group's title state and the
 * counter label, so the header buttons, title clicks and reset all update through the same item
 * listeners. The starting selection comes from the gadget, is snapshotted for reset, and is
 * written back to the gadget only when Save is pressed.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.MTCategoryGroup;
import com.fenvetro.tos.util.MTNewsCategory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;

/**
 * Serves as the dialog content and as the single ActionListener for the header, reset, save and
 * cancel buttons, which actionPerformed tells apart by event source.
 */
class MTSelectionPanel extends DialogContentPane implements ActionListener {

    private final JDialog dialog;
    private final MTGadget gadget;
    private final JLabel counter;
    private final FlatButton selectMostPopularButton;
    private final FlatButton selectAllCategoriesButton;
    private final FlatButton clearAllCategoriesButton;
    private final JButton saveButton;
    private final JButton resetButton;
    /**
     * One checkbox per category, filled while the group panels are built. EnumMap iterates in enum
     * declaration order, and every read of the selection goes through this map.
     */
    private final Map<MTNewsCategory, JCheckBox> map = new EnumMap<>(MTNewsCategory.class);
    /**
     * Title checkbox of each group, kept so that all titles can be refreshed once the whole grid
     * exists.
     */
    private final Map<MTCategoryGroup, SpecialCheckBox> specialMap = new EnumMap<>(MTCategoryGroup.class);
    /**
     * Selection read back from the checkboxes at the end of construction, so it matches what the
     * gadget held when the dialog opened. Reset restores it.
     */
    private final EnumSet<MTNewsCategory> initialSelection;

    private MTSelectionPanel(JDialog dialog, MTGadget gadget) {
        this.dialog = dialog;
        this.gadget = gadget;

        // Pins this panel's layout size scheme to a fixed FontSizeDimension instead of one taken
        // from the look and feel.
        setLayoutSizeSchemeGetter(new FixedResourceGetter(
            new LayoutSizeSchemeImpl(new FontSizeDimension(Float.valueOf(52.6f), Float.valueOf(36.4f)))
        ));

        // The header buttons and the counter must exist before createContent runs, because
        // createHeader places them in the title bar.
        counter = UIName.set(new KeyLabel(), "MTSelectionPanel.9");
        selectMostPopularButton = UIName.set(new FlatButton(SELECT_MOST_POPULAR_BUTTON), "MTSelectionPanel.6");
        selectMostPopularButton.addActionListener(this);

        selectAllCategoriesButton = UIName.set(new FlatButton(SELECT_ALL_CATEGORIES_BUTTON), "MTSelectionPanel.10");
        selectAllCategoriesButton.addActionListener(this);

        clearAllCategoriesButton = UIName.set(new FlatButton(CLEAR_ALL_CATEGORIES_BUTTON), "MTSelectionPanel.11");
        clearAllCategoriesButton.addActionListener(this);

        // Created before createContent so that fillLeftButtonsPanel can place it.
        resetButton = new JButton(Buttons.RESET);
        resetButton.addActionListener(this);
        // Builds the checkbox grid, which fills map and specialMap, along with the buttons panel
        // and the header. The OK and cancel buttons are fetched only after this call.
        createContent();
        // The base OK button is relabelled Save. Its click is handled in actionPerformed, which
        // writes the selection to the gadget before closing.
        saveButton = getOkButton();
        saveButton.setText(SAVE_BUTTON);
        saveButton.addActionListener(this);

        JButton cancelButton = getCancelButton();

        // Cancel falls into the final branch of actionPerformed and only disposes the dialog,
        // leaving the gadget unchanged.
        cancelButton.addActionListener(this);
        // Both steps need map to be filled, so they run last. initialSelection therefore mirrors
        // gadget.getSelection() for every category that has a checkbox.
        updateCounter();
        initialSelection = getSelection();
    }

    @Override
    protected void createContent() {
        // The content panel is wrapped in a scroll pane that moves 10 pixels per unit step. The
        // buttons panel and header are optional and are added only when their factories return
        // one.
        JPanel contentPanel = createContentPanel();

        add(contentPanel, BorderLayout.CENTER);
        JScrollPane contentScrollPane = new JScrollPane(contentPanel);

        contentScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        add(contentScrollPane);
        Component buttonsPanel = createButtonsPanel();

        if (buttonsPanel != null) {
            add(buttonsPanel, BorderLayout.SOUTH);
        }

        JComponent header = createHeader();

        if (header != null) {
            add(header, BorderLayout.NORTH);
        }
    }

    @Override
    public JPanel createContentPanel() {
        JPanel content = UIName.set(new JPanel(new GridBagLayout()), "MTSelectionPanel.3");

        GridBagConstraints gbc = new GridBagConstraints();

        // Lays out three group columns separated by horizontal struts. Column 0 stacks
        // SECTOR_SUMMARY, ASSET_CLASS, MARKET_SESSION and MARKET_SUMMARY on rows 0, 2, 4 and 6,
        // with vertical struts on the odd rows. Column 2 holds INDUSTRY from row 0 and
        // TRADING_IDEAS from row 4, each three rows tall. Column 4 holds EVENT_NEWS spanning all
        // seven rows.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;

        content.add(createCategoryGroupPanel(MTCategoryGroup.SECTOR_SUMMARY), gbc);
        gbc.gridy++;
        content.add(SeahorseBox.createVerticalStrut(0.1f), gbc);
        gbc.gridy++;
        content.add(createCategoryGroupPanel(MTCategoryGroup.ASSET_CLASS), gbc);
        gbc.gridy++;
        content.add(SeahorseBox.createVerticalStrut(0.1f), gbc);
        gbc.gridy++;
        content.add(createCategoryGroupPanel(MTCategoryGroup.MARKET_SESSION), gbc);
        gbc.gridy++;
        content.add(SeahorseBox.createVerticalStrut(0.1f), gbc);
        gbc.gridy++;
        content.add(createCategoryGroupPanel(MTCategoryGroup.MARKET_SUMMARY), gbc);
        // From here on, items span several rows so they stretch beside the four stacked groups of
        // the first column.
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.gridx++;
        content.add(SeahorseBox.createHorizontalStrut(0.1f), gbc);
        gbc.gridx++;
        content.add(createCategoryGroupPanel(MTCategoryGroup.INDUSTRY), gbc);
        gbc.gridy = 3;
        content.add(SeahorseBox.createVerticalStrut(0.1f), gbc);
        gbc.gridy = 4;
        content.add(createCategoryGroupPanel(MTCategoryGroup.TRADING_IDEAS), gbc);
        gbc.gridy = 0;
        gbc.gridheight = 7;
        gbc.gridx++;
        content.add(SeahorseBox.createHorizontalStrut(0.1f), gbc);
        gbc.gridx++;
        content.add(createCategoryGroupPanel(MTCategoryGroup.EVENT_NEWS), gbc);
        gbc.gridx++;
        content.setBorder(new SeahorseEmptyBorder(0.1f));
        // A second pass, run once every checkbox is in map, sets each title from the final
        // contents of the map.
        for (MTCategoryGroup group: MTCategoryGroup.values()) {
            updateTitleState(group, specialMap.get(group));
        }
        return content;
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
        // Reset goes on the left, ahead of whatever the base class adds there.
        panel.add(resetButton);
        super.fillLeftButtonsPanel(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each setSelected below fires that checkbox's item listener, so titles and the counter
        // are refreshed per change without extra calls here.
        if (e.getSource() == selectMostPopularButton) {
            for (Map.Entry<MTNewsCategory, JCheckBox> entry : map.entrySet()) {
                // Only the categories in DEFAULT_LIST end up checked. All others are cleared.
                entry.getValue().setSelected(MTNewsCategory.DEFAULT_LIST.contains(entry.getKey()));
            }
            repaint();
        } else if (e.getSource() == selectAllCategoriesButton) {
            for (Map.Entry<MTNewsCategory, JCheckBox> entry : map.entrySet()) {
                entry.getValue().setSelected(true);
            }
            repaint();
        } else if (e.getSource() == clearAllCategoriesButton) {
            for (Map.Entry<MTNewsCategory, JCheckBox> entry : map.entrySet()) {
                entry.getValue().setSelected(false);
            }
            repaint();
        } else if (e.getSource() == resetButton) {
            for (Map.Entry<MTNewsCategory, JCheckBox> entry : map.entrySet()) {
                // Restores the snapshot taken when the dialog opened, not the gadget's current
                // value.
                entry.getValue().setSelected(initialSelection.contains(entry.getKey()));
            }
            repaint();
        } else {
            if (e.getSource() == saveButton) {
                gadget.setSelection(getSelection());
            }
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }

    /**
     * Collects the checked categories into a new EnumSet on each call, so callers may change the
     * result. With no checkboxes the set is empty.
     */
    private EnumSet<MTNewsCategory> getSelection() {
        EnumSet<MTNewsCategory> selection = EnumSet.noneOf(MTNewsCategory.class);

        for (Map.Entry<MTNewsCategory, JCheckBox> entry : map.entrySet()) {
            if (entry.getValue().isSelected()) {
                selection.add(entry.getKey());
            }
        }
        return selection;
    }

    @Override
    protected JComponent createHeader() {
        // Bulk-selection buttons go on the left of the title bar and the counter goes on the
        // right.
        Component[] leftComponents = {selectAllCategoriesButton, clearAllCategoriesButton, selectMostPopularButton};
        Component[] rightComponents = {counter};
        DefaultTitlePanel titlePanel = new DefaultTitlePanel(leftComponents, rightComponents, false, false, true);

        // Size and colours of the title bar come from the shared static getters at the end of the
        // class.
        titlePanel.setLayoutSizeSchemeGetter(TITLE_PANEL_SIZE_GETTER);
        titlePanel.setColorSchemeGetter((ResourceGetter) TITLE_PANEL_COLOR_GETTER);
        return titlePanel;
    }

    /**
     * Builds one column panel for a group and registers its category checkboxes in map and its
     * title in specialMap. The column's colours come from MTColorGetters for that group.
     */
    private JPanel createCategoryGroupPanel(final MTCategoryGroup group) {
        CustomPanel p = UIName.set(new CustomPanel(new VerticalFlowLayout()), "MTSelectionPanel.5");

        p.setBorder(new SeahorseEmptyBorder(0, 0, 0.4f, 0));
        p.setColorSchemeGetter(MTColorGetters.getComponentColorGetter(group));
        p.setLayoutSizeSchemeGetter(new FixedResourceGetter(
            new LayoutSizeSchemeImpl(new FontSizeDimension(Float.valueOf(17f), null))
        ));
        final SpecialCheckBox titleCheckBox = UIName.set(new SpecialCheckBox(), "MTSelectionPanel.2");

        titleCheckBox.setBorder(new SeahorseEmptyBorder(0.4f, 1f, 0.4f, 1f));
        titleCheckBox.setText(group.getGuiName());
        titleCheckBox.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        p.add(titleCheckBox);
        p.add(UIName.set(new JSeparator(), "MTSelectionPanel.4"));
        EnumSet<MTNewsCategory> categories = MTNewsCategory.getCategories(group);

        for (final MTNewsCategory category : categories) {
            // Each checkbox starts checked if the gadget's current selection contains its
            // category. Note that gadget.getSelection() is called once per category.
            JCheckBox checkBox = UIName.set(new JCheckBox(category.getShortGUIName(), gadget.getSelection().contains(category)), "MTSelectionPanel.7");

            checkBox.setBorder(new SeahorseEmptyBorder(0.2f, 1f, 0, 1f));

            checkBox.setName(category.getDescription());
            // Any toggle, whether made by the user or by setSelected from a button, refreshes this
            // group's title and the counter.
            checkBox.addItemListener(e -> {
                updateTitleState(group, titleCheckBox);
                updateCounter();
            });
            checkBox.setToolTipText(category.getDescription());
            checkBox.setBorderPainted(false);
            checkBox.setBorderPaintedFlat(false);
            p.add(checkBox);
            map.put(category, checkBox);
            // Only the state set after the last iteration is final for this group, because only
            // then are all its checkboxes in map. For example, with {A,B} both preselected, the
            // title reads THIRD after A is added and SELECTED after B.
            updateTitleState(group, titleCheckBox);
        }
        // Clicking the title applies its new checked state to every category in the group. Each
        // setSelected then triggers the item listener, which recomputes the title as SELECTED or
        // CLEARED.
        titleCheckBox.addActionListener(e -> {
            boolean selectionFlag = titleCheckBox.isSelected();
            for (MTNewsCategory category : MTNewsCategory.getCategories(group)) {
                map.get(category).setSelected(selectionFlag);
            }
        });
        specialMap.put(group, titleCheckBox);
        return p;
    }

    /**
     * Derives the title state from the whole current selection. It is SELECTED when every category
     * of the group is checked, which includes a group with no categories. It is THIRD when some
     * are checked and CLEARED when none are.
     */
    private void updateTitleState(MTCategoryGroup group, SpecialCheckBox titleCheckBox) {
        EnumSet<MTNewsCategory> selectedSet = getSelection();
        EnumSet<MTNewsCategory> typeSet = MTNewsCategory.getCategories(group);
        SpecialCheckBox.State state = SpecialCheckBox.State.STATE_CLEARED;

        if (selectedSet.containsAll(typeSet)) {
            state = SpecialCheckBox.State.STATE_SELECTED;
        } else if (typeSet.removeAll(selectedSet)) {
            // only part of the group is selected
            state = SpecialCheckBox.State.STATE_THIRD;
        }
        titleCheckBox.setState(state);
    }

    /**
     * Counts checked boxes across all groups, not just the one that changed.
     */
    private void updateCounter() {
        counter.setText(counterText(getSelection().size()));
    }

    /**
     * 0 gives no text, 1 gives the singular message, and anything else fills the format string.
     * For example, 5 yields "5 categories selected " with the default text.
     */
    private static String counterText(int count) {
        switch (count) {
        case 0:
            return "";
        case 1:
            return SINGLE_CATEGORY_SELECTED;
        default:
            return String.format(MULTIPLE_CATEGORIES_SELECTED_FORMAT, count);
        }
    }

    /**
     * Opens the dialog over the frame found for the context descriptor, titled with the gadget's
     * visible name. The dialog is fixed in size, packed to its content and centred on the owner.
     */
    static void showDialog(ContextDescriptor cd, MTGadget gadget) {
        DetachedFrame owner = DetachedFrame.lookup(cd);
        String title = String.format(CATEGORIES_DIALOG_TITLE_FORMAT, GadgetType.MIDNIGHT_TRADER.getVisibleName());
        JDialog dialog = UIName.set(new PreconfiguredDialog(owner, title, true), "MTSelectionPanel.1");

        dialog.setResizable(false);
        MTSelectionPanel mtSelectionPanel = new MTSelectionPanel(dialog, gadget);

        dialog.getContentPane().add(UIName.set(mtSelectionPanel, "MTSelectionPanel.8"));
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // Lightweight tooltip popups are forced on while the dialog is shown, and the prior
        // setting is restored once Dialogs.showDialog returns. ToolTipManager is a shared
        // instance, so this setting affects the whole application in the meantime.
        boolean oldValue = ToolTipManager.sharedInstance().isLightWeightPopupEnabled();

        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
        Dialogs.showDialog(dialog);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(oldValue);
    }

    /**
     * Localized labels, each paired with its default text.
     */
    private static final String SELECT_MOST_POPULAR_BUTTON = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.SelectMostPopularButton", "Select Most Popular");
    private static final String SELECT_ALL_CATEGORIES_BUTTON = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.SelectAllCategoriesButton", "Select All Categories");
    private static final String CLEAR_ALL_CATEGORIES_BUTTON = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.ClearAllCategoriesButton", "Clear All Categories");
    private static final String SAVE_BUTTON = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.SaveButton", "Save");

    private static final String SINGLE_CATEGORY_SELECTED = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.SingleCategorySelected", "1 category selected");
    private static final String MULTIPLE_CATEGORIES_SELECTED_FORMAT = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.MultipleCategoriesSelectedFormat", "%d categories selected ");
    private static final String CATEGORIES_DIALOG_TITLE_FORMAT = LocalizerHook.getString_u(
        "userbase.midnight.MTSelectionPanel.CategoriesDialogTitleFormat", "Categories - %s");

    /**
     * The title bar height follows the look and feel's header height. The width part is left null.
     */
    private static final ResourceGetter<LayoutSizeScheme> TITLE_PANEL_SIZE_GETTER = new SingleResourceGetter(laf -> {
        return new LayoutSizeSchemeImpl(new FontSizeDimension(null, Float.valueOf(laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight())));
    });
    private static final SimpleBackgroundPanelResourceGetter TITLE_PANEL_COLOR_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_105, ColorKey.B_231);
}
