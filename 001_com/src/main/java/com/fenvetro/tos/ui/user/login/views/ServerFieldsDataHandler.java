/*
 * Keeps a login dialog's domain selector, server address field and autoupdate address field in
 * step, and checks what the user types into them. Picking a domain in the combo box fills the
 * server field and, unless blocked, the autoupdate field. Leaving the server field validates its
 * text. Once the handler is marked initialized and the text has changed, it selects a new custom
 * domain built from that text. The two listeners share a blocking flag so that this keeps the
 * autoupdate text, and errors reach the supplied view as a popup tied to one field at a time.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.suit.CustomDomainType;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.DomainTypeUtil;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParseException;
import com.fenvetro.suit.parser.AddressParser;
import com.fenvetro.suit.parser.CompoundAddress;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.ParseComponentException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.String.format;

public class ServerFieldsDataHandler {
	private static final LocalizableString INVALID_ADDRESS_TEMPLATE = new LocalizableString(
		"userbase.login.views.ServerFieldsDataHandler.InvalidAddressTemplate", "Invalid address: [%s]");
	private static final LocalizableString CANNOT_RESOLVE_PORT_TEMPLATE = new LocalizableString(
		"userbase.login.views.ServerFieldsDataHandler.CannotResolvePortTemplate", "Cannot resolve port: [%s]");
	/**
	 * Formatted error texts; both stay empty until updateTemplates runs, so messages built before
	 * then are empty.
	 */
	@NonNls
	private String invalidAddressTemplate = "";
	@NonNls
	private String cannotResolvePortTemplate = "";

	@NonNls
	private static final String HTTP_PREFIX = "http://";

	private final JComboBox<DomainType> domainSelector;
	private final JTextField serverField;
	private final JTextField autoupdateField;
	private final ServerFieldsView serverFieldsView;
	@Nullable
	private final LoginDialogModel dialogModel;
	private final DomainChangeListener domainChangeListener;
	private final ServerChangeListener serverChangeListener;
	/**
	 * Field whose error popup is currently shown, or null; lets a later success hide only its own
	 * popup.
	 */
	@Nullable
	private JComponent errorField;

	/**
	 * Set through setServerFieldInitialized; until then, edits to the server field never switch
	 * the selected domain.
	 */
	private boolean isServerFieldInitialized;
	/**
	 * Autoupdate addresses read by copyFrom, put back whenever a custom domain is selected.
	 */
	private String autoupdateFromConfig;

	public ServerFieldsDataHandler(@NotNull JComboBox<DomainType> domainSelector, @NotNull JTextField serverField,
		@NotNull JTextField autoupdateField, @NotNull ServerFieldsView serverFieldsView)
	{
		this(domainSelector, serverField, autoupdateField, serverFieldsView, null);
	}

	public ServerFieldsDataHandler(@NotNull JComboBox<DomainType> domainSelector, @NotNull JTextField serverField,
		@NotNull JTextField autoupdateField, @NotNull ServerFieldsView serverFieldsView,
		@Nullable LoginDialogModel dialogModel)
	{
		this.domainSelector = domainSelector;
		this.serverField = serverField;
		this.autoupdateField = autoupdateField;
		this.serverFieldsView = serverFieldsView;
		this.dialogModel = dialogModel;

		// Listeners are kept in fields because the focus listener toggles the domain listener's
		// blocking flag.
		domainChangeListener = new DomainChangeListener();
		serverChangeListener = new ServerChangeListener();
		domainSelector.addActionListener(domainChangeListener);
		serverField.addFocusListener(serverChangeListener);
	}

	public void updateTemplates() {
		invalidAddressTemplate = INVALID_ADDRESS_TEMPLATE.getLocalized();
		cannotResolvePortTemplate = CANNOT_RESOLVE_PORT_TEMPLATE.getLocalized();
	}

	public boolean isServerFieldInitialized() {
		return isServerFieldInitialized;
	}

	public void setServerFieldInitialized() {
		isServerFieldInitialized = true;
	}

	public void copyFrom(AbstractStartOptionsManager cfg) {
		DomainType domainType = cfg.getDomainType();
		// Selecting can trigger DomainChangeListener, which writes both fields; setting them again
		// afterwards makes the configured autoupdate value win.
		selectDomain(domainType);
		fillServerFieldFromDomain(domainType);

		autoupdateFromConfig = cfg.getSuitServerUrl();
		autoupdateField.setText(autoupdateFromConfig);
	}

	public void validateServerField() throws ParseComponentException {
		String text = serverField.getText();
		if (text.isBlank() || isEmptyUrl(text) || !isValidConnectionStr(text)) {
			throw new ParseComponentException(serverField, format(invalidAddressTemplate, serverField.getText()));
		}
	}

	/**
	 * Validates, then shows or hides the popup to match, and returns whether the text is valid.
	 */
	private boolean validateServerFieldWithShowError() {
		try {
			validateServerField();
			hideValidationError(serverField);
			return true;
		} catch (ParseComponentException e) {
			showValidationError(e.getComponent(), e.getMessage());
			return false;
		}
	}

	private static boolean isEmptyUrl(String text) {
		int protocolPos = text.indexOf("://");
		if (protocolPos != -1) {
			text = text.substring(protocolPos + "://".length());
		}
		return text.isEmpty();
	}

	/**
	 * Parses the whole string, then parses the full form of each address it yields again; a parse
	 * failure on either pass makes the string invalid.
	 */
	private static boolean isValidConnectionStr(String connectionStr) {
		try {
			AddressFamily addressFamily = new AddressParser().parse(connectionStr);
			for (CompoundAddress ca : addressFamily.getAddresses()) {
				String fullAddress = ca.getFullAddress();
				new AddressParser().parse(fullAddress);
			}
			return true;
		} catch (AddressParseException e) {
			return false;
		}
	}

	private void showValidationError(JComponent field, String message) {
		// Hiding first keeps at most one popup on screen.
		serverFieldsView.hideErrorPopup();
		serverFieldsView.showErrorPopup(field, message);
		errorField = field;
	}

	private void hideValidationError(JComponent field) {
		// Only the popup raised for this field is hidden, so a valid field does not clear another
		// field's error.
		if (errorField == field) {
			serverFieldsView.hideErrorPopup();
			errorField = null;
		}
	}

	public void validateAutoupdateField() throws ParseComponentException {
		String urls = autoupdateField.getText();
		// An empty split means no address at all and is reported as invalid.
		String[] servers = AbstractStartOptionsManager.splitValues (urls);
		if (servers.length == 0)
			throw new ParseComponentException(autoupdateField, format(invalidAddressTemplate, urls));
		for (String server_url : servers) {
			// The last colon separates the port; a colon at the end or followed by a single
			// character is rejected, e.g. "host:8" fails (pos 4 >= 6-2) while "host:80" passes.
			int pos = server_url.lastIndexOf(':');
			if (pos == -1 || pos >= server_url.length() - 2)
				throw new ParseComponentException(autoupdateField, format(cannotResolvePortTemplate, server_url));
			String host = server_url.substring(0, pos);
			if (host.startsWith(HTTP_PREFIX))
				host = host.substring(HTTP_PREFIX.length());
			int port;
			try {
				port = Integer.parseInt(server_url.substring(pos + 1));
			} catch (NumberFormatException ignored) {
				throw new ParseComponentException(autoupdateField, format(cannotResolvePortTemplate, server_url));
			}
			try {
				// Building the URL and converting it to a URI checks host and port together;
				// either failure reports the address as invalid.
				new URL("http", host, port, "").toURI();
			} catch (MalformedURLException | URISyntaxException ignored) {
				throw new ParseComponentException(autoupdateField, format(invalidAddressTemplate, server_url));
			}
		}
	}

	@Deprecated
	void forceServerFieldFocusListener(boolean focused) {
		if (focused) {
			serverChangeListener.focusGained(new FocusEvent(serverField, 0));
		} else {
			serverChangeListener.focusLost(new FocusEvent(serverField, 0));
		}
	}

	private void fillServerFieldFromDomain(DomainType domainType) {
		serverField.setText(domainType.getConnectionDef());
	}

	private void selectDomain(DomainType domainType) {
		// Without a dialog model, no OAuth type is assumed.
		LoginStyle.OAuthType oAuthType = dialogModel != null ? dialogModel.getOAuthType() : LoginStyle.OAuthType.NONE;
		List<DomainType> availableDomains = DomainTypeUtil.getAvailableDomainTypesForIUControl(oAuthType);
		// A domain missing from the offered list is appended to a copy, so the list from
		// DomainTypeUtil is not modified and the domain can still be selected.
		if (!availableDomains.contains(domainType)) {
			availableDomains = new ArrayList<>(availableDomains);
			availableDomains.add(domainType);
		}
		rebuildDomainSelectorList(availableDomains);
		domainSelector.setSelectedItem(domainType);
	}

	private void rebuildDomainSelectorList(List<DomainType> domainTypes) {
		// The old selection is carried into the new model only if it is still offered; a null
		// selection stays null.
		DomainType selectedItem = (DomainType)domainSelector.getSelectedItem();
		ComboBoxModel<DomainType> model = new DefaultComboBoxModel<>(domainTypes.toArray(DomainType.EMPTY_ARRAY));
		if (selectedItem == null || domainTypes.contains(selectedItem)) {
			model.setSelectedItem(selectedItem);
		}
		domainSelector.setModel(model);
	}


	private class DomainChangeListener implements ActionListener {
		/**
		 * Set by ServerChangeListener while it selects a custom domain, so the autoupdate text is
		 * not overwritten.
		 */
		private boolean autoupdateFieldBlocked;


		@Override
		public void actionPerformed(ActionEvent ignore) {
			int index = domainSelector.getSelectedIndex();
			// A negative index means nothing is selected, so the fields are left untouched.
			if (index < 0) {
				return;
			}
			DomainType domain = domainSelector.getItemAt(index);

			serverFieldsView.updateTumblerVisibility(domain);
			fillServerFieldFromDomain(domain);
			if (!autoupdateFieldBlocked) {
				// For a custom domain the configured autoupdate address is restored; any other
				// domain supplies its own.
				String address = domain instanceof CustomDomainType ? autoupdateFromConfig : domain.getSuitServer();
				autoupdateField.setText(address);
			}
		}
	}


	private class ServerChangeListener implements FocusListener {
		/**
		 * Server text when focus arrived; null if focus is lost before it was ever gained, which
		 * Objects.equals handles.
		 */
		private String prevText;


		@Override
		public void focusGained(FocusEvent ignore) {
			prevText = serverField.getText();
		}

		@Override
		public void focusLost(FocusEvent ignore) {
			// Invalid text shows the error popup and leaves the domain selection as it was.
			if (!validateServerFieldWithShowError()) {
				return;
			}

			String text = serverField.getText();
			// A custom domain is selected only after initialization and only when the text changed
			// during this focus; the flag is reset right after, so later selections update the
			// autoupdate field again.
			if (isServerFieldInitialized && !Objects.equals(prevText, text)) {
				domainChangeListener.autoupdateFieldBlocked = true;
				selectDomain(DomainType.createCustom(text));
				domainChangeListener.autoupdateFieldBlocked = false;
			}
		}

	}

	public interface ServerFieldsView {
		void updateTumblerVisibility(DomainType domain);

		/**
		 * Popup methods default to doing nothing, so a view need only handle tumbler visibility.
		 */
		default void showErrorPopup(JComponent component, String message) {}

		default void hideErrorPopup() {}
	}

}
