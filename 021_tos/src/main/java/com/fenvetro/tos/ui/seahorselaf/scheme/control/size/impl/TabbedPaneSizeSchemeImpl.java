/*
 * Combines a header scheme and a button scheme for a tabbed pane. Both are passed to the
 * constructor and returned unchanged, so the tabbed pane's sizes depend on which implementations
 * the caller supplies.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;

/**
 * Sample {@link TabbedPaneSizeScheme} implementation.
 */
public class TabbedPaneSizeSchemeImpl implements TabbedPaneSizeScheme {

    /**
     * Final references set once. The same objects may also be shared with other schemes, since
     * none are copied.
     */
    private final HeaderSizeScheme headerSizeScheme;
    private final ButtonSizeScheme buttonSizeScheme;

    /**
     * Arguments are not checked, so a null comes back from the matching getter.
     */
    public TabbedPaneSizeSchemeImpl(HeaderSizeScheme headerSizeScheme, ButtonSizeScheme buttonSizeScheme) {
        this.headerSizeScheme = headerSizeScheme;
        this.buttonSizeScheme = buttonSizeScheme;
    }

    @Override
    public HeaderSizeScheme getHeaderSizeScheme() {
        return headerSizeScheme;
    }

    @Override
    public ButtonSizeScheme getButtonSizeScheme() {
        return buttonSizeScheme;
    }
}
