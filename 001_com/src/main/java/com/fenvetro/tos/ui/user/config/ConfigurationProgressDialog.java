/*
 * Modal logoff dialog that first asks for confirmation. Once OK or Discard is pressed, it either
 * closes at once (when there is no store queue) or switches a CardLayout to a progress bar and
 * starts a background Worker that drains the ConfigurationStoreQueue. The Worker posts throttled
 * progress to the bar and closes the dialog when the queue reports MAX_PROGRESS. Cancel or the
 * window close button clears isConfirmed, cancels the Worker and disposes the dialog. If a
 * drawings migration is running for the context, starting the Worker is deferred until a listener
 * sees the migration finish.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.PressButtonReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.SingleComponentInCenterLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.user.util.ThinkScriptIdeDialogsUtils;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.ide.ThinkScriptIDEOpenTabsRegistry;
import com.fenvetro.toschart.ide.ThinkScriptIdeTab;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jetbrains.annotations.NonNls;

/**
 * A dialog that depending on current state displays either a logoff confirmation question
 * or the progress of saving configuration.
 */
public class ConfigurationProgressDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5951159936020877364L;

	private static final String TITLE_QUESTION = LocalizerHook.getString_u("userbase.config.ConfigurationProgressDialog.TitleQuestion", "Confirm Logoff");
	public static final String TITLE_PROGRESS = LocalizerHook.getString_u("userbase.config.ConfigurationProgressDialog.TitleProgress", "Saving Configuration");
	@NonNls
	private static final Icon ICON = new SeahorseSVGIcon((ResourceGetter)new SVGGetter("icon_confirmation", true), 3.0f, 3.0f);

	/**
	 * Milliseconds between progress-bar updates, and also the pause before closing once the bar
	 * shows full.
	 */
	private static final long PROGRESS_UPDATE_TIME = 100;
	private static final float INSET_FS = 1.5f;

	/**
	 * Initial bar value (out of MAX_PROGRESS, 100) shown while a drawings migration is still
	 * running.
	 */
	private static final int MIGRATION_PROGRESS_VALUE = 20;

	private enum State {QUESTION, PROGRESS}

	private final ContextDescriptor cd;
	private final CloseUserGUIDialogContentPane content;
	private JPanel infoPanel;
	private JProgressBar progressBar;

	private final ConfigurationStoreQueue loader;
	private final String confirmText;

	/**
	 * A single Thread instance, so it can be started only once per dialog.
	 */
	private final Worker worker = new Worker();

	/**
	 * Set by OK or Discard and cleared by cancel; read by isSuccessful and by the migration
	 * listener.
	 */
	private boolean isConfirmed;
	/**
	 * Only ever updated by the migration listener, so it stays false when no migration was running
	 * at construction.
	 */
	private boolean configMigrationInProgress;

	private final boolean shouldShowUnsavedScriptsWarning;


	public ConfigurationProgressDialog(ContextDescriptor cd, Frame owner,
			ConfigurationStoreQueue loader, String confirmText) {
		super(owner, TITLE_QUESTION, true);
		this.cd = cd;
		this.loader = loader;
		this.confirmText = confirmText;
		// Assigned before the content pane is built, because the button factories read it.
		shouldShowUnsavedScriptsWarning = ThinkScriptIdeDialogsUtils.isNeedsToShowUnsavedScriptsWarning();

		// createInformationPanel also assigns infoPanel and progressBar, which must exist before
		// the migration branch below sets the bar.
		content = new CloseUserGUIDialogContentPane(createInformationPanel());

		if (TosDrawingsMigrator.isMigrationInProgress(cd)) {
			progressBar.setValue(MIGRATION_PROGRESS_VALUE);

			// When the migration ends after the user has already confirmed, this starts the
			// deferred Worker; the isAlive check avoids a second start while it is running.
			cd.addAndFireListener(TosDrawingsMigrator.MIGRATION_IN_PROGRESS, key -> {
				configMigrationInProgress = TosDrawingsMigrator.isMigrationInProgress(cd);

					if (!configMigrationInProgress && isConfirmed && !worker.isAlive()) {
						startWorker();
					}
			});
		}

		setContentPane(content);
		content.getOkButton().requestFocusInWindow();
		getRootPane().setDefaultButton(content.getOkButton());
		setResizable(false);
		// Closing the window is routed to cancel() instead, so it stops the Worker exactly like
		// the Cancel button.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		pack();
	}

	private void startWorker() {
		worker.start();
	}

	private JPanel createInformationPanel() {
		infoPanel = UIName.set(
				new JPanel(new CardLayout()), "ConfigurationProgressDialog.7");
		infoPanel.setBorder(new SeahorseEmptyBorder(INSET_FS, INSET_FS, INSET_FS, INSET_FS));
		infoPanel.add(createQuestionPanel(), State.QUESTION.name());
		infoPanel.add(createProgressPanel(), State.PROGRESS.name());
		return infoPanel;
	}

	private Component createProgressPanel() {
		progressBar = UIName.set(
				new JProgressBar(), "ConfigurationProgressDialog.5");
		progressBar.setMaximum(ConfigurationStoreQueue.MAX_PROGRESS);
		JPanel progressPanel = UIName.set(
				new JPanel(new SingleComponentInCenterLayout(true, false)), "ConfigurationProgressDialog.8");
		progressPanel.add(progressBar);

		return progressPanel;
	}

	private Component createQuestionPanel() {
		JLabel label = UIName.set(
				new JLabel(ICON), "ConfigurationProgressDialog.6");
		JLabel confirmationLabel =  UIName.set(
				new JLabel(confirmText), "ConfigurationProgressDialog.4");
		JPanel questionPanel = UIName.set(
				new JPanel(new SeahorseBorderLayout(1.0f, 0.0f)), "ConfigurationProgressDialog.3");
		questionPanel.add(label, BorderLayout.WEST);
		questionPanel.add(confirmationLabel, BorderLayout.CENTER);
		return questionPanel;
	}

	/**
	 * Without a queue, success means the user confirmed. With a queue, success means every
	 * container was stored, whatever isConfirmed says. ConfigurationStoreQueue.isEmpty checks for
	 * the event dispatch thread.
	 */
	public boolean isSuccessful() {
		return (loader == null && isConfirmed) || (loader != null && loader.isEmpty());
	}

	public void actionPerformed(ActionEvent e) {
		// Discard counts as a confirmation too; getDiscardButton is null when no unsaved-scripts
		// warning is shown.
		if (e.getSource() == content.getOkButton() || e.getSource() == content.getDiscardButton()) {
			isConfirmed = true;

			if (loader == null) {
				terminateDialog();
			} else if (!worker.isAlive()) {
				((CardLayout)infoPanel.getLayout()).show(infoPanel, State.PROGRESS.name());
				content.getOkButton().setVisible(false);
				content.getCancelButton().setText(Buttons.CANCEL);
				setTitle(TITLE_PROGRESS);

				// During a migration the Worker is left unstarted; the listener registered in the
				// constructor starts it later.
				if (!configMigrationInProgress) {
					startWorker();
				}
			}

		} else if (e.getSource() == content.getCancelButton()) {
			cancel();
		}
	}

	private void cancel() {
		isConfirmed = false;
		terminateDialog();
	}

	private void terminateDialog() {

		// May be called from the Worker thread. In that case it re-posts itself through
		// Threads.invokeLater, so cancel, hide and dispose run on the thread that
		// Threads.checkThread accepts.
		if (!Threads.checkThread()) {
			Threads.invokeLater(this::terminateDialog);
		} else {
			worker.cancel();
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Background loop that pulls one container store per loader.next() call until the queue
	 * reports completion.
	 */
	private class Worker extends Thread {

		/**
		 * Volatile because terminateDialog writes it from another thread while run reads it.
		 */
		private volatile boolean cancelled;

		public void cancel() {
			cancelled = true;
		}

		public void run() {
			long nextUpdateTime = System.currentTimeMillis();
			int progress;
			try {
				// Each next() stores one container. The cancel check comes after the call, so one
				// more container may be stored after Cancel is pressed.
				while ((progress = loader.next()) < ConfigurationStoreQueue.MAX_PROGRESS) {
					// if canceled then we're done
					if (cancelled)
						return;
					long time = System.currentTimeMillis();
					// Throttles updates: with 100 ms, a burst of fast stores posts at most one bar
					// update per interval.
					if (time > nextUpdateTime) {
						reportProgress(progress);
						nextUpdateTime = time + PROGRESS_UPDATE_TIME;
					}
				}
				// Forces a full bar, because the last in-loop value may have been skipped by the
				// throttle; the sleep keeps it visible briefly before closing.
				reportProgress(ConfigurationStoreQueue.MAX_PROGRESS);
				sleep(PROGRESS_UPDATE_TIME);
				terminateDialog();
			} catch (InterruptedException ignored) {
			}
		}

		private void reportProgress(int progress) {
			// Math.max keeps the bar from moving backwards. For example, the preset 20 from a
			// migration stays until store progress exceeds 20.
			Threads.invokeLater(() -> progressBar.setValue(Math.max(progressBar.getValue(), progress)));
		}
	}

	/**
	 * Content pane whose OK label and extra Discard button depend on the unsaved-scripts warning;
	 * both buttons report a LOGOUT analytics event.
	 */
	private class CloseUserGUIDialogContentPane extends DefaultDialogContentPane {

		private JButton discardButton;
		private Component contentPanel;

		private CloseUserGUIDialogContentPane(Component panel) {
			super(panel);
			this.contentPanel = panel;
		}

		@Override
		protected JButton createOkButton() {
			final String logoffText = shouldShowUnsavedScriptsWarning ? ThinkScriptIdeDialogsUtils.SAVE_AND_LOGOFF_BUTTON : Buttons.LOGOFF;
			JButton ok = (JButton)UIName.set(
					new GreenButton(logoffText), "ConfigurationProgressDialog.1");
			new PressButtonReporter(cd, AnalyticEvent.LOGOUT, "tos:main", "logout", "session ended").listen(ok);
			// With the warning shown, OK also saves every open script tab whose current state is
			// unsaved.
			if (shouldShowUnsavedScriptsWarning) {
				ok.addActionListener(e -> ThinkScriptIDEOpenTabsRegistry.getInstance()
						.getAllTabs()
						.stream()
						.filter(esp -> !esp.isCurrentScriptStateSaved())
						.forEach(ThinkScriptIdeTab::save));
			}
			ok.addActionListener(ConfigurationProgressDialog.this);
			return ok;
		}

		@Override
		protected JButton createCancelButton() {
			JButton cancel = UIName.set(
					new JButton(StringConstants.CANCEL_BUTTON), "ConfigurationProgressDialog.2");
			cancel.addActionListener(ConfigurationProgressDialog.this);
			return cancel;
		}

		@Override
		protected void fillLeftButtonsPanel(JPanel panel) {
			// Discard exists only when the warning is shown; otherwise getDiscardButton returns
			// null.
			if (shouldShowUnsavedScriptsWarning) {
				discardButton = UIName.set(
						new JButton(ThinkScriptIdeDialogsUtils.DISCARD_AND_LOGOFF_BUTTON), "ConfigurationProgressDialog.3");
				new PressButtonReporter(cd, AnalyticEvent.LOGOUT, "tos:main", "logout", "session ended").listen(discardButton);
				discardButton.addActionListener(ConfigurationProgressDialog.this);
				panel.add(discardButton);
			}
		}

		private JButton getDiscardButton() {
			return discardButton;
		}
	}
}
