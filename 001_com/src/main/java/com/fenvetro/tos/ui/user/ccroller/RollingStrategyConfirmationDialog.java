/*
 * Shows a modal confirmation dialog for one CC rolling strategy: an account line above a
 * one-entity table, Delete on the left, and Activate and Edit in the content pane's OK and Cancel
 * slots. The static entry point builds the dialog, and because the dialog is modal the constructor
 * blocks in setVisible(true). Control returns only after the dialog is hidden or closed. The entry
 * point then reads the result field set by the shared action listener.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.table.RolloverTable;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

final class RollingStrategyConfirmationDialog extends JDialog implements ActionListener {

    private static final String ROLLING_STRATEGY_CONFIRMATION_DIALOG = LocalizerHook.getString_u(
            "userbase.ccroller.RollingStrategyConfirmationDialog.RollingStrategyConfirmationDialog",
            "Rolling Strategy Confirmation Dialog");
    private static final String ACTIVATE_LABEL = LocalizerHook.getString_u(
            "userbase.ccroller.RollingStrategyConfirmationDialog.ActivateLabel", "Activate");
    private static final String ACCOUNT = LocalizerHook.getString_u(
            "userbase.ccroller.RollingStrategyConfirmationDialog.Account", "Account: %s");

    private final CCRollingStrategy strategy;
    private final JLabel accountLabel = UIName.set(new JLabel(), "RollingStrategyConfirmationDialog.6");

    private final JButton editButton;
    private final JButton deleteButton = UIName.set(new JButton(Buttons.DELETE), "RollingStrategyConfirmationDialog.3");
    private final JButton activateButton;

    /**
     * Starts at 0, so closing the window without clicking any button reports the edit choice.
     */
    private int result = 0;

    /**
     * Shows the modal dialog and returns the chosen action:
     * 0 for edit (also when closed), 1 for delete, 2 for activate.
     */
    public static int showDialog(Component parent, ContextDescriptor cd,  CCRollingStrategy strategy) {
        // The constructor does not return until the modal dialog is hidden, so the result read on
        // the next line is already final.
        RollingStrategyConfirmationDialog dialog = UIName.set(new RollingStrategyConfirmationDialog(parent, cd, strategy),
                "RollingStrategyConfirmationDialog.4");
        return dialog.result;
    }

    private RollingStrategyConfirmationDialog(Component parent, ContextDescriptor cd, CCRollingStrategy strategy) {
        // The owner frame comes from the context descriptor; parent is used only later, to
        // position the dialog. The true flag makes the dialog modal.
        super(DetachedFrame.lookup(cd), ROLLING_STRATEGY_CONFIRMATION_DIALOG, true);

        // Must be assigned before MainPanel is built, because building it calls createAccountPart
        // and createTablePart, which both read strategy.
        this.strategy = strategy;

        MainPanel mainPanel = new MainPanel();
        setContentPane(mainPanel);
        // Activate and Edit reuse the pane's OK and Cancel buttons, which init then relabels.
        activateButton = mainPanel.getOkButton();
        editButton = mainPanel.getCancelButton();

        init();
        addListeners();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogs.addTopmostWindow(this);
        pack();

        // The packed height is kept, but the width is fixed at 520 pixels, and resizing is then
        // disabled.
        setSize(520, getHeight());
        setResizable(false);

        Dialogs.setLocationRelativeTo(this, parent);
        setVisible(true);
    }

    private void init() {
        activateButton.setText(ACTIVATE_LABEL);
        editButton.setText(Buttons.EDIT);
    }

    private void addListeners() {
        editButton.addActionListener(this);
        deleteButton.addActionListener(this);
        activateButton.addActionListener(this);
    }

    private JPanel createAccountPart() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "RollingStrategyConfirmationDialog.2");

        // The account code fills the %s in the localized pattern, for example producing "Account:
        // X1" when the code is X1.
        accountLabel.setText(String.format(ACCOUNT, strategy.getAccountCode()));
        panel.add(accountLabel, BorderLayout.WEST);

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        return panel;
    }

    private JComponent createTablePart() {
        ArrayEntityList<CCRollingStrategy> entities = new ArrayEntityList<CCRollingStrategy>();
        entities.add(strategy);

        // The comma-separated keys choose which CCRollingStrategyColumn columns are shown and in
        // what order.
        TosColumnList columns = TosColumnListFactory.createColumnList(
                CCRollingStrategyColumn.getColumns(),
                "DESCRIPTION_L,POSITION_L,EXPIRATION_DATE_L,STRIKE_PRICE_L,BEGIN_L,ACTIVE_TIME_L,ORDER_PRICE_L,MOVE_TO_MKT_TIME_L");

        JTable table = UIName.set(new RolloverTable(new TranspositionTableModel(columns, entities)),
                "RollingStrategyConfirmationDialog.1");
        // Only the header is hidden; the table itself stays visible.
        table.getTableHeader().setVisible(false);

        return table;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // -1 marks an unrecognised event source. A click on Delete sets 1 and hides the dialog, so
        // showDialog returns 1. Any other source resets the result to 0 and leaves the dialog
        // open.
        result = -1;

        if (event.getSource() == editButton) {
            result = 0;
        } else if (event.getSource() == deleteButton) {
            result = 1;
        } else if (event.getSource() == activateButton) {
            result = 2;
        }

        if (result != -1) {
            setVisible(false);
        } else {
            result = 0;
        }
    }


    private class MainPanel extends DialogContentPane {

        /**
         * Content is created here, inside the outer constructor, so the outer fields it uses must
         * already be set.
         */
        public MainPanel() {
            createContent();
        }

        @Override
        protected JPanel createContentPanel() {
            JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "RollingStrategyConfirmationDialog.5");
            content.setLayout(new BorderLayout());

            content.add(createAccountPart(), BorderLayout.NORTH);
            content.add(createTablePart(), BorderLayout.CENTER);

            content.setBorder(FormConst.createContainerGapBorder());
            return content;
        }

        @Override
        protected void fillLeftButtonsPanel(JPanel panel) {
            // Delete goes in the left button area, apart from the OK/Cancel pair that carries
            // Activate and Edit.
            panel.add(deleteButton);
        }
    }
}
