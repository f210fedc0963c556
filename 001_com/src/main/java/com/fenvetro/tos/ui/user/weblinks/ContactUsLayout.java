/*
 * Shows the contact/help web page in a card layout that switches between a placeholder message and
 * an embedded browser, driven by a small loading state machine. Navigation events from the browser
 * are posted through Threads.invokeLater and move the state to LOADING, LOADED or FAILURE. Once
 * the state is LOADED or FAILURE, only a forced change moves it again. propertyFired forces that
 * change when global parameters or the connection status change and the home URL differs from the
 * browser's current URL. Users whose passport allows crypto also get a button that opens a
 * disclosures dialog and, once all documents are signed, starts opening a crypto account.
 */
package com.fenvetro.tos.ui.user.weblinks;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.placeholder.DefaultPlaceholderComponent;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.StaticContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresAcceptanceDialog;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresAcceptanceDialogFactory;
import com.fenvetro.tos.ui.user.disclosures.DisclosuresAcceptancePropertyListener;
import com.fenvetro.tos.ui.user.learningcenter.AbstractLearningCenterLayout;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.CryptoAccountController;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;

import java.awt.CardLayout;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;

public class ContactUsLayout extends AbstractLearningCenterLayout implements PropertyListener {

	private static final String LOADING_HELP
			= LocalizerHook.getString_u("userbase.weblinks.ContactUsLayout.LoadingHelp", "Loading Help");

	private static final String COMPONENT_IS_LOADING = LocalizerHook.getString_u(
			"userbase.weblinks.ContactUsLayout.ComponentIsLoading", "Component is loading...");

	private static final String CANT_LOAD = LocalizerHook.getString_u("userbase.weblinks.ContactUsLayout.CantLoad",
			"Sorry for the inconvenience, there is a delay in loading Help.");

	private static final String OPEN_CRYPTO_ACCOUNT = LocalizerHook.getString_u(
			"userbase.weblinks.ContactUsLayout.OpenCryptoAccount", "Open ErisX Crypto Account");
	private static final String CRYPTO_ACCOUNT_REQUESTED = LocalizerHook.getString_u(
			"userbase.weblinks.ContactUsLayout.CryptoAccountRequestedWarning",
			"An ErisX Crypto account has already been requested");

	/**
	 * Card names for the placeholder view and the browser view in the CardLayout.
	 */
	@NonNls
	private static final String PLACEHOLDER = "PLACEHOLDER";
	@NonNls
	private static final String BROWSER = "BROWSER";

	private final DefaultPlaceholderComponent placeholder = new DefaultPlaceholderComponent();
	private final ContextDescriptor cd = getContextDescriptor();
	private final CardLayout layout = new CardLayout();
	/**
	 * Null until the constructor's first setState, so that first call is never dropped as a
	 * repeat.
	 */
	private State state;

	public ContactUsLayout(ContextDescriptor parentCD, boolean isLazy) {
		// The supplier gives the base class the contact-us address from the global parameters.
		super(parentCD, LayoutType.HELP, isLazy, GlobalParameters::getContactUsUrl);
		setLayout(layout);
		customizeBrowser();
		add(placeholder, PLACEHOLDER);
		add(browser, BROWSER);

		// NOT_LOADING sets only the text. The placeholder stays visible because CardLayout shows
		// the first card added until another card is chosen.
		setState(State.NOT_LOADING);

		cd.addListener(GlobalParametersProperty.KEY, this);
		cd.addListener(ConnectionStatus.KEY, this);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		// Nothing is reloaded while disconnected. A later ConnectionStatus event runs this check
		// again.
		if (!SystemContext.ROOT.isConnected(cd))
			return;
		if (key == GlobalParametersProperty.KEY || key == ConnectionStatus.KEY) {
			String homeUrl = getHomeUrl();
			// A page already at the home URL is not reloaded. Otherwise force is required, because
			// a LOADED or FAILURE state would block the switch back to LOADING.
			if (Objects.equals(homeUrl, browser.getUrl()))
				return;
			setState(State.LOADING, true);
			browser.navigate(homeUrl);
		}
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		super.lookAndFeelUpdated(laf);
		LAFAwareUtil.updateUIWhenNotInTree(placeholder);
	}

	@Override
	protected ContactUsLayout createDetachedInstance(ContextDescriptor detachedCd) {
		return new ContactUsLayout(detachedCd, false);
	}

	@Override
	protected OrderEntrySliderModel createOrderEntrySliderModel() {
		return new OrderEntrySliderModel(SlideStrategy.JUMP_ALWAYS_RESIZE);
	}

	@Override
	protected JComponent[] createManageComponents() {
		// The picture button is always included. The crypto button is put in front of it only when
		// the passport allows the CRYPTO feature.
		JComponent takePictureButton = TitlePanel.createTakePictureButton(cd, this, "HELP");
		if (UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.CRYPTO)) {
			return new JComponent[] {createCryptoButton(), takePictureButton};
		} else {
			return new JComponent[] {takePictureButton};
		}
	}

	private void customizeBrowser() {
		browser.getBrowser().ifPresent(browser -> {
			// Any navigation start asks for LOADING. Finish and failure events count only when
			// JXBrowser.isMainFrame accepts them, so other frames cannot end loading.
			browser.addStartLoadingFrameListener((NavigationStarted ignore) -> Threads.invokeLater(() -> setState(State.LOADING)));
			browser.addFrameLoadFinishedListener((FrameLoadFinished event) -> {
				if (JXBrowser.isMainFrame(event))
					Threads.invokeLater(() -> setState(State.LOADED));
			});
			browser.addFrameLoadFailedListener((FrameLoadFailed event) -> {
				if (JXBrowser.isMainFrame(event))
					Threads.invokeLater(() -> setState(State.FAILURE));
			});

			browser.setPopupHandler(StaticContext.getPopupHandler());
		});
	}

	private void setState(State state) {
		setState(state, false);
	}

	private void setState(State state, boolean force) {
		// A change that is not forced is dropped when it repeats the current state or when the
		// state is already LOADED or FAILURE. For example, a NavigationStarted event that arrives
		// after LOADED keeps the browser card shown.
		if (!force && (state == this.state || this.state == State.LOADED || this.state == State.FAILURE))
			return;

		// The text is cleared first so that LOADED, which sets no text, leaves no old message on
		// the placeholder.
		placeholder.setRegularText("");
		this.state = state;
		switch (state) {
		case LOADING:
			placeholder.setRegularText(LOADING_HELP);
			layout.show(this, PLACEHOLDER);
			break;
		case LOADED:
			layout.show(this, BROWSER);
			break;
		case FAILURE:
			placeholder.setRegularText(CANT_LOAD);
			layout.show(this, PLACEHOLDER);
			break;
		// NOT_LOADING only changes the text and keeps whichever card is already showing.
		default:
			placeholder.setRegularText(COMPONENT_IS_LOADING);
			break;
		}
		Util.trueRepaint(this);
	}

	private AbstractButton createCryptoButton() {
		// Set while a disclosures dialog is pending, so further clicks do nothing. The factory's
		// callback clears it again.
		AtomicBoolean opened = new AtomicBoolean();
		AbstractButton button = createButton(IconFontCharacter.CREATE_CRYPTO_ACCOUNT, e -> {
			// If the current account is missing or not eligible, the user gets a warning instead.
			// This check runs before the flag is set, so a warning never leaves the flag set.
			if (!isCryptoEligible(AccountAgent.getCurrentAccount(cd))) {
				Dialogs.showWarning(this, CRYPTO_ACCOUNT_REQUESTED);
				return;
			}
			if (!opened.compareAndSet(false, true))
				return;
			// Child context derived from cd, used for the dialog's frame, for the factory and for
			// the listener.
			ContextDescriptor child = new ContextDescriptor(cd);
			DisclosuresAcceptanceDialogFactory factory = new DisclosuresAcceptanceDialogFactory(
					JOptionPane.getFrameForComponent(DetachedFrame.KEY.getValue(child)),
					child,
					() -> opened.compareAndSet(true, false));
			DisclosuresAcceptanceDialog disclosureDialog = factory.createCryptoDialog();
			UIName.set(disclosureDialog, "TitlePanel.6");
			//noinspection unused
			PropertyListener disclosureDialogListener = new DisclosuresAcceptancePropertyListener(child, disclosureDialog) {
				@Override
				protected void dialogOpened() {
					// The controller is built on the layout's own context cd, not the child, and
					// opens the account only after every document in the dialog is signed.
					CryptoAccountController controller = new CryptoAccountController(cd, ContactUsLayout.this);
					if (disclosureDialog.areAllDocumentsSigned())
						controller.openAccount();
				}
			};
		});
		button.setText(OPEN_CRYPTO_ACCOUNT);

		// Only non-null accounts change the button's visibility. A null account leaves the button
		// as it was.
		Consumer<Account> updateVisibility = account -> {
			if (account != null)
				button.setVisible(isCryptoEligible(account));
		};
		updateVisibility.accept(AccountAgent.getCurrentAccount(cd));
		// When the current account changes, the id held by the property is resolved to an account
		// and the button's visibility is set again.
		cd.addListener(CurrentAccountProperty.KEY, key -> {
			Account account = AccountAgent.getAccount(cd, CurrentAccountProperty.KEY.getValue(cd));
			updateVisibility.accept(account);
		});

		return button;
	}

	private static AbstractButton createButton(IconFontCharacter iconCharacter, ActionListener listener) {
		AbstractButton button = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(iconCharacter)), "ContactUsLayout.1");
		// The tooltip is the sentence-case form of the button label.
		button.setToolTipText(Utils.getSentenceCase(OPEN_CRYPTO_ACCOUNT));
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Eligibility test that treats null as not eligible. Both the click handler and the visibility
	 * updates use it.
	 */
	private static boolean isCryptoEligible(Account account) {
		return account != null && account.isCryptoEligible();
	}

	/**
	 * NOT_LOADING is the starting state. LOADED and FAILURE stay in place unless setState is
	 * forced.
	 */
	private enum State {
		NOT_LOADING, LOADING, LOADED, FAILURE
	}
}
