/*
 * Shows a toggle button only while the current account in the context is a demo-type account on a
 * demo server that is not fake. Clicking it opens a modal dialog for adjusting that account.
 * Visibility is checked again each time the current-account property fires. A listener clears the
 * toggle's selected state when the dialog window closes.
 */
package com.fenvetro.tos.ui.user.adjust.demomargin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AdjustDemoAccountButton extends FlatToggleButton
        implements PropertyListener, ActionListener
{
    public AdjustDemoAccountButton(ContextDescriptor cd) {
        super(TITLE);
        this.cd = cd;
        // The listener is registered before updateState runs, so later account switches go through
        // the same visibility check that the constructor applies once here.
        cd.addListener(CurrentAccountProperty.KEY, this);
        updateState();
        addActionListener(this);
        setFocusable(false);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY)
            updateState();
    }

    private void updateState() {
        setVisible(isAvailable(cd));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Account account = AccountAgent.getCurrentAccount(cd);
        // The account is read at click time, so the dialog edits whichever account is current at
        // that moment, and it receives that account's key and kind.
        AdjustDemoAccountDialog dialog = UIName.set(new AdjustDemoAccountDialog(cd, AdjustDemoAccountPanelConst.TITLE,
            account.getAccountKey(), account.getKind()), "AdjustDemoAccountButton.1");
        // windowClosed fires once the dialog is disposed, which happens on Apply, on Cancel or
        // from the close box, and it deselects the toggle.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent ignore) {
                setSelected(false);
            }
        });
        dialog.setLocationRelativeTo(DetachedFrame.lookup(cd));
        Dialogs.showDialog(dialog);
        setSelected(true);
    }

    public static boolean isAvailable(ContextDescriptor cd) {
        Account account = AccountAgent.getCurrentAccount(cd);
        // Each check short-circuits, so a null account or a null type hides the button instead of
        // throwing.
        return ConnectionStrategy.isDemoServer(cd) && account != null && !account.isFake() && account.getType() != null &&
            account.getType().isDemo();
    }

    public static final String TITLE = LocalizerHook.getString_u("userbase.demomargin.AdjustDemoAccountButton.Title", "Adjust Account");
    private final ContextDescriptor cd;
}
