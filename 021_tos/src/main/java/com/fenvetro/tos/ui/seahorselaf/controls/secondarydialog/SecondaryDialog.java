package com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog;

import java.awt.Component;

/**
 * A dialog that displays as an additional layer of UI on top of original UI
 * and blocks the original UI (similar to {@link javax.swing.JPopupMenu}, unlike {@link javax.swing.JDialog}).
 * <p>
 * {@link SecondaryDialog} is a rectangular panel of given content displayed from top of application to
 * the content bottom. The content of {@link SecondaryDialog} is sized by its preferred size.
 * The dialog is centered over the original UI with content bounds defining the bounds of original UI that is visible
 * around the dialog.
 * <p>
 * {@link SecondaryDialog} "fades the screen" like popup menu does, but does it segregated between dialog
 * levels (hierarchical dialog levels).
 *
 * @see SecondaryDialogFactory
 */
public interface SecondaryDialog {
    /**
     * Sets the content. It is required to set the content before opening.
     * @param content The content.
     */
    public void setContent(Component content);

    /**
     * Opens the secondary dialog. The specified invoker is used to determine the root pane.
     * The content must be set.
     *
     * @param invoker Invoker component.
     */
    public void open(Component invoker);

    /**
     * Closes the secondary dialog.
     */
    public void close();
}
