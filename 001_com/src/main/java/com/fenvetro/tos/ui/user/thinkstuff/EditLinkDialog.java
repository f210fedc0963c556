/*
 * Shows a modal dialog where the user edits a link's text and address, checks both fields as they
 * are typed, and on OK passes a single "[text|address]" markup string to the supplied consumer.
 * Document listeners feed each field's text into its validators, and a ValidatorGroup collects
 * their errors and turns the OK button on only while no errors remain. Cancel and OK both hide and
 * dispose the dialog, but only OK calls the consumer.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class EditLinkDialog extends JDialog {

    private static final long serialVersionUID = 4917761513813742805L;

    private static final String LINK_PROPERTIES = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.LinkProperties",
        "Link properties");
    private static final String LINK_TEXT = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.LinkText",
        "Link text");
    private static final String LINK_ADDRESS = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.LinkAddress",
        "Link address");
    private static final String TEXT_EMPTY = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.TextEmpty",
        "Text should not be empty");
    private static final String ADDRESS_EMPTY = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.AddressEmpty",
        "Address should not be empty");
    private static final String ADDRESS_BRACKET = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.AddressBracket",
        "Address should not contain ]");
    private static final String ADDRESS_HTTP = LocalizerHook.getString_u(
        "userbase.thinkstuff.ThinkStuffTab.EditLinkDialog.AddressHttp",
        "Address should start with http");

    /**
     * Called at most once, from save(), with the combined markup; it is never called on cancel.
     */
    private final Consumer<String> linkConsumer;
    private CustomTextField titleField;
    private CustomTextField linkField;
    /**
     * Mid-gray at half opacity, used for the line border around both field panels.
     */
    private static final Color DULL_BORDER_COLOR = new Color(128, 128, 128, 128);

    /**
     * Because the dialog is modal, making it visible blocks the caller until close() hides it.
     */
    public EditLinkDialog(String title, String link, Consumer<String> linkConsumer) {
        this.linkConsumer = linkConsumer;
        setModal(true);
        init(title, link);
    }

    private void init(String title, String link) {
        setTitle(LINK_PROPERTIES);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new SeahorseEmptyBorder(1.0f));
        getContentPane().add(content);

        JPanel centralPane = new JPanel(new SeahorseBorderLayout(1.0f, 1.0f));

        JPanel titlePane = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        // The same constraints object is reused for every add in both panels; REMAINDER puts each
        // label and field on its own row, left-aligned by WEST.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        titlePane.setBorder(new SeahorseCompoundBorder(new LineBorder(DULL_BORDER_COLOR), new SeahorseEmptyBorder(0.5f)));

        JLabel linkTitleLabel = new JLabel(LINK_TEXT, SwingConstants.LEFT);
        linkTitleLabel.setBorder(new SeahorseEmptyBorder(0f, 0.8f, 0.5f, 0.5f));
        titlePane.add(linkTitleLabel, gbc);

        titleField = new CustomTextField();
        titleField.setColumns(35);
        titleField.setText(title);
        TextValidator emptyTitleValidator = new EmptyTextValidator(TEXT_EMPTY);
        emptyTitleValidator.bind(titleField);
        // Re-runs the empty check on every insert, remove or change so the error state tracks the
        // typed text.
        titleField.getDocument().addDocumentListener((DocumentListenerAdapter) e -> emptyTitleValidator.textChanged(titleField.getText()));
        titlePane.add(titleField, gbc);

        JPanel linkPane = new JPanel();
        linkPane.setLayout(new GridBagLayout());
        linkPane.setBorder(new SeahorseCompoundBorder(new LineBorder(DULL_BORDER_COLOR), new SeahorseEmptyBorder(0.5f)));

        JLabel linkAddressLabel = new JLabel(LINK_ADDRESS, SwingConstants.LEFT);
        linkAddressLabel.setBorder(new SeahorseEmptyBorder(0f, 0.8f, 0.5f, 0.5f));
        linkPane.add(linkAddressLabel, gbc);

        linkField = new CustomTextField();
        linkField.setColumns(35);
        linkField.setText(link);

        TextValidator emptyLinkValidator = new EmptyTextValidator(ADDRESS_EMPTY);
        TextValidator wrongLinkValidator = new TextValidator() {
            protected String getErrorMessage(String text) {
                if (text.contains("]")) {
                    return ADDRESS_BRACKET;
                }

                if (!text.startsWith("http")) {
                    return ADDRESS_HTTP;
                }

                return null;
            }
        };
        // The empty-address validator is bound to the format validator, and only the format
        // validator is bound to linkField and registered with the group; text enters this chain
        // through emptyLinkValidator in the listener below.
        emptyLinkValidator.bind(wrongLinkValidator);
        wrongLinkValidator.bind(linkField);
        linkField.getDocument().addDocumentListener((DocumentListenerAdapter) e -> emptyLinkValidator.textChanged(linkField.getText()));
        linkPane.add(linkField, gbc);

        centralPane.add(titlePane, BorderLayout.NORTH);
        centralPane.add(linkPane, BorderLayout.SOUTH);

        JPanel lowerPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        JButton okButton = new JButton(Buttons.OKAY);
        // Starts disabled so OK cannot be pressed before the group has reported on the initial
        // values.
        okButton.setEnabled(false);
        // The callback gets the current list of errors and enables OK only when that list is
        // empty.
        ValidatorGroup group = new ValidatorGroup(errors -> okButton.setEnabled(errors.isEmpty()));
        group.listenTo(emptyTitleValidator);
        group.listenTo(wrongLinkValidator);
        okButton.addActionListener(e -> save());
        lowerPane.add(okButton);
        JButton cancelButton = new JButton(Buttons.CANCEL);
        cancelButton.addActionListener(e -> close());
        lowerPane.add(cancelButton);

        content.add(centralPane, BorderLayout.CENTER);
        content.add(lowerPane, BorderLayout.SOUTH);

        // Runs both chains once on the prefilled values, since the document listeners were added
        // after setText and did not see that initial text.
        emptyTitleValidator.textChanged(titleField.getText());
        emptyLinkValidator.textChanged(linkField.getText());
    }

    private void save() {
        // link markup: [text|address]
        linkConsumer.accept('[' + titleField.getText() + '|' + linkField.getText() + ']');
        close();
    }

    /**
     * Shared by OK and Cancel; dispose releases the dialog's native resources after it is hidden.
     */
    private void close() {
        this.setVisible(false);
        this.dispose();
    }

}
