/*
 * A segment separator that, when constructed, passes itself and the given owner component to a new
 * SeparatorOwnerListener.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.controls.panel.withseparators.SeparatorOwnerListener;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;

import java.awt.Component;

public class ActiveSegmentSeparator extends SegmentSeparator {

    public ActiveSegmentSeparator(Component owner) {
        new SeparatorOwnerListener(owner, this);
    }
}
