/*
 * A modal dialog for creating or editing a custom color scheme, with one color picker per
 * ColorCategory and a live preview. The constructor always works on a copy of the passed
 * look-and-feel creator: a predefined one opens CREATE mode with a generated name, and a custom
 * one opens EDIT mode under its own name. Picking a color stores it and any derived secondary
 * color in a pending map, then refreshes the preview and the Save button. Save and Save as check
 * the name and ask for confirmations, then merge the pending colors into the creator. They then
 * register it with the manager, select it in the LafPanel, and reapply it if it is the scheme in
 * use.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorCategory;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosCustomLafCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.TosPredefinedLafCreator;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.prefs.LafPanel;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ColorSchemeEditorDialog extends PreconfiguredDialog {
    private static final long serialVersionUID = -7899689399489012895L;

    private static final String EDIT_COLOR_SCHEME =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.EditColorScheme", "Edit Color Scheme");
    private static final String CREATE_COLOR_SCHEME =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.CreateColorScheme", "Create Color Scheme");
    private static final String COLOR_SCHEME_NAME =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.ColorSchemeName", "Color scheme name:");
    private static final String BASED_UPON =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.BasedUpon", "Based upon: %s");
    private static final String SAVE_AS =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.SaveAs", "Save as...");
    private static final String GROUP_FORMAT =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.GroupFormat", "%s: ");
    /**
     * Together with CUSTOM_FORMAT this builds generated names: for a base named "Dark", CUSTOM
     * gives "Custom Dark" and CUSTOM_FORMAT then appends a number, as in "Custom Dark 1".
     */
    private static final String CUSTOM =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.Custom", "Custom %s");
    private static final String CUSTOM_FORMAT =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.CustomFormat", "%s %d");
    private static final String SCHEME_EXISTS =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.SchemeExists",
                    "Custom color scheme '%s' already exists.\nAre you sure you want to overwrite it?");
    private static final String SAVE_AS_TITLE =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.SaveAsTitle", "Save as");
    private static final String CONFIRM_DELETE =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.ConfirmDelete",
                    "Are you sure you want to delete '%s'?");
    private static final String ENTER_NAME =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.EnterName", "Enter a name for the color scheme.");
    private static final String PREDEFINED_SCHEME_EXISTS =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.PredefinedSchemeExists",
                    "Color scheme '%s' already exists and cannot be modified. Please specify another name.");
    private static final String EDITING_CURRENT_SCHEME =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.EditingCurrentScheme",
                    "The changes will be applied to the current color scheme. Do you wish to proceed?");
    private static final String CANCEL_EDITING =
            LocalizerHook.getString_u("userbase.prefs.ColorSchemeEditorDialog.CancelEditing",
                    "The changes will not be saved. Do you wish to proceed?");

    /**
     * Used for the line around the central panel and for the divider between the picker list and
     * the preview.
     */
    private static final ResourceGetter<Color> BORDER_COLOR = new SimpleColorGetter(ColorKey.D_108, ColorKey.B_204);
    /**
     * Applied to the main panel; the picker column uses its own getter below.
     */
    private static final SimpleLayoutSizeSchemeGetter DIALOG_SIZE_GETTER = new SimpleLayoutSizeSchemeGetter(52, 30);
    private static final SimpleLayoutSizeSchemeGetter COLOR_PICKERS_SIZE_GETTER = new SimpleLayoutSizeSchemeGetter(20, null);
    private static final int NAME_FIELD_COLUMNS = 15;

    private final LafPanel lafPropertyPanel;
    private final LAFPreviewPanel lafPreviewPanel =
            UIName.set(new LAFPreviewPanel(), "ColorSchemeEditorDialog.1");
    private final CustomTextField nameField =
            UIName.set(new CustomTextField(), "ColorSchemeEditorDialog.2");
    private final CustomPanel colorsPanel =
            UIName.set(new CustomPanel(new SeahorseVerticalLineLayout(0.5f)),
                    "ColorSchemeEditorDialog.3");
    private final JButton deleteButton =
            UIName.set(new JButton(Buttons.DELETE), "ColorSchemeEditorDialog.4");
    private final JButton saveButton;
    private final JButton saveAsButton =
            UIName.set(new JButton(SAVE_AS), "ColorSchemeEditorDialog.5");

    private final TosLookAndFeelManager lafManager = TosLookAndFeelManager.getInstance();
    private final ColorSpace colorSpace;
    
    /**
     * Set only by setMode from the constructor; it decides the title, whether Save as and Delete
     * show, and what cancel() counts as a change.
     */
    private Mode mode;
    /**
     * Working copy, never the instance passed to the constructor; saveColorScheme may replace it
     * with a new creator on overwrite or save-as.
     */
    private TosCustomLafCreator currentLaf;
    /**
     * Pending color edits not yet written into currentLaf; empty means no color has been changed
     * since opening, the last restore or the last save.
     */
    private final Map<ColorKey, Color> currentColors = new EnumMap<>(ColorKey.class);

    public ColorSchemeEditorDialog(TosLookAndFeelCreator currentLaf, LafPanel lafPropertyPanel) {
        super("", true);
        this.lafPropertyPanel = lafPropertyPanel;

        // A predefined scheme is not edited in place: a new custom creator is made on the same
        // parent palette, and the field gets a fresh name, because save() rejects any predefined
        // name.
        if (currentLaf instanceof TosPredefinedLafCreator) {
            this.currentLaf = new TosCustomLafCreator(currentLaf.getGuiName(), currentLaf.getParentPalette());
            setMode(Mode.CREATE);
            nameField.setText(generateNewSchemeName(currentLaf.getGuiName()));
        } else {
            // Copying means unsaved edits never touch the registered creator.
            this.currentLaf = new TosCustomLafCreator((TosCustomLafCreator) currentLaf);
            setMode(Mode.EDIT);
            nameField.setText(this.currentLaf.getGuiName());
        }
        // Must follow the branch above, since the picker panel and every ColorListener map
        // categories to keys through this color space.
        colorSpace = this.currentLaf.getParentPalette().getColorSpace();

        nameField.setColumns(NAME_FIELD_COLUMNS);
        // The field text was already set above, so adding the listener only now keeps it from
        // firing before saveButton is assigned.
        nameField.getDocument().addDocumentListener((DocumentListenerAdapter)e -> updateSaveButton());

        JPanel headerPanel =
                UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1)), "ColorSchemeEditorDialog.6");
        headerPanel.setBorder(new SeahorseEmptyBorder(1, 0, 1, 0));
        JLabel nameLabel = UIName.set(new JLabel(COLOR_SCHEME_NAME), "ColorSchemeEditorDialog.7");
        headerPanel.add(nameLabel);
        headerPanel.add(nameField);
        // The "based upon" label names the base scheme found by the working copy's parent palette,
        // not by the scheme being edited.
        String baseName = TosLookAndFeelManager.BASE_LAFS_MAP.get(this.currentLaf.getParentPalette()).getGuiName();
        JLabel basedUponLabel =
                UIName.set(new JLabel(String.format(BASED_UPON, baseName)), "ColorSchemeEditorDialog.8");
        headerPanel.add(basedUponLabel);

        colorsPanel.setLayoutSizeSchemeGetter(COLOR_PICKERS_SIZE_GETTER);
        colorsPanel.setBorder(new SeahorseEmptyBorder(0.5f, 0.5f, 0.5f, 1.5f));
        JScrollPane colorsScroll = new JScrollPane(colorsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JPanel centralPanel =
                UIName.set(new JPanel(new BorderLayout()), "ColorSchemeEditorDialog.9");
        centralPanel.setBorder(new SeahorseLineBorder(0.1f, BORDER_COLOR));
        centralPanel.add(colorsScroll, BorderLayout.WEST);
        lafPreviewPanel.setBorder(new SeahorseMatteBorder(0, 0.1f, 0, 0, BORDER_COLOR));
        centralPanel.add(lafPreviewPanel, BorderLayout.CENTER);

        JPanel bottomPanel =
                UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1)), "ColorSchemeEditorDialog.10");
        bottomPanel.setBorder(new SeahorseEmptyBorder(1, 0, 1, 0));
        JButton restoreButton =
                (JButton) UIName.set(new FlatButton(Buttons.RESTORE, TosIconFactory.getResetIcon()), "ColorSchemeEditorDialog.11");
        restoreButton.addActionListener(e -> restore());
        bottomPanel.add(restoreButton);
        saveAsButton.addActionListener(e -> saveAs());

        CustomPanel mainPanel =
                UIName.set(new CustomPanel(new BorderLayout()), "ColorSchemeEditorDialog.12");
        DefaultDialogContentPane contentPane = new ContentPane(mainPanel);
        mainPanel.setBorder(new SeahorseEmptyBorder(0, 1, 0, 1));
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(centralPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        mainPanel.setLayoutSizeSchemeGetter(DIALOG_SIZE_GETTER);
        
        // saveButton is the content pane's OK button, so it exists only after ContentPane is
        // built; updateSaveButton depends on it.
        saveButton = contentPane.getOkButton();
        saveButton.setText(Buttons.SAVE);
        saveButton.addActionListener(e -> save(nameField.getText(), false));
        contentPane.getCancelButton().addActionListener(e -> cancel());
        deleteButton.addActionListener(e -> delete());
        
        contentPane.getLeftButtonsPanel().add(deleteButton);
        // Builds the pickers and also refreshes the preview once.
        createColorPickersPanel();
        updateSaveButton();
        
        setContentPane(contentPane);
        pack();
        Dialogs.setLocationRelativeTo(this, Dialogs.getSharedOwnerFrame());
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Queued to run after the constructor returns, once the dialog has been packed and placed.
        Threads.invokeLater(this::updatePreview);
    }

    /**
     * Setting both the creator's name and the field to the same value means the name no longer
     * counts as a change for the Save button.
     */
    public void setLafName(String name) {
        currentLaf.setGuiName(name);
        nameField.setText(name);
    }

    /**
     * Runs three checks in order and stops at the first refusal, returning false: a predefined
     * name is rejected, an existing custom name needs confirmation to overwrite, and changing the
     * active scheme needs confirmation. A showConfirm result of 0 is the OK choice. The boolean
     * result also serves the Save as dialog's callback.
     */
    private boolean save(String name, boolean isSaveAs) {
        if (!showWarningIfNameFromPredefined(this, name)) {
            return false;
        }

        boolean overwriteExisted = false;
        if (isSchemeNameExists(name, isSaveAs)) {
            if (Dialogs.showConfirm(this, String.format(SCHEME_EXISTS, name), "",
                    JOptionPane.OK_CANCEL_OPTION) != 0) {
                return false;
            }
            overwriteExisted = true;
        }

        if (isEditingCurrentLaf()) {
            if (Dialogs.showConfirm(this, EDITING_CURRENT_SCHEME, "",
                    JOptionPane.OK_CANCEL_OPTION) != 0) {
                return false;
            }
        }
        saveColorScheme(name, isSaveAs, overwriteExisted);
        return true;
    }

    /**
     * Opens a name prompt prefilled with the current field text; its callback runs save with
     * isSaveAs true, so the name check covers every custom scheme.
     */
    private void saveAs() {
        TextDialog dialog = new TextDialog(TextDialog.getOwnerFromComponent(this),
                SAVE_AS_TITLE, "", (name, parent) -> save(name, true), 5, false);
        dialog.setOkButtonText(Buttons.OKAY);
        dialog.setText(nameField.getText());
        dialog.setNote(ENTER_NAME);
        dialog.show((Component) null);
    }

    /**
     * True only when the user picks OK.
     */
    public static boolean confirmDelete(Component owner, String name) {
        return Dialogs.showConfirm(owner, String.format(CONFIRM_DELETE, name), "",
                JOptionPane.OK_CANCEL_OPTION) == 0;
    }

    /**
     * Deletion itself is left to the LafPanel via lafDeleted; this dialog only confirms and then
     * closes.
     */
    private void delete() {
        if (confirmDelete(this, currentLaf.getGuiName())) {
            lafPropertyPanel.lafDeleted(currentLaf);
            dispose();
        }
    }

    /**
     * In CREATE mode only color edits count, because the field starts with a generated name that
     * always differs from the predefined name held by currentLaf. In EDIT mode a changed name
     * counts too. With no changes the dialog closes without asking.
     */
    private void cancel() {
        boolean changes = mode == Mode.CREATE ? !currentColors.isEmpty() :
                !currentColors.isEmpty() || !currentLaf.getGuiName().equals(nameField.getText());
        if (changes) {
            if (Dialogs.showConfirm(this, CANCEL_EDITING, "",
                    JOptionPane.OK_CANCEL_OPTION) == 0) {
                dispose();
            }
        } else {
            dispose();
        }
    }

    /**
     * Drops every pending edit and rebuilds the pickers so they show the saved colors again; the
     * name field is left as it is.
     */
    private void restore() {
        currentColors.clear();
        createColorPickersPanel();
        updateSaveButton();
    }
    
    /**
     * Picks the creator to save into. On overwrite, it merges with the custom scheme of that name,
     * or with currentLaf itself if none is found. On save-as, it makes a new creator based on the
     * current one. Otherwise it saves currentLaf in place. It then writes the pending colors and
     * the name, registers the creator, selects it in the panel, and closes the dialog.
     */
    private void saveColorScheme(String name, boolean saveAs, boolean overwriteExisted) {
        if (overwriteExisted) {
            TosCustomLafCreator overwritten = lafManager.getCustomLookAndFeels().values().stream()
                    .filter(laf -> name.equals(laf.getGuiName()))
                    .findFirst()
                    .orElse(currentLaf);
            currentLaf = TosCustomLafCreator.createOverwrittenByKey(currentLaf, overwritten);
        } else if (saveAs) {
            currentLaf = new TosCustomLafCreator(name, currentLaf);
        }
        currentColors.forEach(currentLaf::setCustomColor);
        // Cleared after copying so the map again means "no unsaved edits".
        currentColors.clear();
        currentLaf.setGuiName(name);
        lafManager.putLookAndFeel(currentLaf);
        lafPropertyPanel.selectLaf(currentLaf);
        AbstractStartOptionsManager cfg = lafPropertyPanel.getCfg();
        // The running UI is rebuilt only when the saved scheme is the one in use, keeping the size
        // scheme, size, font and language settings from the panel's configuration.
        if (isEditingCurrentLaf()) {
            StartupUtils.updateLAF(currentLaf, cfg.getLafControlsSizeScheme(),
                    cfg.getLafSize(), cfg.isLafUseSystemFont(), cfg.isEnglishLanguage());
        }
        dispose();
    }

    /**
     * Rebuilds the whole picker list, one row per ColorCategory, and can be called again after
     * restore. Each button shows the category's first key in this color space. That color comes
     * from a pending edit first, then from the creator's custom colors, then from the parent
     * palette. The picker's default swatches come from the parent palette.
     */
    private void createColorPickersPanel() {
        colorsPanel.removeAll();
        for (ColorCategory category: ColorCategory.values()) {
            JPanel colorPickerPanel =
                    UIName.set(new JPanel(new BorderLayout()), "ColorSchemeEditorDialog.13");
            JLabel categoryNameLabel =
                    UIName.set(new JLabel(String.format(GROUP_FORMAT, ColorCategoryNames.get(category))), "ColorSchemeEditorDialog.14");
            categoryNameLabel.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0.5f));
            categoryNameLabel.setHorizontalAlignment(JLabel.RIGHT);
            // Only the first key stands for the category on the button; ColorListener writes the
            // chosen color to every key of the category.
            ColorKey colorKey = category.getCodes(colorSpace)[0];
            Color color = currentColors.get(colorKey);
            color = color == null ? currentLaf.getAllCustomColors().get(colorKey) : color;
            color = color == null ? currentLaf.getParentPalette().getColor(colorKey) : color;
            Color[] defaults =  currentLaf.getParentPalette().getDefaultColors(category);
            final JButton colorPickerButton = UIName.set(SeahorseColorPickers.createColorPickerButton(defaults, color, new ColorListener(category)), 
            		"ColorSchemeEditorDialog.15");
            colorPickerPanel.add(categoryNameLabel, BorderLayout.CENTER);
            colorPickerPanel.add(colorPickerButton, BorderLayout.EAST);

            colorsPanel.add(colorPickerPanel);
        }
        // Needed because the children were replaced after removeAll.
        colorsPanel.revalidate();
        updatePreview();
    }

    /**
     * Applies the pending colors to a throwaway copy, so the preview shows unsaved edits while
     * currentLaf stays unchanged until save.
     */
    private void updatePreview() {
        TosCustomLafCreator laf = new TosCustomLafCreator(currentLaf);
        currentColors.forEach(laf::setCustomColor);
        lafPreviewPanel.setLaf(lafPropertyPanel.createSelectedLaf(laf));
    }

    /**
     * Enabled when any color is pending or the field differs from the creator's name. In CREATE
     * mode the generated name differs from the predefined one, so Save starts enabled.
     */
    private void updateSaveButton() {
        saveButton.setEnabled(!currentColors.isEmpty() ||
                !currentLaf.getGuiName().equals(nameField.getText()));
    }

    /**
     * For a plain save, the scheme being edited (same laf key) is skipped, so saving under its own
     * name does not ask to overwrite. Save-as checks every custom scheme.
     */
    private boolean isSchemeNameExists(String name, boolean saveAs) {
        return lafManager.getCustomLookAndFeels().values().stream()
                .filter(laf -> saveAs || !laf.getLafKey().equals(this.currentLaf.getLafKey()))
                .anyMatch(laf -> laf.getGuiName().equals(name));
    }

    /**
     * Predefined scheme names are reserved: warns and returns false if the name matches one,
     * otherwise returns true.
     */
    public static boolean showWarningIfNameFromPredefined(Component owner, String name) {
        boolean nameExists = TosLookAndFeelManager.PREDEFINED_LAFS_MAP.values().stream()
                .anyMatch(laf -> laf.getGuiName().equals(name));
        if (nameExists) {
            Dialogs.showWarning(owner, String.format(PREDEFINED_SCHEME_EXISTS, name));
            return false;
        }
        return true;
    }

    private boolean isEditingCurrentLaf() {
        return this.currentLaf.getLafKey().equals(lafPropertyPanel.getCurrentLafKey());
    }

    /**
     * CREATE hides Save as and Delete, since there is no saved custom scheme yet to copy or
     * delete.
     */
    private void setMode(Mode mode) {
        this.mode = mode;
        boolean isEdit = mode == Mode.EDIT;
        setTitle(isEdit ? EDIT_COLOR_SCHEME : CREATE_COLOR_SCHEME);
        saveAsButton.setVisible(isEdit);
        deleteButton.setVisible(isEdit);
    }

    /**
     * Finds the highest number already used after the pattern and adds one. Example: with "Custom
     * Dark 2" present, removing the pattern and spaces leaves "2", so the result is "Custom Dark
     * 3". Names such as "Custom Dark" or "Custom Darker 5" leave an empty or non-numeric suffix
     * and are skipped by the catch. With no match the result is "Custom Dark 1".
     */
    private String generateNewSchemeName(String baseLafName) {
        String pattern = String.format(CUSTOM, baseLafName);
        int number = 0;
        for (TosCustomLafCreator laf : lafManager.getCustomLookAndFeels().values()) {
            if (laf.getGuiName().startsWith(pattern)) {
                try {
                    number = Math.max(number, Integer.parseInt(laf.getGuiName().replace(pattern, "").replace(" ", "")));
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
        }
        number++;
        return String.format(CUSTOM_FORMAT, pattern, number);
    }

    private enum Mode {
        CREATE, EDIT
    }

    /**
     * Places the Save as button among the dialog's right-hand extra buttons.
     */
    private class ContentPane extends DefaultDialogContentPane {

        public ContentPane(Component contentPanel) {
            super(contentPanel);
        }

        @Override
        protected void addRightExtraButtons(JPanel panel) {
            panel.add(saveAsButton);
        }
    }

    /**
     * One listener per picker, bound to that picker's category.
     */
    private class ColorListener extends ColorPickerListenerAdapter {
        private final ColorCategory category;

        public ColorListener(ColorCategory category) {
            this.category = category;
        }

        @Override
        public void colorChanged(Color color) {
            // Every key of the category gets the chosen color. A secondary key and color from
            // ColorCalculator are stored too, unless it returns null.
            for (ColorKey key : category.getCodes(colorSpace)) {
                currentColors.put(key, color);
                Pair<ColorKey, Color> pair = ColorCalculator.calculateSecondaryColors(key, color);
                if (pair != null) {
                    currentColors.put(pair.first, pair.second);
                }
            }
            updatePreview();
            updateSaveButton();
        }
    }
}
