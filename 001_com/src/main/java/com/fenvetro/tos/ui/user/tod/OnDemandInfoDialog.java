/*
 * Shows a modal, fixed-size notice that explains the thinkOnDemand back-testing mode, with one OK
 * button and an "Always show this message" check box. The constructor builds a MainPanel whose
 * content is the HTML message, a separator and the check box, then hides the panel's Cancel button
 * and relabels its OK button. The dialog listens to both controls itself: each click on the check
 * box writes the choice to the user property of the dialog's context at once, and OK only closes
 * the window.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class OnDemandInfoDialog extends JDialog implements ActionListener {

    public static final String ALWAYS_SHOW_THIS_MESSAGE = LocalizerHook.getString_u("userbase.tod.OnDemandInfoDialog.AlwaysShowThisMessage", "Always show this message");

    public static final String THINK_ON_DEMAND_ENABLED = LocalizerHook.getString_u("userbase.tod.OnDemandInfoDialog.ThinkOnDemandEnabled", "thinkOnDemand enabled");

    /**
     * HTML markup lets the JLabel render the bullet list, and the <br> tags inside list items wrap
     * the long lines by hand.
     */
    private static final String MESSAGE_LABEL =
        LocalizerHook.getString_u("userbase.tod.OnDemandInfoDialog.MessageLabel", "<html><body>" +
            "You've just started thinkOnDemand, a powerful back-testing tool that lets you replay any trading day" +
            "<br>from the last several months and test your trading skills with simulated trades based on that data." +
            "<br><br>Capabilities include:" +
            "<br><ul>" + "<li>run thinkOnDemand 24/7 at your convenience, even on nights and weekends</li>" + "<br>" +
            "<li>select previous trading day in upper left hand corner, as well as <br>fast-forward and pause the data, or reset virtual account to original <br>$100,000 size</li>" +
            "<br>" + "<li>watch the tick-by-tick price changes for stocks, futures and options</li>" + "<br>" +
            "<li>simulate trading stock, options, futures and forex just as you<br>would in a live account by clicking on the bid/ask prices</li>" +
            "<br><li>watch the p/l of the simulated positions on the Position Statement<br>as the trading day proceeds, or you fast-forward to another date</li>" +
            "<br><li>click on the OnDemand button again to go back to your real, live<br>trading account</li>" + "</ul>" + "</body></html>");

    /**
     * Context under which the check box choice is stored.
     */
    private final ContextDescriptor cd;
    /**
     * Field initializers run before the constructor body, so this check box already exists when
     * the inner MainPanel lays it out.
     */
    private final JCheckBox alwaysShow = UIName.set(new JCheckBox(ALWAYS_SHOW_THIS_MESSAGE), "OnDemandInfoDialog.5");

    private final JButton okButton;

    public OnDemandInfoDialog(ContextDescriptor cd, Frame owner) {
        // The true argument makes the dialog modal, so setVisible(true) blocks the caller until
        // the dialog is disposed.
        super(owner, THINK_ON_DEMAND_ENABLED, true);
        this.cd = cd;

        setResizable(false);

        MainPanel mainPanel = new MainPanel();
        okButton = mainPanel.getOkButton();
        okButton.setText(OkCancelPanel.OK);
        mainPanel.getCancelButton().setVisible(false);
        setContentPane(mainPanel);

        // Packing first gives the dialog its final size before it is positioned relative to the
        // owner.
        pack();

        Dialogs.setLocationRelativeTo(this, owner);

        // setSelected fires no ActionEvent, and the listener is added only afterwards, so this
        // initial tick never writes the property; only a user click does.
        alwaysShow.setSelected(true);
        alwaysShow.addActionListener(this);
        okButton.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity: a check box click stores its new state right away,
        // whether or not OK is pressed later, and OK only disposes.
        if (e.getSource() == alwaysShow)
            UserProperties.set(cd, UserProperty.SHOW_ONDEMAND_INFO_DIALOG, alwaysShow.isSelected());
        else if (e.getSource() == okButton)
            dispose();
    }

    /**
     * Dialog test.
     */
    public static void main(String[] args) {
        // Because the dialog is modal, setVisible returns only after OK disposes it, and then the
        // JVM exits.
        UIName.set(new OnDemandInfoDialog(new ContextDescriptor(), null), "OnDemandInfoDialog.2").setVisible(true);

        System.exit(0);
    }

    private static JLabel getMessageLabel() {
        JLabel label = UIName.set(new JLabel(MESSAGE_LABEL), "OnDemandInfoDialog.1");
        // Takes the text color from the look and feel's panel foreground.
        label.setForeground(UIManager.getColor("Panel.foreground"));
        return label;
    }

    private class MainPanel extends DialogContentPane {
        public MainPanel() {
            createContent();
        }

        @Override
        public JPanel createContentPanel() {
            JPanel contentPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "OnDemandInfoDialog.4");
            contentPanel.setLayout(new MigLayout());
            // With MigLayout, "push" lets the label take spare space, and "newline" puts the
            // separator and the check box on rows of their own, the separator stretched across the
            // width and the box aligned left.
            contentPanel.add(getMessageLabel(), "push");
            contentPanel.add(UIName.set(new JSeparator(SwingConstants.HORIZONTAL), "OnDemandInfoDialog.3"), "pushx, growx, newline");
            contentPanel.add(alwaysShow, "pushx, align left, newline");
            return contentPanel;
        }
    }
}
