/*
 * Builds a preferences panel where the user picks a color scheme, font scale, control spacing and
 * system-font option, and shows a live preview of the result. The theme controls exist only when
 * the USERGUI module is current; otherwise the panel shows just the inherited property rows. User
 * actions flow through selectLaf or updatePreview into createSelectedLaf, which feeds a fresh
 * look-and-feel to the preview panel. The previewAdjust flag holds back preview rebuilds while
 * several controls change at once. save() compares the panel state with cfg, writes it back and
 * reapplies the look-and-feel only on a change.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigButton;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosCustomLafCreator;
import com.fenvetro.tos.ui.user.TosLafFileSaver;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.prefs.impl.ColorSchemeEditorDialog;
import com.fenvetro.tos.ui.user.prefs.impl.ControlsSizeSchemesListCellRenderer;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.LAFPreviewPanel;
import com.fenvetro.tos.ui.user.prefs.impl.SizeSchemeListCellRenderer;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LafPropertyPanel
    extends SimpleUserPropertyPanel<DefaultPropertyManager>
    implements LafPanel
{

    /**
     * Localized labels, each with an English fallback text passed to LocalizerHook.
     */
    private static final String COLOR_SCHEME_PROPERTY = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.ColorSchemeProperty",
                                                                                  "Color scheme");
    private static final String SIZE_SCHEME_PROPERTY = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.SizeSchemeProperty",
                                                                                 "Font size");
    private static final String USE_SYSTEM_FONT_PROPERTY = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.UseSystemFontProperty",
                                                                                     "Use system font");
    private static final String SPACING_PROPERTY = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.SpacingProperty",
                                                                             "Spacing");
    private static final String HIGH_CONTRAST_PROPERTY = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.HighContrastProperty",
                                                                                   "High contrast");

    private static final String PREVIEW_SECTION = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.PreviewSection",
                                                                            "Preview");

    private static final String RESET_TO_DEFAULT = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.ResetToDefault",
                                                                             "Reset to default");

    private static final String NEW_BASED_ON = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.NewBasedOn",
                                                                         "New based on");

    /**
     * NEW_FORMAT and EDIT are format patterns whose %s receives a scheme's GUI name, e.g. "Dark"
     * gives "Dark..." and "Edit 'Dark'...".
     */
    private static final String NEW_FORMAT = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.NewFormat",
                                                                       "%s...");

    private static final String EDIT = LocalizerHook.getString_u("userbase.prefs.LafPropertyPanel.Edit",
                                                                 "Edit '%s'...");

    /**
     * Static, so one getter instance is shared by every panel's preview.
     */
    private static final SimpleLayoutSizeSchemeGetter PREVIEW_SIZE_GETTER = new SimpleLayoutSizeSchemeGetter(null, 19f);

    private final ContextDescriptor cd;
    /**
     * Persisted start options: source of the initial control values and target of save().
     */
    private final AbstractStartOptionsManager cfg;

    /**
     * When false, the constructor skips building the theme controls, so the check boxes and
     * selectors below stay null.
     */
    private final boolean manageLafSettings;
    private final TosLookAndFeelManager lafManager = TosLookAndFeelManager.getInstance();
    private JCheckBox lafHighContrastColorScheme;
    private final DropDownButton colorSchemesCombo = new DropDownButton();
    /**
     * The scheme chosen in the panel; it can differ from cfg.getLAF() until save() writes it.
     */
    private TosLookAndFeelCreator selectedLaf;

    private JComboBox<ScaleScheme> lafSizeSelector;
    private JComboBox<ControlsSizeSchemes> lafControlsSizeSelector;
    private JCheckBox lafUseSystemFont;

    /**
     * While true, updatePreview returns at once; it is set around batch changes so the preview is
     * built once, after all controls hold their final values.
     */
    private boolean previewAdjust;
    private final LAFPreviewPanel previewPanel = new LAFPreviewPanel();

    public LafPropertyPanel(ContextDescriptor cd, AbstractStartOptionsManager cfg,
                            Collection<DefaultPropertyManager> managers) {
        super(managers);
        this.cd = cd;
        this.cfg = cfg;

        // Theme settings are managed only when the USERGUI module is loaded.
        manageLafSettings = CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI);
        if (manageLafSettings) {
            // The drop-down button gets its menu from createLafPopupMenu, which reads the custom
            // scheme list and current selection at the time it is called.
            colorSchemesCombo.setPopupMenuFactory(this::createLafPopupMenu);

            lafHighContrastColorScheme = UIName.set(new JCheckBox(HIGH_CONTRAST_PROPERTY), "LafPropertyPanel.3");
            // Ticking or unticking maps the current scheme's parent palette to its high-contrast
            // or normal predefined variant, e.g. a DARK palette with the box ticked gives
            // HIGH_CONTRAST_DARK.
            lafHighContrastColorScheme.addActionListener(e -> selectLaf(getPredefinedColorScheme(
                selectedLaf.getParentPalette(), lafHighContrastColorScheme.isSelected())
            ));
            lafSizeSelector = UIName.set(new JComboBox<>(ScaleScheme.values()), "LafPropertyPanel.4");
            lafSizeSelector.addActionListener(e -> updatePreview());
            lafSizeSelector.setRenderer(UIName.set(new SizeSchemeListCellRenderer(), "LafPropertyPanel.6"));

            lafUseSystemFont = UIName.set(new JCheckBox(USE_SYSTEM_FONT_PROPERTY), "LafPropertyPanel.7");
            lafUseSystemFont.addActionListener(e -> updatePreview());

            lafControlsSizeSelector = UIName.set(new JComboBox<>(ControlsSizeSchemes.values()), "LafPropertyPanel.2");
            lafControlsSizeSelector.addActionListener(e -> updatePreview());
            lafControlsSizeSelector.setRenderer(
                UIName.set(new ControlsSizeSchemesListCellRenderer(), "LafPropertyPanel.5"));

            previewPanel.setLayoutSizeSchemeGetter(PREVIEW_SIZE_GETTER);

            // Must run before the selectors are filled: their listeners call updatePreview, which
            // passes selectedLaf to createSelectedLaf, so selectedLaf has to be set first.
            updateColorSchemeSelectionComponents();

            // Initial selector values come from the stored options; setSelected on the check box
            // does not fire its action listener.
            lafSizeSelector.setSelectedItem(cfg.getLafSize());
            lafControlsSizeSelector.setSelectedItem(cfg.getLafControlsSizeScheme());
            lafUseSystemFont.setSelected(cfg.isLafUseSystemFont());
        }
    }

    // ----------------------- colors implementation -----------------------

    @Override
    public void lafDeleted(TosCustomLafCreator laf) {
        // The scheme is removed from the manager first; if it was the selected one, the panel
        // falls back to the normal-contrast predefined scheme of its parent palette and saves and
        // stores at once, so the stored option names the fallback scheme's key.
        lafManager.removeLookAndFeel(laf);
        if (selectedLaf.getLafKey().equals(laf.getLafKey())) {
            selectLaf(getPredefinedColorScheme(laf.getParentPalette(), false));
            save();
            cfg.store();
        }
    }

    @Override
    public void selectLaf(TosLookAndFeelCreator newLaf) {
        selectedLaf = newLaf;
        // For the two high-contrast schemes the button shows the name of their normal counterpart
        // (HIGH_CONTRAST_BRIGHT shows BRIGHT's name); the high-contrast state is shown by the
        // check box instead.
        if (!selectedLaf.equals(TosLookAndFeelManager.HIGH_CONTRAST_DARK)
            && !selectedLaf.equals(TosLookAndFeelManager.HIGH_CONTRAST_BRIGHT)) {
            colorSchemesCombo.setText(selectedLaf.getGuiName());
        } else {
            colorSchemesCombo.setText(getPredefinedColorScheme(selectedLaf.getParentPalette(), false)
                .getGuiName());
        }
        // The check box is synced before the preview is rebuilt for the new scheme.
        updateHighContrastCheckBox();
        updatePreview();
    }

    @Override
    public SeahorseLookAndFeel createSelectedLaf(TosLookAndFeelCreator lafCreator) {
        // Settings come from the current selector values, not from cfg, so the preview reflects
        // unsaved choices; only the language flag is read from cfg. The selectors must exist, i.e.
        // manageLafSettings is true.
        SeahorseLookAndFeelSettings.Builder settingsBuilder = SeahorseLookAndFeelSettings
            .builder()
            .controlsSizeScheme((ControlsSizeSchemes) lafControlsSizeSelector.getSelectedItem())
            .scaleScheme((ScaleScheme) lafSizeSelector.getSelectedItem())
            .useSystemFonts(lafUseSystemFont.isSelected())
            .isEnglishLanguage(cfg.isEnglishLanguage());
        return lafCreator.createInstance(settingsBuilder);
    }

    public void save() {
        if (!manageLafSettings)
            return;

        ScaleScheme newLafSize = (ScaleScheme) lafSizeSelector.getSelectedItem();
        TosLookAndFeelCreator newLafColor = selectedLaf;
        ControlsSizeSchemes newControlsSizeScheme = (ControlsSizeSchemes) lafControlsSizeSelector.getSelectedItem();
        boolean newUseSystemFont = lafUseSystemFont.isSelected();

        // Fields are compared by reference; cfg is written and StartupUtils.updateLAF applied only
        // when at least one of the four values differs from what is stored.
        if (cfg.getLafSize() != newLafSize ||
            cfg.getLAF() != newLafColor ||
            newControlsSizeScheme != cfg.getLafControlsSizeScheme() ||
            newUseSystemFont != cfg.isLafUseSystemFont())
        {
            cfg.setLafSize(newLafSize);
            // The scheme is persisted by its key, not as an object.
            cfg.setLafClassName(newLafColor.getLafKey());
            cfg.setLafControlsSizeScheme(newControlsSizeScheme);
            cfg.setLafUseSystemFont(newUseSystemFont);

            StartupUtils.updateLAF(newLafColor, newControlsSizeScheme, newLafSize, newUseSystemFont,
                cfg.isEnglishLanguage());
        }
    }

    @Override
    public AbstractStartOptionsManager getCfg() {
        return cfg;
    }

    @Override
    public String getCurrentLafKey() {
        // Reports the stored scheme, not the one currently selected in the panel.
        return cfg.getLAF().getLafKey();
    }

    private JPopupMenu createLafPopupMenu() {
        JPopupMenu menu = new JPopupMenu();

        // Each predefined scheme appears twice: as a top-level item that selects it, and under
        // "New based on" as an item that opens the editor seeded with it.
        JMenu createMenu = new JMenu(NEW_BASED_ON);
        getPopupMenuLafs(cd).forEach(predefinedLaf -> {
            menu.add(createPredefinedMenuItem(predefinedLaf));
            createMenu.add(createPredefinedMenuItemForCreate(predefinedLaf));
        });
        menu.addSeparator();

        JMenu shareMenu = new JMenu(ShareConfigButton.SHARE_TEXT);
        JMenu editMenu = new JMenu(Buttons.EDIT);
        JMenu deleteMenu = new JMenu(Buttons.DELETE);
        List<JMenuItem> customLafsMenu = new ArrayList<>();
        // Custom schemes are sorted by GUI name; each one gets a select item at top level plus
        // share, edit and delete items in the submenus.
        List<TosCustomLafCreator> customLafs = lafManager.getCustomLookAndFeels().values().stream()
            .sorted(Comparator.comparing(TosCustomLafCreator::getGuiName))
            .collect(Collectors.toList());
        for (TosCustomLafCreator laf : customLafs) {
            customLafsMenu.add(createMenuItem(laf, e -> selectLaf(laf)));

            // The supplier passed to SharedConfigBuilder serializes the scheme only when it is
            // invoked, not when the menu is built.
            ActionListener shareListener = e -> ShareConfigAction.performAction(cd,
                new SharedConfigBuilder(SharedConfigType.COLOR_SCHEME, () -> TosLafFileSaver.serializeLaf(laf)),
                laf.getGuiName());
            shareMenu.add(createMenuItem(laf, shareListener));
            editMenu.add(createMenuItem(laf, createEditorListener(laf)));
            deleteMenu.add(createMenuItem(laf, e -> lafDeleteAction(laf)));
        }
        // The three submenus are always added, but disabled when there are no custom schemes.
        shareMenu.setEnabled(!customLafs.isEmpty());
        editMenu.setEnabled(!customLafs.isEmpty());
        deleteMenu.setEnabled(!customLafs.isEmpty());

        if (!customLafsMenu.isEmpty()) {
            customLafsMenu.forEach(menu::add);
            menu.addSeparator();
        }
        menu.add(createMenu);

        menu.addSeparator();
        // A direct edit entry for the current scheme is added only when that scheme is a custom
        // one.
        if (selectedLaf instanceof TosCustomLafCreator) {
            menu.add(createMenuItem(String.format(EDIT, selectedLaf.getGuiName()),
                createEditorListener(selectedLaf)));
            menu.addSeparator();
        }
        menu.add(shareMenu);
        menu.add(editMenu);
        menu.add(deleteMenu);

        return menu;
    }

    /**
     * Keeps every base scheme except SSE_BRIGHT-based ones, which appear only when the platform DC
     * is SCHW and the SSE workspace is enabled. The list order follows BASE_LAFS_MAP.values().
     */
    static List<TosLookAndFeelCreator> getPopupMenuLafs(ContextDescriptor cd) {
        return TosLookAndFeelManager.BASE_LAFS_MAP.values().stream()
            .filter(laf -> {
                if (laf.getParentPalette() == PredefinedColorPalettes.SSE_BRIGHT) {
                    return PlatformDcType.SCHW
                        ==
                        GlobalParametersProperty.getGlobalParameters(cd)
                            .getPlatformDc() && GlobalParametersProperty
                        .getGlobalParameters(cd)
                        .getEnableSseWorkspace();
                }
                return true;
            })
            .collect(Collectors.toList());
    }

    private void lafDeleteAction(TosCustomLafCreator laf) {
        // The scheme is deleted only after the user confirms in the dialog.
        if (ColorSchemeEditorDialog.confirmDelete(this, laf.getGuiName())) {
            lafDeleted(laf);
        }
    }

    private JMenuItem createPredefinedMenuItem(TosLookAndFeelCreator laf) {
        // Choosing a predefined scheme keeps the current high-contrast state, e.g. picking Bright
        // while the box is ticked gives HIGH_CONTRAST_BRIGHT.
        return createMenuItem(laf,
            e -> selectLaf(getPredefinedColorScheme(
                laf.getParentPalette(), lafHighContrastColorScheme.isSelected())));
    }

    /**
     * Only the dark and bright families use highContrast; the other palettes map to their single
     * scheme and ignore the flag. Any palette not listed throws IllegalArgumentException.
     */
    private static TosLookAndFeelCreator getPredefinedColorScheme(PredefinedColorPalette palette, boolean highContrast)
    {
        if (palette == PredefinedColorPalettes.DARK || palette == PredefinedColorPalettes.HIGH_CONTRAST_DARK) {
            return highContrast ? TosLookAndFeelManager.HIGH_CONTRAST_DARK : TosLookAndFeelManager.DARK;
        } else if (palette == PredefinedColorPalettes.BRIGHT ||
            palette == PredefinedColorPalettes.HIGH_CONTRAST_BRIGHT)
        {
            return highContrast ? TosLookAndFeelManager.HIGH_CONTRAST_BRIGHT : TosLookAndFeelManager.BRIGHT;
        } else if (palette == PredefinedColorPalettes.OLD_TOS) {
            return TosLookAndFeelManager.OLD_TOS;
        } else if (palette == PredefinedColorPalettes.CHINESE_DARK) {
            return TosLookAndFeelManager.CHINESE_DARK;
        } else if (palette == PredefinedColorPalettes.CHINESE_BRIGHT) {
            return TosLookAndFeelManager.CHINESE_BRIGHT;
        } else if (palette == PredefinedColorPalettes.SSE_BRIGHT) {
            return TosLookAndFeelManager.SSE_BRIGHT;
        } else {
            throw new IllegalArgumentException("Unexpected palette: " + palette);
        }
    }

    private JMenuItem createPredefinedMenuItemForCreate(TosLookAndFeelCreator laf) {
        // Opens the editor seeded with the predefined scheme, labelled through NEW_FORMAT.
        return createMenuItem(String.format(NEW_FORMAT, laf.getGuiName()),
            createEditorListener(laf));
    }

    private static JMenuItem createMenuItem(TosLookAndFeelCreator laf, ActionListener listener)
    {
        return createMenuItem(laf.getGuiName(), listener);
    }

    private static JMenuItem createMenuItem(String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    private ActionListener createEditorListener(TosLookAndFeelCreator laf) {
        // The dialog receives this panel, so it can call back into it.
        return e -> Dialogs.showDialog(new ColorSchemeEditorDialog(laf, this));
    }

    protected void updateColorSchemeSelectionComponents() {
        // Resetting the flag in finally keeps preview updates from staying disabled if selectLaf
        // throws.
        previewAdjust = true;
        try {
            selectLaf(cfg.getLAF());
        } finally {
            previewAdjust = false;
        }
    }

    @Override
    protected void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        // The call order fixes the row order: theme controls first, then the inherited properties,
        // then the preview and the reset button.
        if (manageLafSettings) {
            fillHelper.addProperty(COLOR_SCHEME_PROPERTY, colorSchemesCombo);
            fillHelper.addProperty((Component) null, true, lafHighContrastColorScheme);
            fillHelper.addProperty(SIZE_SCHEME_PROPERTY, lafSizeSelector);
            fillHelper.addProperty((Component) null, true, lafUseSystemFont);
            fillHelper.addProperty(SPACING_PROPERTY, lafControlsSizeSelector);
        }
        super.addContent(fillHelper);
        if (manageLafSettings) {
            CustomLabel label = PreferencesPanelLayoutFillHelper.createPropertyNameLabel(PREVIEW_SECTION);
            // The preview heading's font size is derived from the active look-and-feel's table
            // header height plus 0.2f, so it follows the chosen spacing scheme.
            label.setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> {
                return new LayoutSizeSchemeImpl(new FontSizeDimension(null, laf.getControlsSizeScheme()
                    .getTableHeaderSizeScheme()
                    .getHeaderHeight() + 0.2f));
            }));
            fillHelper.addProperty(label, previewPanel);
            JButton resetToDefault = UIName.set(new FlatButton(RESET_TO_DEFAULT, TosIconFactory.getResetIcon()),
                "LafPropertyPanel.10");
            fillHelper.addProperty((Component) null, false, resetToDefault);
            resetToDefault.addActionListener(e -> {
                // All controls and the inherited property managers (set to null) are reset with
                // previews suppressed. selectLaf(DARK) then runs after the flag is cleared, so the
                // preview is built once with the final values and the high-contrast box is
                // resynced for DARK.
                previewAdjust = true;
                try {
                    lafHighContrastColorScheme.setSelected(false);
                    lafSizeSelector.setSelectedItem(ScaleScheme.SMALL);
                    lafUseSystemFont.setSelected(false);
                    lafControlsSizeSelector
                        .setSelectedItem(AbstractStartOptionsManager.USERGUI_DEFAULT_CONTROLS_SIZE_SCHEME);
                    for (PropertyManager manager : items) manager.setValue(null, null);
                } finally {
                    previewAdjust = false;
                }

                selectLaf(TosLookAndFeelManager.DARK);
            });
        }
    }

    protected void updateHighContrastCheckBox() {
        // The box is enabled only for schemes in the high-contrast group, and ticked only when the
        // selection is one of the two high-contrast schemes.
        lafHighContrastColorScheme.setEnabled(TosLookAndFeelManager.HIGH_CONTRAST_GROUP_LAFS.contains(selectedLaf));
        lafHighContrastColorScheme.setSelected(selectedLaf == TosLookAndFeelManager.HIGH_CONTRAST_DARK ||
            selectedLaf == TosLookAndFeelManager.HIGH_CONTRAST_BRIGHT);
    }

    protected void updatePreview() {
        // Skips the rebuild during batch updates; the caller triggers one preview afterwards.
        if (previewAdjust)
            return;
        previewPanel.setLaf(createSelectedLaf(selectedLaf));
    }
}
