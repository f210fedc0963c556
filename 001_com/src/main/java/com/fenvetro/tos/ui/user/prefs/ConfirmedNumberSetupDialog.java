/*
 * A modal dialog that asks for a phone number and acceptance of SMS terms. The confirm button is
 * enabled only when both inputs pass enableGetConfirmCode, which runs on every text edit and every
 * check-box toggle. Clicking the button records the number, clears the cancelled flag and disposes
 * the dialog. Closing the window or pressing Cancel disposes it and leaves the flag set. Callers
 * read isCancelled and getPhoneNumber after the modal call returns. The terms text is HTML styled
 * from the current label font and colours, and clicking a link opens it in a browser.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.JTextFieldWithLimit;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import org.jetbrains.annotations.NonNls;

/**
 * SMS system requires the user to specify and confirm his phone number.
 * Also user should read brief terms of use and agree with it.
 */
public class ConfirmedNumberSetupDialog extends JDialog {

	public static final String INFO_MESSAGE = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.InfoMessage", "<html>To receive Notification SMS messages you have to accept Mobile Terms and then<br>confirm the phone number. When you click the \"Get confirmation code\" button<br>below, an SMS message with a confirmation code will be sent to the provided phone<br>number.");
	/**
	 * Takes four positional arguments: a name, the name used after "by", a contact number and a
	 * privacy link. The fourth is used both as the href and as the link text.
	 */
	private static final String TERMS_MESSAGE = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.TermsMessage", "<html><u>Mobile Terms</u><br><br><b>Supported Carriers</b>: All US based carriers.<br><br>*By entering a mobile number, you certify that:<br>You are the account holder or have the account holder's permission to do so.<br>Messages may be delayed or undelivered for various factors.<br>%1$s, carriers (including, but not limited to, T-Mobile) and any service providers utilized by %2$s<br>to send messages are not liable for delayed or undelivered messages.<br><br><b>MSG&Data rates may apply. Message frequency depends on your account settings.</b><br>For help or information on the programs, send \"<b>HELP</b>\" to 55501.<br>For additional assistance, contact customer service at %3$s.<br>To stop your market and trading platform SMS alerts, reply \"<b>Stop10</b>\" to 55501. <br>Any rolling strategies you have active will be canceled. To stop all text messages from 55501, reply \"<b>Stop</b>\".<br>Our Privacy Policy can be viewed at <a href=\"%4$s\">%4$s</a>");
	private static final String PHONE_LABEL = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.PhoneLabel", "SMS Phone Number:");
	private static final String ACCEPT_LABEL = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.AcceptLabel", "I understand and accept those Terms");
	private static final String TITLE = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.Title", "Setup a Confirmed Number");
	private static final String GET_CONFIRMATION_CODE = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.GetConfirmationCode", "Get confirmation code");

	@NonNls
	private static final String TDA_CONTACT = "555-010-0001";
	private static final String TDA_NAME = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.TDAmeritrade", "Brokerage One");
	private static final String TDA_NAME_AFTER_BY = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.TDAmeritradeAfterBy", "Brokerage One");
	@NonNls
	private static final String TDA_WEBSITE = "http://www.brokerage-one.example/privacy.html";

	@NonNls
	private static final String SCHWAB_CONTACT = "555-010-0002";
	private static final String SCHWAB_NAME = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.Schwab", "Brokerage Two");
	private static final String SCHWAB_NAME_AFTER_BY = LocalizerHook.getString_u("userbase.prefs.ConfirmedNumberSetupDialog.SchwabAfterBy", "Brokerage Two");
	@NonNls
	private static final String SCHWAB_WEBSITE = "https://www.brokerage-two.example/legal/privacy";

	/**
	 * Stays null unless the confirm button was clicked.
	 */
	private String phoneNumber;
	/**
	 * Starts true, so every way of closing except the confirm button reports a cancel.
	 */
	private boolean cancelled = true;
	private final JTextField tfPhoneNumber;
	private final JButton btnGetConfirmationCode;
	private final JCheckBox acceptTerms;
	private final MultilineLabelPane termsArea;

	public ConfirmedNumberSetupDialog(JDialog parent, ContextDescriptor cd) throws HeadlessException {
		super(parent, TITLE, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// init phone num field
		tfPhoneNumber = (JTextField)UIName.set(new JTextFieldWithLimit(12), "ConfirmedNumberSetupDialog.2");
		// Sets the field's preferred width in columns; it does not limit the length of the text.
		tfPhoneNumber.setColumns(25);
		// Any insert, remove or attribute change in the field re-checks whether the confirm button
		// may be enabled.
		tfPhoneNumber.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				enableGetConfirmCode();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				enableGetConfirmCode();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				enableGetConfirmCode();
			}
		});

		// init "get confirmation code" button
		btnGetConfirmationCode = (JButton)UIName.set(new GreenButton(GET_CONFIRMATION_CODE), "ConfirmedNumberSetupDialog.5");
		btnGetConfirmationCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The state is stored before dispose, because dispose ends the modal show and the
				// caller reads these fields right after.
				cancelled = false;
				phoneNumber = tfPhoneNumber.getText();
				dispose();
			}
		});
		// Starts disabled, because the field is empty and the terms box is unchecked.
		btnGetConfirmationCode.setEnabled(false);

		// init terms message
		String termsMessage = resolveTermsMessage(cd);

		// The pane renders the resolved terms as HTML.
		termsArea = UIName.set(new MultilineLabelPane("text/html", termsMessage, true), "ConfirmedNumberSetupDialog.4");

		// The CSS is built from a plain JLabel's font and foreground and a link label's
		// foreground, so the HTML text matches the other labels. For example, a 12-point font
		// gives "font-size: 12pt".
		JLabel label = UIName.set(new JLabel(), "ConfirmedNumberSetupDialog.9");
		Font font = label.getFont();
		Color color = label.getForeground();
		Color linkColor = UIName.set(new URLLinkLabel(null), "ConfirmedNumberSetupDialog.6").getForeground();
		@NonNls String bodyRule = "body { color:#" + ColorUtil.getRGBHex(color) + "; font-family: " + font.getFamily()
				+ "; font-size: " + font.getSize() + "pt; }";
		@NonNls String aRule = "a { color:#" + ColorUtil.getRGBHex(linkColor) + "}";
		HTMLDocument htmlDocument = (HTMLDocument)termsArea.getDocument();
		htmlDocument.getStyleSheet().addRule(bodyRule);
		htmlDocument.getStyleSheet().addRule(aRule);
		// Only ACTIVATED events (link clicks) open the browser; hover enter and exit events are
		// ignored.
		termsArea.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					Browser.openURL(e.getURL().toString());
				}
			}
		});

		// init terms accept check box
		acceptTerms = UIName.set(new JCheckBox(), "ConfirmedNumberSetupDialog.10");
		acceptTerms.setText(ACCEPT_LABEL);
		acceptTerms.setSelected(false);
		// Ticking or unticking the box re-runs the same check that the text listener runs.
		acceptTerms.addActionListener(e -> enableGetConfirmCode());

		// init DialogContentPane
		ConfirmedNumberSetupContentPane contentPane = new ConfirmedNumberSetupContentPane();
		// The pane must be built after every field above is set, because building it places
		// tfPhoneNumber, termsArea, acceptTerms and the confirm button.
		setContentPane(contentPane);

		// pack sizes the dialog to the content pane just installed; the size is then fixed.
		pack();
		setResizable(false);

		tfPhoneNumber.requestFocusInWindow();
		Dialogs.setLocationRelativeTo(this, parent);
	}

	/**
	 * Chooses one of two sets of name, contact and link by the platform check on cd, and formats
	 * TERMS_MESSAGE with them in the order the placeholders expect.
	 */
	private String resolveTermsMessage(ContextDescriptor cd) {
		return Utils.isSchwabPlatform(cd)
			   ? String.format(TERMS_MESSAGE, SCHWAB_NAME, SCHWAB_NAME_AFTER_BY, SCHWAB_CONTACT, SCHWAB_WEBSITE)
			   : String.format(TERMS_MESSAGE, TDA_NAME, TDA_NAME_AFTER_BY, TDA_CONTACT, TDA_WEBSITE);
	}

	/**
	 * Enables the button only for non-empty text with the terms accepted, where every character is
	 * a digit except an optional '+' at index 0. For example, "+15550100" enables it, and
	 * "1+5550100" disables it because the '+' is at index 1. A lone "+" also enables it, since its
	 * only character passes the index-0 test.
	 */
	private void enableGetConfirmCode() {
		String phoneNumber = tfPhoneNumber.getText();
		if (phoneNumber != null && !phoneNumber.isEmpty() && acceptTerms.isSelected()) {

			for (int i = 0; i < phoneNumber.length(); i++) {
				char c = phoneNumber.charAt(i);
				// The first character that fails disables the button and ends the check.
				if (!Character.isDigit(c) && !(i == 0 && c == '+')) {
					btnGetConfirmationCode.setEnabled(false);
					return;
				}
			}
			btnGetConfirmationCode.setEnabled(true);
		} else {
			btnGetConfirmationCode.setEnabled(false);
		}
	}

	/**
	 * Returns the phone number typed in this dialog.
	 * {@code null} implies the user has canceled the dialog.
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @return true unless the user confirmed the dialog with the "Get confirmation code" button
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Supplies the dialog's body and uses the dialog's own confirm button as the OK button. It
	 * also listens to the Cancel button so that Cancel disposes the dialog.
	 */
	private class ConfirmedNumberSetupContentPane extends DialogContentPane implements ActionListener{
		public ConfirmedNumberSetupContentPane() {
			createContent();
			getCancelButton().addActionListener(this);
		}

		@Override
		protected JPanel createContentPanel() {
			// Children are stacked top to bottom: phone form, info text, separator, terms and the
			// accept box.
			JPanel content = UIName.set(
					new JPanel(new SeahorseVerticalLineLayout(1.0f)), "ConfirmedNumberSetupDialog.7");
			content.setBorder(FormConst.createContainerGapBorder());
			content.add(createPhoneNumberForm());
			content.add(UIName.set(new JLabel(INFO_MESSAGE), "ConfirmedNumberSetupDialog.1"));
			content.add(UIName.set(new JSeparator(), "ConfirmedNumberSetupDialog.3"));
			content.add(termsArea);
			content.add(acceptTerms);
			return content;
		}

		@Override
		protected JButton createOkButton() {
			// Returns the button built above, so its enabling rule and confirm listener remain in
			// effect as the OK button.
			return btnGetConfirmationCode;
		}

		private JPanel createPhoneNumberForm() {
			return new HorizontalLinePanel.FormLinePanel(UIName.set(new JLabel(PHONE_LABEL), "ConfirmedNumberSetupDialog.8"), tfPhoneNumber);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Dispose alone leaves cancelled true and phoneNumber null.
			if (e.getSource() == getCancelButton()) {
				dispose();
			}
		}
	}
}
