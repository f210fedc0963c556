/*
 * Lays out a dialog panel that lists disclosure documents on the left and shows the selected one's
 * formatted text on the right, with a count message beside the buttons. A MultiSelectionModel
 * holds both the documents and the selection, and the list panel is built on that same model.
 * showDocumentsList loads the model; afterwards getAcceptedDocuments and getUnacceptedDocuments
 * split the loaded documents by the selection. The OK button is enabled only while at least one
 * document is selected, and the panel listens to the list so a new selection replaces the text
 * shown.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class MultipleDisclosuresViewPanel extends AbstractDisclosureViewPanel implements ListSelectionListener {
    /**
     * Shared border, also applied to the description scroll pane in createContentPanel.
     */
    public static final SeahorseLineBorder LINE_BORDER = new SeahorseLineBorder(0.1f,
        (ResourceGetter) new SimpleColorGetter(ColorKey.D_105, ColorKey.B_212));
    private static final String MORE_LEFT_MESSAGE = LocalizerHook.getString_u(
        "userbase.disclosures.MultipleDisclosuresViewPanel.MoreLeftMessage", "%d agreements to accept");

    private static final float SIDE_GAP = 1.2f;
    private static final float TOP_BOTTOM_GAP = 1f;

    // Left bottom label Controls
    protected JLabel additionalMessage = UIName.set(new JLabel(), "MultipleDisclosuresViewPanel.1");

    private final MultilineLabelPane descriptionPane;
    private final JScrollPane descriptionScrollPane;
    private final DisclosuresToAcceptListPanel disclosuresListPanel;
    /**
     * Holds both the loaded documents and the subset selected for acceptance; the list panel is
     * constructed over this same instance.
     */
    private final MultiSelectionModel<DisclosureDocument> documentsModel = new MultiSelectionModel<>();

    MultipleDisclosuresViewPanel(String mainTitle, String acceptButtonText, String declineButtonText) {
        super(mainTitle, acceptButtonText, declineButtonText);

        // The list panel and the scroll pane must exist before createContent runs, because
        // createContentPanel adds both to the layout.
        disclosuresListPanel = UIName.set(new DisclosuresToAcceptListPanel(documentsModel), "MultipleDisclosuresViewPanel.2");

        descriptionPane = constructPane();
        descriptionScrollPane = UIName.set(new JScrollPane(descriptionPane), "MultipleDisclosuresViewPanel.3");
        descriptionScrollPane.setBackground(disclosuresListPanel.getBackground());

        setLayoutSizeSchemeGetter(new FixedResourceGetter(new LayoutSizeSchemeImpl(SIZE_FS, SIZE_FS, SIZE_FS)));

        createContent();

        // Controls start disabled. The selection listener below enables OK once something is
        // selected, and showDocumentsList enables Cancel.
        setControlsEnabled(false);

        disclosuresListPanel.addListSelectionListener(this);
        documentsModel.addSelectionChangeListener(() -> {
            getOkButton().setEnabled(!documentsModel.getSelectedItems().isEmpty());
        });

        lookAndFeelUpdated(LAFUtil.getCurrent(this));
    }

    public Set<DisclosureDocument> getAcceptedDocuments() {
        return documentsModel.getSelectedItems();
    }

    @Override
    protected Component createContentPanel() {
        // Here mainTitle is still the inherited field holding the title text; the local panel of
        // the same name declared just after hides that field from then on.
        MultilineLabel textLabel = UIName.set(new MultilineLabel(mainTitle), "MultipleDisclosuresViewPanel.4");

        JPanel mainTitle = UIName.set(new JPanel(new BorderLayout()), "MultipleDisclosuresViewPanel.5");
        mainTitle.add(textLabel);
        mainTitle.setBorder(new SeahorseEmptyBorder(TOP_BOTTOM_GAP, SIDE_GAP, TOP_BOTTOM_GAP, SIDE_GAP));
        // The title goes straight onto this panel's north edge, while the grid is added to the
        // center below and also returned.
        add(mainTitle, BorderLayout.NORTH);

        JPanel gridBag = UIName.set(new JPanel(new GridBagLayout()), "MultipleDisclosuresViewPanel.6");
        gridBag.setBorder(new SeahorseEmptyBorder(TOP_BOTTOM_GAP, SIDE_GAP, TOP_BOTTOM_GAP, SIDE_GAP));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.weighty = 1;
        // The list gets weightx 0.5 against 1 for the description, so extra width is split one
        // part to two. The list also has a 12 pixel gap on its right.
        gbc.weightx = 0.5;
        gbc.insets = new Insets(0, 0, 0, 12);
        gridBag.add(disclosuresListPanel, gbc);

        descriptionScrollPane.setBorder(LINE_BORDER);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.weighty = 1;
        gbc.weightx = 1;
        gridBag.add(descriptionScrollPane, gbc);

        add(gridBag, BorderLayout.CENTER);
        setColorSchemeGetter((ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_CONTENT_BACKGROUND, ColorKey.B_CONTENT_BACKGROUND));

        return gridBag;
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
        super.fillLeftButtonsPanel(panel);
        panel.add(additionalMessage);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The event is forwarded to the list panel before getSelectedDocument is read, so the read
        // follows the list panel's handling of it. A null selection leaves the current text in
        // place.
        disclosuresListPanel.valueChanged(e);

        DisclosureDocument document = disclosuresListPanel.getSelectedDocument();
        if (document != null) {
            showDocument(document);
        }
    }

    private void showDocument(DisclosureDocument document) {
        descriptionPane.setText(formatContent(document));
        // Invalidating marks the scroll pane so its layout is recomputed on the next validation.
        descriptionScrollPane.invalidate();
    }

    /**
     * Loads the queue into the model, refreshes the list, and shows the head of the queue without
     * removing it. The message counts every loaded document; for example, 3 documents give "3
     * agreements to accept".
     */
    public void showDocumentsList(Queue<DisclosureDocument> documentsToAccept) {
        documentsModel.setElements(documentsToAccept);
        disclosuresListPanel.updatePanel();

        fillAdditionalMessage(documentsToAccept.size());
        showDocument(documentsToAccept.peek());
        getCancelButton().setEnabled(true);
    }

    private void fillAdditionalMessage(long docsLeft) {
        // A count of 0 clears the label instead of showing "0 agreements to accept".
        additionalMessage.setText(docsLeft > 0 ? String.format(MORE_LEFT_MESSAGE, docsLeft) : "");
    }

    /**
     * Returns the loaded documents that are not selected, in the order the model lists them, as a
     * new queue that can be passed back to showDocumentsList.
     */
    public Queue<DisclosureDocument> getUnacceptedDocuments() {
        Set<DisclosureDocument> accepted = getAcceptedDocuments();

        return documentsModel.getElements().stream()
            .filter(doc -> !accepted.contains(doc))
            .collect(Collectors.toCollection(ArrayDeque::new));
    }
}
