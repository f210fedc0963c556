/*
 * Installs callbacks on a JXBrowserPanel's browser, when one is present, so that dialogs requested
 * by web pages are answered by the application. Only confirm dialogs reach the user, as a modal
 * OK/Cancel dialog placed over the given component. The rest are answered at once without any UI:
 * alerts are acknowledged, before-unload prompts are allowed to leave, and prompts, file and
 * folder pickers, PDF saving, client certificate selection and color selection are cancelled. The
 * confirm callback is the only one that needs instance state (the component), so apply builds a
 * handler instance while the other factories are static.
 */
package com.fenvetro.tos.ui.user.util.handler;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.teamdev.jxbrowser.browser.callback.AlertCallback;
import com.teamdev.jxbrowser.browser.callback.BeforeUnloadCallback;
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFolderCallback;
import com.teamdev.jxbrowser.browser.callback.PromptCallback;
import com.teamdev.jxbrowser.browser.callback.SaveAsPdfCallback;
import com.teamdev.jxbrowser.browser.callback.SelectClientCertificateCallback;
import com.teamdev.jxbrowser.browser.callback.SelectColorCallback;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog handler to display JXBrowser dialogs.
 */
@NonNls
public class CustomJXBrowserDialogHandler {
    /**
     * Used only when the confirm dialog cannot be created.
     */
    private static final Logging log = Logging.getLogging(CustomJXBrowserDialogHandler.class);

    /**
     * The confirm dialog is placed over this component.
     */
    private final Component dialogComponent;

    private CustomJXBrowserDialogHandler(@NotNull Component component) {
        this.dialogComponent = component;
    }

    /**
     * DO NOT FORGET TO CHANGE JXBROWSER CALLBACKS ACCORDING TO ALL POSSIBLE MODAL DIALOGS.
     * @param component component where the new dialog is located over by default.
     * @param browserPanel browser panel against which dialogs will be shown
     */
    public static void apply(@NotNull Component component, @NotNull JXBrowserPanel browserPanel) {
        // Each apply call makes a new instance, which the confirm callback captures for its dialog
        // placement.
        CustomJXBrowserDialogHandler handler = new CustomJXBrowserDialogHandler(component);

        // When the panel has no browser, no callbacks are installed and nothing is reported.
        browserPanel.getBrowser().ifPresent(browser -> {
            browser.setConfirmHandler(handler.createConfirmHandler());
            browser.setAlertHandler(createAlertHandler());
            browser.setPromptHandler(createPromptHandler());
            browser.setOpenFileHandler(createOpenFileHandler());
            browser.setOpenFilesHandler(createOpenFilesHandler());
            browser.setOpenFolderHandler(createOpenFolderHandler());
            browser.setSaveHandler(createSaveHandler());
            browser.setBeforeUnloadHandler(createBeforeUnloadHandler());
            browser.setSelectClientCertificateHandler(createSelectClientCertificateHandler());
            browser.setSelectColorHandler(createSelectColorHandler());
        });
    }

    private @NotNull ConfirmCallback createConfirmHandler() {
        return (params, action) -> {
            // A holder that the dialog's result lambda can write to; it starts false, so the page
            // gets cancel unless OK is chosen.
            AtomicBoolean ok = new AtomicBoolean();

            try {
                // The dialog is built inside a runnable passed to Threads.invokeAndWait, and ok is
                // read only after that call returns. OK maps to YES_OPTION because JOptionPane
                // defines OK_OPTION and YES_OPTION as the same value, 0.
                Threads.invokeAndWait(() ->
                    DialogBuilder.createDialog(DialogBuilder.DialogType.CONFIRM, params.message())
                        .options(JOptionPane.OK_CANCEL_OPTION, new Object[]{Buttons.OKAY, Buttons.CANCEL}, Buttons.OKAY)
                            .placeOver(dialogComponent)
                        .show(result -> ok.set(result == JOptionPane.YES_OPTION))
                );
            } catch (Exception e) {
                // On failure the error is logged and ok stays false, so the confirm falls through
                // to cancel.
                log.error("Can't create dialog builder for the JXBrowser confirmation dialogs: " + e);
            }

            // Each path answers the action exactly once, either ok or cancel.
            if (ok.get()) {
                action.ok();
            } else {
                action.cancel();
            }
        };
    }

    /**
     * The page's alert returns at once, as if OK had been pressed, with no dialog shown.
     */
    private static @NotNull AlertCallback createAlertHandler() {
        return (params, action) -> {
            // OK pressed when displaying alert dialogs
            action.ok();
        };
    }

    /**
     * The page's prompt is dismissed at once with no dialog shown.
     */
    private static @NotNull PromptCallback createPromptHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying prompt's dialogs
            action.cancel();
        };
    }

    private static @NotNull OpenFileCallback createOpenFileHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying open file's dialogs
            action.cancel();
        };
    }

    private static @NotNull OpenFilesCallback createOpenFilesHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying open files's dialogs
            action.cancel();
        };
    }

    private static @NotNull OpenFolderCallback createOpenFolderHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying open folder's dialogs
            action.cancel();
        };
    }

    /**
     * A save-as-PDF request from the page is cancelled at once, so no file is written.
     */
    private static @NotNull SaveAsPdfCallback createSaveHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying save's dialogs
            action.cancel();
        };
    }

    /**
     * Navigation or closing goes ahead without asking the user.
     */
    private static @NotNull BeforeUnloadCallback createBeforeUnloadHandler() {
        return (params, action) -> {
            // Leave pressed when displaying before unload's dialogs
            action.leave();
        };
    }

    /**
     * Cancelling means no client certificate is offered for the request.
     */
    private static @NotNull SelectClientCertificateCallback createSelectClientCertificateHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying client certificate's dialogs
            action.cancel();
        };
    }

    /**
     * No color picker opens; the page's request is cancelled at once.
     */
    private static @NotNull SelectColorCallback createSelectColorHandler() {
        return (params, action) -> {
            // Cancel pressed when displaying select color's dialogs
            action.cancel();
        };
    }
}
