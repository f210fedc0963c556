/*
 * Hosts the alert editor in a modal dialog whose disposal closes every alert state in the model
 * and detaches the context from its parent.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;

public class AlertEditorPreconfiguredDialog extends PreconfiguredDialog {
    private static final String TITLE = LocalizerHook.getString_u("userbase.alert.dialog.AlertEditorPreconfiguredDialog.Title",
            "Create Alert");
    private final ContextDescriptor cd;
    private final AlertEditorDialogModel model;

    public AlertEditorPreconfiguredDialog(ContextDescriptor cd, AlertEditorDialogModel model, Window owner) {
        super(owner, TITLE, Dialog.DEFAULT_MODALITY_TYPE);
        this.cd = cd;
        this.model = model;
        setIconImages(DetachedFrame.getTitleImages(cd));
    }

    @Override
    public void dispose() {
        // isDisplayable() is true only while native resources exist, so onClose and
        // detachFromParent run once; a second dispose skips them.
        if (isDisplayable()) {
            model.onClose();
            cd.detachFromParent();
        }

        super.dispose();
    }

    public void closeDialogWindow() {
        // Sends a closing event instead of disposing directly, so window listeners and the default
        // close operation handle the close.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING, this, 0, 0));
    }

    private static final long serialVersionUID = 1232463465346345557L;
}
