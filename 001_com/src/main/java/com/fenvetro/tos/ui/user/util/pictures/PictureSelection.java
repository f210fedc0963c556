package com.fenvetro.tos.ui.user.util.pictures;

import com.fenvetro.tos.ui.user.util.dnd.SimpleTransferable;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;

/**
 * Puts a picture on the clipboard as an image.
 */
public class PictureSelection extends SimpleTransferable<Image> {

    public PictureSelection(Image image) {
        super(image, DataFlavor.imageFlavor);
    }
}
