package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

/**
 * Colors of a modal option dialog, which also dims the components it blocks.
 */
public interface ModalOptionDialogColorScheme extends OptionDialogColorScheme {

    /**
     * Returns the colors laid over the components disabled while the dialog is shown.
     */
    ComponentColorScheme getDisabledComponentScheme();
}
