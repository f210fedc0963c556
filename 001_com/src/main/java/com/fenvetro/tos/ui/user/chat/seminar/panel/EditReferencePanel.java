/*
 * Displays one seminar reference as a row of edit and delete icon buttons followed by a link
 * labelled with the reference title, with an optional multi-line description below. The panel only
 * raises events. Callers attach listeners through addEditReferenceListener and
 * addDeleteReferenceListener and decide what editing or deleting means. All components are built
 * from the reference once, in the constructor.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A panel that shows edit & delete buttons, url link and description in one panel.
 */
public class EditReferencePanel extends JPanel {
    public EditReferencePanel(SeminarReference reference) {
        super(new VerticalFlowLayout());
        this.reference = reference;
        // createComponents must run first, because layoutComponents adds the fields it fills.
        createComponents();
        layoutComponents();
    }

    private void createComponents() {
        // edit button
        edit = UIName.set(new IconButton(TosIconFactory.getEditIcon()), "EditReferencePanel.5");
        edit.setToolTipText(EDIT_REFERENCE);
        // delete button
        delete = UIName.set(new IconButton(TosIconFactory.getRemoveIcon()), "EditReferencePanel.1");
        delete.setToolTipText(DELETE_REFERENCE);
        // url link
        String title = reference.getTitle();
        // A null or empty title falls back to the URL as the link text; the tooltip shows the URL
        // in either case.
        if (title == null || title.isEmpty())
            title = reference.getUrl();
        urlLink = UIName.set(new URLLinkLabel(title, reference.getUrl()), "EditReferencePanel.2");
        urlLink.setToolTipText(reference.getUrl());
        // description
        String desc = reference.getDescription();
        // A null or empty description leaves descText null, and layoutComponents checks for that,
        // so no empty label is added.
        if (desc != null && !desc.isEmpty())
            descText = UIName.set(new MultilineLabel(reference.getDescription(), true), "EditReferencePanel.4");
    }

    private void layoutComponents() {
        // The buttons and the link share one line in a nested panel, while the outer vertical
        // layout stacks that line above the description.
        JPanel container = UIName.set(new JPanel(new OneLineFlowLayout()), "EditReferencePanel.3");
        container.add(edit);
        container.add(delete);
        container.add(urlLink);
        add(container);
        if (descText != null)
            add(descText);
    }

    public void addDeleteReferenceListener(ActionListener listener) {
        delete.addActionListener(listener);
    }

    public void addEditReferenceListener(ActionListener listener) {
        edit.addActionListener(listener);
    }

    private final SeminarReference reference;

    private IconButton edit;
    private IconButton delete;
    private URLLinkLabel urlLink;
    private MultilineLabel descText;

    // ========== Localization ==========

    public static final String EDIT_REFERENCE = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.EditReferencePanel.EditReference", "Edit reference");
    public static final String DELETE_REFERENCE = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.EditReferencePanel.DeleteReference", "Delete reference");
}
