/*
 * Shows a chat's seminar references as a height-capped scrolling list under a "References" label
 * with an Edit button. The ReferenceControlModel created in the constructor drives the panel:
 * referencesUpdated rebuilds one ViewReferencePanel per reference, and chatChanged records the
 * edit right. Both end in updateControls, which decides what is visible. The Edit button opens, or
 * brings forward, one detached window holding a ReferencesEditPanel, and the list's current width
 * is pushed to every child panel as a fixed width.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.ChatConstants;
import com.fenvetro.tos.ui.user.chat.seminar.panel.ViewReferencePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NonNls;

public class ReferenceControlPanel extends JPanel implements ReferencesControlListener, ActionListener {

    // height of 12 text lines
    @NonNls
    private static final int MAX_REFERENCES_PANEL_HEIGHT =
            12 * UIName.set(new JLabel("X"), "ReferenceControlPanel.6").getPreferredSize().height; //$NON-NLS-1$

    public static final String REFERENCES =
            LocalizerHook.getString_u("userbase.chat.seminar.ReferenceControlPanel.References", "References"); //$NON-NLS-1$

    public static final String SEMINAR_REFERENCES =
            LocalizerHook.getString_u("userbase.chat.seminar.ReferenceControlPanel.SeminarReferences", //$NON-NLS-1$
                    "Seminar References"); //$NON-NLS-1$

    private final ContextDescriptor cd;

    private final int chatId;

    private final String chatName;

    private JButton editReferences;

    private JPanel referencesPanel;

    private JScrollPane referencesScrollPane;

    private final ReferenceControlModel model;

    /**
     * Starts false, so the Edit button stays hidden until the model reports an edit right.
     */
    private boolean canEdit;

    private DetachedFrame referencesFrame;

    /**
     * Last list width handed to the children; it is 0 until the first resize.
     */
    private int refPanelWidth;

    public ReferenceControlPanel(ContextDescriptor cd, int chatId, String chatName) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        this.chatId = chatId;
        this.chatName = chatName;
        // The model is built before the components exist, and its constructor cannot call back
        // here because its map starts empty. The final model.chatChanged call works out the
        // starting edit right once the controls exist; the chat id it receives is only logged.
        this.model = new ReferenceControlModel(this, cd, chatId);
        createComponents();
        layoutComponents();
        updateControls();
        model.chatChanged(chatId);
    }

    private void createComponents() {
        editReferences = UIName.set(new JButton(Buttons.EDIT), "ReferenceControlPanel.3"); //$NON-NLS-1$
        editReferences.addActionListener(this);

        referencesPanel = (JPanel) UIName.set(new PanelList(), "ReferenceControlPanel.4"); //$NON-NLS-1$
        referencesPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int width = referencesPanel.getWidth();
                // Resizes that leave the width unchanged, such as height-only changes, return
                // early, so the children and parent are not revalidated again.
                if (width == refPanelWidth) {
                    return;
                }
                ReferenceControlPanel.this.setFixedWidth(refPanelWidth = width);
            }
        });
        referencesScrollPane = (JScrollPane) UIName.set(new JScrollPane(referencesPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            // Minimum, preferred and maximum size all return the capped preferred size, so the
            // layout neither stretches nor shrinks the list beyond it.
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension preferred = super.getPreferredSize();
                // The height is capped at twelve label heights: with a 16-pixel label, the list
                // grows to at most 192 pixels and then scrolls.
                preferred.height = Math.min(preferred.height, MAX_REFERENCES_PANEL_HEIGHT);
                return preferred;
            }

            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        }, "ReferenceControlPanel.1"); //$NON-NLS-1$
        referencesScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        setBorder(ChatConstants.PANEL_BORDER);
    }

    private void layoutComponents() {
        // Row 0 holds the label, a glue cell with weightx 1 that pushes the Edit button to the
        // right edge, and the button. Row 1 holds the scroll pane, which spans all columns and
        // fills both ways.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 3;
        gbc.insets.bottom = 3;
        gbc.insets.left = 6;
        gbc.insets.right = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;

        add(UIName.set(new JLabel(REFERENCES), "ReferenceControlPanel.7"), gbc); //$NON-NLS-1$

        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.weightx = 1.0;
        gbc.gridx++;
        add(Box.createHorizontalGlue(), gbc);

        gbc.insets.right = 3;
        gbc.weightx = 0.0;
        gbc.gridx++;
        add(editReferences, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 3, 0);
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        add(referencesScrollPane, gbc);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        doOpenReferences();
    }

    private void setFixedWidth(int width) {
        // Every child must be a ViewReferencePanel, which holds because referencesUpdated adds
        // nothing else. The panel must also already have a parent, because that parent is
        // validated afterwards.
        for (Component comp : referencesPanel.getComponents()) {
            ((ViewReferencePanel) comp).setFixedWidth(width);
        }
        getParent().validate();
    }

    public void doOpenReferences() {
        // A new window is built only when none exists or the last one is not showing, and each new
        // window gets its own child ContextDescriptor derived from this panel's.
        if (referencesFrame == null || !referencesFrame.isShowing()) {
            ContextDescriptor childCd = new ContextDescriptor(this.cd);
            referencesFrame = DetachedFrame.wrapAndShow(childCd, SEMINAR_REFERENCES, this,
                    (Container) UIName.set(new ReferencesEditPanel(childCd, chatId, chatName), "ReferenceControlPanel.5"), true); //$NON-NLS-1$
            referencesFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent event) {
                    // Clearing the field on close makes the next Edit click build a new window.
                    referencesFrame = null;
                }
            });
        }
        // Restores a minimized window before raising it, whether the frame is new or reused.
        referencesFrame.setState(Frame.NORMAL);
        referencesFrame.toFront();
    }

    @Override
    public void chatChanged(boolean canEdit) {
        // A repeated report of the same value skips the control update.
        if (this.canEdit == canEdit) {
            return;
        }
        this.canEdit = canEdit;
        updateControls();
    }

    private void updateControls() {
        Collection<SeminarReference> references = model.getReferences();
        // With no edit right and no references, the whole panel is hidden. Otherwise the Edit
        // button follows canEdit and the list shows only when references exist; for example,
        // canEdit true with no references shows just the label and the button.
        if (!canEdit && references.isEmpty()) {
            setVisible(false);
        } else {
            setVisible(true);
            editReferences.setVisible(canEdit);
            referencesScrollPane.setVisible(!references.isEmpty());
        }
    }

    @Override
    public void referencesUpdated() {
        // The list is rebuilt from scratch in the model's order, highest reference id first. The
        // cached width is then applied to the new children, because the resize listener reacts
        // only to a change in width.
        referencesPanel.removeAll();
        for (SeminarReference reference : model.getReferences()) {
            referencesPanel.add(UIName.set(new ViewReferencePanel(reference), "ReferenceControlPanel.2")); //$NON-NLS-1$
        }
        updateControls();
        setFixedWidth(refPanelWidth);
    }
}
