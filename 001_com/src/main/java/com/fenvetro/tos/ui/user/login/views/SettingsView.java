/*
 * Builds the login settings panel, where the user edits language, color scheme, font size, HTTP
 * proxy and minimum and maximum memory, and can restore one of the recent backups. copyFrom loads
 * a start-options manager into a private StartOptionsModel and fills one combo box per property.
 * copyTo validates the combo values, writes them back into that model and hands the model to the
 * target manager. Validation failures show a single error balloon anchored to the offending
 * control. A separate disclaimer balloon appears whenever a language other than US English is
 * picked.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.updater.BackupFileProvider;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.ClientLanguage;
import com.fenvetro.tos.ui.user.StartOptionsModel;
import com.fenvetro.tos.ui.user.login.StartOptionsAware;
import com.fenvetro.tos.ui.user.login.controls.RestoreButton;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.BALLOON_SIZE_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.BORDER_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.BUTTON_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.COMBO_BOX_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.COMBO_BOX_ERROR_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.COMPONENT_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.ERROR_BALLOON_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.HELP_BALLOON_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.HELP_BALLOON_LABEL_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.LABEL_COLOR_GETTER;
import static com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme.SETTINGS_VIEW_COLOR_GETTER;

/**
 * A settings form that copies start options in and out through StartOptionsAware and relabels
 * itself through LAFAware whenever the look and feel changes; every combo box holds GUI-side
 * strings, which the properties convert to and from stored values.
 */
public class SettingsView extends CustomPanel implements LAFAware, StartOptionsAware {
    /**
     * Upper limit on how many backups the restore button offers; the constructor keeps only the
     * last entries of the sorted backup list.
     */
    private static final int SHOW_BACKUP_NUMBER = 5;
    private static final float MEMORY_COMBO_WIDTH_FS = 5.0f;
    private static final float HEIGHT_FS = 24.5f;
    private static final float LABEL_COLUMN_WIDTH_FS = 8f;
    private static final float COMBO_BOX_COLUMN_WIDTH_FS = 13f;
    private static final float DEFAULT_HEIGHT_FS = 2.8f;
    /**
     * Text of the balloon shown next to the language combo box when any language other than US
     * English is selected.
     */
    public static final LocalizableString DISCLAIMER_POPUP_LABEL = new LocalizableString(
        "userbase.login.views.SettingsView.DisclaimerPopupLabel",
        "English text shall prevail\nin the event of any\ninconsistency between\nEnglish and Chinese texts.");

    private static final LocalizableString LANGUAGE = new LocalizableString(
        "userbase.login.views.SettingsView.Language", "Language:");
    private static final LocalizableString COLOR_SCHEME = new LocalizableString(
        "userbase.login.views.SettingsView.ColorScheme", "Color scheme:");
    private static final LocalizableString FONT_SIZE = new LocalizableString(
        "userbase.login.views.SettingsView.FontSize", "Font size:");
    private static final LocalizableString PROXY = new LocalizableString(
        "userbase.login.views.SettingsView.Proxy", "Proxy:");
    private static final LocalizableString MEMORY = new LocalizableString(
        "userbase.login.views.SettingsView.Memory", "Memory usage:");
    public static final LocalizableString MEMORY_MIDDLE_LABEL = new LocalizableString(
        "userbase.login.views.SettingsView.MemoryMiddleLabel", "-");
    private static final LocalizableString MEMORY_MB = new LocalizableString(
        "userbase.login.views.SettingsView.MemoryMb", "Mb");
    public static final LocalizableString SAVE = new LocalizableString(
        "userbase.login.views.SettingsView.Save", "Save");
    public static final LocalizableString CANCEL = new LocalizableString(
        "userbase.login.views.SettingsView.Cancel", "Cancel");
    public static final LocalizableString RESTORED = new LocalizableString(
        "userbase.login.views.SettingsView.Restored", "Restored");
    private static final LocalizableString SELECT_BACKUP_PROMPT = new LocalizableString(
        "userbase.login.views.SettingsView.SelectBackupPrompt", "Select backup...");
    public static final LocalizableString MEMORY_ERROR_FORMAT = new LocalizableString(
        "userbase.login.views.SettingsView.MemoryErrorFormat", "Use integer numbers from %1$s to %2$s.");
    public static final LocalizableString RESOLVE_PORT_ERROR_FORMAT = new LocalizableString(
        "userbase.login.views.SettingsView.ResolvePortErrorFormat", "Cannot resolve port: [%s]");
    public static final LocalizableString INCORRECT_PORT_FORMAT = new LocalizableString(
        "userbase.login.views.SettingsView.IncorrectPortFormat",
        "Port is incorrect: [%d]. It must be between 0 and 65535");
    public static final LocalizableString INVALID_ADDRESS_FORMAT = new LocalizableString(
        "userbase.login.views.SettingsView.InvalidAddressFormat", "Invalid address: [%s]");
    public static final LocalizableString MIN_GREATER_MAX_ERROR = new LocalizableString(
        "userbase.login.views.SettingsView.MinGreaterMaxError", "Minimum memory must not be greater than maximum.");
    public static final LocalizableString MEMORY_WARNING_32 = new LocalizableString(
        "userbase.login.views.SettingsView.MemoryWarning32",
        "It isn't recommended to set memory usage values below %1$s Mb,\nbut you've selected %2$s Mb. Are you sure?");
    public static final LocalizableString MEMORY_WARNING_64 = new LocalizableString(
        "userbase.login.views.SettingsView.MemoryWarning64",
        "It isn't recommended to set memory usage values below 80%% of RAM (%1$s Mb),\nbut you've selected %2$s Mb. Are you sure?");
    public static final LocalizableString MEMORY_USAGE = new LocalizableString(
        "userbase.login.views.SettingsView.MemoryUsage", "Memory usage");

    /**
     * The at most SHOW_BACKUP_NUMBER backups found under the application root at construction,
     * fixed for the life of the view and handed to the restore button on each look-and-feel
     * update.
     */
    private final List<BackupFileProvider> backupFileProviders;
    /**
     * Links each property loaded by copyFrom to the combo box that edits it. copyTo writes every
     * entry back, and a ParsePropertyException uses it to find the control to flag. It is empty
     * until copyFrom runs and is rebuilt on every call.
     */
    private final Map<AbstractProperty, JComboBox<String>> propertyComponents;

    /**
     * The view's own copy of the options; copyFrom refills it and copyTo passes it on to the
     * target manager, so edits reach no manager before a successful copyTo.
     */
    private final StartOptionsModel optionsModel;
    private final JLabel languageLabel;
    private final JLabel colorSchemeLabel;
    private final JLabel fontSizeLabel;
    private final JLabel proxyLabel;
    private final JLabel memoryLabel;
    private final JLabel memoryMiddleLabel;
    private final JLabel memoryMbLabel;
    private final JComboBox<String> languageComboBox;
    private final JComboBox<String> colorSchemeComboBox;
    private final JComboBox<String> fontSizeComboBox;
    private final JComboBox<String> proxyComboBox;
    private final JComboBox<String> minMemoryComboBox;
    private final JComboBox<String> maxMemoryComboBox;
    private final JButton saveButton;
    private final JButton cancelButton;
    private final JLabel restoredLabel;
    private final RestoreButton restoreButton;
    private final MemoryValidator memoryValidator;

    /**
     * The current error balloon, or null before the first error; initErrorPopup disposes the old
     * one before replacing it, so there is at most one at a time.
     */
    private BalloonTipController errorPopup;
    /**
     * The disclaimer balloon while shown; hideDisclaimer disposes it and sets it back to null, so
     * null means nothing is showing.
     */
    private BalloonTipController disclaimerPopup;

    /**
     * Builds every control and both panels before the listeners are attached, because the
     * listeners read the combo boxes and the restored label.
     */
    public SettingsView() {
        super(new BorderLayout());
        final File rootDir = PlatformAppInfo.getApplicationRoot();
        final List<BackupFileProvider> availableVersions = getAvailableVersions(rootDir);
        // Keeps the last SHOW_BACKUP_NUMBER entries of the sorted list. With 7 backups, max(0, 7 -
        // 5) = 2, so indices 2 to 6 remain; with 3 backups the start is max(0, -2) = 0 and all
        // three remain.
        backupFileProviders = availableVersions.subList(Math.max(0, availableVersions.size() - SHOW_BACKUP_NUMBER),
            availableVersions.size());
        propertyComponents = new HashMap<>();

        optionsModel = new StartOptionsModel();

        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, HEIGHT_FS));

        // A click anywhere on the panel's background removes the error balloon and the red error
        // state of the combo boxes.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ignore) {
                clearErrorState();
            }
        });

        languageLabel = createFixedLabel();
        colorSchemeLabel = createFixedLabel();
        fontSizeLabel = createFixedLabel();
        proxyLabel = createFixedLabel();
        memoryLabel = createFixedLabel();
        memoryMiddleLabel = createLabel();
        memoryMbLabel = createLabel();

        languageComboBox = set(createComboBox(COMBO_BOX_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS), "SettingsView.1");
        colorSchemeComboBox = set(createComboBox(COMBO_BOX_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS), "SettingsView.2");
        fontSizeComboBox = set(createComboBox(COMBO_BOX_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS), "SettingsView.3");
        proxyComboBox = set(createComboBox(COMBO_BOX_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS), "SettingsView.4");
        minMemoryComboBox = set(createComboBox(MEMORY_COMBO_WIDTH_FS, DEFAULT_HEIGHT_FS), "SettingsView.5");
        maxMemoryComboBox = set(createComboBox(MEMORY_COMBO_WIDTH_FS, DEFAULT_HEIGHT_FS), "SettingsView.6");
        saveButton = set(createButton(), "SettingsView.7");
        cancelButton = set(createButton(), "SettingsView.8");
        restoredLabel = set(createRestoredLabel(), "SettingsView.9");
        // The first callback drops any error balloon and hides the "Restored" label. The second
        // receives a message that handleRestoreMessage shows as a result.
        restoreButton = set(new RestoreButton(() -> {
            if (errorPopup != null) {
                errorPopup.dispose();
            }
            restoredLabel.setVisible(false);
        }, this::handleRestoreMessage), "SettingsView.10");

        add(createCenterPanel(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);

        // Created after both memory combo boxes exist; its initialize call waits until copyFrom
        // has filled them.
        memoryValidator = new MemoryValidator(minMemoryComboBox, maxMemoryComboBox);

        // Any selection other than the US English GUI name opens the disclaimer, and returning to
        // it closes the disclaimer. An empty selection also opens it, because getValue turns null
        // into "".
        languageComboBox.addActionListener(e -> {
            final String value = getValue(languageComboBox);
            if (value.equals(ClientLanguage.EN_US.getGuiName())) {
                hideDisclaimer();
            } else {
                showDisclaimer();
            }
        });
        // Closes the disclaimer as soon as the language box loses focus. showDisclaimer moves
        // focus onto the box first, so this fires once the user clicks elsewhere.
        languageComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ignore) {
                hideDisclaimer();
            }
        });
        // Hides the "Restored" label each time the panel is shown again, so a message from an
        // earlier restore does not linger.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                restoredLabel.setVisible(false);
            }
        });
    }

    /**
     * A null listener is passed straight to LoginDialogUtils, which decides how the button is
     * wired.
     */
    public void setOnSaveButton(@Nullable final ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(saveButton, listener);
    }

    public void setOnCancelButton(@Nullable final ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(cancelButton, listener);
    }

    @Override
    public void copyFrom(@NotNull AbstractStartOptionsManager cfg) {
        propertyComponents.clear();
        optionsModel.clear();
        cfg.copyTo(optionsModel);

        initializeComboBox(languageComboBox, StartOptionsModel.LANGUAGE);
        initializeComboBox(colorSchemeComboBox, StartOptionsModel.COLOR_SCHEME);
        initializeComboBox(fontSizeComboBox, StartOptionsModel.LAF_SIZE);
        initializeComboBox(proxyComboBox, StartOptionsModel.HTTP_PROXY);
        initializeComboBox(minMemoryComboBox, StartOptionsModel.MEMORY_USAGE_MIN);
        initializeComboBox(maxMemoryComboBox, StartOptionsModel.MEMORY_USAGE_MAX);

        memoryValidator.initialize();
    }

    @Override
    public boolean copyTo(AbstractStartOptionsManager cfg, boolean showAlerts) {
        // Drops the balloon and error marks of a previous attempt, so only the failure found on
        // this pass is flagged.
        clearErrorState();
        try {
            Map<String, String> propertyValues = optionsModel.getPropertyValues();
            // Checked before any combo value is written back through setGuiValue, so the
            // comparison is made against the values loaded by copyFrom.
            boolean memorySettingsChanged = isComboPropertyChanged(StartOptionsModel.MEMORY_USAGE_MIN) ||
                    isComboPropertyChanged(StartOptionsModel.MEMORY_USAGE_MAX);
            if (!validate(memorySettingsChanged)) {
                return false;
            }
            // Converts each combo's text into the stored form; the first value that fails to parse
            // throws and aborts the loop, leaving cfg untouched.
            for (Map.Entry<AbstractProperty, JComboBox<String>> entry : propertyComponents.entrySet()) {
                JComboBox<String> component = entry.getValue();
                String guiValue = getValue(component);
                entry.getKey().setGuiValue(propertyValues, guiValue);
            }
            if (memorySettingsChanged) {
                // A changed memory setting takes effect only after a restart, so the model is
                // marked before it is handed to cfg; needRestart reports the same flag.
                optionsModel.enforceRestart();
            }
            cfg.copyFrom(optionsModel);
            return true;
        } catch (ParsePropertyException e) {
            if (showAlerts) {
                // Looks up the combo for the failing property so the balloon points at the field
                // that caused it.
                showValidationError(propertyComponents.get(e.getProperty()), e.getMessage());
            }
            return false;
        }
    }

    public boolean needRestart() {
        return optionsModel.needRestart();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        languageLabel.setText(LANGUAGE.getLocalized());
        colorSchemeLabel.setText(COLOR_SCHEME.getLocalized());
        fontSizeLabel.setText(FONT_SIZE.getLocalized());
        proxyLabel.setText(PROXY.getLocalized());
        memoryLabel.setText(MEMORY.getLocalized());
        memoryMiddleLabel.setText(MEMORY_MIDDLE_LABEL.getLocalized());
        memoryMbLabel.setText(MEMORY_MB.getLocalized());
        saveButton.setText(SAVE.getLocalized());
        cancelButton.setText(CANCEL.getLocalized());
        restoreButton.initialize(backupFileProviders, SELECT_BACKUP_PROMPT.getLocalized());
        restoredLabel.setText(RESTORED.getLocalized());
    }

    //////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////////////////////

    private void clearErrorState() {
        // Disposes the balloon but keeps the reference; later disposal or replacement goes through
        // initErrorPopup or this method again.
        if (errorPopup != null) {
            errorPopup.dispose();
        }
        // Sets the error state of each combo box back to false, but only for combo boxes that
        // implement ErrorProne.
        if (propertyComponents != null) {
            propertyComponents.values().forEach(comboBox -> {
                if (comboBox instanceof ErrorProne) {
                    ((ErrorProne) comboBox).setErrorState(false);
                }
            });
        }
    }

    /**
     * Runs the checks in a fixed order: proxy, minimum memory, maximum memory, min not above max,
     * then the recommended-memory warning. The first failure shows its balloon and returns false.
     * The last step can still return false if the user declines the confirmation.
     */
    private boolean validate(boolean memorySettingsChanged) {
        String proxyUrl = getValue(proxyComboBox);
        // An empty proxy means no proxy and skips the address checks. A value with no colon at all
        // is also accepted here without any further check.
        if (!proxyUrl.isEmpty()) {
            int pos = proxyUrl.lastIndexOf(':');
            String errorPort = RESOLVE_PORT_ERROR_FORMAT.getLocalized();
            // The port is taken after the last colon. For "proxy.example:8080" the host is
            // "proxy.example" and the port is 8080. A value ending in a colon, such as "host:",
            // lands in this branch and is reported as an unresolvable port.
            if (pos == -1 || pos >= proxyUrl.length() - 2) {
                if (pos != -1) {
                    return showValidationError(proxyComboBox, String.format(errorPort, proxyUrl));
                }
            } else {
                String host = proxyUrl.substring(0, pos);
                int port;
                try {
                    port = Integer.parseInt(proxyUrl.substring(pos + 1));
                    // Range check on the parsed port. "host:99999" gives 99999, which is outside 1
                    // to 65535, so the incorrect-port message is shown with that number.
                    if (port < 1 || port > 65535) {
                        String message = String.format(INCORRECT_PORT_FORMAT.getLocalized(), port);
                        return showValidationError(proxyComboBox, message);
                    }
                } catch (NumberFormatException ignored) {
                    // A non-numeric port such as "host:ab" fails Integer.parseInt and is reported
                    // with the full proxy text.
                    return showValidationError(proxyComboBox, String.format(errorPort, proxyUrl));
                }
                try {
                    // Builds an http URL from host and port only to see whether it converts to a
                    // URI. A host that the URL or URI rules reject becomes an invalid-address
                    // error.
                    new URL("http", host, port, "").toURI();
                } catch (MalformedURLException | URISyntaxException ignored) {
                    String message = String.format(INVALID_ADDRESS_FORMAT.getLocalized(), proxyUrl);
                    return showValidationError(proxyComboBox, message);
                }
            }
        }

        int minValue;
        try {
            // parseMemoryValue throws for both non-numeric text and out-of-range numbers, so one
            // catch covers both. The message quotes the property's allowed range.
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

        // Both values parsed and lie within their bounds; an inverted pair is flagged on the
        // maximum box.
        if (minValue > maxValue) {
            return showValidationError(maxMemoryComboBox, MIN_GREATER_MAX_ERROR.getLocalized());
        }

        // Warns only when a memory value was edited on this pass. The limit is the last entry of
        // the maximum property's option list. The minimum is compared first, and the maximum only
        // when the minimum is within the limit. With a last option of 2048, min 1024 and max 4096,
        // selectedValue ends as 4096 and the message gets 2048 and 4096.
        if (memorySettingsChanged) {
            boolean error = false;
            int[] valueOptions = StartOptionsModel.MEMORY_USAGE_MAX.getValueOptions();
            int maxRecommendedMemory = valueOptions[valueOptions.length - 1];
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
                // The message text is chosen by whether the running JRE is 64-bit. The save goes
                // ahead only when the confirm dialog returns 0.
                String message = String.format(PlatformBitness.X64.isJREBitness() ? MEMORY_WARNING_64.getLocalized() :
                    MEMORY_WARNING_32.getLocalized(), maxRecommendedMemory, selectedValue);
                return Dialogs.showConfirm(this, message, MEMORY_USAGE.getLocalized(), 0) == 0;
            }
        }

        return true;
    }

    @NotNull
    private static JPanel createLabeledPanel(@NotNull JLabel label, @NotNull JComponent component) {
        // One form row: label then control, laid out by a flow layout with the parameters shown.
        CustomPanel panel = new CustomPanel(new SeahorseFlowLayout(0, 0.5f, 0f));
        panel.setColorSchemeGetter(SETTINGS_VIEW_COLOR_GETTER);
        panel.add(label);
        panel.add(component);
        return panel;
    }

    @NotNull
    private JPanel createMemoryPanel() {
        // Lays out the min box, the separator label, the max box and the unit label left to right
        // with no gaps; the row is sized like the wider combo column.
        CustomPanel panel = new CustomPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setColorSchemeGetter(SETTINGS_VIEW_COLOR_GETTER);
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(COMBO_BOX_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS));
        panel.add(minMemoryComboBox);
        panel.add(memoryMiddleLabel);
        panel.add(maxMemoryComboBox);
        panel.add(memoryMbLabel);
        return panel;
    }

    @NotNull
    private JPanel createCenterPanel() {
        // Stacks the five labeled rows from the top, aligned to the right, in the order language,
        // color scheme, font size, proxy, memory.
        CustomPanel panel = new CustomPanel(new SeahorseVerticalLineLayout(0.8f, VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.RIGHT));
        panel.setColorSchemeGetter(SETTINGS_VIEW_COLOR_GETTER);
        panel.setBorder(new SeahorseEmptyBorder(2f, 1f, 1f, 1f));

        panel.add(createLabeledPanel(languageLabel, languageComboBox));
        panel.add(createLabeledPanel(colorSchemeLabel, colorSchemeComboBox));
        panel.add(createLabeledPanel(fontSizeLabel, fontSizeComboBox));
        panel.add(createLabeledPanel(proxyLabel, proxyComboBox));
        panel.add(createLabeledPanel(memoryLabel, createMemoryPanel()));
        return panel;
    }

    @NotNull
    private JPanel createBottomPanel() {
        // Restore controls on the left and Save/Cancel on the right, inside an outer panel whose
        // matte border draws only a top edge.
        CustomPanel innerPanel = new CustomPanel(new BorderLayout());
        innerPanel.setColorSchemeGetter(COMPONENT_COLOR_GETTER);
        innerPanel.setBorder(new SeahorseEmptyBorder(0.8f));
        innerPanel.add(createBackupPanel(), BorderLayout.WEST);
        innerPanel.add(createButtonsPanel(), BorderLayout.EAST);

        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setColorSchemeGetter(COMPONENT_COLOR_GETTER);
        panel.setBorder(new SeahorseMatteBorder(0.1f, 0f, 0f, 0f, BORDER_COLOR_GETTER));
        panel.add(innerPanel, BorderLayout.CENTER);
        return panel;
    }

    @NotNull
    private JPanel createBackupPanel() {
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setColorSchemeGetter(COMPONENT_COLOR_GETTER);
        panel.add(restoreButton, BorderLayout.WEST);
        panel.add(restoredLabel, BorderLayout.EAST);
        return panel;
    }

    @NotNull
    private JPanel createButtonsPanel() {
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setColorSchemeGetter(COMPONENT_COLOR_GETTER);
        panel.add(saveButton, BorderLayout.WEST);
        panel.add(createSpace(0.9f), BorderLayout.CENTER);
        panel.add(cancelButton, BorderLayout.EAST);
        return panel;
    }

    @NotNull
    private static Component createSpace(float size) {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(LABEL_COLOR_GETTER);
        label.setBorder(new SeahorseEmptyBorder(size / 2));
        return label;
    }

    @NotNull
    private static JButton createButton() {
        CustomButton button = new CustomButton();
        button.setColorSchemeGetter(BUTTON_COLOR_GETTER);
        return button;
    }

    @NotNull
    private static JLabel createFixedLabel() {
        CustomLabel label = createLabel();
        label.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(LABEL_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS));
        return label;
    }

    @NotNull
    private static CustomLabel createLabel() {
        CustomLabel label = new CustomLabel();
        label.setBorder(new SeahorseEmptyBorder(0.1f));
        label.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        label.setColorSchemeGetter(LABEL_COLOR_GETTER);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
    }

    @NotNull
    private static JLabel createRestoredLabel() {
        CustomLabel label = new CustomLabel();
        label.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        label.setColorSchemeGetter(LABEL_COLOR_GETTER);
        label.setVisible(false);
        return label;
    }

    @NotNull
    private static JComboBox<String> createComboBox(float width, float height) {
        CustomComboBox<String> comboBox = new CustomComboBox<>();
        comboBox.setColorSchemeGetter(COMBO_BOX_COLOR_GETTER);
        comboBox.setErrorColorSchemeGetter(COMBO_BOX_ERROR_COLOR_GETTER);
        comboBox.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(width, height));
        LoginColorScheme.installRenderer(comboBox);
        return comboBox;
    }

    @NotNull
    private static BalloonTipController createDisclaimerPopup(@NotNull JComponent owner) {
        BalloonTip balloonTip = set(new HelpBalloonTip(HELP_BALLOON_COLOR_GETTER), "SettingsView.11");
        final BalloonMultilineLabel balloonLabel = set(new BalloonMultilineLabel(DISCLAIMER_POPUP_LABEL.getLocalized()),
                "SettingsView.12");
        balloonLabel.setComponentColorSchemeGetter(HELP_BALLOON_LABEL_COLOR_GETTER);
        balloonTip.add(balloonLabel);
        // The balloon is anchored to owner; the controller receives true as its third argument,
        // the same as the error balloons.
        return new BalloonTipController(balloonTip, owner, true);
    }

    @NotNull
    private static List<BackupFileProvider> getAvailableVersions(File rootDir) {
        File backupDir = new File(rootDir, "backup");

        // A missing backup folder, or one that cannot be listed (listFiles returns null), yields
        // an empty list instead of an error.
        if (!backupDir.isDirectory()) {
            return Collections.emptyList();
        }

        File[] backups = backupDir.listFiles(File::isDirectory);

        if (backups == null) {
            return Collections.emptyList();
        }

        List<BackupFileProvider> result = new ArrayList<>();
        for (File versionDir : backups) {
            File[] files = versionDir.listFiles();
            // The date comes from the first entry that listFiles returns, or from the directory
            // itself when it is empty. listFiles returns entries in no guaranteed order.
            String pathString = files == null || files.length == 0 ? versionDir.getPath() : files[0].getPath();
            Path path = Paths.get(pathString);
            try {
                BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                long lastModifiedDate =
                        attributes != null ? attributes.lastModifiedTime().toMillis() : versionDir.lastModified();
                BackupFileProvider provider = new BackupFileProvider(versionDir.getName(), lastModifiedDate);
                // A directory holding no backed-up files for this root is skipped, so every listed
                // entry has something to restore.
                if (!provider.getBackupedFiles(rootDir).isEmpty()) {
                    result.add(provider);
                }

            } catch (IOException ignore) {
                // don't add backup in the list in case of error
            }
        }

        // Sorts by the providers' own natural order; the constructor then keeps the tail of this
        // order.
        Collections.sort(result);
        return result;
    }

    /**
     * Refills the options, applies the property's editability, selects the current value taken
     * from the model, and registers the box for copyTo. This needs copyFrom to have loaded the
     * model first.
     */
    private void initializeComboBox(@NotNull JComboBox<String> comboBox,
        @NotNull AbstractProperty property) {
        comboBox.removeAllItems();
        Stream.of(property.getGuiOptions()).forEach(comboBox::addItem);
        comboBox.setEditable(property.isGuiEditable());
        // If the current value is not among the options, the outcome follows the combo box's rules
        // for setSelectedItem, which depend on whether it is editable.
        comboBox.setSelectedItem(property.getGuiValue(optionsModel.getPropertyValues()));
        propertyComponents.put(property, comboBox);
    }

    /**
     * Compares texts, so a value that differs only in formatting, such as a leading zero, counts
     * as changed. String.valueOf turns a null GUI value into "null".
     */
    private boolean isComboPropertyChanged(AbstractProperty property) {
        final JComboBox<String> comboBox = propertyComponents.get(property);
        final String oldValue = String.valueOf(property.getGuiValue(optionsModel.getPropertyValues()));
        final String newValue = getValue(comboBox);
        return !oldValue.equals(newValue);
    }

    @NotNull
    private static String getValue(@NotNull JComboBox<String> comboBox) {
        Object value = comboBox.getSelectedItem();
        return value == null ? "" : value.toString();
    }

    private static int parseMemoryValue(AbstractProperty.Int property, final String value) {
        // NumberFormatException is a RuntimeException, so empty or non-numeric text and
        // out-of-bounds numbers all reach the caller's RuntimeException catch.
        int intValue = Integer.parseInt(value);
        if (intValue < property.getMinValue() || intValue > property.getMaxValue()) {
            throw new RuntimeException("Bound error");
        }
        return intValue;
    }

    private boolean showMemoryAmountValidationError(final AbstractProperty.Int property,
        final JComponent component) {
        return showValidationError(component, String.format(MEMORY_ERROR_FORMAT.getLocalized(), property.getMinValue(),
            property.getMaxValue()));
    }

    /**
     * Always returns false, so validation code can write return showValidationError(...). The
     * balloon is built in any case but shown, with focus moved to the control, only while the
     * control is on screen.
     */
    private boolean showValidationError(final JComponent component, String message) {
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
     * Replaces the previous error balloon instead of stacking another on top; the field and
     * restore messages share this one balloon.
     */
    private void initErrorPopup(final JComponent component, String message) {
        if (errorPopup != null) {
            errorPopup.dispose();
        }
        BalloonTip balloonTip = set(new ErrorBalloonTip(BALLOON_SIZE_GETTER, ERROR_BALLOON_COLOR_GETTER),
                "SettingsView.13");
        final BalloonMultilineLabel balloonLabel = set(new BalloonMultilineLabel(message), "SettingsView.14");
        balloonLabel.setComponentColorSchemeGetter(ERROR_BALLOON_LABEL_COLOR_GETTER);
        balloonTip.add(balloonLabel);

        errorPopup = new BalloonTipController(balloonTip, component, true);
    }

    private void showDisclaimer() {
        // Closes any earlier disclaimer before making a new one, and shows nothing while the combo
        // box is off screen.
        hideDisclaimer();
        if (languageComboBox.isShowing()) {
            disclaimerPopup = createDisclaimerPopup(languageComboBox);
            languageComboBox.requestFocus();
            disclaimerPopup.show(4);
        }
    }

    private void hideDisclaimer() {
        if (disclaimerPopup != null) {
            disclaimerPopup.dispose();
            disclaimerPopup = null;
        }
    }

    /**
     * A null message means the restore succeeded and shows the "Restored" label. Any other text is
     * shown as an error balloon on the restore button, replacing any field error balloon.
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
