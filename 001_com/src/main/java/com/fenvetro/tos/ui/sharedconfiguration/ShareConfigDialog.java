/*
 * Builds a modal share dialog around a ShareConfigContentPanel and a ShareConfigDialogModel in one
 * of three modes: sharing a freshly built config, editing order-sharing settings, or previewing an
 * already shared item. Each constructor creates a child ContextDescriptor, then the model, the
 * panel and the JDialog in that order, because buildDialog and setupCommonListeners read the panel
 * and model fields. In sharing mode the OK button carries a ShareAction whose callbacks hide the
 * dialog during the upload, copy the resulting URL to the clipboard and show either a success
 * dialog or a failure dialog offering retry or close. Disposing the JDialog disposes the model,
 * whose dispose listeners stop image updates and detach the context.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.TitledMessage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.optionpane.SeahorseOptionPaneDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Dialog that manages preview of shared item and providing ability to share it remotely
 */
public class ShareConfigDialog {
    public static final int IMAGE_WIDTH = 178;
    public static final int IMAGE_HEIGHT = 178;
    public static final int IMAGE_BORDER_THICKNESS = 5;
    public static final Color IMAGE_BORDER_COLOR = new Color(0x2b2b2e);

    @NonNls private static final Logging log = Logging.getLogging(ShareConfigDialog.class);

    /**
     * Key under which the JDialog is published in its own context descriptor, so code holding that
     * context can reach the window; it is bound and set in setupCommonListeners.
     */
    public static final PropertyKey<JDialog> SHARE_CONFIG_DIALOG = new PropertyKey<>(JDialog.class);

    public static final int MAXIMUM_SHARE_NAME_LENGTH = 50;
    public static final int MAXIMUM_SHARE_NOTE_LENGTH = 150;

    /**
     * Each title format has one %s, filled with the type group's GUI name; the localized string is
     * fetched once, when the class initializes.
     */
    private static final String SHARE_TITLE_PREFIX = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.ShareTitlePrefix", "Share %s"
    );
    private static final String PREVIEW_TITLE_PREFIX = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.PreviewTitlePrefix", "Preview %s"
    );
    private static final String ORDER_SHARING_SETTINGS_TITLE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.OrderSharingSettingsTitle", "Settings for Sharing Order"
    );
    private static final String SHARE_ADVICE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.ShareAdvice",
        "After you send this order, the link can be found in Shared Items"
    );

    private static final String SHARING_ERROR = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.SharingError", "Sharing Error"
    );
    private static final String ERROR_EXPLAIN = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.ErrorExplain",
        "Something went wrong with sharing this item.\n" +
            "Please try again later."
    );
    private static final String TRY_AGAIN = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.TryAgain", "Try again"
    );
    /**
     * The %s receives the item type's GUI name in the success dialog.
     */
    private static final String SHARED_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.SharedLabel", "%s shared"
    );
    private static final String LINK_TO_SHARED_ITEM = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.LinkToSharedItem", "The link to your shared item is:"
    );
    /**
     * The %s receives CMD_V on macOS and CTRL_V elsewhere, as chosen in showSharingSuccessDialog.
     */
    private static final String USE_KEY_TO_PASTE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.UseKeyToPaste", "Use %s to paste it anywhere"
    );
    private static final String OPEN_LINK = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.OpenLink", "Open link"
    );
    private static final String OPEN_SHARED_ITEMS_LABEL = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.OpenSharedItemsLabel",
        "Open my Shared Items after I press Share"
    );
    @NonNls private static final String ICON_OKAY = "icon_okay";

    private static final String CMD_V = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.MacCmdV", "Cmd+V"
    );
    private static final String CTRL_V = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.WinCtrlV", "Ctrl+V"
    );
    /**
     * Shown by show() in place of the dialog while TosDrawingsMigrator reports a migration in
     * progress.
     */
    private static final String SHARING_NOT_POSSIBLE_MSG = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigDialog.SharingNotPossibleMsg",
        "Sharing is temporarily not possible.\n" +
            "Please wait until drawing migration is complete"
    );

    /**
     * Shared with the content panel; its error, dispose and shown events drive the OK button state
     * and the cleanup.
     */
    private final ShareConfigDialogModel model;
    // Separate context descriptor, detached from its parent when the dialog is disposed.
    private final ContextDescriptor cd;

    /**
     * Window header used as the anchor under which the success and failure dialogs are placed.
     */
    private final Component header;
    private final JDialog dialog;
    private final ShareConfigContentPanel mainPanel;

    /**
     * When willUseForOrderSharingSettings is true, the panel shows SHARE_ADVICE in its left
     * buttons area and the title is fixed. No confirm action is attached in that case, so the
     * caller must supply one through setupConfirmAction.
     */
    public ShareConfigDialog(ContextDescriptor parentCD, SharedConfigBuilder configBuilder, String shareName,
                             boolean willUseForOrderSharingSettings) {
        // A child context lets the dialog's bindings be dropped as a unit; the dispose listener
        // registered below detaches it.
        cd = new ContextDescriptor(parentCD, "ShareConfigDialogCD");
        header = DialogBuilder.windowHeader(cd);
        // The type group is looked up from the builder's config type, and shareName becomes the
        // model's initial name.
        model = new ShareConfigDialogModel(cd, SharedConfigTypeGroup.findByType(configBuilder.getConfigType()),
            shareName);
        // One profile task is shared by the panel and the ShareAction, so both see the same
        // profile result; its registration dialog owner is set once the JDialog exists.
        MyTradeProfileTask requestProfileTask = new MyTradeProfileTask(cd);
        if (!willUseForOrderSharingSettings) {
            mainPanel = UIName.set(new ShareConfigContentPanel(cd, model, configBuilder, requestProfileTask),
                "ShareConfigDialog.6");
            // The action is attached to the panel's OK button before the JDialog is built. Its
            // callbacks use the dialog field, which is assigned on the next statement, so they
            // depend on construction having finished before they run.
            setupConfirmAction(new ShareAction(cd, model, configBuilder, requestProfileTask) {
                @Override
                protected void onNicknameNotPicked() {
                    dispose();
                }

                @Override
                protected void onStartSharing() {
                    // Hides rather than disposes, so the same dialog can be shown again if the
                    // user picks Try again after a failure.
                    dialog.setVisible(false);
                }

                @Override
                protected void onItemSaved(SharedConfigItem item) {
                    // The URL goes onto the system clipboard before the success dialog appears,
                    // because that dialog tells the user to paste it.
                    dialog.getToolkit().getSystemClipboard().setContents(new StringSelection(item.getUrl()), null);
                    showSharingSuccessDialog(header, item);
                }

                @Override
                public void onItemNotSaved(Throwable cause) {
                    log.error("Failed to share " + model.getTypeGroup().getGuiName(), cause);
                    // reason is the index of the chosen option: 0 is TRY_AGAIN, which shows the
                    // hidden dialog again through show(); 1 is CLOSE, which disposes it.
                    showSharingFailureDialog(header, (int reason) -> {
                        if (reason == 0) {
                            show();
                        } else if (reason == 1) {
                            dispose();
                        }
                    });
                }

                @Override
                protected void onAllDone() {
                    dispose();
                }
            });
            // Example: a GUI name of Chart gives the title Share Chart.
            dialog = buildDialog(String.format(SHARE_TITLE_PREFIX, model.getTypeGroup().getGuiName()));
        } else {
            mainPanel = UIName.set(new ShareConfigContentPanel(cd, model, configBuilder, requestProfileTask) {
                @Override
                protected void fillLeftButtonsPanel(JPanel panel) {
                    panel.add(UIName.set(new JLabel(SHARE_ADVICE), "ShareConfigDialog.9"));
                }
            }, "ShareConfigDialog.1");
            dialog = buildDialog(ORDER_SHARING_SETTINGS_TITLE);
        }
        requestProfileTask.withRegistrationDialogOwner(dialog);
        setupCommonListeners();

        // Only a nickname-sync abort closes the dialog; any other failure reason leaves it open.
        requestProfileTask.addResultHandler(new MyTradeProfileResultAdapter() {
            @Override
            public void onFailure(MyTradeProfileResultHandler.FailureReason reason) {
                if (reason == MyTradeProfileResultHandler.FailureReason.USER_ABORTED_NICNAME_SYNC) {
                    dispose();
                }
            }
        });
        // Runs when the JDialog is disposed, through model.dispose in buildDialog's override. It
        // stops image rebuilding and detaches the child context from its parent.
        model.addDisposeListener(() -> {
            configBuilder.stopUpdatingImage();
            cd.detachFromParent();
        });
        // Starts building the preview image for the model; this is done last so that the dispose
        // listener which stops it is already registered.
        configBuilder.buildImage(cd, model);
    }

    /**
     * Constructor for preview purposes.
     */
    public ShareConfigDialog(ContextDescriptor parentCD, SharedConfigItem item) {
        cd = new ContextDescriptor(parentCD, "ShareConfigDialogCD");
        header = DialogBuilder.windowHeader(cd);
        // The model is filled from the stored item, so the panel shows its saved name, notes, URL
        // and timestamp.
        model = new ShareConfigDialogModel(item);
        mainPanel = UIName.set(new ShareConfigContentPanel(cd, model, item), "ShareConfigDialog.3");
        dialog = buildDialog(String.format(PREVIEW_TITLE_PREFIX, model.getTypeGroup().getGuiName()));
        setupCommonListeners();
        // In preview mode the OK button is relabelled and only saves notes. An update is sent only
        // when the edited notes differ from the stored ones, compared null-safely with
        // Objects.equals.
        mainPanel.getOkButton().setText(Buttons.OKAY);
        mainPanel.getOkButton().addActionListener(e -> {
            String newNotes = model.getNotes();
            if (!Objects.equals(newNotes, item.getNotes())) {
                SharedConfigLoader.updateSharedConfig(cd, item.setNotes(newNotes));
            }
            dialog.dispose();
        });
    }

    /**
     * Shared by both constructors, and must run after dialog and mainPanel are assigned. Size
     * changes in the panel repack the dialog, any validation error disables OK, Cancel disposes,
     * and the dialog is published under SHARE_CONFIG_DIALOG in cd.
     */
    private void setupCommonListeners() {
        mainPanel.setAdjustSizeListener(dialog::pack);
        model.addErrorsListener((Collection<String> errors) ->
            mainPanel.getOkButton().setEnabled(errors.isEmpty())
        );
        mainPanel.getCancelButton().addActionListener(e -> dispose());
        cd.bind(SHARE_CONFIG_DIALOG);
        SHARE_CONFIG_DIALOG.setValue(cd, dialog);
    }

    /**
     * While a drawings migration runs, only an info message is shown, owned by the dialog's owner,
     * and the dialog itself stays hidden.
     */
    public void show() {
        if (TosDrawingsMigrator.isMigrationInProgress(cd))
            Dialogs.showInfo(dialog.getOwner(), SHARING_NOT_POSSIBLE_MSG);
        else
            Dialogs.showDialog(dialog);
    }

    /**
     * Goes through the overridden JDialog.dispose, which first disposes the model and so runs its
     * dispose listeners.
     */
    public void dispose() {
        dialog.dispose();
    }

    public void setupConfirmAction(Action action) {
        mainPanel.getOkButton().setAction(action);
    }

    /**
     * The owner is the DetachedFrame bound in the context when there is one, otherwise the shared
     * owner frame; the dialog is modal.
     */
    private JDialog buildDialog(String title) {
        DetachedFrame detachedFrame = DetachedFrame.KEY.getValue(cd);
        Frame owner = detachedFrame == null ? Dialogs.getSharedOwnerFrame() : detachedFrame;
        // model.dispose runs before the window is released on every dispose path, including the
        // close button, because the default close operation below is DISPOSE_ON_CLOSE.
        JDialog dialog = UIName.set(new JDialog(owner, title, true) {
            @Override
            public void dispose() {
                model.dispose();
                super.dispose();
            }
        }, "ShareConfigDialog.12");
        // Notifies the model each time the window becomes visible, including a re-show after Try
        // again.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                model.dialogShown();
            }
        });
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(mainPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // A second pack is queued on the event queue, in addition to the immediate one that sizes
        // the window before it is positioned.
        Threads.invokeLater(dialog::pack);
        return dialog;
    }

    public ShareConfigDialogModel getModel() {
        return model;
    }

    /**
     * Converts a font size of 1 to pixels using the owner's current look-and-feel resolver.
     */
    @Deprecated
    public static int getGap(JComponent owner) {
        return LAFUtil.getCurrent(owner).getFontSizeResolver().convertFontSizeToPixels(1f);
    }

    /**
     * The listener receives the index of the chosen option in the {TRY_AGAIN, CLOSE} array, with
     * CLOSE as the default.
     */
    private static void showSharingFailureDialog(Component header, DialogBuilder.ResultListener resultListener) {
        TitledMessage msg = new TitledMessage(SHARING_ERROR, ERROR_EXPLAIN);
        DialogBuilder
            .createDialog(DialogBuilder.DialogType.ERROR, msg)
            .options(0, new Object[]{TRY_AGAIN, Buttons.CLOSE}, Buttons.CLOSE)
            .placeUnder(header)
            .show(resultListener);
    }

    /**
     * Builds the message from three parts: a title, a hint followed by the URL as a clickable link
     * label, and a paste hint placed among the options.
     */
    private static void showSharingSuccessDialog(Component header, SharedConfigItem item) {
        JPanel message = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.7f)), "ShareConfigDialog.8");
        CustomLabel title = UIName.set(new CustomLabel(
                String.format(SHARED_LABEL, item.getType().getGuiName())
        ), "ShareConfigDialog.7");
        title.setColorSchemeGetter(SeahorseOptionPaneDefaults.OPTION_PANE_TITLE_COLOR_SCHEME_GETTER);
        message.add(title);

        JPanel linkPanel = UIName.set(new JPanel(new VerticalLineLayout()), "ShareConfigDialog.5");
        CustomLabel linkHintLabel = UIName.set(new CustomLabel(LINK_TO_SHARED_ITEM), "ShareConfigDialog.11");
        linkHintLabel.setColorSchemeGetter(SeahorseOptionPaneDefaults.OPTION_PANE_BODY_COLOR_SCHEME_GETTER);
        linkPanel.add(linkHintLabel);
        linkPanel.add(UIName.set(new URLLinkLabel(item.getUrl()), "ShareConfigDialog.4"));
        message.add(linkPanel);

        // The shortcut text depends on the platform: Cmd+V on macOS, Ctrl+V otherwise.
        @NonNls String control = OsFeatureChecker.isMac() ? CMD_V : CTRL_V;
        CustomLabel hintLabel = UIName.set(new CustomLabel(String.format(USE_KEY_TO_PASTE, control)),
            "ShareConfigDialog.10");
        hintLabel.setColorSchemeGetter(SeahorseOptionPaneDefaults.OPTION_PANE_BODY_COLOR_SCHEME_GETTER);
        hintLabel.setLayoutSizeSchemeGetter(new FixedResourceGetter(new LayoutSizeSchemeImpl(20f, null)));

        // Modality is overridden to false, so this confirmation does not block while it is open.
        DialogBuilder
            .createDialog(DialogBuilder.DialogType.CONFIRM, message)
            .overrideModality(false)
            .icon(new SeahorseSVGIcon(new SVGGetter(ICON_OKAY), 3f, 3f))
            .options(0, new Object[]{hintLabel, OPEN_LINK}, OPEN_LINK)
            .placeUnder(header)
            .show((DialogBuilder.ResultListener) (int result) -> {
                // The hint label fills option slot 0 and OPEN_LINK fills slot 1, so only a result
                // of 1 opens the URL in the browser.
                if (result == 1) {
                    Browser.openURL(item.getUrl());
                }
            });
    }
}
