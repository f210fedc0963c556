/*
 * Slides a header down from the top edge over the main component, which fills the inner area. The
 * header is shown at once when constructed. onHeaderCreate shows it, then schedules an animated
 * hide that waits for the install delay.
 */
package com.fenvetro.tos.ui.user.util.slide;

import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

public class SlideHeaderContainer extends SlideContainer<Component, Component> {

    public SlideHeaderContainer(final Component mainComponent, final Component header) {
        super(mainComponent, header, SlideContainerTimings.SLIDE_HEADER_CONTAINER);
        setExpandedNow(true);
    }

    @Override
    public void doLayout() {
        Insets insets = getInsets();
        Rectangle bounds = Util.getBounds(getSize(), insets);
        mainComponent.setBounds(bounds);

        bounds.height = slideComponent.getPreferredSize().height;
        // Position 0 puts the header just above the top inset and 1 puts it flush with it; a
        // height of 30 at position 0.5 gives y = top - 15.
        bounds.y = insets.top - bounds.height + (int) Math.round(bounds.height * getPosition());
        slideComponent.setBounds(bounds);
    }

    public void onHeaderCreate() {
        install = true;
        setExpandedNow(true);
        // then hide it with animation after the install delay
        setExpanded(false);
        // setExpanded has already read the flag while scheduling, so it is cleared here.
        install = false;
    }

}
