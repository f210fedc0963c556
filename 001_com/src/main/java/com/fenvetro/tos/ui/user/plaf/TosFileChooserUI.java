/*
 * Replaces Metal's file-chooser filter combo model with one that sends the chosen filter straight
 * to the chooser and ignores null selections; the rest of the Metal UI is left as it is.
 */
package com.fenvetro.tos.ui.user.plaf;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

public class TosFileChooserUI
    extends MetalFileChooserUI
{
    //
    // ComponentUI Interface Implementation methods
    //
    /**
     * Returns a new instance of TosFileChooserUI.
     */
    public static ComponentUI createUI(final JComponent c) {
        return new TosFileChooserUI((JFileChooser)c);
    }

    public TosFileChooserUI(final JFileChooser filechooser) {
        super(filechooser);
    }

    protected class TosFilterComboBoxModel extends FilterComboBoxModel {
        protected TosFilterComboBoxModel() {
            super();
        }

        public void setSelectedItem(Object filter) {
            // A null selection is dropped, so the current filter stays. Otherwise the chooser's
            // filter changes and listeners get a contents-changed event with indices -1, -1, which
            // is the combo box convention for a selection change.
            if (filter != null) {
                getFileChooser().setFileFilter((FileFilter) filter);
                fireContentsChanged(this, -1, -1);
            }
        }
    }

    protected MetalFileChooserUI.FilterComboBoxModel createFilterComboBoxModel() {
        return new TosFilterComboBoxModel();
    }

}
