/*
 * Label scheme with 0.4f left and right gaps, a 2.2f height, a null icon-text gap and an unrounded
 * background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

public class ComboboxSelectedListRendererLabelSizeSchemeImpl extends LabelSizeSchemeImpl {

    public ComboboxSelectedListRendererLabelSizeSchemeImpl() {
        super(0.4f, 0.4f, 2.2f, null);
    }
}
