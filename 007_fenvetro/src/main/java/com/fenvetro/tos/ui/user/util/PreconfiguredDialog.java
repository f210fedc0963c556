/*
 * Provides a JDialog whose constructors all finish with the same setup: dispose on close and, on
 * Mac, plain-dialog decoration through DetachedFrameUtils. The dialog's preferred size is capped
 * to the usable area of the screen it is on. That capping is also a public static helper that
 * other windows can call with their own size.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

public class PreconfiguredDialog extends JDialog {

    /**
     * Every constructor calls this after the superclass constructor has run, so the root pane it
     * decorates already exists.
     */
    private void init() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        DetachedFrameUtils.setChildFrameType(getRootPane());
    }

    public PreconfiguredDialog() throws HeadlessException {
        init();
    }

    public PreconfiguredDialog(String title, boolean modal) throws HeadlessException {
        // Casting null to Frame picks the Frame-owner superclass constructor, so the dialog is
        // created without an owner.
        super((Frame) null, title, modal);
        init();
    }

    public PreconfiguredDialog(Dialog owner) throws HeadlessException {
        super(owner);
        init();
    }

    public PreconfiguredDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public PreconfiguredDialog(Frame owner) throws HeadlessException {
        super(owner);
        init();
    }

    public PreconfiguredDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public PreconfiguredDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public PreconfiguredDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public PreconfiguredDialog(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
        init();
    }

    public void nullRootPane() {
        setRootPane(null);
    }

    @Override
    public Dimension getPreferredSize() {
        return calcPrefSize(this, super.getPreferredSize());
    }

    /**
     * Shrinks prefSize in place and returns that same object; it never enlarges either dimension.
     * Example: a 1920x1080 screen with a 40-pixel taskbar at the bottom gives a limit of
     * 1920x1040, so a request of 2000x900 becomes 1920x900.
     */
    public static Dimension calcPrefSize(Window w, Dimension prefSize) {
        Insets insets = w.getToolkit().getScreenInsets(w.getGraphicsConfiguration());
        Rectangle bounds = w.getGraphicsConfiguration().getBounds();
        // Screen insets, such as taskbars or menu bars, are removed so that only the usable area
        // remains.
        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.top + insets.bottom;
        if (prefSize.width > bounds.width) {
            prefSize.width = bounds.width;
        }
        if (prefSize.height > bounds.height) {
            prefSize.height = bounds.height;
        }
        return prefSize;
    }
}
