/*
 * Provides the settings panel of the login dialog for editing start options: account domain,
 * language, color scheme, proxy and memory bounds. It also offers restore from application backups
 * and a link that clears the cache. copyFrom loads a start-options manager into a private
 * StartOptionsModel, fills the combo boxes and records each property-backed combo in a map. copyTo
 * validates the proxy and memory entries, writes changed combo values back into the model's
 * property values and pushes the model into the manager. Error and disclaimer balloons live in
 * fields, and any previous balloon is disposed before a new one takes its place.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.updater.BackupFileProvider;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.suit.CustomDomainType;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.DomainTypes;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.ClientLanguage;
import com.fenvetro.tos.ui.user.StartOptionsModel;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.StartOptionsAware;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.views.MemoryValidator;
import com.fenvetro.tos.ui.user.login.views.SettingsView;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.Nullable;

public class SchwabSettingsView extends CustomPanel implements LAFAware, StartOptionsAware {
    /**
     * Upper limit on how many backup versions the restore button lists; getBackupFileProviders
     * keeps the last ones after sorting.
     */
    private static final int MAX_BACKUP_COUNT = 5;

    /**
     * Content width in scheme units, less the MEDIUM left and right insets that
     * createSettingsPanel puts on the settings panel.
     */
    private static final float PANEL_WIDTH = 34.3f - 2 * Spacing.MEDIUM.fs() - 0.2f;
    /**
     * The min and max memory combos share the content width minus an XXL gap, split equally
     * between the two.
     */
    private static final float MEMORY_COMBO_BOX_WIDTH = (PANEL_WIDTH - Spacing.XXL.fs()) / 2f;
    /**
     * Gap between the save and cancel buttons: whatever remains of the panel width after 30 units.
     */
    private static final float BUTTONS_GAP = PANEL_WIDTH - 30;

    private static final LocalizableString ACCOUNT = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.Account", "Account");
    private static final LocalizableString LANGUAGE = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.Language", "Language");
    private static final LocalizableString COLOR_SCHEME = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.ColorScheme", "Color Scheme");
    private static final LocalizableString PROXY = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.Proxy", "Proxy");
    private static final LocalizableString MEMORY = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.MemoryUsageMb", "Memory Usage (MB)");
    private static final LocalizableString CHOOSE_FOLDER = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.ChooseFolder", "Choose folder...");
    private static final LocalizableString INFO_POPUP_MESSAGE = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.InfoPopupMessage",
        "Instantly applies application and workspace\nsettings from backup version.");
    private static final LocalizableString CLEAR_CACHE_AND_RESTART = new LocalizableString(
        "userbase.login.views.SchwabSettingsView.ClearCacheAndRestart",
        "Clear cache and restart");

    private final LoginDialogModel dialogModel;

    private final List<BackupFileProvider> backupFileProviders;

    /**
     * Maps each start property to the combo that edits it. copyFrom clears and refills it, copyTo
     * walks it to write values back, and parse errors use it to find the combo to flag. The domain
     * combo is not in it because it is not property-backed.
     */
    private final Map<AbstractProperty, CustomComboBox<String>> propertyComponents = new HashMap<>();
    /**
     * Working copy of the start options; combos read their initial values from it, and copyTo
     * writes into it before handing it to the manager.
     */
    private final StartOptionsModel optionsModel;

    private final CustomLabel domainLabel;
    private final CustomLabel languageLabel;
    private final CustomLabel colorSchemeLabel;
    private final CustomLabel proxyLabel;

    private final CustomLabel memoryLabel;
    private final CustomLabel memoryMiddleLabel;

    /**
     * Null when running in the admin GUI module; every use checks for null first.
     */
    @Nullable
    private final CustomComboBox<DomainType> domainComboBox;
    private final CustomComboBox<String> languageComboBox;
    private final CustomComboBox<String> colorSchemeComboBox;
    private final CustomComboBox<String> proxyComboBox;
    private final CustomComboBox<String> minMemoryComboBox;
    private final CustomComboBox<String> maxMemoryComboBox;

    private final CustomLabel clearCacheAndRestart;

    private final SchwabButton saveButton;
    private final CustomButton cancelButton;

    private final SchwabRestoreButton restoreButton;
    private final CustomLabel restoredLabel;
    private final CustomButton infoButton;

    private final MemoryValidator memoryValidator;

    /**
     * At most one error balloon exists at a time: initErrorPopup disposes the old one before
     * creating the next.
     */
    private BalloonTipController errorPopup;
    private BalloonTipController disclaimerPopup;
    /**
     * While set, cancel is disabled, so the user must get past this view by saving.
     */
    private boolean isFixErrorMode;

    private final Runnable clearCacheCallback;

    private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    public SchwabSettingsView(LoginDialogModel dialogModel, Runnable clearCacheCallback) {
        super(new BorderLayout());
        this.dialogModel = dialogModel;
        this.clearCacheCallback = clearCacheCallback;
        // Backups are scanned once per view and the result is kept as an unmodifiable list; later
        // re-localization reuses it.
        this.backupFileProviders = List.copyOf(getBackupFileProviders());
        this.optionsModel = new StartOptionsModel();

        // Any click on the panel background dismisses the current validation error and clears
        // combo error highlighting.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ignore) {
                clearErrorState();
            }
        });

        domainLabel = UIName.set(createLabel(), "SchwabSettingsView.23");
        languageLabel = UIName.set(createLabel(), "SchwabSettingsView.15");
        colorSchemeLabel = UIName.set(createLabel(), "SchwabSettingsView.16");
        proxyLabel = UIName.set(createLabel(), "SchwabSettingsView.18");
        memoryLabel = UIName.set(createLabel(), "SchwabSettingsView.19");
        memoryMiddleLabel = UIName.set(createLabel(), "SchwabSettingsView.20");
        memoryMiddleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        domainComboBox = UIName.set(createDomainComboBox(), "SchwabSettingsView.22");
        languageComboBox = UIName.set(createLanguageComboBox(), "SchwabSettingsView.1");
        colorSchemeComboBox = UIName.set(createComboBox(), "SchwabSettingsView.2");
        proxyComboBox = UIName.set(createComboBox(), "SchwabSettingsView.4");
        minMemoryComboBox = UIName.set(createComboBox(MEMORY_COMBO_BOX_WIDTH), "SchwabSettingsView.5");
        maxMemoryComboBox = UIName.set(createComboBox(MEMORY_COMBO_BOX_WIDTH), "SchwabSettingsView.6");
        clearCacheAndRestart = UIName.set(createLabel(), "SchwabSettingsView.24");
        saveButton = UIName.set(createSaveButton(), "SchwabSettingsView.7");
        cancelButton = UIName.set(createCancelButton(), "SchwabSettingsView.8");
        restoredLabel = UIName.set(createRestoredLabel(), "SchwabSettingsView.9");
        // The first callback drops any error balloon and hides the restored label; the second
        // receives the outcome message, with null meaning success.
        restoreButton = UIName.set(new SchwabRestoreButton(
            () -> {
                if (errorPopup != null) {
                    errorPopup.dispose();
                }
                restoredLabel.setVisible(false);
            },
            this::handleRestoreMessage), "SchwabSettingsView.10");
        String message = MultilineLabelUtil.convertToHtml(INFO_POPUP_MESSAGE.getLocalized());
        infoButton = UIName.set(SchwabLoginView.createInfoButton(message), "SchwabSettingsView.21");
        // Must run after every component field is created, because building the layout adds those
        // fields to panels.
        initLayout();

        // Created after the combos exist; its initialize is called again from copyFrom each time
        // new values are loaded.
        memoryValidator = new MemoryValidator(minMemoryComboBox, maxMemoryComboBox);

        // Selecting any language whose GUI name differs from EN_US pops up the disclaimer;
        // selecting EN_US removes it.
        languageComboBox.addActionListener(e -> {
            String value = getValue(languageComboBox);
            if (value.equals(ClientLanguage.EN_US.getGuiName())) {
                hideDisclaimer();
            } else {
                showDisclaimer();
            }
        });
        // The disclaimer only stays while the language combo keeps focus.
        languageComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ignore) {
                hideDisclaimer();
            }
        });

        // A "restored" notice from an earlier visit is hidden whenever the panel is shown again.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                restoredLabel.setVisible(false);
            }
        });
    }

    private void initLayout() {
        add(createSettingsPanel(), BorderLayout.CENTER);
        add(createTrayPanel(), BorderLayout.SOUTH);
    }

    private JPanel createSettingsPanel() {
        // Rows are stacked vertically with XS struts between field rows and larger struts before
        // the cache link and the buttons.
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0));
        panel.setBorder(new SeahorseEmptyBorder(Spacing.XS.fs(), Spacing.MEDIUM.fs(), 0, Spacing.MEDIUM.fs()));

        // The account row and its strut are added only when a domain combo exists.
        if (domainComboBox != null) {
            SchwabUIUtil.addLabelAndControl(panel, domainLabel, domainComboBox);
            panel.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));
        }

        SchwabUIUtil.addLabelAndControl(panel, languageLabel, languageComboBox);
        panel.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));

        SchwabUIUtil.addLabelAndControl(panel, colorSchemeLabel, colorSchemeComboBox);
        panel.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));

        SchwabUIUtil.addLabelAndControl(panel, proxyLabel, proxyComboBox);
        panel.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));

        SchwabUIUtil.addLabelAndControl(panel, memoryLabel, createMemoryPanel());
        panel.add(SeahorseBox.createVerticalStrut(Spacing.MEDIUM.fs()));

        // Styled as a link; the mouse listener below supplies the click action and the hand
        // cursor.
        clearCacheAndRestart.setColorSchemeGetter(SchwabLabelDefaults.LINK_COLOR_SCHEME_GETTER);
        clearCacheAndRestart.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(clearCacheAndRestart);
        clearCacheAndRestart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // What clearing the cache and restarting means is left entirely to the callback
                // passed to the constructor.
                clearCacheCallback.run();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                clearCacheAndRestart.setCursor(HAND_CURSOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                clearCacheAndRestart.setCursor(DEFAULT_CURSOR);
            }
        });
        panel.add(SeahorseBox.createVerticalStrut(Spacing.LARGE.fs()));
        panel.add(createButtonsPanel());

        return panel;
    }

    private JPanel createMemoryPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(minMemoryComboBox, BorderLayout.WEST);
        panel.add(memoryMiddleLabel, BorderLayout.CENTER);
        panel.add(maxMemoryComboBox, BorderLayout.EAST);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(BUTTONS_GAP));
        for (CustomButton button : getButtonOrderedList()) {
            panel.add(button);
        }
        return panel;
    }

    /**
     * Arrays.asList gives a fixed-size list, but reversing it in place works since it only swaps
     * elements. On macOS cancel comes first and save second.
     */
    private List<CustomButton> getButtonOrderedList() {
        List<CustomButton> buttons = Arrays.asList(saveButton, cancelButton);
        if (Platform.getInstance().getOsType() == OsType.MAC) {
            Collections.reverse(buttons);
        }
        return buttons;
    }

    /**
     * Backup controls sit on the left of the tray and the info button on the right.
     */
    private JPanel createTrayPanel() {
        CustomPanel trayPanel = SchwabLoginView.createEmptyTrayPanel(new BorderLayout());
        trayPanel.add(createBackupPanel(), BorderLayout.WEST);
        trayPanel.add(infoButton, BorderLayout.EAST);
        return trayPanel;
    }

    private JPanel createBackupPanel() {
        CustomPanel panel = new CustomPanel(new SeahorseHorizontalLineLayout(Spacing.MEDIUM.fs()));
        panel.add(restoreButton);
        panel.add(restoredLabel);
        return panel;
    }

    private static CustomLabel createLabel() {
        return new SchwabLabel();
    }

    private static CustomLabel createRestoredLabel() {
        CustomLabel label = new SchwabLabel();
        label.setColorSchemeGetter(LoginColorScheme.RESTORED_LABEL_COLOR_GETTER);
        label.setVisible(false);
        return label;
    }

    /**
     * Raw cast from the untyped Schwab combo; the element type is only as sound as what callers
     * later put into it.
     */
    private static <E> CustomComboBox<E> createComboBox() {
        return (CustomComboBox) new SchwabComboBox();
    }

    /**
     * Fixes the combo's layout width, with a null second argument, through a simple size scheme
     * getter.
     */
    private static <E> CustomComboBox<E> createComboBox(float width) {
        CustomComboBox<E> comboBox = createComboBox();
        comboBox.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(width, null));

        return comboBox;
    }

    // no account selection in the admin GUI module
    private static @Nullable <E> CustomComboBox<E> createDomainComboBox() {
        // The admin check happens once, at construction, so the domain field stays null for the
        // whole life of the view.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
            return null;
        }
        return (CustomComboBox) new SchwabComboBox();
    }

    private static <E> CustomComboBox<E> createLanguageComboBox() {
        // The language combo alone gets the Open Sans font settings.
        CustomComboBox<E> comboBox = createComboBox();
        comboBox.setFontSettings(FontSettings.SCHWAB_OPEN_SANS_FONT_SETTINGS);
        return comboBox;
    }

    private static SchwabButton createSaveButton() {
        return new SchwabButton(SchwabButton.Type.PRIMARY);
    }

    private static CustomButton createCancelButton() {
        return new SchwabButton(SchwabButton.Type.SECONDARY);
    }

    /**
     * Builds an INFO balloon anchored to the given component, with the shared disclaimer text
     * converted to HTML for multi-line display.
     */
    private static BalloonTipController createDisclaimerPopup(JComponent owner) {
        BalloonTip balloonTip = UIName.set(new SchwabBalloonTip(
            SchwabBalloonTip.Type.INFO, MultilineLabelUtil.convertToHtml(SettingsView.DISCLAIMER_POPUP_LABEL.getLocalized())),
            "SchwabSettingsView.11");
        return new BalloonTipController(balloonTip, owner, true);
    }

    /**
     * Keeps only the tail of the sorted version list. For example, with 7 valid backups,
     * subList(2, 7) returns the last 5; with 5 or fewer, the list is returned whole.
     */
    private static List<BackupFileProvider> getBackupFileProviders() {
        File rootDir = PlatformAppInfo.getApplicationRoot();
        List<BackupFileProvider> versions = getAvailableVersions(rootDir);

        if (versions.size() <= MAX_BACKUP_COUNT) {
            return versions;
        }

        return versions.subList(versions.size() - MAX_BACKUP_COUNT, versions.size());
    }

    /**
     * Each subdirectory of "backup" under the root is a candidate version named after the
     * directory. Its timestamp comes from the first file listed inside it, or from the directory
     * itself when it is empty or unreadable. It is kept only if its provider reports backed-up
     * files for this root. An IOException while reading attributes silently skips that version.
     */
    private static List<BackupFileProvider> getAvailableVersions(File rootDir) {
        File backupDir = new File(rootDir, "backup");
        if (!backupDir.isDirectory()) {
            return List.of();
        }
        // A null result from listFiles is treated as having no backups at all.
        File[] backups = backupDir.listFiles(File::isDirectory);
        if (backups == null) { // should not
            return List.of();
        }
        List<BackupFileProvider> result = new ArrayList<>();
        for (File versionDir : backups) {
            File[] files = versionDir.listFiles();
            // listFiles gives no ordering guarantee, so which file supplies the timestamp depends
            // on the file system.
            String pathString = files == null || files.length == 0 ? versionDir.getPath() : files[0].getPath();
            Path path = Paths.get(pathString);
            try {
                BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                long lastModifiedDate;
                if (attributes != null) {
                    lastModifiedDate = attributes.lastModifiedTime().toMillis();
                } else {
                    lastModifiedDate = versionDir.lastModified();
                }
                BackupFileProvider provider = new BackupFileProvider(versionDir.getName(), lastModifiedDate);
                if (!provider.getBackupedFiles(rootDir).isEmpty()) {
                    result.add(provider);
                }
            } catch (IOException ignored) {
                // Ignore
            }
        }
        // Sorted by BackupFileProvider's natural ordering; the count cap above relies on this
        // order.
        Collections.sort(result);
        return result;
    }

    /**
     * Replaces the combo items with the property's GUI options, allows free typing only if the
     * property says so, and selects the value currently held in the model. It then registers the
     * pair so copyTo can write the value back.
     */
    private void initPropertyComboBox(CustomComboBox<String> comboBox, AbstractProperty property) {
        comboBox.removeAllItems();
        Stream.of(property.getGuiOptions()).forEach(comboBox::addItem);
        comboBox.setEditable(property.isGuiEditable());
        comboBox.setSelectedItem(property.getGuiValue(optionsModel.getPropertyValues()));
        propertyComponents.put(property, comboBox);
    }

    /**
     * Outside LMS login this is an ordinary property combo. Under LMS the choices are the
     * login-dialog looks and feels, and the selection reflects the look and feel now applied
     * rather than the stored property value.
     */
    private void initColorSchemeComboBox(CustomComboBox<String> comboBox, AbstractProperty property) {
        if (dialogModel.getOAuthType() != LoginStyle.OAuthType.LMS) {
            initPropertyComboBox(comboBox, property);
            return;
        }

        comboBox.removeAllItems();
        TosLookAndFeelManager.LOGIN_DIALOG_LAFS.stream()
            .map(TosLookAndFeelCreator::getGuiName)
            .forEach(comboBox::addItem);
        comboBox.setEditable(property.isGuiEditable());

        comboBox.setSelectedItem(getCurrentLmsLafCreator().getGuiName());
        propertyComponents.put(property, comboBox);
    }

    /**
     * The stored domain is always selectable, even when it is absent from the predefined list for
     * the current OAuth type.
     */
    private void initDomainComboBox(CustomComboBox<DomainType> comboBox, AbstractStartOptionsManager cfg) {
        DomainType selectedDomain = cfg.getDomainType();
        List<DomainType> availableDomains = getAvailableDomains(selectedDomain);

        comboBox.setModel(new DefaultComboBoxModel<>(availableDomains.toArray(DomainType.EMPTY_ARRAY)));
        comboBox.setSelectedItem(selectedDomain);
    }

    /**
     * Example: if the predefined list is [A, B] and the stored domain is C, the result is [A, B,
     * C]. If the stored domain is B, the predefined list is returned as is.
     */
    private List<DomainType> getAvailableDomains(DomainType selectedDomain) {
        List<DomainType> predefinedDomains = DomainTypes.getLoginSettingsDomainTypes(dialogModel.getOAuthType());
        if (predefinedDomains.contains(selectedDomain)) {
            return predefinedDomains;
        }

        List<DomainType> domains = new ArrayList<>(predefinedDomains);
        domains.add(selectedDomain);
        return domains;
    }

    /**
     * Derives the dialog's look-and-feel creator from the look and feel currently applied to this
     * panel.
     */
    private TosLookAndFeelCreator getCurrentLmsLafCreator() {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        return SchwabLoginDialog.calcDialogLafCreator(laf);
    }

    /**
     * Reapplies every localized text. It also re-initializes the restore button with the backup
     * list and the localized "Choose folder..." caption.
     */
    private void updateLocalizableText() {
        domainLabel.setText(ACCOUNT.getLocalized());
        languageLabel.setText(LANGUAGE.getLocalized());
        colorSchemeLabel.setText(COLOR_SCHEME.getLocalized());
        proxyLabel.setText(PROXY.getLocalized());
        memoryLabel.setText(MEMORY.getLocalized());
        memoryMiddleLabel.setText(SettingsView.MEMORY_MIDDLE_LABEL.getLocalized());
        clearCacheAndRestart.setText(CLEAR_CACHE_AND_RESTART.getLocalized());
        saveButton.setText(SettingsView.SAVE.getLocalized());
        cancelButton.setText(SettingsView.CANCEL.getLocalized());
        restoreButton.initialize(backupFileProviders, CHOOSE_FOLDER.getLocalized());
        restoredLabel.setText(SettingsView.RESTORED.getLocalized());
    }

    /**
     * Text is refreshed on every look-and-feel update, which is also how localized strings first
     * get set.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
    }

    /**
     * Compares string forms of the model value and the combo value. A null model value becomes
     * "null" through String.valueOf, and an empty combo becomes "".
     */
    private boolean isComboPropertyChanged(AbstractProperty property) {
        CustomComboBox<String> comboBox = propertyComponents.get(property);
        String oldValue = String.valueOf(property.getGuiValue(optionsModel.getPropertyValues()));
        String newValue = getValue(comboBox);
        return !oldValue.equals(newValue);
    }

    public boolean isFixErrorMode() {
        return isFixErrorMode;
    }

    /**
     * Enabling fix-error mode disables cancel; turning it off enables cancel again.
     */
    public void setFixErrorMode(boolean isFixErrorMode) {
        this.isFixErrorMode = isFixErrorMode;
        cancelButton.setEnabled(!isFixErrorMode);
    }

    public void setOnSaveButton(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(saveButton, listener);
    }

    public void setOnCancelButton(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(cancelButton, listener);
    }

    /**
     * Clears both the component map and the model first, so no entry from an earlier load
     * survives. The memory validator is initialized last, after both memory combos hold their new
     * values.
     */
    @Override
    public void copyFrom(AbstractStartOptionsManager cfg) {
        propertyComponents.clear();
        optionsModel.clear();
        cfg.copyTo(optionsModel);

        if (domainComboBox != null) {
            initDomainComboBox(domainComboBox, cfg);
        }

        initPropertyComboBox(languageComboBox, StartOptionsModel.LANGUAGE);
        initColorSchemeComboBox(colorSchemeComboBox, StartOptionsModel.COLOR_SCHEME);
        initPropertyComboBox(proxyComboBox, StartOptionsModel.HTTP_PROXY);
        initPropertyComboBox(minMemoryComboBox, StartOptionsModel.MEMORY_USAGE_MIN);
        initPropertyComboBox(maxMemoryComboBox, StartOptionsModel.MEMORY_USAGE_MAX);
        memoryValidator.initialize();
    }

    /**
     * Returns false without touching cfg when validation fails or a value cannot be parsed. On
     * success every combo value needing an update is written into the model's property values, and
     * cfg is then filled from the model. Errors are cleared up front so stale balloons never
     * outlive a new attempt.
     */
    @Override
    public boolean copyTo(AbstractStartOptionsManager cfg, boolean showAlerts) {
        clearErrorState();
        try {
            Map<String, String> propertyValues = optionsModel.getPropertyValues();

            // Must be computed before the loop below writes combo values into the model;
            // afterwards old and new values would match.
            boolean memorySettingsChanged = isComboPropertyChanged(StartOptionsModel.MEMORY_USAGE_MIN) ||
                isComboPropertyChanged(StartOptionsModel.MEMORY_USAGE_MAX);
            if (!validate(memorySettingsChanged)) {
                return false;
            }

            for (Map.Entry<AbstractProperty, CustomComboBox<String>> entry : propertyComponents.entrySet()) {
                AbstractProperty property = entry.getKey();
                CustomComboBox<String> component = entry.getValue();
                String guiValue = getValue(component);

                // Writing goes through setGuiValue, which can throw ParsePropertyException for
                // text the property cannot accept, such as typed input in an editable combo.
                if (isPropertyUpdateNeeded(property, guiValue)) {
                    property.setGuiValue(propertyValues, guiValue);
                }
            }
            if (memorySettingsChanged) {
                // Any change to either memory bound forces an application restart.
                optionsModel.enforceRestart();
            }
            if (domainComboBox != null) {
                // The domain is passed to cfg even when null. The suit server property is updated
                // only for a non-null, non-custom domain, using that domain's own server.
                DomainType domainType = (DomainType) domainComboBox.getSelectedItem(); // can be null
                cfg.setDomainType(domainType);
                if (domainType != null && !(domainType instanceof CustomDomainType)) {
                    StartOptionsModel.SUIT_SERVER.setValue(propertyValues, domainType.getSuitServer());
                }
            }
            cfg.copyFrom(optionsModel);
        } catch (ParsePropertyException e) {
            if (showAlerts) {
                showValidationError(propertyComponents.get(e.getProperty()), e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Every property is written except the color scheme under LMS login. Its combo starts at the
     * look and feel now applied, so a selection equal to that name means the user made no change
     * and the stored value is left alone.
     */
    private boolean isPropertyUpdateNeeded(AbstractProperty property, String guiValue) {
        if (property != StartOptionsModel.COLOR_SCHEME ||
            dialogModel.getOAuthType() != LoginStyle.OAuthType.LMS) {
            return true;
        }

        // try to check that appearance didn't change
        // i.e. check (indirectly) if we changed appearance using the color scheme combo box
        String currentGuiValue = getCurrentLmsLafCreator().getGuiName();
        return !currentGuiValue.equals(guiValue);
    }

    public boolean needRestart() {
        return optionsModel.needRestart();
    }

    /**
     * Disposes the error balloon if any and turns off error highlighting on every registered
     * combo.
     */
    private void clearErrorState() {
        if (errorPopup != null) {
            errorPopup.dispose();
        }
        if (propertyComponents != null) {
            for (CustomComboBox<String> comboBox : propertyComponents.values()) {
                comboBox.setErrorState(false);
            }
        }
    }

    /**
     * An empty proxy is always accepted, and so is one with no colon, which skips the host/port
     * checks. With a colon, at least two characters must follow it. For example, "host:8080" has
     * its colon at index 4, which is below 9 - 2, so "8080" is parsed, while "host:8" and "host:"
     * fail with the port-resolve error. The port must be 1 to 65535, and host plus port must form
     * a valid http URL and URI.
     */
    private boolean validate(boolean memorySettingsChanged) {
        String proxyUrl = getValue(proxyComboBox);
        if (!proxyUrl.isEmpty()) {
            int pos = proxyUrl.lastIndexOf(':');
            String errorPort = SettingsView.RESOLVE_PORT_ERROR_FORMAT.getLocalized();
            // pos < length - 2 means the text after the last colon is at least two characters
            // long.
            if (pos != -1 && pos < proxyUrl.length() - 2) {
                String host = proxyUrl.substring(0, pos);
                int port;
                try {
                    port = Integer.parseInt(proxyUrl.substring(pos + 1));
                    if (port < 1 || port > 65535) {
                        String message = String.format(SettingsView.INCORRECT_PORT_FORMAT.getLocalized(), port);
                        return showValidationError(proxyComboBox, message);
                    }
                } catch (NumberFormatException ignored) {
                    return showValidationError(proxyComboBox, String.format(errorPort, proxyUrl));
                }

                try {
                    new URL("http", host, port, "").toURI();
                } catch (MalformedURLException | URISyntaxException ignored) {
                    String message = String.format(SettingsView.INVALID_ADDRESS_FORMAT.getLocalized(), proxyUrl);
                    return showValidationError(proxyComboBox, message);
                }
            } else if (pos != -1) {
                return showValidationError(proxyComboBox, String.format(errorPort, proxyUrl));
            }
        }

        // A non-numeric entry and an out-of-range value both end up in this handler, since
        // parseMemoryValue signals both as runtime exceptions.
        int minValue;
        try {
            minValue = parseMemoryValue(StartOptionsModel.MEMORY_USAGE_MIN, getValue(minMemoryComboBox));
        } catch (RuntimeException ignored) {
            return showMemoryAmountValidationError(StartOptionsModel.MEMORY_USAGE_MIN, minMemoryComboBox);
        }

        int maxValue;
        try {
            maxValue = parseMemoryValue(StartOptionsModel.MEMORY_USAGE_MAX, getValue(maxMemoryComboBox));
        } catch (RuntimeException ignored) {
            return showMemoryAmountValidationError(StartOptionsModel.MEMORY_USAGE_MAX, maxMemoryComboBox);
        }

        // The min-greater-than-max error is placed on the max combo.
        if (minValue > maxValue) {
            return showValidationError(maxMemoryComboBox, SettingsView.MIN_GREATER_MAX_ERROR.getLocalized());
        }

        // Only when a bound changed, values above the largest MAX option (the last entry of its
        // value options) trigger a warning that the user can accept. The min bound is checked
        // first and reported if too high; otherwise the max bound is checked. For example, if the
        // largest option is 4096 with min 2048 and max 8192, 8192 is reported.
        if (memorySettingsChanged) {
            int[] valueOptions = StartOptionsModel.MEMORY_USAGE_MAX.getValueOptions();
            int maxRecommendedMemory = valueOptions[valueOptions.length - 1];

            boolean error = false;
            int selectedValue = minValue;
            if (minValue > maxRecommendedMemory) {
                error = true;
            } else {
                selectedValue = maxValue;
                if (maxValue > maxRecommendedMemory) {
                    error = true;
                }
            }

            if (error) {
                String message = String.format(PlatformBitness.X64.isJREBitness() ?
                        SettingsView.MEMORY_WARNING_64.getLocalized() :
                        SettingsView.MEMORY_WARNING_32.getLocalized(),
                    maxRecommendedMemory, selectedValue);

                // Answering yes lets the save proceed with the oversized value; any other answer
                // cancels it.
                return Dialogs.showConfirm(this, message, SettingsView.MEMORY_USAGE.getLocalized(), JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION;
            }
        }

        return true;
    }

    /**
     * A combo with no selection yields an empty string, so callers never see null.
     */
    private static String getValue(CustomComboBox<String> comboBox) {
        Object value = comboBox.getSelectedItem();
        return value == null ? "" : value.toString();
    }

    /**
     * Accepts only values within the property's inclusive min/max bounds; anything else throws,
     * whether it is out of bounds or not a number.
     */
    private static int parseMemoryValue(AbstractProperty.Int property, String value) {
        int intValue = Integer.parseInt(value);
        if (intValue >= property.getMinValue() && intValue <= property.getMaxValue()) {
            return intValue;
        }
        throw new RuntimeException("Bound error");
    }

    private boolean showMemoryAmountValidationError(AbstractProperty.Int property, JComponent component) {
        return showValidationError(component, String.format(SettingsView.MEMORY_ERROR_FORMAT.getLocalized(),
            property.getMinValue(), property.getMaxValue()));
    }

    /**
     * Always returns false so validation paths can return its result directly. The balloon is
     * created even for a hidden component but shown, with focus moved, only if the component is on
     * screen. Error highlighting applies only to components that implement ErrorProne.
     */
    private boolean showValidationError(JComponent component, String message) {
        initErrorPopup(component, message);
        if (component.isShowing()) {
            component.requestFocus();
            errorPopup.show(4);
        }

        if (component instanceof ErrorProne) {
            ((ErrorProne) component).setErrorState(true);
        }
        return false;
    }

    /**
     * The new balloon replaces the old one, which is disposed so two error balloons never stack.
     */
    private void initErrorPopup(JComponent component, String message) {
        if (errorPopup != null) {
            errorPopup.dispose();
        }
        BalloonTip balloonTip = UIName.set(new SchwabBalloonTip(SchwabBalloonTip.Type.ERROR, message),
            "SchwabSettingsView.13");
        errorPopup = new BalloonTipController(balloonTip, component, true);
    }

    /**
     * Any existing disclaimer is removed first. A new one is created and shown only while the
     * language combo is on screen, and focus is moved there because losing focus hides it.
     */
    private void showDisclaimer() {
        hideDisclaimer();
        if (languageComboBox.isShowing()) {
            disclaimerPopup = createDisclaimerPopup(languageComboBox);
            languageComboBox.requestFocus();
            disclaimerPopup.show(4);
        }
    }

    /**
     * Resetting the field to null makes a repeated hide harmless.
     */
    private void hideDisclaimer() {
        if (disclaimerPopup != null) {
            disclaimerPopup.dispose();
            disclaimerPopup = null;
        }
    }

    /**
     * A null message means the restore worked and reveals the "restored" label. Any other message
     * becomes an error balloon on the restore button, shown only if the button is on screen.
     */
    private void handleRestoreMessage(String message) {
        if (message == null) {
            restoredLabel.setVisible(true);
        } else {
            initErrorPopup(restoreButton, message);
            if (restoreButton.isShowing()) {
                restoreButton.requestFocus();
                errorPopup.show(2);
            }
        }
    }
}
