/*
 * Shows a captured image in a child frame with Close, Copy, Save and Print buttons and carries out
 * each button's action. The constructor builds the name used for saving and printing and wraps the
 * image in a scrollable PictureLabel inside a custom content pane. Every button sends its command
 * string to this frame's actionPerformed, which hides the frame, copies to the clipboard, writes a
 * file on a background thread, or opens the print dialog.
 */
package com.fenvetro.tos.ui.user.util.pictures;

import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.PrintManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.FilterFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

class TakePictureFrame extends ChildFrame implements ActionListener {
    private static final String COPY_TEXT = LocalizerHook.getString_u("userbase.util.pictures.TakePictureFrame.CopyText", "Copy");
    private static final String SAVE_TEXT = LocalizerHook.getString_u("userbase.util.pictures.TakePictureFrame.SaveText", "Save...");
    private static final String PRINT_TEXT = LocalizerHook.getString_u("userbase.util.pictures.TakePictureFrame.PrintText", "Print...");
    private static final String CANNOT_WRITE_IMAGE_TO_FILE = LocalizerHook.getString_u("userbase.util.pictures.TakePictureFrame.CannotWriteImageToFile",
            "Cannot write image to file [%s]");

    private PicturePrintable printable;
    /**
     * Name proposed in the save dialog and passed to the printable; it is built once from the
     * current date and the sanitized suffix.
     */
    private final String fileName;
    private final PictureLabel view;

    public TakePictureFrame(ContextDescriptor detachedCd, BufferedImage image, String nameSuffix) {
        super(detachedCd);
        fileName = TakePictureManager.createName(nameSuffix);
        view = UIName.set(new PictureLabel(image, Color.LIGHT_GRAY, Color.WHITE), "TakePictureFrame.2");
        setContentPane(new TakePictureContentPane(UIName.set(new JScrollPane(view), "TakePictureFrame.3")));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are the strings set by createButton; a null or unknown command does nothing.
        String command = e.getActionCommand();
        if (command == null) {
            return;
        }
        if ("CLOSE".equals(command)) {
            setVisible(false);
        } else if ("COPY".equals(command)) {
            PictureSelection imgSel = new PictureSelection(view.getImage());
            try {
                // setContents throws IllegalStateException when the system clipboard is
                // unavailable, and the look and feel's error feedback is given instead of a
                // dialog.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
            } catch (IllegalStateException ignored) {
                UIManager.getLookAndFeel().provideErrorFeedback(null);
            }
        } else if ("SAVE".equals(command)) {
            // The save dialog is limited to the single-format image filters. The chosen file's
            // extension, not the selected filter, later decides the image format.
            File f = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.SAVEPICTURE,
                    new FilterFileChooserConfigurator(fileName, PredefinedFileFilters.IMAGE_FILTERS));
            if (FileChooserManager.isFileChoosed(f)) {
                writeToFile(f, IOUtils.getFileExtension(f));
            }
        } else if ("PRINT".equals(command)) {
            PrintManager.showPrintDialog(this, getPicturePrintable());
        }
    }

    /**
     * Writes the image on a new thread named "TakePictureFrame" so the event thread is not held up
     * by encoding and disk I/O. ImageIO.write returns false when no writer exists for the format
     * name, for example "txt", and that case shows the same error as a thrown exception.
     */
    private void writeToFile(final File f, final String extension) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ImageIO.write(view.getImage(), extension.toLowerCase(), f)) {
                        Dialogs.showError(TakePictureFrame.this, String.format(CANNOT_WRITE_IMAGE_TO_FILE, f));
                    }
                } catch (Exception e) {
                    Dialogs.showError(TakePictureFrame.this, String.format(CANNOT_WRITE_IMAGE_TO_FILE, f));
                }
            }
        }, "TakePictureFrame").start();
    }


    /**
     * Creates the printable on first use and reuses it afterwards, so every print from this frame
     * uses the same image and name.
     */
    private PicturePrintable getPicturePrintable() {
        if (printable == null) {
            printable = new PicturePrintable(view.getImage(), fileName);
        }
        return printable;
    }

    private class TakePictureContentPane extends DefaultDialogContentPane {
        public TakePictureContentPane(Component contentPanel) {
            super(contentPanel);
        }

        /**
         * Supplies no OK button; the cancel slot carries the CLOSE command instead.
         */
        @Override
        protected JButton createOkButton() {
            return null;
        }

        @Override
        protected JButton createCancelButton() {
            return createButton(Buttons.CLOSE, "CLOSE");
        }

        /**
         * Adds Copy, Save and Print after whatever extra buttons the base pane places on the
         * right.
         */
        @Override
        protected void addRightExtraButtons(JPanel panel) {
            super.addRightExtraButtons(panel);
            panel.add(createButton(COPY_TEXT, "COPY"));
            panel.add(createButton(SAVE_TEXT, "SAVE"));
            panel.add(createButton(PRINT_TEXT, "PRINT"));
        }

        /**
         * Every button gets the same UI name and is routed to the enclosing frame's
         * actionPerformed by its command string.
         */
        private JButton createButton(String text, String command) {
            JButton button = UIName.set(new JButton(text), "TakePictureFrame.1");
            button.setActionCommand(command);
            button.addActionListener(TakePictureFrame.this);
            return button;
        }
    }
}
