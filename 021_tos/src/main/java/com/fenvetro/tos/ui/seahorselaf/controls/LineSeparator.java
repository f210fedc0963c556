/*
 * Separator with the segment separator's size scheme and the default colour scheme, horizontal
 * unless an orientation is given; the nested Vertical class builds a vertical SegmentSeparator
 * instead.
 */
package com.fenvetro.tos.ui.seahorselaf.controls;

import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseSeparatorDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;

import javax.swing.SwingConstants;

public class LineSeparator extends CustomSeparator {

    public LineSeparator() {
        this(SwingConstants.HORIZONTAL);
    }

    public LineSeparator(final int orientation) {
        super(orientation);

        setSizeSchemeGetter(SeahorseSeparatorDefaults.SEGMENT_SEPARATOR_SIZE_SCHEME_GETTER);
    }

    public static class Vertical extends SegmentSeparator {

        public Vertical() {
            super(SwingConstants.VERTICAL);
        }
    }

}
