/*
 * Single shared PreferencesLoadListener that reacts to preference file loading in the GUI. Freeze
 * detection is off from loadStarted until loadFinished. A TransformerException during load shows
 * the configuration error dialog with the file's name, and a failed version migration shows a
 * warning with the error message. init binds KEY on the context and registers the one instance.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ConfigurationErrorDialog;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;

import java.io.File;

import javax.swing.JLabel;
import javax.xml.transform.TransformerException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener to show preferences loading errors to the user.
 */
public class GuiPreferencesLoadListener implements PreferencesLoadListener {

	public static final GuiPreferencesLoadListener INSTANCE = new GuiPreferencesLoadListener();

	private GuiPreferencesLoadListener() {}

	public static void init(ContextDescriptor cd) {
		cd.bind(KEY);
		KEY.setValue(cd, INSTANCE);
	}

	@Override
	public void loadStarted(File f) {
		PerformanceMonitor.disableFreezeDetection();
	}

	@Override
	public void loadFinished(File f, @Nullable Throwable error) {
		if (error instanceof TransformerException) {
			ConfigurationErrorDialog.show(Dialogs.getSharedOwnerFrame(), f.getName());
		}
		// Re-enabled for every outcome, including a null error and exceptions other than
		// TransformerException.
		PerformanceMonitor.enableFreezeDetection();
	}

	@Override
	public void migrateToCurrentVersionFailed(File f, @NotNull String errorMessage) {
		DialogBuilder dialog = DialogBuilder.createDialog(DialogBuilder.DialogType.WARNING,
				new JLabel(errorMessage));

		dialog.show(null);
	}
}
