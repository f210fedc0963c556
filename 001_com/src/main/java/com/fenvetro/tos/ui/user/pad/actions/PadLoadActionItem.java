package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pad.HTMLBuilder;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pad.PadImage;
import com.fenvetro.tos.ui.user.pad.ScratchPad;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.FilterFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JMenuItem;

/**
 * Inserts a file chosen by the user into the pad, as HTML or as an image.
 */
public class PadLoadActionItem extends PadActionItem {

	// ------------------------------- CONSTANTS -----------------------------

	private static final String ACTION_NAME = LocalizerHook.getString_u(
			"userbase.pad.actions.PadLoadActionItem.ActionName", "Load from file...");

	private static final Logging log = Logging.getLogging(PadLoadActionItem.class);

	// ---------------------------- CONSTRUCTORS -----------------------------

	public PadLoadActionItem() {
		super(ACTION_NAME);
	}

	// -------------------------------- METHODS ------------------------------

	public void executeAction(ActionContext actionContext) {
		// The enabled rule is checked again at execution time, not only when the menu is built.
		if (!(actionContext.getDataContainer() instanceof ScratchPad) ||
				!isEnabled((ScratchPad) actionContext.getDataContainer())) {
			return;
		}

		ScratchPad pad = (ScratchPad) actionContext.getDataContainer();
		doLoad (pad);
	}

	public JMenuItem createActionMenu(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof ScratchPad)) {
			return null;
		}

		JMenuItem menu_item = super.createActionMenu(action_context);

		menu_item.setEnabled(isEnabled((ScratchPad) action_context.getDataContainer()));

		return menu_item;
	}

	/**
	 * Loading needs an editable editor and image support, even for text files.
	 */
	private static boolean isEnabled(ScratchPad pad) {
		return pad.getEditor().isEditable() && pad.isAllowImages();
	}

	private static void doLoad(ScratchPad pad) {
		FilterFileChooserConfigurator configurator = new FilterFileChooserConfigurator("",
				PredefinedFileFilters.ALL_FILTERS);

		File f = FileChooserManager.INSTANCE.showSingleFileOpenDialog(FileChooserType.LOADPICTURE, configurator);
		if (FileChooserManager.isFileChoosed(f)) {
			FileExtensionFilter file_filter = configurator.getSelectedFilter();
			// The kind of content is decided by the filter selected in the chooser, not by the file's
			// name. A filter outside every group loads nothing.
			boolean is_plain_text = containsIn(file_filter, PredefinedFileFilters.PLAIN_TEXT_FILTERS);

			if (is_plain_text || containsIn(file_filter, PredefinedFileFilters.HTML_FILTERS)) {
				try {
					String text = loadText(f);
					// Plain text is turned into HTML first, its line breaks into <br> as the pad writes
					// them, since HTML reads a bare newline as a space. Both paths then go through the
					// same unescaping.
					if (is_plain_text) {
						text = HTMLBuilder.convertPlainTextToHTML(text).replace("\n", "<br>");
					}

					text = PadHelper.unescapeNonASCIISymbols(text);
					pad.insertHTML(text);
				} catch (IOException e) {
					// Read errors are only logged, and the pad is left unchanged.
					log.error(e.getMessage(), e);
				}
			} else if (containsIn(file_filter, PredefinedFileFilters.IMAGE_FILTERS_WITH_ALL_OPTION)) {
				try {
					pad.insertImage(new PadImage(loadImage(f)));
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	private static byte[] loadImage(File f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
		try {
			int number_of_bytes_read;
			// The whole file is buffered in memory. The loop ends when read returns -1.
			while ((number_of_bytes_read = bis.read(buffer)) > 0) {
				out.write(buffer, 0, number_of_bytes_read);
			}
			out.flush();
		} finally {
			try {
				// A failure on close is ignored so the bytes already read are still returned.
				bis.close();
			} catch (IOException e) {
				//ignore
			}
		}
		return out.toByteArray();
	}

	private static String loadText(File f) throws IOException {
		StringBuilder text = new StringBuilder();
		// FileReader uses the platform default charset. readLine drops line breaks, so a newline is
		// appended after each line.
		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				//ignore
			}
		}
		return text.toString();
	}

	private static boolean containsIn(FileExtensionFilter filter, FileExtensionFilter ... filters) {
		for (FileExtensionFilter f: filters) {
			// The chooser may hand back its own copy of the filter it was given, so filters compare equal.
			if (f.equals(filter)) {
				return true;
			}
		}

		return false;
	}
}
