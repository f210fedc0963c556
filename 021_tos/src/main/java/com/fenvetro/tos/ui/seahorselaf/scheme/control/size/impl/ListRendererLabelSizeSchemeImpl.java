/*
 * Label sizing with a 0.7f left gap, a 2f right gap and a 2.2f height.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

public class ListRendererLabelSizeSchemeImpl extends LabelSizeSchemeImpl {

    public ListRendererLabelSizeSchemeImpl() {
        super(0.7f, 2f, 2.2f, null);
    }
}
