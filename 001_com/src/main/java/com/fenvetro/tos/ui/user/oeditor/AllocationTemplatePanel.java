/*
 * Toolbar for named quantity distributions stored as user properties under one key prefix. It lets
 * the user apply one, save the current one, delete one, or reset. Subclasses do the actual work:
 * applying a decoded QuantityDistributor, saving under a full property key, and resetting. The
 * panel builds the menus and the name dialog. Menu labels are the property keys with the prefix
 * removed, and the prefix is added back when saving or deleting.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

abstract class AllocationTemplatePanel extends CustomPanel implements ActionListener {
    private static final String APPLY_SAVED_DISTRIBUTION = LocalizerHook.getString_u(
        "userbase.oeditor.AllocationTemplatePanel.ApplySavedDistribution",
        "Apply saved distribution");
    private static final String SAVE_CURRENT_DISTRIBUTION = LocalizerHook.getString_u(
        "userbase.oeditor.AllocationTemplatePanel.SaveCurrentDistribution",
        "Save current distribution");
    private static final String ENTER_ALLOCATION_NAME = LocalizerHook.getString_u(
        "userbase.oeditor.AllocationTemplatePanel.EnterAllocationName",
        "Enter allocation name");
    private static final String NAME = LocalizerHook.getString_u(
        "userbase.oeditor.AllocationTemplatePanel.Name",
        "Name");

    private final ContextDescriptor cd;
    /**
     * Its length is subtracted from the 80-character key limit and stripped from keys to form menu
     * labels.
     */
    private final String propertyPrefix;
    private final JButton saveButton;
    private final JButton deleteButton;
    private final JButton resetButton;

    protected AllocationTemplatePanel(ContextDescriptor cd, String propertyPrefix) {
        this.cd = cd;
        this.propertyPrefix = propertyPrefix;
        DropDownButton applyButton = UIName.set(new DropDownButton(APPLY_SAVED_DISTRIBUTION),
            "AllocationTemplatePanel.4");
        // Passed as a factory, not a built menu; createApplyMenu reads the stored templates each
        // time it is called.
        applyButton.setPopupMenuFactory(this::createApplyMenu);
        saveButton = createButton(SAVE_CURRENT_DISTRIBUTION);
        deleteButton = createButton(Buttons.DELETE);
        resetButton = createButton(Buttons.RESET);

        setLayout(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, true, 0.5f));
        setBorder(new SeahorseEmptyBorder(0.5f,1,0.5f,1));
        setColorSchemeGetter((ResourceGetter) OrderConfirmationDialogView.SETTINGS_COLOR_SCHEME_GETTER);

        add(applyButton);
        add(saveButton);
        add(deleteButton);
        add(resetButton);
    }

    private JButton createButton(String text) {
        // All three plain buttons share one UI name and send their clicks to actionPerformed,
        // which tells them apart by source.
        JButton button = UIName.set(new JButton(text), "AllocationTemplatePanel.1");
        button.addActionListener(this);

        return button;
    }

    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Buttons are compared by identity; the apply drop-down is not registered here and acts
        // only through its popup menu.
        if (e.getSource() == saveButton) {
            showSaveDialog();
        } else if (e.getSource() == deleteButton) {
            showDeleteMenu();
        } else if (e.getSource() == resetButton) {
            resetDistribution();
        }
    }

    private JPopupMenu createApplyMenu() {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "AllocationTemplatePanel.5");
        var allocations = UserProperties.KEY.getAll(cd, propertyPrefix);
        var menuText2menuItem = new HashMap<String, JMenuItem>();

        for (var stringStringEntry : allocations.entrySet()) {
            // Entries with null values get no menu item, here and in the delete menu.
            if (stringStringEntry.getValue() == null) {
                continue;
            }

            // The value is decoded when the menu is built, not on click, and each item captures
            // its own distributor.
            var distributor = new QuantityDistributor(QuantityDistributor.decode(stringStringEntry.getValue()));
            // The label is the key minus the prefix; for example, prefix "alloc." and key
            // "alloc.Core" give "Core".
            JMenuItem item = UIName.set(new JMenuItem(stringStringEntry.getKey().substring(propertyPrefix.length())),
                "AllocationTemplatePanel.2");
            // Keyed by label so that addMenuItems can sort the labels and look the items back up.
            menuText2menuItem.put(item.getText(), item);
            item.addActionListener(event -> applyTemplate(distributor));
        }

        addMenuItems(menu, menuText2menuItem);
        return menu;
    }

    protected abstract void applyTemplate(QuantityDistributor distributor);

    private void showSaveDialog() {
        TextDialog dialog = new TextDialog(cd, ENTER_ALLOCATION_NAME, "", this::applyText, false);
        dialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
        // The name is capped at 80 minus the prefix length, so prefix plus name stays within 80
        // characters; a 20-character prefix allows 60.
        dialog.addTextValidator(
            new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, 80 - propertyPrefix.length()));
        dialog.setMaxTextLength(80 - propertyPrefix.length());
        dialog.setNameHint(NAME);
        // Opens just below the save button, aligned to its left edge.
        dialog.show(saveButton, new Rectangle(0, saveButton.getHeight(), 0, 0));
    }

    /**
     * Dialog callback: builds the full key from prefix and name and returns true for every name.
     */
    public boolean applyText(String text, Component parent) {
        saveTemplate(propertyPrefix + text);
        return true;
    }

    protected abstract void saveTemplate(String propertyKey);

    private void showDeleteMenu() {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "AllocationTemplatePanel.6");
        var allocations = UserProperties.KEY.getAll(cd, propertyPrefix);
        var menuText2menuItem = new HashMap<String, JMenuItem>();

        for (var stringStringEntry : allocations.entrySet()) {
            if (stringStringEntry.getValue() == null) {
                continue;
            }
            JMenuItem item = UIName.set(new JMenuItem(stringStringEntry.getKey().substring(propertyPrefix.length())),
                "AllocationTemplatePanel.3");
            menuText2menuItem.put(item.getText(), item);

            // Rebuilds the full key from the label, reversing the prefix stripping above.
            item.addActionListener(event -> deleteTemplate(propertyPrefix + item.getText()));
        }

        addMenuItems(menu, menuText2menuItem);
        menu.show(deleteButton, 0, deleteButton.getHeight());
    }

    /**
     * Only removes the stored property; subclasses can override it.
     */
    protected void deleteTemplate(String propertyKey) {
        UserProperties.KEY.remove(cd,propertyKey);
    }

    protected abstract void resetDistribution();

    // More than 10 items are grouped into sub-menus of 10, titled by the first letters of their range
    private static void addMenuItems(JComponent menu, Map<String, JMenuItem> menuText2menuItem) {
        // Natural String order is case-sensitive, so names starting with A–Z sort before those
        // starting with a–z.
        List<String> names = new ArrayList<>(menuText2menuItem.keySet());
        Collections.sort(names);

        if (menuText2menuItem.size() <= 10) {
            for (String s : names) {
                menu.add(menuText2menuItem.get(s));
            }
        } else {
            // Ceiling division: 23 names give (23 + 9) / 10 = 3 sub-menus.
            final int SUB_MENUS_COUNT =
                (names.size() + 10 - 1) / 10;
            for (int i = 0; i < SUB_MENUS_COUNT; i++) {
                final int startIndex = i * 10;
                // For the last of those 3 groups, startIndex is 20 and lastIndex is min(30, 23) -
                // 1 = 22, so the final sub-menu holds three items.
                int lastIndex = Math.min((i + 1) * 10, names.size());
                lastIndex--;
                // The title uses the uppercased first letters of the group's first and last names,
                // such as "(A-C)"; two groups can get the same title when many names share an
                // initial.
                final String subMenuText = String.format("(%c-%c)",
                    Character.toUpperCase(names.get(startIndex).charAt(0)),
                    Character.toUpperCase(names.get(lastIndex).charAt(0)));

                JMenu subMenu = UIName.set(new JMenu(subMenuText), "AllocationTemplatePanel.7");
                for (int j = startIndex; j <= lastIndex; j++) {
                    subMenu.add(menuText2menuItem.get(names.get(j)));
                }
                menu.add(subMenu);
            }
        }
    }
}
