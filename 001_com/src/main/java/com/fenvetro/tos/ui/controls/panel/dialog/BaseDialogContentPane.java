/*
 * Builds a dialog body on a BorderLayout: subclass content in the centre, an optional header on
 * top and a button strip at the bottom. createContent drives the assembly, and the constructor
 * does not call it, so each subclass calls it once its own fields are ready. The button strip is a
 * container supplied by the subclass. It holds a left-aligned panel for extra controls and a
 * right-aligned panel with OK and Cancel. Factory and placement hooks let subclasses change the
 * buttons without rebuilding the layout.
 */
package com.fenvetro.tos.ui.controls.panel.dialog;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

abstract class BaseDialogContentPane extends CustomPanel {

    /**
     * Set only while createContent builds the buttons, so it is null before then or when the
     * factory returns null; getOkButton and getCancelButton expose it.
     */
    private JButton okButton;
    private JButton cancelButton;

    private JPanel leftButtonsPanel;

    protected BaseDialogContentPane() {
        super(new BorderLayout());
    }

    /**
     * Content is created first, then the buttons, then the header, so createHeader can already see
     * the OK and Cancel buttons; a null buttons panel or header leaves that region empty.
     */
    protected void createContent() {
        add(createContentPanel(), BorderLayout.CENTER);
        Component buttonsPanel = createButtonsPanel();
        if (buttonsPanel != null) {
            add(buttonsPanel, BorderLayout.SOUTH);
        }
        JComponent header = createHeader();
        if (header != null) {
            add(header, BorderLayout.NORTH);
        }
    }

    protected abstract Component createContentPanel();

    abstract @Nullable JComponent createHeader();

    /**
     * Overriding this without calling super leaves the OK and Cancel fields and the left panel
     * unset, since they are only assigned on this path.
     */
    protected JPanel createButtonsPanel() {
        JPanel panel = createPanelForButtons(new SeahorseBorderLayout(0f, 0.5f));

        leftButtonsPanel = createLeftButtonsPanel();
        JPanel rightButtonsPanel = createRightButtonsPanel();

        if (leftButtonsPanel != null) {
            panel.add(leftButtonsPanel, BorderLayout.WEST);
        }

        if (rightButtonsPanel != null) {
            panel.add(rightButtonsPanel, BorderLayout.EAST);
        }

        return panel;
    }

    abstract JPanel createPanelForButtons(LayoutManager layoutManager);

    private JPanel createLeftButtonsPanel() {
        JPanel buttonsPanel = createButtonsPanel(OneLineFlowLayout.Align.LEFT);
        fillLeftButtonsPanel(buttonsPanel);
        return buttonsPanel;
    }

    protected void fillLeftButtonsPanel(JPanel panel) {
        // extend
    }

    private JPanel createRightButtonsPanel() {
        JPanel buttonsPanel = createButtonsPanel(OneLineFlowLayout.Align.RIGHT);
        createRightPanelButtons();
        fillRightButtonsPanel(buttonsPanel);
        return buttonsPanel;
    }

    private void createRightPanelButtons() {
        okButton = createOkButton();
        cancelButton = createCancelButton();
    }

    /**
     * On macOS Cancel goes first and OK last, elsewhere OK first and Cancel last; a null button is
     * skipped.
     */
    protected void fillRightButtonsPanel(JPanel panel) {
        if (Platform.getInstance().getOsType() == OsType.MAC) {
            doFillRightButtonsPanel(panel, cancelButton, okButton);
        } else {
            doFillRightButtonsPanel(panel, okButton, cancelButton);
        }
    }

    /**
     * Extra buttons from addRightExtraButtons always sit between the two given buttons.
     */
    private void doFillRightButtonsPanel(JPanel panel, JButton leftButton, JButton rightButton) {
        if (leftButton != null) {
            panel.add(leftButton);
        }

        addRightExtraButtons(panel);

        if (rightButton != null) {
            panel.add(rightButton);
        }
    }

    protected void addRightExtraButtons(JPanel panel) {
        // override me
    }

    protected abstract @Nullable JButton createCancelButton();

    protected abstract @Nullable JButton createOkButton();

    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Both the left and right panels get this same component name.
     */
    private JPanel createButtonsPanel(OneLineFlowLayout.Align alignment) {
        return UIName.set(
                new JPanel(new SeahorseOneLineFlowNoGapsLayout(alignment, true, 0.5f)),
                "DialogContentPane.2"
        );
    }

    public JPanel getLeftButtonsPanel() {
        return leftButtonsPanel;
    }
}
