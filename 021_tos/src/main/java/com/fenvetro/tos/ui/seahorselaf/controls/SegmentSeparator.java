/*
 * Separator drawn with the look and feel's segment separator colours and the shared segment size
 * scheme. It is vertical unless an orientation is given, and one constructor also sets the initial
 * visibility.
 */
package com.fenvetro.tos.ui.seahorselaf.controls;

import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseSeparatorDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SegmentSeparator extends CustomSeparator {

    public SegmentSeparator() {
        this(VERTICAL);
    }

    public SegmentSeparator(final boolean visible) {
        this();
        setVisible(visible);
    }

    public SegmentSeparator(final int orientation) {
        super(orientation);

        // Looked up per look and feel, so the colours follow a look-and-feel switch.
        setColorSchemeGetter(new SingleResourceGetter<>((laf) ->
                        laf.getColorScheme().getSegmentSeparatorColorScheme()
                )
        );

        setSizeSchemeGetter(SeahorseSeparatorDefaults.SEGMENT_SEPARATOR_SIZE_SCHEME_GETTER);
    }

}
