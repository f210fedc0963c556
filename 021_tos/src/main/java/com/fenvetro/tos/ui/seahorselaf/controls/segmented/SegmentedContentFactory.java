package com.fenvetro.tos.ui.seahorselaf.controls.segmented;

import java.util.List;

/**
 * A factory that generates the buttons of the segments in appropriate order.
 */
public interface SegmentedContentFactory {
    /**
     * The list order is the order in which segments appear.
     */
    List<? extends SegmentButton> createButtons();
}
