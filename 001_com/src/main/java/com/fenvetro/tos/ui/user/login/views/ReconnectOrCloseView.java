/*
 * Shows a message together with two buttons: one restarts the application and one halts it. Below
 * them is a technical support caption and a phone number read from the start options. The
 * constructor creates every control first and builds the center panel afterwards, because the
 * panel builders add those fields. No text is set at construction. lookAndFeelUpdated fills in the
 * message, the localized captions and the phone number each time it runs. Sizes and gaps are given
 * as font scale factors and not as pixels.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.dialogs.ReconnectOrCloseDialog;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

public class ReconnectOrCloseView extends CustomPanel implements LAFAware {

	// Spacing Font Scales
	private static final float NO_SPACING_FS = 0f;
	private static final float SMALL_SPACING_FS = 1f;
	private static final float MEDIUM_SPACING_FS = 1.2f;
	private static final float LARGE_SPACING_FS = 2f;

	/**
	 * The button height is shared by both buttons. The fixed width applies only to the close
	 * button.
	 */
	private static final float CONTROL_HEIGHT_FS = 2.5f;
	private static final float CLOSE_BUTTON_WIDTH_FS = 7f;
	/**
	 * This shared size scheme sets a button's left and right gaps to the large spacing. Only the
	 * reconnect button uses it.
	 */
	private static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER =
			new FixedResourceGetter<>(
					new ButtonSizeSchemeImpl() {
						@Override
						public float getButtonLeftGap() {
							return LARGE_SPACING_FS;
						}

						@Override
						public float getButtonRightGap() {
							return LARGE_SPACING_FS;
						}
					}
			);

	/**
	 * Each text pairs a localization key with a default string and is read through getLocalized
	 * during look-and-feel updates.
	 */
	private static final LocalizableString TECHNICAL_SUPPORT =
			new LocalizableString(
					"userbase.views.ReconnectOrCloseView.TechnicalSupport", //NON-NLS
					"Technical support:"
			);

	private static final LocalizableString ATTEMPT_TO_RECONNECT =
			new LocalizableString(
					"userbase.views.ReconnectOrCloseView.AttemptToReconnect", //NON-NLS
					"Attempt to reconnect"
			);

	private static final LocalizableString CLOSE_APPLICATION =
			new LocalizableString(
					"userbase.views.ReconnectOrCloseView.CloseApplication", //NON-NLS
					"Close application"
			);

	/**
	 * This supplies the technical support phone number shown under the caption.
	 */
	private final AbstractStartOptionsManager cfg;

	private final JTextArea messageLabel;
	private final JButton reconnectButton;
	private final JButton closeButton;
	private final JLabel techSupportLabel;
	private final JLabel techSupportPhoneLabel;

	/**
	 * The message is shown exactly as passed in. Unlike the other texts, it is not localized here.
	 */
	private final String message;

	public ReconnectOrCloseView(@NotNull final AbstractStartOptionsManager cfg, @NotNull final ReconnectOrCloseDialog dialog, @NotNull final String message) {
		super(new BorderLayout());

		this.cfg = cfg;
		this.message = message;

		// These fields must be assigned before createCenterPanel runs, because that method and the
		// panel builders it calls add these exact components.
		this.messageLabel = UIName.set(createMessageLabel(), "ReconnectOrCloseView.1"); //NON-NLS
		this.closeButton = UIName.set(createCloseButton(), "ReconnectOrCloseView.2"); //NON-NLS
		this.reconnectButton = UIName.set(createReconnectButton(), "ReconnectOrCloseView.3"); //NON-NLS
		this.techSupportLabel = UIName.set(createTechSupportLabel(), "ReconnectOrCloseView.4"); //NON-NLS
		this.techSupportPhoneLabel = UIName.set(createTechSupportPhoneLabel(), "ReconnectOrCloseView.5"); //NON-NLS

		final JPanel centerPanel = UIName.set(createCenterPanel(), "ReconnectOrCloseView.6"); //NON-NLS
		add(centerPanel, BorderLayout.CENTER);

		setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
	}

	/**
	 * Disabling the view also disables both buttons, so neither the restart nor the halt action
	 * can be triggered. The labels keep their state.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		closeButton.setEnabled(enabled);
		reconnectButton.setEnabled(enabled);
	}

	/**
	 * Every text is applied here and not in the constructor. The controls therefore stay blank
	 * until the first look-and-feel update, and each later update reads the localized strings and
	 * the phone number again.
	 */
	@Override
	public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
		messageLabel.setText(message);
		reconnectButton.setText(ATTEMPT_TO_RECONNECT.getLocalized());
		closeButton.setText(CLOSE_APPLICATION.getLocalized());
		techSupportLabel.setText(TECHNICAL_SUPPORT.getLocalized());
		techSupportPhoneLabel.setText(cfg.getTechSupportPhone());
	}

	/**
	 * Children go into the vertical line layout in this order: message, buttons, technical
	 * support. The support panel is told to use the ALL alignment.
	 */
	private void initializeCenterPanel(@NotNull final JPanel centerPanel) {
		centerPanel.setBorder(new SeahorseEmptyBorder(LARGE_SPACING_FS, LARGE_SPACING_FS, MEDIUM_SPACING_FS, LARGE_SPACING_FS));

		centerPanel.add(messageLabel);
		centerPanel.add(createButtonsPanel());
		centerPanel.add(createTechSupportPanel(VerticalLineLayout.HAlign.ALL));
	}


	@NotNull
	private static JLabel createLabel(
			@NotNull final FontSettings fontSettings,
			@NotNull final ResourceGetter<ComponentColorScheme> colorSchemeResourceGetter
	) {
		final CustomLabel label = new CustomLabel();
		label.setFontSettings(fontSettings);
		label.setColorSchemeGetter(colorSchemeResourceGetter);

		return label;
	}

	@NotNull
	private static JTextArea createMultilineLabel(
			@NotNull final FontSettings fontSettings,
			@NotNull final ResourceGetter<ComponentColorScheme> colorSchemeResourceGetter
	) {
		final MultilineLabel label = new MultilineLabel();
		label.setFontSettings(fontSettings);
		label.setComponentColorSchemeGetter(colorSchemeResourceGetter);

		return label;
	}

	@NotNull
	private static JTextArea createMessageLabel() {
		return createMultilineLabel(
				FontSettings.BOLD_FONT_SETTINGS,
				LoginColorScheme.WARNING_LABEL_COLOR_GETTER
		);
	}

	@NotNull
	private static JButton createCloseButton() {
		final CustomButton button = new CustomButton();
		// The close button gets a fixed size of 7 by 2.5 font scales.
		button.setLayoutSizeSchemeGetter(
				new SimpleLayoutSizeSchemeGetter(
						CLOSE_BUTTON_WIDTH_FS,
						CONTROL_HEIGHT_FS
				)
		);

		// A click halts the platform at once, and this view asks for no confirmation.
		button.addActionListener(event -> Platform.halt());

		return button;
	}

	@NotNull
	private static JButton createReconnectButton() {
		final CustomButton button = new CustomButton();
		button.setLayoutSizeSchemeGetter(
				new SimpleLayoutSizeSchemeGetter(
						null,
						CONTROL_HEIGHT_FS
				)
		);
		button.setSizeSchemeGetter(BUTTON_SIZE_SCHEME_GETTER);
		// Reconnecting is done by restarting the whole application through the platform instance.
		button.addActionListener(event -> Platform.getInstance().restartApplication());

		return button;
	}


	@NotNull
	private JPanel createCenterPanel() {
		final CustomPanel centerPanel = new CustomPanel(
				new SeahorseVerticalLineLayout(SMALL_SPACING_FS)
		);
		centerPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

		initializeCenterPanel(centerPanel);

		return centerPanel;
	}

	@NotNull
	private JPanel createButtonsPanel() {
		// In a BorderLayout, the reconnect button in NORTH sits above the close button in SOUTH,
		// and the center slot stays empty.
		final CustomPanel panel = new CustomPanel();
		panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
		panel.setLayout(new BorderLayout());
		panel.add(reconnectButton, BorderLayout.NORTH);
		panel.add(closeButton, BorderLayout.SOUTH);
		return panel;
	}

	@NotNull
	private JPanel createTechSupportPanel(@NotNull final VerticalLineLayout.HAlign hAlign) {
		final CustomPanel panel = new CustomPanel(
				new VerticalLineLayout(
						0,
						VerticalLineLayout.VAlign.TOP,
						hAlign
				)
		);
		panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

		panel.add(techSupportLabel);
		panel.add(techSupportPhoneLabel);
		// Only the first of the four border gaps is non-zero, and it is set to the small spacing.
		panel.setBorder(new SeahorseEmptyBorder(SMALL_SPACING_FS, NO_SPACING_FS, NO_SPACING_FS, NO_SPACING_FS));
		return panel;
	}

	/**
	 * The caption uses the small font and the phone number uses the bold font, and both share the
	 * label colour scheme.
	 */
	@NotNull
	private static JLabel createTechSupportLabel() {
		return createLabel(
				FontSettings.SMALL_FONT_SETTINGS,
				LoginColorScheme.LABEL_COLOR_GETTER
		);
	}

	@NotNull
	private static JLabel createTechSupportPhoneLabel() {
		return createLabel(
				FontSettings.BOLD_FONT_SETTINGS,
				LoginColorScheme.LABEL_COLOR_GETTER
		);
	}
}
