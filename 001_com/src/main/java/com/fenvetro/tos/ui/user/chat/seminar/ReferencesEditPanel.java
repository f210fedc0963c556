/*
 * Builds the editor for one chat's seminar references. It holds a seminar selector combo box, an
 * add button, and a scrollable list of editable reference rows; when a seminar has no references,
 * a centered message replaces the list. The constructor lays out the components and gives
 * ReferencesEditModel this panel as its listener, and load results arrive through seminarsLoaded
 * and referencesLoaded. A seminar can be chosen in the combo box or through seminarSelected from
 * the archive window, and both routes go through processSelection, which requests that seminar's
 * references. Adding and editing share one lazily created SeminarReferenceEditor, whose result
 * comes back through referenceUpdated and goes to the model as an add or an update.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.seminar.panel.EditReferencePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NonNls;

/**
 * Acts as the listener for the model's load results, for the reference editor's result and,
 * through the archive catalog panel it is handed to, for a seminar picked from the archive.
 */
public class ReferencesEditPanel extends JPanel implements ReferencesEditListener,
        SeminarReferenceEditedListener, SeminarSelectionListener
{
    @NonNls
    private static final Logging log = Logging.getLogging(ReferencesEditPanel.class);
    private final ContextDescriptor cd;
    private final int chatId; // for further loading of seminars
    /**
     * Appended to SEMINARS to form the title of the archive window.
     */
    private final String chatName; // for further tab name creation
    public static final String ADD_REFERENCE = LocalizerHook.getString_u("userbase.chat.seminar.ReferencesEditPanel.AddReference",
            "Add reference...");
    // message of the delete confirmation dialog
    public static final String WANT_TO_DELETE = LocalizerHook.getString_u("userbase.chat.seminar.ReferencesEditPanel.WantToDelete",
            "Are you sure you want to delete a reference?");
    // "Select from archive..." item of the seminar selector
    private static final String SELECT_FROM_ARCHIVE =
            LocalizerHook.getString_u("userbase.chat.seminar.ReferencesEditPanel.SelectFromArchive",
                    "Select from archive...");
    private static final String NO_REFERENCES_MESSAGE =
            LocalizerHook.getString_u("userbase.chat.seminar.ReferencesEditPanel.NoReferencesMessage",
                    "Selected seminar doesn't have any references");
    public static final String SEMINAR = LocalizerHook.getString_u("userbase.chat.seminar.ReferencesEditPanel.Seminar",
            "Seminar:");
    public static final String SEMINARS = LocalizerHook.getString_u("userbase.chat.seminar.ReferencesEditPanel.Seminars",
            "Seminars - ");
    public static final String SELECT_SEMINAR = LocalizerHook.getString_u("userbase.chat.seminar.SeminarSelectorModel.SelectSeminar",
            "Select seminar...");
    private final JButton addButton = UIName.set(new JButton(ADD_REFERENCE), "ReferencesEditPanel.3");
    private final JPanel noReferencesPanel;
    /**
     * Custom combo model whose displayed selection is kept apart from its item list, so a seminar
     * picked from the archive can be shown even though it is not among the items.
     */
    private final SeminarSelectorModel selectorModel = new SeminarSelectorModel();
    private final ReferencesEditModel model;
    private final JComboBox seminarSelector = UIName.set(
            new JComboBox<>(selectorModel), "ReferencesEditPanel.2");
    private final JPanel referencesPanel;
    private final JScrollPane referencesScrollPane;
    /**
     * Non-null while an archive window exists; its windowClosed handler resets it to null, so
     * openArchive then builds a new one.
     */
    private DetachedFrame archiveFrame;
    /**
     * Created lazily on the first add or edit and set back to null in referenceUpdated, so the
     * next add or edit makes a fresh editor.
     */
    private SeminarReferenceEditor editor;

    static {
        log.configureDebugEnabled(false);
    }

    public ReferencesEditPanel(ContextDescriptor cd, int chatId, String chatName) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        this.chatId = chatId;
        this.chatName = chatName; // for further tab name creation
        referencesPanel = UIName.set(new PanelList(0.1f), "ReferencesEditPanel.5");
        // Stays disabled until referencesLoaded has run for some seminar; doAddReference also
        // returns early when no seminar is selected.
        addButton.setEnabled(false);
        addButton.addActionListener(e -> doAddReference());
        noReferencesPanel = createNoReferencesPanel();
        // Hidden at start; referencesLoaded decides whether this panel or the scroll pane is
        // shown.
        noReferencesPanel.setVisible(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(10, 10, 10, 10);
        // to disable support of resizing
        gbc.weightx = 0;
        gbc.weighty = 0;
        // labels and input fields
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        // create "Seminar:" label
        add(UIName.set(new JLabel(SEMINAR), "ReferencesEditPanel.8"), gbc);
        // make the selector as wide as a 70-column text field
        seminarSelector.setPreferredSize(new Dimension(UIName.set(new JTextField(70),
                "ReferencesEditPanel.9").getPreferredSize().width, seminarSelector.getPreferredSize().height));
        // Only the selector column takes extra horizontal space, while the label column keeps
        // weightx 0.
        gbc.weightx = 1;
        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // add seminar selector
        add(seminarSelector, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        // REMAINDER lets the button, and the list added below it, span both columns.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        add(addButton, gbc);
        referencesScrollPane = UIName.set(new JScrollPane(referencesPanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                "ReferencesEditPanel.1");
        referencesScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // The preferred height is twenty text-field rows, and the width of 0 leaves the width to
        // the grid's fill.
        referencesScrollPane.setPreferredSize(new Dimension(0,
                UIName.set(new JTextField(1), "ReferencesEditPanel.11").getPreferredSize().height * 20));
        gbc.gridy++;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weighty = 1;
        // Changing the shared insets here does not affect earlier components, because
        // GridBagLayout stores a copy of the constraints at each add; this removes the gap above
        // the list.
        gbc.insets.top = 0;
        add(referencesScrollPane, gbc);
        // The scroll pane and the message panel take the same grid cell, and referencesLoaded
        // keeps exactly one of them visible.
        add(noReferencesPanel, gbc);
        // The model is created after every component exists, so any callback it makes finds the
        // selector and the panels already built.
        model = new ReferencesEditModel(cd, chatId, this);
        model.processSeminarList();
    }

    /**
     * Places the message slightly above the vertical middle: glue rows weighted 0.45 above and
     * 0.55 below share the spare height, so 100 px of spare height gives 45 px above the message
     * and 55 px below it.
     */
    private static JPanel createNoReferencesPanel() {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ReferencesEditPanel.10");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0.45;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(Box.createVerticalGlue(), gbc);
        gbc.gridy++;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(UIName.set(new JLabel(NO_REFERENCES_MESSAGE), "ReferencesEditPanel.4"), gbc);
        gbc.gridy++;
        gbc.weighty = 0.55;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(Box.createVerticalGlue(), gbc);
        return panel;
    }

    @Override
    public void seminarsLoaded(List<Seminar> seminars) {
        selectorModel.setSeminars(seminars);
        if (!seminars.isEmpty() && selectorModel.getSelectedSeminar() == null) {
            selectorModel.setSelectedItem(seminars.get(0));
        }
    }

    @Override
    public void referencesLoaded(List<SeminarReference> references) {
        referencesPanel.removeAll();
        for (SeminarReference reference : references) {
            EditReferencePanel srp = UIName.set(new EditReferencePanel(reference), "ReferencesEditPanel.6");
            referencesPanel.add(srp);
            srp.addDeleteReferenceListener(e -> doRemoveReference(reference));
            srp.addEditReferenceListener(e -> doEditReference(reference));
        }
        referencesPanel.add(Box.createVerticalGlue());
        referencesPanel.revalidate();
        addButton.setEnabled(true);
        boolean areReferences = !references.isEmpty();
        noReferencesPanel.setVisible(!areReferences);
        referencesScrollPane.setVisible(areReferences);
    }

    @Override
    public void seminarSelected(Seminar seminar) {
        // Requires this panel's window to be a DetachedFrame. The window is restored and raised
        // before the seminar chosen in the archive is applied.
        DetachedFrame frame = (DetachedFrame) SwingUtilities.getWindowAncestor(this);
        frame.setState(Frame.NORMAL);
        frame.toFront();
        processSelection(seminar);
    }

    /**
     * Handles every combo choice. A Seminar loads its references and becomes the shown selection,
     * and the archive entry opens the archive window. Any other item, such as the separator
     * string, is ignored, so picking it leaves the selection unchanged.
     */
    private void processSelection(Object item) {
        if (item instanceof Seminar) {
            // request references of chosen seminar
            model.requestLoadReferences((Seminar) item);
            // set chosen seminar in seminarSelector
            selectorModel.setSeminar((Seminar) item);
        } else if (SELECT_FROM_ARCHIVE.equals(item))
            openArchive();
    }

    /**
     * Reuses an archive window that is still showing. A new window, with its own child context, is
     * created only when none exists or the old one is no longer showing.
     */
    private void openArchive() {
        if (archiveFrame == null || !archiveFrame.isShowing()) {
            // open "Seminars - ..." window
            ContextDescriptor childCd = new ContextDescriptor(cd);
            archiveFrame = DetachedFrame.wrapAndShow(childCd, SEMINARS + chatName, this,
                    UIName.set(new SeminarCatalogPanel(childCd, chatId, this, true), "ReferencesEditPanel.7"),
                    true);
            archiveFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent event) {
                    archiveFrame = null;
                }
            });
        }
        // Runs for both new and reused windows, so the archive window is always un-minimized and
        // brought to the front.
        archiveFrame.setState(Frame.NORMAL);
        archiveFrame.toFront();
    }

    /**
     * Opens the editor on a blank reference tied to the selected seminar's id; with no seminar
     * selected, nothing happens.
     */
    private void doAddReference() {
        Seminar selected = selectorModel.getSelectedSeminar();
        if (selected == null) {
            return;
        }
        if (editor == null) {
            editor = new SeminarReferenceEditor(Dialogs.frameForComponent(this), this);
        }
        editor.edit(this, new SeminarReference(selected.getSeminarId(), "", "", ""));
    }

    private void doRemoveReference(SeminarReference reference) {
        // The reference is removed only after the user answers Yes in the warning dialog.
        if (Dialogs.showConfirm(this, WANT_TO_DELETE, Dialogs.WARNING_TITLE,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            model.removeReference(reference);
        }
    }

    private void doEditReference(SeminarReference reference) {
        if (editor == null) {
            editor = new SeminarReferenceEditor(Dialogs.frameForComponent(this), this);
        }
        editor.edit(this, reference);
    }

    @Override
    public void referenceUpdated(SeminarReference reference) {
        editor = null;
        if (reference.getReferenceId() == -1) { // new reference
            model.addReference(reference);
        } else { // existing reference
            model.updateReference(reference);
        }
    }

    // component for combobox with chosen seminar
    // and dropdown with seminar list and "select from archive" button
    private class SeminarSelectorModel implements ComboBoxModel {
        /**
         * A HashSet, so registering the same listener twice keeps one entry, and the order of
         * notification is unspecified.
         */
        private final Set<ListDataListener> listeners = new HashSet<>();
        /**
         * Dropdown entries: the archive entry always comes first, followed by a separator string
         * and the seminars when there are any.
         */
        private final List<Object> items = new ArrayList<>();
        private Seminar seminar;

        /**
         * Replaces all items without touching the current selection. For example, two seminars
         * give four items: the archive entry, the separator and both seminars.
         */
        public void setSeminars(List<Seminar> seminars) {
            items.clear();
            items.add(SELECT_FROM_ARCHIVE);
            if (seminars.isEmpty()) {
                fireContentsChanged(0, items.size());
                return;
            }
            items.add("---------------------------------");
            items.addAll(seminars);
            fireContentsChanged(0, items.size());
        }

        /**
         * Null is ignored, so the previous selection stays. Passing -1 for both bounds is the
         * Swing convention for a change of the selected item.
         */
        public void setSeminar(Seminar seminar) {
            if (seminar == null) {
                return;
            }
            this.seminar = seminar;
            fireContentsChanged(-1, -1);
        }

        @Override
        public void setSelectedItem(Object item) {
            processSelection(item);
        }

        private void fireContentsChanged(int start, int end) {
            for (ListDataListener listener : listeners) {
                listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,
                        start, end));
            }
        }

        @Override
        public Object getSelectedItem() {
            // Until a seminar is chosen, the combo box shows the prompt text.
            return seminar != null ? seminar : SELECT_SEMINAR;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public Object getElementAt(int index) {
            return items.get(index);
        }

        @Override
        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }

        public Seminar getSelectedSeminar() {
            return seminar;
        }
    }
}
