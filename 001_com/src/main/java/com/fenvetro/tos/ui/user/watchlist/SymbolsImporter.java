/*
 * Modal dialog that reads symbols from either the system clipboard or a text file and returns them
 * to the caller, optionally merged with the caller's existing symbols. importSymbols builds the
 * dialog, wires it up and shows it. Radio clicks, edits to the file field and a polling timer all
 * funnel into updateState, which queues run() to reparse the selected source into the shared
 * symbols set and preview the result in messageField. In clipboard mode the timer rereads the
 * clipboard and refreshes only when the text's hash changes, and hiding the dialog stops it. On OK
 * the caller gets a fresh list, and on cancel it gets null.
 */
package com.fenvetro.tos.ui.user.watchlist;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.gui.widgets.Dialogs.showDialog;
import static com.fenvetro.tos.gui.widgets.OkCancelPanel.OK;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.widgets.RolloverLabel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SymbolsImporter
	extends JDialog
	implements ActionListener, Runnable, DocumentListener
{
	private static final String PASTE_SYMBOLS_FROM_CLIPBOARD =
		getString_u("userbase.watchlist.SymbolsImporter.PasteSymbolsFromClipboard", "Paste symbols from clipboard");
	private static final String FILE = getString_u("userbase.watchlist.SymbolsImporter.File", "File");
	private static final String REPLACE_CURRENT_SYMBOLS =
		getString_u("userbase.watchlist.SymbolsImporter.ReplaceCurrentSymbols", "Replace current symbols");
	private static final String ADD_TO_CURRENT_SYMBOLS =
		getString_u("userbase.watchlist.SymbolsImporter.AddToCurrentSymbols", "Add to current symbols");
	private static final String SELECT_FILE = getString_u("userbase.watchlist.SymbolsImporter.SelectFile", "Select file");

	private static final String SYMBOLS_IMPORT =
		getString_u("userbase.watchlist.SymbolsImporter.SymbolsImport", "Symbols Import");
	private static final String ERROR_FILE_SIZE_IS_OVER_10_MB =
		getString_u("userbase.watchlist.SymbolsImporter.ErrorFileSizeIsOver10Mb", "Error: file size is over 10 MB");
	private static final String LOAD_FROM =
		getString_u("userbase.watchlist.SymbolsImporter.MainPanel.LoadFrom", "Load from:");
	private static final String INSERT_SYMBOLS =
		getString_u("userbase.watchlist.SymbolsImporter.MainPanel.InsertSymbols", "Insert symbols:");
	private static final String NO_SYMBOLS_FOUND = getString_u("userbase.watchlist.SymbolsImporter.NoSymbolsFound", "No symbols found");
	private static final String FOUND_SYMBOLS = getString_u("userbase.watchlist.SymbolsImporter.SymbolsFound", "Found %d symbols: ");

	private static final String FOUND_SYMBOL = getString_u("userbase.watchlist.SymbolsImporter.SymbolFound", "Found 1 symbol: ");

	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; only a file strictly longer than this is rejected, and
	 * that happens before any reading.
	 */
	private static final int MAX_FILE_SIZE = 10 * 1024 * 1024;

	private static final float GAP = 0.4f;

	/**
	 * Parsed symbols of the currently selected source, rebuilt from scratch by run() on each
	 * refresh; the LinkedHashSet keeps first-seen order and collapses duplicates.
	 */
	private final Set<String> symbols = new LinkedHashSet<>();
	/**
	 * The caller's existing symbols, read only in add mode by getSymbols.
	 */
	private final Collection<String> initialSymbols;

	/**
	 * True only after OK; cancel, or closing the dialog any other way, leaves it false, so
	 * importSymbols returns null.
	 */
	private boolean confirmed;

	private JButton okButton;
	private JButton cancelButton;

	private final JRadioButton clipboardRadio =
		set(new JRadioButton(PASTE_SYMBOLS_FROM_CLIPBOARD), "SymbolsImporter.7");

	private final JRadioButton fileRadio =
		set(new JRadioButton(FILE, true), "SymbolsImporter.4");

	private final JRadioButton replaceSymbolsRadio =
		set(new JRadioButton(REPLACE_CURRENT_SYMBOLS, true), "SymbolsImporter.13");

	private final JRadioButton addSymbolsRadio =
		set(new JRadioButton(ADD_TO_CURRENT_SYMBOLS, false), "SymbolsImporter.2");

	private final CustomTextField fileField = set(new CustomTextField(30), "SymbolsImporter.8");

	private final JButton browseButton = new JButton(SELECT_FILE + "\u2026");

	private final JLabel messageField = set(new RolloverLabel(" "), "SymbolsImporter.6");

	/**
	 * Non-null only while clipboard polling is active; startTimer and stopTimer keep at most one
	 * instance alive.
	 */
	private Timer timer;
	/**
	 * Hash of the last clipboard text seen, with 0 standing for no text; it starts at 0, so the
	 * first poll that finds text normally triggers a refresh.
	 */
	private int oldClipboardHashcode;

	/**
	 * While true, updateState queues nothing.
	 */
	private boolean skipUpdate;
	/**
	 * Set by importSymbolsFromFile so that run() shows the size error instead of a symbol count.
	 */
	private boolean tooBigFile;


	/**
	 * The owner must be a Window or lie inside a Frame or Dialog, otherwise
	 * IllegalArgumentException is thrown. Setup order matters: initLayout creates okButton and
	 * cancelButton, which initActions then registers on, and checkTimer and updateState start
	 * polling and the first preview before the dialog is shown.
	 */
	public static List<String> importSymbols(Component owner, Collection<String> initialSymbols) {
		Window window = owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner);
		final SymbolsImporter importer;
		if (window instanceof Dialog) {
			importer = set(new SymbolsImporter((Dialog)window, initialSymbols), "SymbolsImporter.3");
		} else if (window instanceof Frame) {
			importer = set(new SymbolsImporter((Frame)window, initialSymbols), "SymbolsImporter.14");
		} else {
			throw new IllegalArgumentException("Cannot find parent Frame or Dialog for component [" + owner + "]");
		}
		importer.setTitle(SYMBOLS_IMPORT);
		importer.initLayout();
		importer.initActions();
		importer.checkTimer();
		importer.updateState();
		importer.pack();
		importer.setLocationRelativeTo(owner);
		importer.setResizable(false);
		showDialog(importer);
		// confirmed is read after showDialog returns; the ArrayList is a copy, so later changes to
		// symbols do not reach the caller.
		return importer.confirmed ? new ArrayList<>(importer.getSymbols()) : null;
	}

	private SymbolsImporter(Frame owner, Collection<String> initialSymbols) throws HeadlessException {
		super(owner, true);
		this.initialSymbols = initialSymbols;
	}

	private SymbolsImporter(Dialog owner, Collection<String> initialSymbols) throws HeadlessException {
		super(owner, true);
		this.initialSymbols = initialSymbols;
	}

	@Override
	public void setVisible(boolean b) {
		if (!b) {
			stopTimer();
		} else {
			okButton.requestFocus();
		}

		super.setVisible(b);
	}

	private void initLayout() {
		DialogContentPane mainPanel = new MainPanel();
		this.okButton = mainPanel.getOkButton();
		okButton.setText(OK);
		this.cancelButton = mainPanel.getCancelButton();
		setContentPane(mainPanel);
	}

	private void initActions() {
		clipboardRadio.addActionListener(this);
		fileRadio.addActionListener(this);
		fileField.getDocument().addDocumentListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(clipboardRadio);
		group.add(fileRadio);

		ButtonGroup symbolsGroup = new ButtonGroup();
		symbolsGroup.add(replaceSymbolsRadio);
		symbolsGroup.add(addSymbolsRadio);

		browseButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	/**
	 * Does nothing if a timer already exists, so repeated calls never create a second poller. The
	 * timer is set not to repeat, and actionPerformed re-arms it after each poll.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = Threads.createTimer(500, this);
			timer.setRepeats(false);
			timer.start();
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			updateState();
			confirmed = true;

			setVisible(false);
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			setVisible(false);
		} else if (e.getSource() == browseButton) {
			// Only an actual choice changes anything: the path is put in the field, file mode is
			// forced, and polling and the preview are updated as for a radio click.
			File file = FileChooserManager.INSTANCE.showSingleFileOpenDialog(FileChooserType.SYMBOL);
			if (FileChooserManager.isFileChoosed(file)) {
				// The flag changes are queued with invokeLater around setText, and setText itself
				// fires the document listener.
				Threads.invokeLater(() -> skipUpdate = true);
				fileField.setText(file.getAbsolutePath());
				Threads.invokeLater(() -> skipUpdate = false);

				fileRadio.setSelected(true);
				checkTimer();
				updateState();
			}
		} else if (e.getSource() == clipboardRadio || e.getSource() == fileRadio) {
			checkTimer();
			updateState();
		} else if (e.getSource() == timer) {
			// poll the clipboard and refresh only when its text has changed
			long t = System.currentTimeMillis();
			String currentClipboardText = getTextFromClipboard();
			// The time the read took scales the delay before the next poll.
			int clipboardTime = (int)(System.currentTimeMillis() - t);

			// Null text compares as hash 0. For example, copying text whose hash differs from the
			// stored one refreshes the preview, while copying the same text again does not.
			if (currentClipboardText != null ? oldClipboardHashcode != currentClipboardText.hashCode() : oldClipboardHashcode != 0) {
				oldClipboardHashcode = currentClipboardText != null ? currentClipboardText.hashCode() : 0;
				updateState();
			}

			// Polling backs off when reads are slow: a 20 ms read gives 400 + 5 × 20 = 500 ms
			// before the next poll.
			timer.setInitialDelay(400 + 5 * clipboardTime);
			timer.start();
		}
	}

	/**
	 * Clipboard mode keeps polling alive; file mode stops it, because file changes arrive through
	 * the document listener instead.
	 */
	private void checkTimer() {
		if (clipboardRadio.isSelected()) {
			startTimer();
		} else {
			stopTimer();
		}
	}

	/**
	 * Returns an empty set when the trimmed path is not a regular file, when the file exceeds
	 * MAX_FILE_SIZE, or when reading throws. tooBigFile is reset first, so an old size error does
	 * not outlive a change of path.
	 */
	private Set<String> importSymbolsFromFile() {
		File file = new File(fileField.getText().trim());
		tooBigFile = false;
		if (file.isFile()) {
			tooBigFile = file.length() > MAX_FILE_SIZE;
			if (tooBigFile)
				return Collections.emptySet();

			Reader r = null;
			try {
				r = new BufferedReader(new FileReader(file));
				return SymbolsImportReader.readSymbols(r);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (r != null) {
					try {
						r.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}

		return Collections.emptySet();
	}

	/**
	 * Returns null when the clipboard has no content, holds no string flavor, or access throws,
	 * for example while the clipboard is unavailable.
	 */
	private static String getTextFromClipboard() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content;
		try {
			content = clipboard.getContents(null);
			if (content == null || !content.isDataFlavorSupported(DataFlavor.stringFlavor))
				return null;
			return (String)content.getTransferData(DataFlavor.stringFlavor);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null or empty clipboard text yields an empty set without calling the reader.
	 */
	private static Set<String> importSymbolsFromClipboard() {
		String s = getTextFromClipboard();
		if (s != null && !s.isEmpty()) {
			StringReader r = new StringReader(s);
			try {
				return SymbolsImportReader.readSymbols(r);
			} catch (IOException e) {
				return Collections.emptySet();
			} finally {
				r.close();
			}
		}

		return Collections.emptySet();
	}


	@Override
	public void insertUpdate(DocumentEvent e) {
		// Edits to the text only refresh in file mode; in clipboard mode the field is ignored.
		if (fileRadio.isSelected()) {
			updateState();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (fileRadio.isSelected()) {
			updateState();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		if (fileRadio.isSelected()) {
			updateState();
		}
	}

	/**
	 * Every refresh path ends here; the parse runs later in run() against whichever source is
	 * selected at that time.
	 */
	private void updateState() {
		if (!skipUpdate) {
			Threads.invokeLater(this);
		}
	}

	@Override
	public void run() {
		// Starting from an empty set means that switching source never mixes old and new results.
		symbols.clear();
		if (clipboardRadio.isSelected()) {
			symbols.addAll(importSymbolsFromClipboard());
		} else {
			symbols.addAll(importSymbolsFromFile());
			// For an oversized file the message shows the error, the count is skipped, and symbols
			// stays empty.
			if (tooBigFile) {
				messageField.setText(ERROR_FILE_SIZE_IS_OVER_10_MB);
				return;
			}
		}

		int size = symbols.size();

		// A set's toString gives, for example, "[ABC, XYZ]". Stripping the brackets yields "Found
		// 2 symbols: ABC, XYZ", and a single symbol uses the singular text.
		String s = symbols.toString();
		messageField.setText(size == 0 ? NO_SYMBOLS_FOUND :
			(size > 1 ? String.format(FOUND_SYMBOLS, size) : FOUND_SYMBOL) + s.substring(1, s.length() - 1));
	}

	/**
	 * Replace mode returns the live parsed set. Add mode builds a new set with the initial symbols
	 * first and the new ones after, dropping duplicates: {A, B} plus parsed {B, C} gives [A, B,
	 * C].
	 */
	private Set<String> getSymbols() {
		if (replaceSymbolsRadio.isSelected()) {
			return symbols;
		} else {
			Set<String> result = new LinkedHashSet<>(this.initialSymbols);
			result.addAll(symbols);
			return result;
		}
	}

	/**
	 * Standalone launcher that shows the dialog over an empty frame with no initial symbols.
	 */
	public static void main(String... args) {
		JFrame f = set(new JFrame(), "SymbolsImporter.5");
		f.setVisible(true);
		importSymbols(f, Collections.<String>emptySet());
	}

	/**
	 * Lays out the source choice with the file row, the preview message, a separator, and then the
	 * insert mode. The controls are fields of the outer dialog, so the handlers see the same
	 * instances.
	 */
	private class MainPanel extends DialogContentPane {

		public MainPanel() {
			createContent();
		}

		@Override
		public JPanel createContentPanel() {
			JPanel content = set(new JPanel(new VerticalLineLayout()), "SymbolsImporter.11");

			content.add(set(new JLabel(LOAD_FROM), "SymbolsImporter.9"));
			content.add(clipboardRadio);

			JPanel filePanel = set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "SymbolsImporter.12");
			filePanel.add(fileRadio);
			filePanel.add(SeahorseBox.createHorizontalStrut(GAP));
			filePanel.add(fileField);
			filePanel.add(SeahorseBox.createHorizontalStrut(GAP));
			filePanel.add(browseButton);
			content.add(filePanel);

			content.add(messageField);

			content.add(SeahorseBox.createVerticalStrut(GAP));
			content.add(set(new LineSeparator(), "SymbolsImporter.15"));
			content.add(SeahorseBox.createVerticalStrut(GAP));
			content.add(set(new JLabel(INSERT_SYMBOLS), "SymbolsImporter.1"));
			JPanel insertModePanel = set(new JPanel(new GridLayout(2, 1)), "SymbolsImporter.10");
			insertModePanel.add(replaceSymbolsRadio);
			insertModePanel.add(addSymbolsRadio);
			content.add(insertModePanel);

			content.setBorder(FormConst.createContainerGapBorder());

			return content;
		}
	}
}
