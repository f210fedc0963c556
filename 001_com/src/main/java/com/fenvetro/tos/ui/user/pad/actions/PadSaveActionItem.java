/*
 * Offers two scratch pad menu entries, one that saves the selection's HTML text and one that saves
 * a selected picture, both through a save dialog that writes raw bytes to the chosen file.
 * executeAction and createActionMenu choose their behaviour by comparing this against the shared
 * SAVE and SAVE_IMAGE instances, so any other instance does nothing when executed. The selection
 * helpers inherited from PadActionItem decide what is available. saveText and saveImage then build
 * a default file name and filter, and hand the bytes to doSave.
 */
package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pad.PadSelection;
import com.fenvetro.tos.ui.user.pad.ScratchPad;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.FilterFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;
import com.fenvetro.tos.ui.user.util.pictures.TakePictureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JMenuItem;

/**
 * Scratch Pad "Save" action item.
 */
public class PadSaveActionItem extends PadActionItem {
    private static final String SAVE_AS_ACTION_NAME = LocalizerHook.getString_u(
            "userbase.pad.actions.PadSaveActionItem.SaveAsActionName",
            "Save as..."); //!!! STRING

    private static final String SAVE_IMAGE_ACTION_NAME = LocalizerHook.getString_u(
            "userbase.pad.actions.PadSaveActionItem.SaveImageActionName",
            "Save image..."); //!!! STRING

    private static final String IMAGE = LocalizerHook.getString_u(
            "userbase.pad.actions.PadSaveActionItem.Image",
            "%s image"); //!!! STRING

    private static final String SAVE_ERROR = LocalizerHook.getString_u(
            "userbase.pad.actions.PadSaveActionItem.SaveError",
            "Could not save the file"); //!!! STRING

    /**
     * Behaviour is chosen by identity with these two instances, not by the display name, so new
     * instances built with the same name do not act like them.
     */
    public static final PadSaveActionItem SAVE = new PadSaveActionItem(SAVE_AS_ACTION_NAME);
    public static final PadSaveActionItem SAVE_IMAGE = new PadSaveActionItem(SAVE_IMAGE_ACTION_NAME);

    /**
     * Creates new file action item.
     * @param   name - display name for the item
     */
    public PadSaveActionItem(String name) {
        super(name);
    }

    @Override
    public void executeAction(ActionContext action_context) {
        if (!(action_context.getDataContainer() instanceof ScratchPad)) {
            return;
        }
        PadSelection ps;
        // If SAVE_IMAGE finds no image-and-HTML selection, control falls through to the SAVE
        // check, which is false for this instance, so nothing is saved.
        if (this == SAVE_IMAGE) {
            ps = getImageAndHTMLSupportedSelection(action_context);
            if (ps != null) {
                saveImage(ps);
                return;
            }
        }
        if (this == SAVE) {
            ps = getTextSupportedSelection(action_context);
            if (ps != null) {
                saveText(ps);
            }
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        if (!(action_context.getDataContainer() instanceof ScratchPad)) {
            return null;
        }

        // SAVE_IMAGE is left out of the menu entirely without an image-only selection, while SAVE
        // is always shown but disabled when there is no text selection.
        if (this == SAVE_IMAGE && getImageOnlyPadSelection(action_context) == null) {
            return null;
        }

        JMenuItem menu = createSimpleActionMenu(action_context);

        if (this == SAVE && getTextSupportedSelection(action_context) == null) {
            menu.setEnabled(false);
        }

        menu.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.SAVE));
        return menu;
    }

    private static void saveText(PadSelection ps) {
        // getBytes() encodes the HTML with the platform default charset, and the result is offered
        // with the predefined HTML filters.
        String html = ps.getHTMLData();
        String fileName = TakePictureManager.createName("pad_text");

        doSave(html.getBytes(), fileName, PredefinedFileFilters.HTML_FILTERS);
    }

    private static void saveImage(PadSelection ps) {
        String fileName = TakePictureManager.createName("pad_image");

        String imageFormat = ps.getImage().getFormat();
        // Formats with no predefined filter get one built on the spot; for example format "png"
        // yields the label "PNG image" from the "%s image" pattern and the pattern "*.png".
        FileExtensionFilter imageType = PredefinedFileFilters.getFilterByExt(imageFormat);
        if (imageType == null) {
            imageType = new FileExtensionFilter(String.format(IMAGE, imageFormat.toUpperCase()), new String[]{"*." + imageFormat});
        }

        doSave(ps.getImage().getData(), fileName, imageType);
    }

    /**
     * The filters go to the dialog configurator, and nothing is written unless isFileChoosed
     * accepts the returned file. The data is written in one call, and an IOException from opening
     * or writing is shown to the user as an error dialog with the exception message.
     */
    private static void doSave(byte[] data, String fileName, FileExtensionFilter... filters) {
        FileChooserConfigurator configurator = new FilterFileChooserConfigurator(fileName, filters);
        File f = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.SAVEPICTURE, configurator);
        if (FileChooserManager.isFileChoosed(f)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write(data);
            } catch (IOException e) {
                Dialogs.showError(null, e.getMessage(), SAVE_ERROR);
            } finally {
                // Closing in finally releases the stream even when the write fails. A failure to
                // close is ignored, so it never adds a second dialog.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
