/*
 * Runs a modal dialog where the user pastes a shared item URL, previews the item it points to and
 * imports it. The last path segment of the URL is checked against a token pattern and loaded in
 * two asynchronous stages: first the item, then its lineage, when versioning is permitted. The
 * item result fills the preview and the import-as name panel, and enables Import. The lineage
 * result can also offer a toggle to a newer item in the same lineage. Import passes the chosen
 * link, name and overwrite flag to the shared configuration manager and then disposes the dialog.
 * Most widget fields are assigned while the content pane is built inside the constructor, so
 * construction order matters.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.jnlp.sharedconfig.SharedConfigurationManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.border.SeparatorBorder;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseInvertDrawingCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggle;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialog;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLoader;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.sharedconfiguration.state.SmallProgressPanel;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.pad.ChatDescription;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public class ViewSharedConfigItemDialog extends JDialog {
    /**
     * Format string for the first description line: %1$s takes the paste hint from getPasteCommand
     * and %2$s takes the Preview button label.
     */
    private static final String SHARED_ITEM_COPY_DESCRIPTION = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.SharedItemCopyDescription",
            "Enter the shared item URL in the box below (%1$s) and press %2$s."
    );

    private static final String USE_CTRL_V_TO_PASTE =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.UseCtrlVToPaste",
                    "use Ctrl+V to paste"
            );

    private static final String TITLE =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.Title",
                    "Open Shared Item"
            );
    private static final String BUTTON_IMPORT_ITEM =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.ButtonImportItem",
                    "Import"
            );

    /**
     * Accepted form of a share token: an optional leading '!' followed by one or more ASCII
     * letters or digits, matched against the whole string.
     */
    private static final Pattern SHARED_LINK_PATTERN = Pattern.compile("\\!?[a-zA-Z0-9]+");

    private static final String BUTTON_NAME_PREVIEW =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.ButtonNamePreview",
                    "Preview");
    private static final String DESCRIPTION_TEXT_2 =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.DescriptionText2",
                    "<html>The shared item URL looks like <i>http://share.example/abcDef</i>."
            );
    /**
     * Shown inside the error balloon under the URL box whenever a token is rejected or either
     * loading stage fails.
     */
    private static final String ERROR_TEXT =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.ErrorText",
                    "The URL you've entered appears to be broken. Please check if it's correct and try again.\n" +
                    "If this was a recently shared item, you may need to wait for the following day for it to be available."
            );
    private static final String BUTTON_NAME_RELOAD =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.ButtonNameReload",
                    "Reload");
    private static final String TEXT_ENTER_URL =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.TextEnterUrl",
                    "Shared item URL:");
    /**
     * The %s is filled with the formatted timestamp of latestLineageItem while the lineage toggle
     * is off.
     */
    private static final String LATEST_VERSION_AVAILABLE =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.LatestVersionAvailabe",
                    "Latest version of %s is available ");
    /**
     * The %s is filled with the same timestamp once the toggle is switched on.
     */
    private static final String LATEST_VERSION_IN_USE =
            LocalizerHook.getString_u("userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.LatestVersionInUse",
                    "Using latest version of %s");
    private static final String UPDATE_TO_LATEST_LINEAGE = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.UseLatestVersion",
            "Import latest version"
    );
    private static final String IMPORT_ITEM_AS = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.ImportItemAs",
            "Import item as :"
    );
    private static final String EMPTY_TEXT_HINT = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.EmptyTextHint",
            "Enter valid name"
    );
    public static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.NameIsTooLong",
            "Name is too long");
    /**
     * Prefixed with the import type name in doConfirmOverwrite, so the quoted name follows that
     * type text.
     */
    private static final String OVERWRITE_CONFLICT_MESSAGE_PATTERN = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.OverwriteConflictMessagePattern",
            " \"%s\" already exists. Are you sure you want to overwrite it?");
    private static final String NAME_IS_IN_USE_MESSAGE = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.NameIsInUseMessage",
            "The name is already in use"
    );
    private static final String OPEN_SHARED_ITEMS_LABEL = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ViewSharedConfigItemDialog.OpenSharedItemsLabel",
            "Open Shared Items after I press Import");

    private static final SimpleBackgroundPanelResourceGetter IMPORT_AS_PANEL_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_108, ColorKey.B_236);

    private static final SimpleBackgroundPanelResourceGetter ID_PANEL_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_161, ColorKey.B_265);

    /**
     * URL box width in font-size units, turned into pixels through UIMetrics when the box is
     * created.
     */
    private static final int URL_EDITOR_WIDTH_FS = 14;
    /**
     * Progress card text, shown in place of the Preview button while a load is running.
     */
    private static final String TEXT_LOADING = "Loading\u2026";
    /**
     * Colour scheme for the balloon's message label: a label scheme whose foreground is swapped
     * for the error balloon's content foreground, so the text matches the balloon.
     */
    private static final ResourceGetter<ComponentColorScheme> LABEL_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
                @Override
                public Color getForegroundColor() {
                    return LAFUtil.resolve(laf, ErrorBalloonTip.COLOR_SCHEME_GETTER).getContentForeground();
                }
            });

    /**
     * Child context of the parent descriptor. It is detached again in dispose and passed to every
     * loader, provider and action call.
     */
    private final ContextDescriptor cd;
    private final SharedConfigItemRequester requester = new SharedConfigItemRequester();
    private final SharedConfigLineageRequester lineageRequester = new SharedConfigLineageRequester();

    private CustomTextField urlEditor;
    private JButton loadButton;
    private SlideContainerPanel containerPanel;
    private JPanel previewAndErrorPanel;
    private JButton openItemButton;
    private JCheckBox switchToSharedItemsCheckBox;
    /**
     * The item resolved from the typed URL. The lineage stage compares its link with the newest
     * lineage entry, and Import uses it while the toggle is off.
     */
    private SharedConfigItem linkItem;
    /**
     * Newest lineage entry whose link differs from linkItem, or null. It is only read while the
     * toggle is enabled, and the toggle is enabled only when this is non-null.
     */
    private SharedConfigItem latestLineageItem;
    private CardLayout loadProgressPanelLayout;
    private JPanel loadProgressPanel;
    private SingleViewFadeEffectPanel infoPanel;

    /**
     * Tracks the SHARE_CONFIG_DIALOG value in cd through the listener registered in the
     * constructor. Import hides it when it is non-null.
     */
    private JDialog shareConfigDialog;
    private ChatDescription chatDescription;

    private final MainPanel mainContentPane;
    private final BalloonTipController balloonTipController;
    /**
     * Read once from the user passport in the constructor. It decides whether lineages are
     * requested, whether the import-as panel and the checkbox appear, and whether a name is passed
     * on Import.
     */
    private final boolean versioningSharedItemsEnabled;

    private final CustomToggle lineageToggle;
    private final CustomLabel latestLineageDateLabel;
    private final JPanel lineagePanel;
    private final ImportItemAsPanel importItemAsPanel;
    private final SharedConfigurationsClickStreamReporter reportOn;
    /**
     * Assigned only when a lineage result arrives. The Import handler dereferences it when
     * versioning is on, so Import has to stay disabled until that result.
     */
    private RelevantImportedItemNamesProvider importedItemNamesProvider;

    /**
     * Collects lineage results across every load made in this dialog, and is handed to the names
     * provider factory.
     */
    private final SharedConfigLineageLibrary lineages = new SharedConfigLineageLibrary();
    private static final ResourceGetter<ComponentColorScheme> INFO_NAME_COLOR_GETTER =
            new SimpleForegroundLabelResourceGetter(new SimpleColorGetter(ColorKey.D_126, ColorKey.B_208));

    /**
     * Creates the dialog with specified parent and parent context descriptor.
     *
     * @param owner    The parent window or child component of window.
     * @param parentCd The parent context descriptor
     */
    public ViewSharedConfigItemDialog(Component owner, ContextDescriptor parentCd, URL url, ChatDescription descriptor) {
        // Delegates to the URL constructor, so loading has already started before the chat
        // description is stored.
        this(owner, parentCd, url);
        chatDescription = descriptor;
    }

    /**
     * Creates the dialog with specified parent, parent context descriptor, and URL.
     *
     * @param owner    The parent window or child component of window.
     * @param parentCd The parent context descriptor
     * @param url      the URL to try load from
     */
    public ViewSharedConfigItemDialog(Component owner, ContextDescriptor parentCd, URL url) {
        this(owner, parentCd);
        // The hash is stripped before setUrl fills the box and starts loading. Callbacks that
        // arrive while the dialog is not yet visible are ignored.
        setUrl(filterHash(url.toExternalForm()));
    }

    /**
     * Creates the dialog with specified parent and parent context descriptor.
     *
     * @param owner    The parent window or child component of window.
     * @param parentCd The parent context descriptor
     */
    public ViewSharedConfigItemDialog(Component owner, ContextDescriptor parentCd) {
        // The owner is resolved to a window, falling back to the shared owner frame. The default
        // modality type makes the dialog modal.
        super(getParentWindow(owner), TITLE, Dialog.DEFAULT_MODALITY_TYPE);
        // The lineage widgets must exist before MainPanel is built, because createInfoPanel passes
        // lineagePanel to the placeholder preview.
        lineageToggle = createLineageToggle();
        latestLineageDateLabel = new CustomLabel();
        latestLineageDateLabel.setColorSchemeGetter(INFO_NAME_COLOR_GETTER);
        lineagePanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1.0f)), "ViewSharedConfigItemDialog.11");
        lineagePanel.add(latestLineageDateLabel);
        lineagePanel.add(lineageToggle);

        // Stays hidden until a lineage result reports a newer item than the one opened.
        lineagePanel.setVisible(false);

        cd = new ContextDescriptor(parentCd, "ViewSharedConfigItemDialog");
        reportOn = new SharedConfigurationsClickStreamReporter(cd);
        // The permission has to be known before ImportItemAsPanel and MainPanel are constructed,
        // because both read it.
        this.versioningSharedItemsEnabled = UserPassportProperty.lookup(cd)
                .isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
        this.importItemAsPanel = new ImportItemAsPanel();
        // Created before MainPanel because fillLeftButtonsPanel adds it while the content pane is
        // being built.
        this.switchToSharedItemsCheckBox = UIName.set(new JCheckBox(OPEN_SHARED_ITEMS_LABEL), "ViewSharedConfigItemDialog.18");
        switchToSharedItemsCheckBox.addActionListener(event -> reportOn.openSharedItemsAfterIPressShare());
        // Building the content pane assigns urlEditor, loadButton, containerPanel,
        // previewAndErrorPanel, infoPanel and the progress card fields. The calls that follow
        // depend on all of them.
        mainContentPane = new MainPanel();
        setContentPane(mainContentPane);
        configureButtons();
        setPreviewVisible(false);
        setButtonState(ButtonState.BUTTON);
        // Closing disposes the dialog, which runs the dispose override and detaches cd.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        pack();
        setLocationRelativeTo(getParent());

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                urlEditor.requestFocus();
            }
        });

        // The balloon is built after MainPanel because it is anchored to urlEditor, which only
        // exists once the identification panel is created.
        BalloonTip tip = UIName.set(new ErrorBalloonTip(), "ViewSharedConfigItemDialog.3");
        MultilineLabel label = UIName.set(new MultilineLabel(ERROR_TEXT), "ViewSharedConfigItemDialog.13");
        label.setComponentColorSchemeGetter(LABEL_COLOR_SCHEME_GETTER);
        tip.add(label);
        tip.pack();
        balloonTipController = new BalloonTipController(tip, urlEditor, true);
        // Keeps shareConfigDialog in step with the SHARE_CONFIG_DIALOG key in cd. Other keys are
        // ignored by the identity check.
        cd.addAndFireListener(ShareConfigDialog.SHARE_CONFIG_DIALOG, key -> {
            if (ShareConfigDialog.SHARE_CONFIG_DIALOG == key) {
                shareConfigDialog = ShareConfigDialog.SHARE_CONFIG_DIALOG.getValue(cd);
            }
        });
        // Overrides the visibility set in the panel's own constructor. Only setImportProvider
        // shows it again, once a nameable item has loaded.
        importItemAsPanel.setVisible(false);
    }

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        Dialogs.showDialog(this);
    }

    @Override
    public void dispose() {
        // The window is disposed first, then the child context is detached from its parent.
        super.dispose();
        cd.detachFromParent();
    }

    public ChatDescription getChatDescription() {
        return chatDescription;
    }

    /**
     * Reuses the OK and Cancel buttons of DialogContentPane as Import and Cancel. Import starts
     * disabled until an item loads.
     */
    private void configureButtons() {
        openItemButton = mainContentPane.getOkButton();
        openItemButton.setText(BUTTON_IMPORT_ITEM);
        openItemButton.setEnabled(false);
        // With versioning off or a provider that is not nameable, the defaults go to the manager
        // unchanged: a null name, no overwrite and quote index 0.
        openItemButton.addActionListener(e -> {
            boolean okToProccess = true;
            String name = null;
            boolean overwrite = false;
            int scriptQuoteIndex = 0;
            SharedConfigNameTarget target = null;

            if (versioningSharedItemsEnabled && importedItemNamesProvider.isNameable()) {
                target = importItemAsPanel.getSelectedItem();
                name = target.getName();
                // Picking a non-editable target means reusing an existing name, so that is treated
                // as an overwrite by default.
                overwrite = !target.getEditable();
                scriptQuoteIndex = importedItemNamesProvider.getScriptQuoteIndex();
                
                // When the provider flags a risky overwrite, the user must confirm. Cancelling
                // aborts the whole import, and confirming forces overwrite on.
                if(importedItemNamesProvider.riskOfMistakenOverwrite(target)) {
                    okToProccess = doConfirmOverwrite(name);
                    overwrite = okToProccess;
                }
            }

            if (okToProccess) {
                // The toggle decides which link is imported. It can only be on when
                // latestLineageItem is set, because it stays disabled otherwise.
                String link = lineageToggle.isOn() ? latestLineageItem.getLink() : linkItem.getLink();
                SharedConfigurationManager.getInstance().addLink(link, name, overwrite, scriptQuoteIndex);
                if(versioningSharedItemsEnabled) {
                    reportOpen(target, link);
                }

                if (shareConfigDialog != null) {
                    shareConfigDialog.setVisible(false);
                }
                if (switchToSharedItemsCheckBox.isSelected()) {
                    // Switches the workspace to the shared configs layout. The checkbox is only
                    // placed in the button bar when versioning is on.
                    ActionRegistry.executeAction(cd, LayoutType.SHARED_CONFIGS.getActionKey(), null);
                }
                dispose();
            }
        });

        JButton close = mainContentPane.getCancelButton();
        close.setText(Buttons.CANCEL);
        close.addActionListener(e -> dispose());
    }

    /**
     * Reports a replace when the target belongs to a lineage, and a new import otherwise. A null
     * target, which occurs when the item is not nameable, always counts as new.
     */
    private void reportOpen(SharedConfigNameTarget target, String link) {
        if(target != null && target.isInLineage()) {
            reportOn.openSharedItemsReplace(linkItem.getType().getGuiName(), link);
        } else {
            reportOn.openSharedItemsNew(linkItem.getType().getGuiName(), link);
        }
    }

    /**
     * Builds the prompt from the type name plus the pattern. For example, name "Grid 1" gives the
     * type text followed by " "Grid 1" already exists…". Only an OK answer returns true.
     */
    private boolean doConfirmOverwrite(String name) {
        String typeAndName = importedItemNamesProvider.getImportTypeName()
                + String.format(OVERWRITE_CONFLICT_MESSAGE_PATTERN, name);
        Object[] options = {typeAndName};
        int result = Dialogs.showConfirm(Dialogs.getSharedOwnerFrame(), options, NAME_IS_IN_USE_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        return result == JOptionPane.OK_OPTION;
    }

    private JPanel createPreviewPanel() {
        previewAndErrorPanel = UIName.set(new JPanel(new BorderLayout()), "ViewSharedConfigItemDialog.14");
        previewAndErrorPanel.add(createInfoPanel(), BorderLayout.CENTER);
        return previewAndErrorPanel;
    }

    /**
     * The fade panel is sized to the preferred size of a preview built from an empty
     * GRID_IN_ALL_PRODUCTS item. That placeholder is used only for measuring, and real previews
     * replace the view later.
     */
    private Component createInfoPanel() {
        infoPanel = UIName.set(new SingleViewFadeEffectPanel(
                UIName.set(new ViewSharedConfigItemPanel(cd, new SharedConfigItem(0, 0, null, null, null, 0, null, null, SharedConfigType.GRID_IN_ALL_PRODUCTS, null, false, null, null), lineagePanel),
                                "ViewSharedConfigItemDialog.12").getPreferredSize()),
                "ViewSharedConfigItemDialog.11");
        return infoPanel;
    }

    private void setPreviewVisible(boolean visible) {
        previewAndErrorPanel.setVisible(visible);
    }

    /**
     * Card names are the enum constant names, matching the keys used when the cards were added in
     * createIdentificationPanel.
     */
    private void setButtonState(ButtonState buttonState) {
        loadProgressPanelLayout.show(loadProgressPanel, buttonState.name());
    }

    /**
     * Builds the row holding the label, the URL box and a card panel that swaps the Preview button
     * for a progress indicator during a load.
     */
    private JPanel createIdentificationPanel() {
        CustomPanel idPanel = UIName.set(new CustomPanel(), "ViewSharedConfigItemDialog.17");
        idPanel.setColorSchemeGetter(ID_PANEL_COLOR_SCHEME_GETTER);
        idPanel.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0));

        JLabel text = UIName.set(new JLabel(TEXT_ENTER_URL), "ViewSharedConfigItemDialog.9");
        idPanel.add(text);
        urlEditor = UIName.set(new CustomTextField(), "ViewSharedConfigItemDialog.2");
        urlEditor.setPreferredSize(new Dimension(UIMetrics.convertFSToPixels(URL_EDITOR_WIDTH_FS), urlEditor.getPreferredSize().height));
        // Every edit, including the programmatic ones in setUrl and switchActiveLink, runs
        // onURLChanged.
        urlEditor.getDocument().addDocumentListener((DocumentListenerAdapter) e -> onURLChanged());
        urlEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter acts like pressing Preview. doClick fires nothing while the button is
                // disabled, for example when the box is blank or a load is running.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    loadButton.doClick();
                }
            }
        });
        idPanel.add(urlEditor);
        loadButton = UIName.set(new JButton(BUTTON_NAME_PREVIEW), "ViewSharedConfigItemDialog.4");
        loadButton.setEnabled(false);
        loadButton.addActionListener(e -> loadUrl(urlEditor.getText()));
        SmallProgressPanel progress = UIName.set(new SmallProgressPanel(TEXT_LOADING), "ViewSharedConfigItemDialog.16");

        loadProgressPanelLayout = new CardLayout();
        loadProgressPanel = UIName.set(new JPanel(loadProgressPanelLayout), "ViewSharedConfigItemDialog.10");
        loadProgressPanel.add(loadButton, ButtonState.BUTTON.name());
        loadProgressPanel.add(progress, ButtonState.PROGRESS.name());
        idPanel.add(loadProgressPanel);
        return idPanel;
    }

    /**
     * Clears any error and enables Preview only for non-blank text. It also locks the name combo,
     * because the typed URL may no longer match the loaded item.
     */
    private void onURLChanged() {
        hideErrorBalloon();

        String text = urlEditor.getText();
        boolean isEmpty = (text == null) || text.trim().isEmpty();
        loadButton.setEnabled(!isEmpty);

        importItemAsPanel.allowEdits(false);
    }

    private static JPanel createDescriptionPanel() {
        JPanel descriptionPanel = UIName.set(new JPanel(new VerticalFlowLayout()), "ViewSharedConfigItemDialog.5");
        JLabel text = UIName.set(new JLabel(getDescription()), "ViewSharedConfigItemDialog.8");
        descriptionPanel.add(text);
        text = UIName.set(new JLabel(DESCRIPTION_TEXT_2), "ViewSharedConfigItemDialog.15");
        descriptionPanel.add(text);
        return descriptionPanel;
    }

    /**
     * Setting the text first fires onURLChanged, and then the load starts at once.
     */
    private void setUrl(String url) {
        urlEditor.setText(url);
        loadUrl(url);
    }

    /**
     * The input is trimmed and reduced to a token. A rejected token shows the error straight away
     * without any request. Otherwise the progress state is entered and the item stage starts.
     */
    private void loadUrl(String url) {
        if (url != null) {
            url = url.trim();
        }

        String link = getLinkFromURL(url);
        if (link == null) {
            setErrorGettingItem();
        } else {
            setLoadingItemInProgress(true);
            requester.load(link);
        }
    }

    private static String filterHash(String url) {
        if (url != null && url.endsWith("#")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String getLinkFromURL(String url) {
        if (url == null) {
            return null;
        }

        int slash = url.lastIndexOf('/');
        if (slash != -1) {
            url = url.substring(slash + 1);
        }
        if (!SHARED_LINK_PATTERN.matcher(url).matches()) {
            return null;
        }
        return url;
    }

    /**
     * Returns the owner itself when it is a window, then its window ancestor. For a null owner or
     * one without an ancestor, it returns the shared owner frame.
     */
    private static Window getParentWindow(Component owner) {
        if (owner instanceof Window) {
            return (Window) owner;
        }

        Window window;
        if (owner != null && (window = SwingUtilities.getWindowAncestor(owner)) != null) {
            return window;
        }

        return Dialogs.getSharedOwnerFrame();
    }

    /**
     * Entering progress locks the URL box and Preview, shows the progress card, clears the
     * preview, relabels Preview as Reload and disables Import. Leaving progress only unlocks the
     * controls and shows the button card again, so callers decide whether Import becomes enabled.
     */
    private void setLoadingItemInProgress(boolean inProgress) {
        urlEditor.setEnabled(!inProgress);
        loadButton.setEnabled(!inProgress);
        setButtonState(inProgress ? ButtonState.PROGRESS : ButtonState.BUTTON);
        if (inProgress) {
            infoPanel.setView(null);
            loadButton.setText(BUTTON_NAME_RELOAD);
            openItemButton.setEnabled(false);
            urlEditor.setErrorState(false);
        }
    }

    /**
     * Shared failure path for a rejected token or a failed stage. It leaves progress, shows the
     * balloon, and clears both the preview and the name panel.
     */
    private void setErrorGettingItem() {
        setLoadingItemInProgress(false);
        showErrorBalloon();
        openItemButton.setEnabled(false);
        infoPanel.setView(null);

        importItemAsPanel.setVisible(false);
    }

    private void showErrorBalloon() {
        // The error state is set before the balloon appears, and onURLChanged or the next load
        // clears it again.
        urlEditor.setErrorState(true);
        urlEditor.requestFocus();
        balloonTipController.show(4);
    }

    private void hideErrorBalloon() {
        urlEditor.setErrorState(false);
        balloonTipController.hide();
    }

    /**
     * Switching on shows the "using latest" text and previews latestLineageItem. Switching off
     * restores the "available" text and linkItem. Both branches read latestLineageItem, which is
     * set whenever the toggle is enabled.
     */
    private CustomToggle createLineageToggle() {
        CustomToggle customToggle = UIName.set(new CustomToggle(null, UPDATE_TO_LATEST_LINEAGE), "ViewSharedConfigItemDialog.6");
        customToggle.addActionListener((e) -> {
            if (customToggle.isOn()) {
                latestLineageDateLabel.setText(String.format(LATEST_VERSION_IN_USE,
                        CommonFormatters.formatDateTime(latestLineageItem.getTimestamp())));
                switchActiveLink(latestLineageItem);
            } else {
                latestLineageDateLabel.setText(String.format(LATEST_VERSION_AVAILABLE,
                        CommonFormatters.formatDateTime(latestLineageItem.getTimestamp())));
                switchActiveLink(linkItem);
            }
        });
        return customToggle;
    }

    /**
     * Rewrites the URL box to the chosen item's link under the share host. That edit fires
     * onURLChanged, which locks the names, and the final allowEdits(true) unlocks them again. No
     * new request is made, and the names provider stays the one built for the originally loaded
     * item.
     */
    private void switchActiveLink(SharedConfigItem toggledItem) {
        urlEditor.setText("http://share.example/" + toggledItem.getLink());
        infoPanel.setView(UIName.set(new ViewSharedConfigItemPanel(cd, toggledItem, lineagePanel, lineageToggle.isOn()), "ViewSharedConfigItemDialog.1"));
        setLoadingItemInProgress(false);
        openItemButton.setEnabled(true);
        // Slides the description out so that the preview panel takes its place.
        containerPanel.slideOutFirstComponent();
        setPreviewVisible(true);

        importItemAsPanel.allowEdits(true);
    }

    /**
     * Fills the description pattern with the paste hint and the Preview button label.
     */
    private static String getDescription() {
        return String.format(SHARED_ITEM_COPY_DESCRIPTION, getPasteCommand(), BUTTON_NAME_PREVIEW);
    }

    /**
     * Picks the paste hint by operating system. Each case yields USE_CTRL_V_TO_PASTE.
     */
    private static String getPasteCommand() {
        switch (OsFeatureChecker.getOperatingSystem()) {
        case WINDOWS:
            return USE_CTRL_V_TO_PASTE;
        case MAC:
            return USE_CTRL_V_TO_PASTE;
        default:
            return USE_CTRL_V_TO_PASTE;
        }
    }

    /**
     * The constant names also serve as the card keys in loadProgressPanel.
     */
    private enum ButtonState {
        BUTTON,
        PROGRESS
    }

    /**
     * First loading stage. A result is stored as linkItem and passed to the lineage stage, and a
     * failure goes to the shared error path. Callbacks arriving while the dialog is not visible
     * are dropped.
     */
    private class SharedConfigItemRequester implements SharedConfigListener<SharedConfigItem> {
        public void load(String link) {
            SharedConfigLoader.getSharedConfigItem(cd, link, this);
        }

        @Override
        public void onResultReceived(SharedConfigItem item) {
            if (!isVisible()) {
                return;
            }
            linkItem = item;
            lineageRequester.load(item);
        }

        @Override
        public void onFailure(Throwable cause) {
            if (!isVisible()) {
                return;
            }
            setErrorGettingItem();
        }
    }

    private class SharedConfigLineageRequester implements SharedConfigListener<Collection<SharedConfigItem>> {
        /**
         * The item being resolved. The names provider and the preview are built from it when the
         * lineage result arrives.
         */
        SharedConfigItem item;

        public void load(SharedConfigItem item) {
            this.item = item;
            // With versioning off, no request is sent. An empty result is delivered synchronously
            // so the same completion path runs, leaving the lineage panel hidden.
            if (versioningSharedItemsEnabled) {
                SharedConfigLoader.getSharedConfigLineages(cd, Collections.singletonList(item.getLink()), this);
            } else {
                onResultReceived(Collections.emptyList());
            }
        }

        @Override
        public void onResultReceived(Collection<SharedConfigItem> result) {
            if (!isVisible()) {
                return;
            }
            lineages.addAllItems(result);
            // Picks the entry with the greatest timestamp. It counts as newer only when its link
            // differs from linkItem's. For example, entries at 10 (link A) and 20 (link B):
            // opening A offers B, while opening B hides the lineage panel.
            Optional<SharedConfigItem> latestSharedConfigItem = result.stream().max(Comparator.comparing(SharedConfigItem::getTimestamp));
            if (latestSharedConfigItem.isPresent() && !latestSharedConfigItem.get().getLink().equals(linkItem.getLink())) {
                latestLineageItem = latestSharedConfigItem.get();
                latestLineageDateLabel.setText(String.format(LATEST_VERSION_AVAILABLE, CommonFormatters.formatDateTime(latestLineageItem.getTimestamp())));
                lineagePanel.setVisible(true);
            } else {
                latestLineageItem = null;
                latestLineageDateLabel.setText("");
                lineagePanel.setVisible(false);
            }

            // Built from the accumulated lineages and the loaded item. The provider is given the
            // Import button as its control button.
            importedItemNamesProvider = RelevantImportedItemNamesProviderFactory.getRelevantNamesProvider(cd, lineages, item);
            importedItemNamesProvider.setControlButton(openItemButton);
            infoPanel.setView(UIName.set(new ViewSharedConfigItemPanel(cd, item, lineagePanel), "ViewSharedConfigItemDialog.1"));
            // The toggle is reset to off on every load, so Import starts from linkItem even after
            // a previous item was toggled.
            lineageToggle.setEnabled(latestLineageItem != null);
            lineageToggle.setOn(false);
            setLoadingItemInProgress(false);
            // Import is enabled here, but setImportProvider then runs validateName, which can
            // disable it again for an invalid name.
            openItemButton.setEnabled(true);
            containerPanel.slideOutFirstComponent();
            setPreviewVisible(true);
            importItemAsPanel.setImportProvider(importedItemNamesProvider);
            importItemAsPanel.allowEdits(true);

            // Re-packs because the lineage row, the preview and the import-as panel may all have
            // changed size.
            pack();
        }

        @Override
        public void onFailure(Throwable cause) {
            if (!isVisible()) {
                return;
            }
            setErrorGettingItem();
        }
    }

    /**
     * Panel that lets the user choose or type the name an item is imported under. Name changes run
     * through a validator chain that drives the Import button.
     */
    private class ImportItemAsPanel extends CustomPanel implements KeyListener, DocumentListener {

        private final SharedConfigTargetNameComboBox importName;
        private RelevantImportedItemNamesProvider relevantImportedItemNamesProvider;
        private Panel comboBoxPanel;
        private Panel additionalPanel;
        @Nullable
        private TextValidator validator;

        public ImportItemAsPanel() {
            setColorSchemeGetter(IMPORT_AS_PANEL_COLOR_SCHEME_GETTER);
            Border emptyBorder = new SeahorseEmptyBorder(0.5f, 1.0f, 0.5f, 1.0f);
            Border topSeparatorBorder = new SeparatorBorder(true, false, false, false);
            setBorder(new SeahorseInvertDrawingCompoundBorder(topSeparatorBorder, emptyBorder));

            setLayout(new VerticalFlowLayout());

            importName = new SharedConfigTargetNameComboBox(versioningSharedItemsEnabled);
            importName.addKeyListener(this);
            importName.addDocumentListener(this);
            // The prototype value fixes the combo width, so long names do not resize the dialog.
            importName.setPrototypeDisplayValue(SharedConfigNameTarget.DEFAULT_NAME_SIZE);
            importName.setEditable(true);
            // Stays disabled until allowEdits(true) is called with at least one entry in the
            // model.
            importName.setEnabled(false);

            additionalPanel = getAdditionalPanel();
            add(additionalPanel);
            comboBoxPanel = getComboBoxPanel(importName);
            add(comboBoxPanel);

            setVisible(versioningSharedItemsEnabled);

            // Default rules: the name must not be empty and must be at most 50 characters.
            addTextValidator(new EmptyTextValidator(EMPTY_TEXT_HINT));
            addTextValidator(new TooLongTextValidator(NAME_IS_TOO_LONG, 50));
        }

        private Panel getAdditionalPanel() {
            Panel additionalPanel = new Panel();
            additionalPanel.setVisible(false);
            return additionalPanel;
        }

        private Panel getComboBoxPanel(SharedConfigTargetNameComboBox cbox) {
            Panel comboPanel = new Panel();
            comboPanel.setLayout(new FlowLayout());

            JLabel importItemAs = new JLabel(IMPORT_ITEM_AS);
            comboPanel.add(importItemAs);

            comboPanel.add(cbox);

            return comboPanel;
        }

        /**
         * Rebuilds the chain from the default validators followed by the given ones.
         */
        public void resetTextValidators(Collection<TextValidator> validators) {
            // Disposes the current chain head before rebuilding, so the old validators are not
            // left bound.
            if (this.validator != null) {
                this.validator.dispose();
            }
            this.validator = null;
            addTextValidator(new EmptyTextValidator(EMPTY_TEXT_HINT));
            addTextValidator(new TooLongTextValidator(NAME_IS_TOO_LONG, 50));
            validators.forEach(this::addTextValidator);
        }

        /**
         * The first validator binds to the combo, and each later one binds to the previous
         * validator. The field always holds the newest, which validateName queries.
         */
        private void addTextValidator(TextValidator validator) {
            if (this.validator != null) {
                validator.bind(this.validator);
            } else {
                validator.bind(importName);
            }
            this.validator = validator;
        }

        /**
         * An empty model keeps the combo disabled whatever is requested.
         */
        public void allowEdits(boolean allow) {
            if (importName.getModel().getSize() == 0) {
                importName.setEnabled(false);
            } else {
                importName.setEnabled(allow);
            }
        }

        public void setImportProvider(RelevantImportedItemNamesProvider relevantImportedItemNamesProvider) {
            this.relevantImportedItemNamesProvider = relevantImportedItemNamesProvider;

            importName.setRelevantImportedItemNamesProvider(relevantImportedItemNamesProvider);

            // The panel is shown only for a nameable item with versioning on. The provider's
            // validators are appended to the defaults, and the name is checked at once, taking
            // focus when it is invalid.
            if (relevantImportedItemNamesProvider.isNameable() && versioningSharedItemsEnabled) {
                resetTextValidators(relevantImportedItemNamesProvider.getValidators());
                setVisible(true);

                if (!validateName()) {
                    importName.requestFocus();
                }

                // A provider with its own chooser replaces the combo row with that component.
                if (relevantImportedItemNamesProvider.hasOwnNameChooser()) {
                    additionalPanel.removeAll();
                    additionalPanel.add(relevantImportedItemNamesProvider.getOwnNameChooser());
                    additionalPanel.setVisible(true);
                    comboBoxPanel.setVisible(false);
                } else {
                    additionalPanel.setVisible(false);
                    comboBoxPanel.setVisible(true);
                }
            } else {
                setVisible(false);
            }
        }

        /**
         * Reads from the provider's own chooser when it has one. Otherwise it reads from the
         * combo.
         */
        public SharedConfigNameTarget getSelectedItem() {
            if(relevantImportedItemNamesProvider.hasOwnNameChooser()) {
                return relevantImportedItemNamesProvider.getSelectedItem();
            }
            return importName.getSelectedItem();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // All three key callbacks do the same work, copying editor text into the selected
            // target on every key step.
            setNameAndValidate();
        }

        @Override
        public void keyReleased(KeyEvent e) {
            setNameAndValidate();
        }

        @Override
        public void keyTyped(KeyEvent e) {
            setNameAndValidate();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Document edits only revalidate. Copying text into the target happens on the key
            // callbacks.
            validateName();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validateName();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            validateName();
        }

        /**
         * Returns the selected target's name, or null when nothing is selected.
         */
        private String getNameFieldText() {
            if(importName.getSelectedItem() != null) {
                return importName.getSelectedItem().getName();
            }
            return null;
        }

        /**
         * Sets the Import button's state to the result. When naming does not apply, it returns
         * true and leaves the button untouched.
         */
        private boolean validateName() {
            if (relevantImportedItemNamesProvider.isNameable() && versioningSharedItemsEnabled && validator != null) {
                boolean valid = validator.textChanged(getNameFieldText());
                openItemButton.setEnabled(valid);
                return valid;
            } else {
                return true;
            }
        }

        /**
         * Editor text is copied only into an editable target, so fixed existing names are never
         * renamed by typing.
         */
        private void setNameAndValidate() {
            SharedConfigNameTarget selectedItem = importName.getSelectedItem();
            if(selectedItem != null && selectedItem.isEditable()) {
                selectedItem.setText(importName.getEditor().getItem().toString());
            }
            validateName();
        }

    }


    /**
     * Content pane: the URL row and slide container at the top, the import-as panel in the centre,
     * and the button bar at the bottom.
     */
    private class MainPanel extends DialogContentPane {

        public MainPanel() {
            createContent();
        }

        @Override
        public JPanel createContentPanel() {
            // Inner panel with the container gap border, holding the slide container of the
            // description and the preview.
            JPanel borderedPanel = UIName.set(new JPanel(new VerticalFlowLayout()), "ViewSharedConfigItemDialog.19");
            borderedPanel.setBorder(FormConst.createContainerGapBorder());
            JPanel content = UIName.set(new JPanel(new VerticalFlowLayout()), "ViewSharedConfigItemDialog.6");

            containerPanel = UIName.set(new SlideContainerPanel(), "ViewSharedConfigItemDialog.7");
            // The description is first and the preview second. slideOutFirstComponent swaps the
            // preview in after a successful load.
            containerPanel.add(createDescriptionPanel());
            containerPanel.add(createPreviewPanel());
            borderedPanel.add(containerPanel);

            content.add(createIdentificationPanel());
            content.add(borderedPanel);

            return content;
        }

        @Override
        protected void fillLeftButtonsPanel(JPanel panel) {
            // The open-shared-items checkbox is only offered when versioning is permitted.
            if (versioningSharedItemsEnabled) {
                panel.add(switchToSharedItemsCheckBox);
            }
        }

        @Override
        protected void createContent() {
            add(createContentPanel(), BorderLayout.NORTH);

            Component buttonsPanel = createButtonsPanel();
            if (buttonsPanel != null) {
                add(buttonsPanel, BorderLayout.SOUTH);
            }

            // The import-as panel goes in the centre, so it appears between the preview and the
            // buttons.
            add(importItemAsPanel, BorderLayout.CENTER);
        }
    }

}
