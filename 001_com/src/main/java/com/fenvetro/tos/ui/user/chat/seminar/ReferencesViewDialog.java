/*
 * Shows one seminar's references, read-only, in a popup next to a component. displayAsPopup builds
 * the panel, and the constructor creates a child context, wraps a ReferencesViewPanel in a
 * DetailsPopupMenu and starts loading through ReferencesViewModel; show then pops the menu up.
 * Closing the popup detaches the child context from its parent.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

public class ReferencesViewDialog extends JPanel implements FormPopupMenu.CloseListener,
        ReferencesViewListener
{
    private ReferencesViewDialog(ContextDescriptor cd, Seminar seminar) {
        this.cd = new ContextDescriptor(cd);
        panel = new ReferencesViewPanel();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        popupMenu = new DetailsPopupMenu(TITLE, this);
        popupMenu.setCloseListener(this);
        new ReferencesViewModel(this.cd, seminar, this).requestLoadReferences();
    }

    public static void displayAsPopup(ContextDescriptor cd, Component component, Seminar seminar) {
        UIName.set(new ReferencesViewDialog(cd, seminar), "ReferencesViewDialog.1").show(component);
    }

    private void show(Component component) {
        SeahorsePopupUtil.popup(popupMenu, component);
    }

    @Override
    public void closed() {
        cd.detachFromParent();
    }

    @Override
    public void referencesLoaded(List<SeminarReference> references) {
        // Ignores results that arrive late: when the popup is hidden or the context no longer has
        // a parent, nothing is updated.
        if (!popupMenu.isVisible() || cd.getParent() == null) {
            return;
        }
        panel.setReferences(references);
        // Repacks so the popup resizes to the new content.
        popupMenu.pack();
    }

    private static final String TITLE = LocalizerHook.getString_u("userbase.chat.seminar.ReferencesViewDialog.Title", "References");
    private final ReferencesViewPanel panel;
    private final ContextDescriptor cd;
    private final DetailsPopupMenu popupMenu;
}
