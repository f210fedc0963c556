/*
 * Attaches a setup popup menu and a problem-report shortcut to a given button; build must run
 * first, because it stores the context descriptor that every later action reads. Each left-button
 * action on the button creates a new popup, and the popup refills itself just before it appears.
 * The menu holds application settings, opening a shared item, a workspace reset, and a
 * workspace-configuration section built by the inner ConfigurationMenuBuilder (save, share,
 * delete, and one load item per saved configuration), plus a lock item if the user has permission.
 * The reset, open-shared, save, load and delete actions first check whether drawing migration is
 * in progress and, if so, show a notice instead. Several confirmations can be skipped through
 * "don't prompt again" user properties.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.PreferencesSharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.frame.topbar.SetupMenuMultiColumnLayout;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static java.lang.String.format;

/**
 * Builds a setup menu.
 */
public class SetupMenuBuilder {
	/**
	 * Every label is resolved once, when the class loads, through the localizer using a key and an
	 * English fallback; templates containing %s are filled in later with format.
	 */
	private static final String MENU_ITEM_OPEN_SHARED_ITEM = LocalizerHook
			.getString_u("userbase.util.SetupMenuBuilder.MenuItemOpenSharedItem", "Open shared item...");
	public static final String APPLICATION_SETTINGS_TITLE = LocalizerHook
			.getString_u("userbase.util.SetupMenuBuilder.ApplicationSettingsTitle", "Application Settings...");
	private static final String RESET_WORKSPACE_MESSAGE = LocalizerHook
			.getString_u("userbase.util.SetupMenuBuilder.ResetWorkspaceMessage",
							"Are you sure you want to reset workspace layout?\n" +
									"This will close all detached windows and reset all tabs to default.");
	private static final String CONFIRM_MESSAGE = LocalizerHook
			.getString_u("userbase.util.SetupMenuBuilder.ConfirmMessage", "Confirm");
	/**
	 * Icon for the warning dialog that confirms a user-requested problem report.
	 */
	private static final Icon INFO_ICON = new SeahorseSVGIcon((ResourceGetter) new SVGGetter("icon_info", true), 3.0F, 3.0F);
	private static final String WORKSPACE = getString_u("userbase.util.SetupMenuBuilder.Workspace", "Workspace");
	private static final String REPORT_ISSUED_BY_USER =
			getString_u("userbase.util.SetupMenuBuilder.ReportIssuedByUser", "Report issued by user");
	private static final String AN_ERROR_REPORT_WAS_CREATED_AND_SENT =
			getString_u("userbase.util.SetupMenuBuilder.AnErrorReportWasCreatedAndSent",
			"An error report was created and sent");
	private static final String PROBLEM_REPORT_REQUESTED =
			getString_u("userbase.util.SetupMenuBuilder.ProblemReportRequested", "Problem report requested");
	private static final String RESET_WORKSPACE_TO_DEFAULT =
			getString_u("userbase.util.SetupMenuBuilder.ResetWorkspaceToDefault", "Reset Workspace to Default");
	private static final String DON_T_PROMPT_AGAIN =
			getString_u("userbase.util.SetupMenuBuilder.DonTPromptAgain", "Don't prompt again");
	private static final String SAVE_MENU_MSG =
			getString_u("userbase.util.SetupMenuBuilder.SaveMenuMsg", "Save %s as...");
	private static final String DELETE_MENU_TITLE =
			getString_u("userbase.util.SetupMenuBuilder.DeleteMenuTitle", "Delete %s");
	private static final String SHARE_MENU_TITLE =
			getString_u("userbase.util.SetupMenuBuilder.ShareMenuTitle", "Share %s");
	private static final String ENTER_NAME_MSG =
			getString_u("userbase.util.SetupMenuBuilder.EnterNameMsg", "Enter %s Name");
	private static final String SAVE_AS_MSG = getString_u("userbase.util.SetupMenuBuilder.SaveAsMsg", "Save %s as");
	private static final String INVALID_CHARACTER_MSG =
			getString_u("userbase.util.SetupMenuBuilder.InvalidCharacterMsg", "Characters '%s' are not allowed.");
	private static final String INVALID_TITLE_MSG =
			getString_u("userbase.util.SetupMenuBuilder.InvalidTitleMsg", "Invalid %s Name");
	private static final String TITLE_NAME = getString_u("userbase.util.SetupMenuBuilder.TitleName", "%s name");
	private static final String CONFIRM = getString_u("userbase.util.SetupMenuBuilder.Confirm", "Confirm");
	private static final String DELETE_LAYOUT_CONFIRMATION =
			getString_u("userbase.util.SetupMenuBuilder.DeleteLayoutConfirmation",
			"Selected layout will be deleted.\nAre you sure you want to delete configuration?");
	/**
	 * Uses %n rather than a literal newline; format turns it into the platform line separator when
	 * the configuration name is inserted.
	 */
	private static final String CONFIGURATION_OVERWRITE_MSG =
			getString_u("userbase.util.v.ConfigurationOverwriteConfirmationMsg",
			"Configuration \"%s\" already exists.%nAre you sure you want to overwrite it?");
	private static final String WORKSPACE_RELOAD_CONFIRMATION_MSG =
			getString_u("userbase.util.SetupMenuBuilder.WorkspaceReloadConfirmationMsg",
			"Current workspace layout will be reloaded.%nAre you sure you want to load configuration '%s' for the workspace?");
	private static final String TAB_RELOAD_CONFIRMATION_MSG =
			getString_u("userbase.util.SetupMenuBuilder.TabReloadConfirmationMsg",
			"Current tab layout will be reloaded.%nAre you sure you want to load configuration '%s' for this tab?");
	private static final String WORKSPACES_SWITCHING_NOT_POSSIBLE_MSG =
			getString_u("userbase.util.SetupMenuBuilder.WorkspacesSwitchingNotPossibleMsg",
			"Switching between workspaces is temporarily not possible.");
	private static final String WORKSPACE_RESETTING_NOT_POSSIBLE_MSG =
			getString_u("userbase.util.SetupMenuBuilder.WorkspaceResettingNotPossibleMsg",
			"Resetting workspaces is temporarily not possible.");
	private static final String OPENING_SHARED_ITEMS_NOT_POSSIBLE_MSG =
			getString_u("userbase.util.SetupMenuBuilder.OpeningSharedItemsNotPossibleMsg",
			"Opening shared items is temporarily not possible.");
	private static final String WORKSPACES_SAVING_NOT_POSSIBLE_MSG =
			getString_u("userbase.util.SetupMenuBuilder.WorkspacesSavingNotPossibleMsg",
			"Saving workspaces is temporarily not possible.");
	private static final String WORKSPACES_DELETING_NOT_POSSIBLE_MSG =
			getString_u("userbase.util.SetupMenuBuilder.WorkspacesDeletingNotPossibleMsg",
			"Deleting workspaces is temporarily not possible.");
	/**
	 * Wraps one of the "... is temporarily not possible" messages: that message becomes the first
	 * line and the wait request follows it.
	 */
	private static final String WAIT_UNTIL_MIGRATION_COMPLETE_TEMPLATE =
			getString_u("userbase.util.SetupMenuBuilder.WaitUntilMigrationCompleteTemplate",
			"%s\nPlease wait until drawing migration is complete");
	private static final String LOCK_APPLICATION = getString_u(
			"userbase.util.SetupMenuBuilder.LockApplication", "Lock application");

	/**
	 * Anchor for the popup and the component used to find the parent window for most dialogs.
	 */
	private final AbstractButton setupButton;

	/**
	 * Set by build and captured by every action handler; it stays null until build is called.
	 */
	private ContextDescriptor cd;
	/**
	 * Replaced by a new popup on every button action, and the builder methods add to whichever
	 * popup is current.
	 */
	private JPopupMenu setupMenu;

	public SetupMenuBuilder(AbstractButton setupButton) {
		this.setupButton = setupButton;
	}

	public void build(ContextDescriptor cd) {
		this.cd = cd;
		setupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new popup is created on each click, so no items or listeners carry over from
				// an earlier showing.
				setupMenu = UIName.set(new JPopupMenu(), "SetupMenuBuilder.10");
				setupMenu.addPopupMenuListener(new PopupMenuListener() {
					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
						// Filling the popup here, not at creation, means the permission check, the
						// configuration list and the current layout name reflect the moment the
						// menu opens.
						rebuildSetupMenu();
					}

					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					}

					public void popupMenuCanceled(PopupMenuEvent e) {
					}
				});
				// Shown directly under the button, 2 pixels below its bottom edge.
				setupMenu.show(setupButton, 0, setupButton.getHeight() + 2);
			}
		});
		setupButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Reacts only to a press with the right button alone; a right press while the left
				// button is also down does nothing.
				if (SwingUtilities.isRightMouseButton(e) && !SwingUtilities.isLeftMouseButton(e)) {
					ErrorReportPanel erp = UIName.set(new ErrorReportPanel(SetupMenuBuilder.this.cd, "USER", null,
							null, null, REPORT_ISSUED_BY_USER, true), "SetupMenuBuilder.11");
					// The report is sent only after showWarning returns, with the report panel
					// embedded in that dialog.
					Dialogs.showWarning(SwingUtilities.windowForComponent(e.getComponent()),
									new Object[]{AN_ERROR_REPORT_WAS_CREATED_AND_SENT, erp},
									PROBLEM_REPORT_REQUESTED, INFO_ICON, false);
					erp.sendReport(false);
				}
			}
		});
	}

	/**
	 * Clears existing items before adding, so refilling never duplicates entries. The order sets
	 * the menu layout: settings, separator, open shared item, separator, reset, then the workspace
	 * configuration section, and finally the lock item.
	 */
	private void rebuildSetupMenu() {
		setupMenu.removeAll();
		setupMenu.setLayout(new SetupMenuMultiColumnLayout(3));

		addApplicationSettingsItem();
		setupMenu.addSeparator();
		addOpenSharedItemMenu();
		setupMenu.addSeparator();
		addResetWorkspaceMenu();

		// Always enabled and in workspace mode, so it lists workspace configurations and applies
		// the migration checks meant for workspaces.
		new ConfigurationMenuBuilder(WORKSPACE, true, true).build();

		if (UserPassportProperty.isAllowed(cd, FeaturePermission.ENABLE_AUTO_LOCK)) {
			setupMenu.addSeparator();
			addLockItem();
		}
	}

	private void addResetWorkspaceMenu() {
		JMenuItem resetToDefault = UIName.set(new JMenuItem(RESET_WORKSPACE_TO_DEFAULT), "SetupMenuBuilder.6");
		resetToDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (TosDrawingsMigrator.isMigrationInProgress(cd)) {
					showMigrationInProgressNotification(WORKSPACE_RESETTING_NOT_POSSIBLE_MSG);
					return;
				}

				// If unsaved scripts need a warning, that dialog alone decides. Otherwise the
				// generic confirm counts only result 0 as a yes, and any other result leaves
				// confirmed false, so nothing is reset.
				boolean confirmed = false;
				if (ThinkScriptIdeDialogsUtils.isNeedsToShowUnsavedScriptsWarning()) {
					confirmed = ThinkScriptIdeDialogsUtils.isResetConfirmed(SwingUtilities.windowForComponent(setupButton),
							ThinkScriptIdeDialogsUtils.RESET_WORKSPACE_WARNING);
				} else {
					int result = Dialogs.showConfirm(SwingUtilities.windowForComponent(setupButton),
							RESET_WORKSPACE_MESSAGE, CONFIRM_MESSAGE, 2);
					if (result == 0) {
						confirmed = true;
					}
				}
				if (confirmed) {
					LayoutConfigurationManager.resetWorkspaceToDefault(cd);
				}
			}
		});
		setupMenu.add(resetToDefault);
	}

	private void addOpenSharedItemMenu() {
		JMenuItem openSharedItem = UIName.set(new JMenuItem(MENU_ITEM_OPEN_SHARED_ITEM), "SetupMenuBuilder.8");
		openSharedItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (TosDrawingsMigrator.isMigrationInProgress(cd)) {
					showMigrationInProgressNotification(OPENING_SHARED_ITEMS_NOT_POSSIBLE_MSG);
				} else {
					UIName.set(new ViewSharedConfigItemDialog(setupButton, cd), "SetupMenuBuilder.13").showDialog();
				}
			}
		});
		setupMenu.add(openSharedItem);
	}

	private void addApplicationSettingsItem() {
		JMenuItem settingsItem = UIName.set(new JMenuItem(APPLICATION_SETTINGS_TITLE), "SetupMenuBuilder.7");
		settingsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The handler only constructs the dialog, using the window stored under
				// DetachedFrame.KEY in the context as its owner.
				new PreferencesDialog(cd, (Window) DetachedFrame.KEY.getValue(cd), null);
			}
		});
		setupMenu.add(settingsItem);
	}

	private void addLockItem() {
		JMenuItem lockItem = new JMenuItem(LOCK_APPLICATION);
		// Reached only when ENABLE_AUTO_LOCK is allowed for this context.
		lockItem.addActionListener(e -> UILocker.lookup(cd).lock());
		setupMenu.add(lockItem);
	}

	/**
	 * Builds one configuration section of the current popup, using the outer cd and setupMenu. A
	 * new instance is created on every refill, so its items and listeners belong to a single
	 * showing of the menu.
	 */
	class ConfigurationMenuBuilder {
		private final String title;
		private final boolean workspace;
		private final JMenuItem save;
		private final JMenuItem share;
		private final JMenu shareSaved;
		private final JMenu delete;

		ConfigurationMenuBuilder(String title, boolean enabled, boolean workspace) {
			this.title = title;
			this.workspace = workspace;
			save = UIName.set(new JMenuItem(format(SAVE_MENU_MSG, title)), "SetupMenuBuilder.1");
			// The share item may be null. In that case neither the share item nor the "Share
			// saved" submenu is created or added. The export runs only when the builder asks for
			// the configuration string, so it captures the workspace as it is at share time.
			share = ShareConfigMenuItemBuilder.buildMenuItem(cd, new SharedConfigBuilder(SharedConfigType.WORKSPACE, new SharedConfigStringBuilder() {
				public String buildConfigurationString() {
					Preferences currentWorkspace = LayoutConfigurationManager.getCurrentWorkspace(cd);
					return LayoutConfigurationManager.exportAsString(currentWorkspace);
				}
			}));
			if (share != null) {
				shareSaved = UIName.set(new JMenu(format(SHARE_MENU_TITLE, title)), "SetupMenuBuilder.9");
			} else {
				shareSaved = null;
			}
			delete = UIName.set(new JMenu(format(DELETE_MENU_TITLE, title)), "SetupMenuBuilder.2");

			// The enabled flag covers save, share and delete. fillConfigurationsMenus later
			// overrides delete (and shareSaved) depending on whether any configurations exist.
			save.setEnabled(enabled);

			if (share != null) {
				share.setEnabled(enabled);
			}
			delete.setEnabled(enabled);
		}

		/**
		 * Adds the fixed items first; fillConfigurationsMenus then appends the load items straight
		 * to the main popup, after them.
		 */
		void build() {
			setupMenu.add(save);
			if (share != null) {
				setupMenu.add(share);
			}
			if (shareSaved != null) {
				setupMenu.add(shareSaved);
			}
			setupMenu.add(delete);

			fillConfigurationsMenus();
		}

		private void fillConfigurationsMenus() {
			final List<String> availableConfigurations =
					workspace ?
							LayoutConfigurationManager.getAvailableWorkspaceConfigurations(cd) :
							LayoutConfigurationManager.getAvailableTabConfigurations(cd);

			// Empties the submenus before refilling them, so calling this again would not leave
			// stale entries.
			delete.removeAll();
			if (shareSaved != null) {
				shareSaved.removeAll();
			}

			// The current layout name becomes the starting text only if a saved configuration
			// still has that name. For example, current "Trading" with available
			// ["Trading","Charts"] starts the dialog at "Trading"; current "Old" falls back to
			// "Enter Workspace Name".
			String currentLayoutName = LayoutConfigurationManager.CURRENT_LAYOUT_NAME.getValue(cd);
			if (currentLayoutName != null && !availableConfigurations.contains(currentLayoutName))
				currentLayoutName = null;
			final String selected = currentLayoutName != null ?
					currentLayoutName :
					format(ENTER_NAME_MSG, title);

			// The listener keeps the name and list computed at fill time; the save dialog does not
			// reread them.
			save.addActionListener((e) -> {
						if (workspace && TosDrawingsMigrator.isMigrationInProgress(cd)) {
							showMigrationInProgressNotification(WORKSPACES_SAVING_NOT_POSSIBLE_MSG);
							return;
						}

						showSaveDialog(selected, availableConfigurations);
					}
			);

			ActionListener loadListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() instanceof JMenuItem) {
						// The configuration name comes from the item's text, which works because
						// each load item is created with the name as its label.
						String name = ((JMenuItem) e.getSource()).getText();

						if (TosDrawingsMigrator.isMigrationInProgress(cd)) {
							showMigrationInProgressNotification(WORKSPACES_SWITCHING_NOT_POSSIBLE_MSG);
						} else if (confirmLoad(name)) {
							LayoutConfigurationManager.loadConfig(name, cd, workspace);
						}
					}
				}

				// The dialog is skipped only when the user opted out and no unsaved-scripts
				// warning is needed; unsaved scripts always force a confirmation.
				private boolean confirmLoad(String configName) {
					return (UserProperties.get(cd, UserProperty.CONFIG_DONT_PROMPT_LOAD)
							&& !ThinkScriptIdeDialogsUtils.isNeedsToShowUnsavedScriptsWarning()
					) || doConfirmLoad(configName);
				}

				// The unsaved-scripts path uses its own dialog and leaves the opt-out property
				// unchanged. The normal path saves the checkbox state whatever the answer, so
				// ticking it and declining still suppresses future prompts.
				private boolean doConfirmLoad(String configName) {
					boolean confirmed;
					if (ThinkScriptIdeDialogsUtils.isNeedsToShowUnsavedScriptsWarning()) {
						String message = String.format(ThinkScriptIdeDialogsUtils.LOAD_ANOTHER_WORKSPACE_WARNING, configName);
						confirmed = ThinkScriptIdeDialogsUtils.isSwitchingConfirmed(SwingUtilities.windowForComponent(setupButton), message);
					} else {
						JCheckBox dontPrompt = createDontPromptCheckBox();
						Object[] options = {getLoadWarning(configName), dontPrompt};
						int result = Dialogs.showConfirm(SwingUtilities.windowForComponent(setupButton),
								options, CONFIRM, 2);
						confirmed = result == 0;
						UserProperties.set(cd, UserProperty.CONFIG_DONT_PROMPT_LOAD, dontPrompt.isSelected());
					}
					return confirmed;
				}
			};

			ActionListener deleteListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (workspace && TosDrawingsMigrator.isMigrationInProgress(cd)) {
						showMigrationInProgressNotification(WORKSPACES_DELETING_NOT_POSSIBLE_MSG);
					} else {
						if (e.getSource() instanceof JMenuItem) {
							String name = ((JMenuItem) e.getSource()).getText();

							if (confirmDelete()) {
								LayoutConfigurationManager.deleteConfig(name, cd, workspace);
							}
						}
					}
				}

				// Unlike loading, deleting checks only the opt-out property and ignores unsaved
				// scripts.
				private boolean confirmDelete() {
					return UserProperties.get(cd, UserProperty.CONFIG_DONT_PROMPT_DELETE) || doConfirmDelete();
				}

				private boolean doConfirmDelete() {
					JCheckBox dontPrompt = createDontPromptCheckBox();
					Object[] options = {DELETE_LAYOUT_CONFIRMATION, dontPrompt};
					int result = Dialogs.showConfirm(SwingUtilities.windowForComponent(setupButton),
							options, CONFIRM, 2);
					// The opt-out is stored before the answer is returned, whether or not the user
					// confirmed.
					UserProperties.set(cd, UserProperty.CONFIG_DONT_PROMPT_DELETE, dontPrompt.isSelected());
					return result == 0;
				}
			};

			// One listener instance serves every "Share saved" item; it tells them apart by the
			// clicked item's text.
			ActionListener shareSavedListener = new ShareSavedActionListener();

			// With no saved configurations, delete and "Share saved" are disabled, overriding the
			// enabled flag set in the constructor.
			boolean isAvailable = !availableConfigurations.isEmpty();
			delete.setEnabled(isAvailable);
			if (shareSaved != null) {
				shareSaved.setEnabled(isAvailable);
			}

			// The separator is added only when load items will follow it.
			if (!availableConfigurations.isEmpty())
				setupMenu.addSeparator();

			delete.getPopupMenu().setLayout(new SetupMenuMultiColumnLayout(0));
			if (shareSaved != null) {
				shareSaved.getPopupMenu().setLayout(new SetupMenuMultiColumnLayout(0));
			}
			// Each configuration name produces three items with the same label: a load item in the
			// main popup, a delete item, and, if sharing exists, a share item.
			for (String configName : availableConfigurations) {
				JMenuItem loadMenuItem = UIName.set(new JMenuItem(configName), "SetupMenuBuilder.3");
				loadMenuItem.addActionListener(loadListener);
				setupMenu.add(loadMenuItem);

				JMenuItem delMenuItem = UIName.set(new JMenuItem(configName), "SetupMenuBuilder.4");
				delMenuItem.addActionListener(deleteListener);
				delete.add(delMenuItem);

				if (shareSaved != null) {
					JMenuItem shareSavedMenuItem = UIName.set(new JMenuItem(configName), "SetupMenuBuilder.5");
					shareSavedMenuItem.addActionListener(shareSavedListener);
					shareSaved.add(shareSavedMenuItem);
				}
			}
		}

		/**
		 * The action returns false when the name contains disallowed characters or the user
		 * refuses to overwrite, and true after scheduling the save. checkConfigName returns the
		 * offending characters, or an empty string for a valid name.
		 */
		private void showSaveDialog(String inputText, List<String> availableConfigurations) {
			TextDialog.TextDialogAction action = (text, parent) -> {
				String invalidChars = LayoutConfigurationManager.checkConfigName(text);
				if (!invalidChars.isEmpty()) {
					Dialogs.showError(SwingUtilities.windowForComponent(setupButton),
							format(INVALID_CHARACTER_MSG, invalidChars),
							format(INVALID_TITLE_MSG, title));
					return false;
				}
				if (LayoutConfigurationManager.checkConfigExists(text, cd, workspace)
						&& !confirmOverwrite(setupButton, text))
					return false;

				// The save itself is queued through Threads.invokeLater and runs after the action
				// has already returned true.
				Threads.invokeLater(() -> LayoutConfigurationManager.saveConfig(text, cd, workspace));
				return true;
			};

			TextDialog titleDialog = new TextDialog(cd, format(SAVE_AS_MSG, title),
					inputText,
					availableConfigurations,
					action);
			titleDialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
			// The 35-character limit is enforced twice: by the validator and by the text length
			// cap.
			titleDialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, 35));
			titleDialog.setMaxTextLength(35);
			titleDialog.setNameHint(format(TITLE_NAME, title));
			// Centered on the frame stored under DetachedFrame.ACTIVE_FRAME_KEY in the context.
			titleDialog.showCentered((Component) DetachedFrame.ACTIVE_FRAME_KEY.getValue(cd));
		}

		private boolean confirmOverwrite(Component parent, String configName) {
			return
					UserProperties.get(cd, UserProperty.CONFIG_DONT_PROMPT_OVERWRITE)
							|| doConfirmOverwrite(parent, configName);
		}

		private boolean doConfirmOverwrite(Component parent, String configName) {
			JCheckBox dontPrompt = createDontPromptCheckBox();
			Object[] options = {format(CONFIGURATION_OVERWRITE_MSG, configName), dontPrompt};
			int result = Dialogs.showConfirm(SwingUtilities.windowForComponent(parent),
					options, CONFIRM, 2);
			// The checkbox state is saved whatever the answer, so a later overwrite can skip this
			// dialog.
			UserProperties.set(cd, UserProperty.CONFIG_DONT_PROMPT_OVERWRITE, dontPrompt.isSelected());
			return result == 0;
		}

		/**
		 * Chooses the workspace or tab reload message to match this builder's mode, then inserts
		 * the configuration name.
		 */
		private String getLoadWarning(String configName) {
			return format(
					workspace ? WORKSPACE_RELOAD_CONFIRMATION_MSG : TAB_RELOAD_CONFIRMATION_MSG,
					configName);
		}

		/**
		 * Shares a saved configuration whose name is taken from the clicked item's text. The
		 * configuration is read only when the share builder asks for it. Only a stored
		 * configuration with exactly one child node yields something: that child. A missing
		 * configuration, or one with zero or two children, yields null.
		 */
		private class ShareSavedActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() instanceof JMenuItem) {
					String name = ((JMenuItem) e.getSource()).getText();
					ShareConfigAction.performAction(cd,
							new SharedConfigBuilder(SharedConfigType.WORKSPACE, new PreferencesSharedConfigStringBuilder() {
								public Preferences buildSharedConfiguration() {
									Preferences conf = LayoutConfigurationManager.getConfig(name, cd, workspace);
									if (conf != null &&  conf.childrenNames() != null && conf.childrenNames().length == 1) {
										return conf.node(conf.childrenNames()[0]);
									} else {
										return null;
									}
								}
							}), name);
				}
			}
		}
	}

	/**
	 * A new checkbox is created for each dialog, so it always starts unticked no matter what was
	 * chosen before.
	 */
	private static JCheckBox createDontPromptCheckBox() {
		return UIName.set(new JCheckBox(DON_T_PROMPT_AGAIN), "SetupMenuBuilder.12");
	}

	/**
	 * For example, WORKSPACE_RESETTING_NOT_POSSIBLE_MSG becomes "Resetting workspaces is
	 * temporarily not possible." followed, on the next line, by the request to wait for drawing
	 * migration.
	 */
	private void showMigrationInProgressNotification(String message) {
		String notificationText = String.format(WAIT_UNTIL_MIGRATION_COMPLETE_TEMPLATE, message);
		Dialogs.showInfo(SwingUtilities.windowForComponent(setupButton), notificationText);
	}
}
