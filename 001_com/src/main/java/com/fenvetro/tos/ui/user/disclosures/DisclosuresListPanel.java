/*
 * Shows the user's disclosure acceptance records in a single-selection table and lets them open
 * one document or step through every document still awaiting acceptance. The constructor only
 * defers setup: once the tab is shown, the table is built, a DisclosureAgent is created with an
 * inner listener, and that listener is called once to fill the table. Later agent callbacks
 * replace the table's entity list when documents load or are removed. Double-clicking a row opens
 * a modal viewer that fetches the full document and can accept it, while the manage button hands
 * off to DisclosuresAcceptanceDialogFactory.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.disclosures.AbstractDisclosureListener;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureAgent;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureCentral;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureListener;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DisclosuresListPanel extends ConfigurableTab implements DetachableComponent, ActionListener {

    /**
     * Column spec handed to TosColumnListFactory, built from the column type names; it evaluates
     * to TITLE:60,PUBLISHING_DATE:50,ACCEPTANCE_DATE:50.
     */
    private static final String DOCUMENT_COLUMNS =
        DocumentAcceptanceColumn.ColumnType.TITLE.name() + ":60," +
        DocumentAcceptanceColumn.ColumnType.PUBLISHING_DATE.name() + ":" + 50 + "," +
        DocumentAcceptanceColumn.ColumnType.ACCEPTANCE_DATE.name() + ":" + 50;

    private static final String SHOW_DOCUMENT_DIALOG_TITLE = LocalizerHook.getString_u(
        "userbase.disclosures.ShowDocumentDialog.ShowDocumentDialogTitle",
        "View Disclosure Document");

    private static final String ACCEPT_BUTTON_TEXT = LocalizerHook.getString_u(
        "userbase.disclosures.ShowDocumentDialog.AcceptButtonText",
        "Accept");

    private static final String OPEN_ALL_MUST_READ_DOCUMENTS_BUTTON_TEXT = LocalizerHook.getString_u(
        "userbase.disclosures.ShowDocumentDialog.OpenAllMustReadDocumentsButtonText",
        "Open All Must-Read Documents");

    private static final String ALL_DISCLOSURE_DOCUMENTS_HAVE_ALREADY_BEEN_READ_ACCEPTED = LocalizerHook.getString_u(
        "userbase.disclosures.ShowDocumentDialog.OpenAllUnreadDocumentsButtonText",
        "All disclosure documents have already been read/accepted");

    /**
     * Created in initLayout, so it stays null until the panel is first shown; the listener reads
     * and replaces its entity list.
     */
    private ConfigurableNodeTable<DisclosureAcceptanceRecord> table;
    private final ContextDescriptor cd;

    /**
     * Assigned in init after the table exists; the listener pulls its document list from here.
     */
    private DisclosureAgent agent;

    public DisclosuresListPanel(ContextDescriptor cd, boolean isLazy) {
        super(cd, LayoutType.DISCLOSURES, isLazy);
        this.cd = cd;
        // Layout and agent creation are deferred until the tab is first shown rather than done in
        // the constructor.
        delayTillShown(this::init);
    }

    private void init() {
        // The layout must come first because the listener writes into table, and agent must be
        // stored before the direct onDocumentsLoaded call reads agent.getDocuments().
        initLayout();
        final DisclosureListener listener = new ListDisclosureListener();
        agent = new DisclosureAgent(cd, listener);
        // Fills the table right away from the documents the agent currently holds, independent of
        // any later load callback.
        listener.onDocumentsLoaded();
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        TosColumnList documentColumnList = TosColumnListFactory.createColumnList(DocumentAcceptanceColumn.getColumns(),
            DOCUMENT_COLUMNS);

        TosNodeTableModel<DisclosureAcceptanceRecord> rootTableModel = new TosNodeTableModel<>(cd, null,
            documentColumnList);

        table = UIName.set(new ConfigurableNodeTable<DisclosureAcceptanceRecord>(cd, ActionGroup.LOCAL, rootTableModel) {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Only events with a click count of exactly 2 reach the base table's click
                // handling; single and triple clicks are dropped here.
                if (isDoubleClick(event)) {
                    super.mouseClicked(event);
                }
            }

            private boolean isDoubleClick(MouseEvent event) {
                return event.getClickCount() == 2;
            }

            @Override
            protected void onMouseClicked(DisclosureAcceptanceRecord entity, EntityColumn<DisclosureAcceptanceRecord> colum) {
                super.onMouseClicked(entity, colum);

                // Each double-click builds a new modal viewer owned by the panel's frame, and the
                // dialog starts fetching its document in its own constructor.
                final ShowDocumentDialog dialog = new ShowDocumentDialog(
                    JOptionPane.getFrameForComponent(DisclosuresListPanel.this), cd, entity);

                Dialogs.showDialog(dialog);
            }

        }, "DisclosuresListPanel.2");

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scrollPane = UIName.set(new JScrollPane(table), "DisclosuresListPanel.1");
        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public DisclosuresListPanel detachComponent(ContextDescriptor cd) {
        // Builds a separate panel bound to the given context, with its own table, agent and
        // listener, rather than moving this instance.
        DisclosuresListPanel layout = UIName.set(new DisclosuresListPanel(cd, false), "DisclosuresListPanel.3");
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The owner frame comes from the component registered under DetachedFrame.KEY for this
        // context, not from this panel's own ancestry.
        final DisclosuresAcceptanceDialogFactory factory = new DisclosuresAcceptanceDialogFactory(
            JOptionPane.getFrameForComponent((Component) DetachedFrame.KEY.getValue(cd)), cd);

        DisclosuresAcceptanceDialog dialog = factory.createDisclosureDialog();

        // There are three outcomes. A null dialog is reported with the all-read/accepted info
        // message. A dialog that should quit or already has every document signed is dropped
        // without being shown. Any other dialog is displayed.
        if (dialog == null) {
            Dialogs.showInfo(this, ALL_DISCLOSURE_DOCUMENTS_HAVE_ALREADY_BEEN_READ_ACCEPTED);
        } else if (dialog.shouldQuit() || dialog.areAllDocumentsSigned()) {
            // return without showing
        } else {
            Dialogs.showDialog(dialog);
        }
    }

    /**
     * Keeps the table in step with the agent. Both callbacks swap in a new entity list rather than
     * editing the current one, then repaint the panel.
     */
    private class ListDisclosureListener extends AbstractDisclosureListener {
        @Override
        public void onDocumentsLoaded() {
            table.getModel().setEntityList(new ArrayEntityList<>(agent.getDocuments()));
            DisclosuresListPanel.this.repaint();
        }

        public void onDocumentRemoved(int documentId) {
            // Rebuilds the list in its original order, dropping every record whose document id
            // matches, so duplicates with that id all go. An unknown id keeps the same records but
            // still installs a new list object.
            final ArrayEntityList<DisclosureAcceptanceRecord> newList = new ArrayEntityList<>();

            for (DisclosureAcceptanceRecord record : table.getModel().getEntityList()) {
                if (record.getDocument().getId() != documentId) {
                    newList.add(record);
                }
            }

            table.getModel().setEntityList(newList);
            DisclosuresListPanel.this.repaint();
        }
    }

    /**
     * Modal viewer for one record. It opens with an empty panel, fetches the full document
     * asynchronously by id, and offers Accept or Close with the OK button hidden.
     */
    private static class ShowDocumentDialog extends PreconfiguredDialog {

        private static final long serialVersionUID = -2796324431391632433L;

        private final SingleDisclosureViewPanel documentPanel;
        /**
         * Null until the fetch completes; set in documentLoaded and checked by the accept handler.
         */
        private DisclosureDocument document;
        private final DisclosureAcceptanceRecord documentRecord;

        public ShowDocumentDialog(Frame owner, ContextDescriptor cd, DisclosureAcceptanceRecord documentRecord) {
            super(owner, SHOW_DOCUMENT_DIALOG_TITLE, true);
            final DisclosureCentral central = DisclosureCentral.KEY.getValue(cd);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.documentRecord = documentRecord;

            documentPanel = new SingleDisclosureViewPanel("", ACCEPT_BUTTON_TEXT, Buttons.CLOSE) {
                @Override
                public void onAcceptButtonPressed() {
                    // Pressing Accept before the fetched document arrives does nothing, since
                    // there is nothing yet to accept.
                    if (document == null) {
                        return;
                    }
                    // The dialog is disposed once the accept request finishes, whether it
                    // succeeded or failed; a failure first shows its message.
                    central.acceptDocument(document)
                        .whenComplete((r, ex) -> {
                            if (ex != null) {
                                onRequestError(ex);
                            }
                            dispose();
                        });
                }

                @Override
                public void onDeclineButtonPressed() {
                    dispose();
                }
            };
            documentPanel.getOkButton().setVisible(false);
            setContentPane(documentPanel);

            pack();

            setLocationRelativeTo(owner);

            // The fetch starts after pack and positioning. On failure the error is shown and the
            // dialog is closed without any document having been displayed.
            central.getDocument(documentRecord.getDocument().getId())
                .whenComplete((document, ex) -> {
                    if (ex != null) {
                        onRequestError(ex);
                        dispose();
                        return;
                    }
                    documentLoaded(document);
                });
        }

        private void documentLoaded(DisclosureDocument doc) {
            // Keeps the fetched content but takes the user notification type from the record's own
            // document, so the list record's value overrides the fetched one.
            this.document = new DisclosureDocument.Builder()
                .fromDocument(doc)
                .setUsersNotificationType(documentRecord.getDocument().getUsersNotificationType())
                .build();

            // The displayed record is a new record built from the original, with the merged
            // document swapped in.
            final DisclosureAcceptanceRecord disclosureAcceptanceRecord = new DisclosureAcceptanceRecord.Builder(documentRecord)
                .setDocument(document)
                .build();

            documentPanel.showDocument(disclosureAcceptanceRecord);
        }

        private void onRequestError(Throwable error) {
            // Only getMessage() is shown, not the exception type or trace.
            Dialogs.showError(this, error.getMessage());
        }
    }

    @Override
    protected JComponent[] createManageComponents() {
        // This button is the only manage component; its clicks go to actionPerformed because the
        // panel registers itself as the listener.
        return new JComponent[] { createOpenUnreadDocumentButton() };
    }

    private AbstractButton createOpenUnreadDocumentButton() {
        AbstractButton button = UIName.set(new FlatButton(OPEN_ALL_MUST_READ_DOCUMENTS_BUTTON_TEXT),
            "DisclosuresListPanel.1");
        // The tooltip repeats the label after converting it with Utils.getSentenceCase.
        button.setToolTipText(Utils.getSentenceCase(OPEN_ALL_MUST_READ_DOCUMENTS_BUTTON_TEXT));
        button.addActionListener(this);
        return button;
    }
}
