/*
 * A modal, borderless dialog opens over the shared owner frame when a session has closed. It shows
 * a logo bar above a ReconnectOrCloseView. ContentPanel holds the current view and calls back into
 * the dialog to resize it whenever that view changes. Sizes are given in font-size units and
 * converted to pixels by the current look and feel. The logo bar's close button disposes the
 * dialog, detaches the context descriptor and restarts the application.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.controls.LoginTopBoxControl;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.views.ReconnectOrCloseView;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReconnectOrCloseDialog extends PreconfiguredDialog {

	private static final long serialVersionUID = 1704274640461501668L;
	/**
	 * Both values are in font-size units, converted to pixels in updateSize.
	 */
	private static final float DIALOG_WIDTH_FS = 25;
	private static final float DIALOG_HEIGHT_FS = 31;
	private static final LocalizableString TITLE = new LocalizableString(
		"userbase.ReconnectOrCloseDialog.Title", "Session closed");
	private final ContextDescriptor cd;
	private final DomainType platform;
	private final ContentPanel contentPanel;

	/**
	 * platform must be assigned before createLoginTopBoxControl reads it for the logo.
	 * contentPanel must exist before updateSize runs, because updateSize calls its getView. The
	 * first updateSize sees no view and applies the full box, so the dialog has a size when it is
	 * positioned.
	 */
	public ReconnectOrCloseDialog(ContextDescriptor cd, Component owner, @NotNull String message,
		DomainType platform, AbstractStartOptionsManager cfg)
	{
		super(Dialogs.getSharedOwnerFrame(), TITLE.getLocalized(), true);
		this.cd = cd;
		this.platform = platform;
		setUndecorated(true);

		final LoginTopBoxControl loginTop = UIName.set(createLoginTopBoxControl(), "ReconnectOrCloseDialog.1");
		final ReconnectOrCloseView reconnectOrCloseView = UIName.set(new ReconnectOrCloseView(cfg, this, message),
			"ReconnectOrCloseDialog.2");

		contentPanel = UIName.set(new ContentPanel(loginTop, this), "ReconnectOrCloseDialog.3");

		Dialogs.addTopmostWindow(this);
		setFocusable(true);

		getRootPane().putClientProperty("TosRootPaneUI.noSpecialBorder", Boolean.TRUE);
		getRootPane().setContentPane(contentPanel);


		updateSize();

		Dialogs.setLocationRelativeTo(this, owner);
		contentPanel.setView(reconnectOrCloseView);

		loginTop.requestFocus();
	}

	public void updateSize() {
		updateSize(LAFUtil.getCurrent(this));
	}

	private void updateSize(@NotNull SeahorseLookAndFeel laf) {
		final FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
		updateSize(fontSizeResolver.convertFontSizeToPixels(DIALOG_WIDTH_FS),
			fontSizeResolver.convertFontSizeToPixels(DIALOG_HEIGHT_FS));
	}


	/**
	 * With no view, the dialog takes both converted dimensions at once. Once a view is set, the
	 * width is kept and the height is taken from the panel's preferred height when the deferred
	 * task runs.
	 */
	private void updateSize(int width, int height) {
		if (contentPanel.getView() == null) {
			setSize(width, height);
		} else {
			Threads.invokeLater(() -> setSize(width, contentPanel.getPreferredSize().height));
		}
	}

	@NotNull
	private LoginTopBoxControl createLoginTopBoxControl() {
		final LoginTopBoxControl loginTopBoxControl = new LoginTopBoxControl();
		LoginDialogUtils.setupWindowDragHandler(this, loginTopBoxControl);
		// The minimize button is removed, so the close button is the dialog's only control for
		// leaving.
		loginTopBoxControl.removeMinimizeButton();
		loginTopBoxControl.setSvgLogo(LoginDialogUtils.getLogo(platform,
			LAFUtil.getCurrent(this)));
		loginTopBoxControl.setOnCloseButton(e -> {
			dispose();
			cd.detachFromParent();
			Platform.getInstance().restartApplication();
		});

		return loginTopBoxControl;
	}

	/**
	 * Holds the logo bar in NORTH and at most one view in CENTER.
	 */
	private static class ContentPanel extends CustomPanel {

		private final ReconnectOrCloseDialog dialog;

		@Nullable
		private JComponent view;

		ContentPanel(@NotNull LoginTopBoxControl loginTop, @NotNull ReconnectOrCloseDialog dialog) {
			super(new BorderLayout());
			this.dialog = dialog;
			setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
			add(loginTop, BorderLayout.NORTH);
		}

		@Nullable
		JComponent getView() {
			return view;
		}

		/**
		 * Any previous view is removed before the new one is added, and passing null just clears
		 * it. Each call resizes the dialog, so it must not run before the dialog's contentPanel
		 * field is set.
		 */
		void setView(@Nullable JComponent view) {
			if (this.view != null) {
				remove(this.view);
			}

			if (view != null) {
				add(view, BorderLayout.CENTER);
			}

			this.view = view;
			dialog.updateSize();
		}

	}

}
