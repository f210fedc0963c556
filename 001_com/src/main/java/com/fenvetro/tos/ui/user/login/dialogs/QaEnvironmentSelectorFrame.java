/*
 * A borderless window lets the user pick a test environment, from a properties file, before
 * logging in. The constructor finds the properties entry that matches the current suit server URL
 * and connection string and preselects it, or preselects a "Default" entry when none matches.
 * showAndWait blocks its caller on a Phaser until the continue button's listener arrives. Picking
 * Default, or an entry with the current connection string, only disposes the window. Picking a
 * different valid entry writes its two addresses into the start options, stores them and restarts
 * the application. A malformed entry raises an error balloon, which is cleared when another item
 * is selected.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.PropertySettingsManager;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.controls.LoginTopBoxControl;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Phaser;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

public class QaEnvironmentSelectorFrame extends JFrame {

	/**
	 * Constants ending in FS go to the look-and-feel layout and border helpers, while FRAME_WIDTH
	 * and FRAME_HEIGHT are passed straight to setSize as pixels.
	 */
	private static final float LOGIN_BUTTON_HEIGHT_FS = 2.7f;
	private static final float DEFAULT_HEIGHT_FS = 2.5f;
	private static final float HGAP_FS = 0.5f;
	private static final float SPACING_FS = 1.f;

	private static final float ENV_SELECTOR_LABEL_WIDTH_FS = 6.5f;
	private static final float DEFAULT_WIDTH_FS = 12f;
	private static final float BORDER_FS = 0.1f;
	private static final int FRAME_HEIGHT = 340;
	private static final int FRAME_WIDTH = 275;

	private static final String CONTINUE_TO_LOGIN_COMMAND = "Continue to log in";
	private static final String MSG_SERVER_ADDRESS_MISSING = "Please provide server address and secure autoupdate address for the environment.";
	private static final String ENVIRONMENT_LABEL_TEXT = "Environment:";
	/**
	 * Pseudo-entry meaning the current settings match no properties key; continuing with it only
	 * closes the window.
	 */
	private static final String DEFAULT_ENV = "Default";
	private static final String TITLE = "Select Environment";

	private final AbstractStartOptionsManager cfg;
	private final PropertySettingsManager environmentPropsFile;
	private final GreenButton continueToLoginButton;
	private final CustomComboBox<String> envToSwapComboBox;
	/**
	 * The balloon currently on screen, or null; hideError disposes it and clears the field, so at
	 * most one exists.
	 */
	private BalloonTipController errorPopup;
	/**
	 * These two are filled by validateSelectedEnvironment and read by copyTo, so copyTo is only
	 * meaningful after a successful validation.
	 */
	private String selectedSuitServerUrl;
	private String selectedConnectionString;

	/**
	 * The single initial party is completed by the button listener's arrive, and showAndWait
	 * registers a second party for the waiting thread, so the phase advances only once both have
	 * arrived. Returning false keeps the phaser from terminating even if its registered count
	 * drops to zero.
	 */
	private final Phaser phaser = new Phaser(1) {
		@Override
		protected boolean onAdvance(int phase, int registeredParties) {
			return false;
		}
	};

	public QaEnvironmentSelectorFrame(@NotNull AbstractStartOptionsManager cfg, @NotNull PropertySettingsManager environmentPropsFile) {
		this.cfg = cfg;
		this.environmentPropsFile = environmentPropsFile;

		setUndecorated(true);
		setTitle(TITLE);
		final LoginTopBoxControl loginTop = UIName.set(new LoginTopBoxControl(), "QaEnvironmentSelectorFrame.1");

		final CustomPanel panel = new CustomPanel(new BorderLayout());
		panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

		final CustomLabel envLabel = new CustomLabel();
		envLabel.setText(ENVIRONMENT_LABEL_TEXT);
		envLabel.setColorSchemeGetter(LoginColorScheme.LABEL_COLOR_GETTER);
		envLabel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(ENV_SELECTOR_LABEL_WIDTH_FS, DEFAULT_HEIGHT_FS));
		final List<String> comboBoxItems = new ArrayList<>();
		// Must run before the items are built, because the Default entry is offered only when no
		// key matches the current settings.
		String selectedEnvironment = getEnv(cfg.getSuitServerUrl(), cfg.getConnectionString());
		if (DEFAULT_ENV.equals(selectedEnvironment)) {
			comboBoxItems.add(DEFAULT_ENV);
		}
		// Keys are appended in whatever order the properties' key set iterates.
		comboBoxItems.addAll(environmentPropsFile.getProperties().keySet());

		envToSwapComboBox = UIName.set(createEnvironmentSelector(comboBoxItems.toArray(ArrayUtils.EMPTY_STRING_ARRAY)), "QaEnvironmentSelectorFrame.2");

		final CustomPanel envSelectorPanel = new CustomPanel(new SeahorseFlowLayout(FlowLayout.LEFT, HGAP_FS, 0.f));
		envSelectorPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
		envSelectorPanel.add(envLabel);
		envSelectorPanel.add(envToSwapComboBox);
		envSelectorPanel.setBorder(new SeahorseEmptyBorder(SPACING_FS));

		panel.add(loginTop, BorderLayout.NORTH);
		panel.add(envSelectorPanel, BorderLayout.CENTER);

		continueToLoginButton = UIName.set(createLoginButton(), "QaEnvironmentSelectorFrame.3");

		final CustomPanel loginButtonPanel = new CustomPanel(new BorderLayout());
		loginButtonPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
		loginButtonPanel.add(continueToLoginButton);
		loginButtonPanel.setBorder(new SeahorseEmptyBorder(SPACING_FS * 0.8f, SPACING_FS * 5, SPACING_FS * 0.8f, SPACING_FS * 5));

		panel.add(loginButtonPanel, BorderLayout.SOUTH);

		// Selection is set before addListeners, so the item listener never sees this initial
		// choice.
		envToSwapComboBox.setSelectedItem(selectedEnvironment);
		addListeners();

		Dialogs.addTopmostWindow(this);
		setFocusable(true);
		getRootPane().setContentPane(panel);
		getRootPane().setBorder(new SeahorseMatteBorder(BORDER_FS, BORDER_FS, BORDER_FS, BORDER_FS, LoginColorScheme.BORDER_COLOR_GETTER));
		// Closing the window ends the JVM; the custom close button below does the same explicitly.
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		loginTop.setSvgLogo(LoginDialogUtils.getLogo(DomainType.THINKORSWIM,
					LoginColorScheme.getLookAndFeel(getRootPane())));

		LoginDialogUtils.setupWindowDragHandler(this, loginTop);
		loginTop.setOnCloseButton(ignore -> {
			dispose();
			System.exit(0);
		});

		loginTop.setOnMinimizeButton(ignore -> setState(Frame.ICONIFIED));

		// Size is applied later, through Threads.invokeLater, as a fixed 275 by 340 pixel box, and
		// the window is then positioned with no owner.
		Threads.invokeLater(() -> {
			setSize(FRAME_WIDTH, FRAME_HEIGHT);
			Dialogs.setLocationRelativeTo(this, null);
		});

		setIconImages(DetachedFrame.getTitleImages(null));
	}

	private void addListeners() {
		// If validation fails the handler returns without arriving, so showAndWait keeps waiting
		// while the user corrects the choice. If copyTo finds the same connection string, nothing
		// is stored and the window is only disposed. Otherwise the config is stored and the
		// application restarted, and arrive then releases the waiting thread.
		continueToLoginButton.addActionListener( e-> {
			if (DEFAULT_ENV.equals(envToSwapComboBox.getSelectedItem().toString())) {
				dispose();
			} else {
				if (!validateSelectedEnvironment()) {
					return;
				}

				if (copyTo(cfg)) {
					cfg.store();
					Platform.getInstance().restartApplication();
				} else {
					dispose();
				}
			}
			phaser.arrive();
		});

		// Clears the error only when a new item becomes selected while the combo box is flagged;
		// deselection events are ignored.
		envToSwapComboBox.addItemListener(e-> {
			if (envToSwapComboBox.isErrorState() && e.getStateChange() == ItemEvent.SELECTED) {
				hideError();
			}
		});
	}

	/**
	 * Returns the first key whose value contains both strings as substrings. For example, the
	 * value "c1,s1" matches connection string "c1" and suit URL "s1". When several keys match,
	 * iteration order decides the winner; with no match the result is DEFAULT_ENV.
	 */
	private String getEnv(String suitServerUrl, String connectionString) {
		for (String key : environmentPropsFile.getProperties().keySet()) {
			String environmentValue = environmentPropsFile.getProperty(key);
			if (environmentValue.contains(suitServerUrl) && environmentValue.contains(connectionString)) {
				return key;
			}
		}
		return DEFAULT_ENV;
	}

	@NotNull
	private static CustomComboBox<String> createEnvironmentSelector(String[] items) {
		final CustomComboBox<String> comboBox = new CustomComboBox<>(items);
		comboBox.setColorSchemeGetter(LoginColorScheme.COMBO_BOX_COLOR_GETTER);
		comboBox.setErrorColorSchemeGetter(LoginColorScheme.COMBO_BOX_ERROR_COLOR_GETTER);
		comboBox.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(13f, DEFAULT_HEIGHT_FS));
		LoginColorScheme.installRenderer(comboBox);
		return comboBox;
	}

	@NotNull
	private static GreenButton createLoginButton() {
		final GreenButton button = new GreenButton();
		button.setText(CONTINUE_TO_LOGIN_COMMAND);
		button.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(DEFAULT_WIDTH_FS, LOGIN_BUTTON_HEIGHT_FS));
		return button;
	}

	/**
	 * Blocks the calling thread until the continue handler arrives. The frame itself is made
	 * visible through Threads.invokeLater.
	 */
	public void showAndWait() {
		phaser.register();

		Threads.invokeLater(() -> setVisible(true));

		phaser.arriveAndAwaitAdvance();
		phaser.arriveAndDeregister();
	}

	/**
	 * Expects the value as "connectionString,suitServerUrl". Because String.split drops trailing
	 * empty strings, "c1," yields one part and "c1,s1,x" yields three, and both show the error and
	 * return false. "c1,s1" stores c1 and s1 and returns true.
	 */
	public boolean validateSelectedEnvironment() {
		String selectedEnvironmentValue = environmentPropsFile.getProperty(envToSwapComboBox.getSelectedItem().toString());
		String[] serverUrls = selectedEnvironmentValue.split(",");
		if(serverUrls.length != 2) {
			showError(envToSwapComboBox, MSG_SERVER_ADDRESS_MISSING);
			return false;
		}
		selectedConnectionString = serverUrls[0];
		selectedSuitServerUrl = serverUrls[1];
		return true;
	}

	/**
	 * Only the connection string is compared, so an entry that differs only in its suit URL
	 * returns false and changes nothing. The server URL and connection string both receive the
	 * first part of the entry.
	 */
	public boolean copyTo(AbstractStartOptionsManager cfg) {
		if (cfg.getConnectionString().equals(selectedConnectionString)) {
			return false;
		}

		cfg.setServerUrl(selectedConnectionString);
		cfg.setConnectionString(selectedConnectionString);
		cfg.setSuitServerUrl(selectedSuitServerUrl);
		return true;
	}

	/**
	 * Any previous balloon is hidden first. If the component is not on screen, the method returns
	 * without showing a balloon or setting the error flag.
	 */
	private void showError(@NotNull JComponent component, @NotNull String message) {
		hideError();

		if (!component.isShowing()) {
			return;
		}

		BalloonTip balloonTip = UIName.set(new ErrorBalloonTip(LoginColorScheme.BALLOON_SIZE_GETTER,
			LoginColorScheme.ERROR_BALLOON_COLOR_GETTER), "QaEnvironmentSelectorFrame.4");

		BalloonMultilineLabel balloonLabel = UIName.set(new BalloonMultilineLabel(message), "QaEnvironmentSelectorFrame.5");

		balloonLabel.setComponentColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);
		balloonTip.add(balloonLabel);

		errorPopup = new BalloonTipController(balloonTip, component, true);
		component.requestFocus();
		errorPopup.show(SwingConstants.RIGHT);
		if (component instanceof ErrorProne) {
			((ErrorProne) component).setErrorState(true);
		}
	}

	/**
	 * The combo box's error flag is reset even when no balloon is open.
	 */
	private void hideError() {
		if (errorPopup != null) {
			errorPopup.dispose();
			errorPopup = null;
		}
		envToSwapComboBox.setErrorState(false);
	}

}
