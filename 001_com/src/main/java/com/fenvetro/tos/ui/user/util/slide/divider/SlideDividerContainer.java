/*
 * Puts a collapsible panel at the bottom of a main component, with a divider strip whose button
 * toggles it and Escape registered to collapse it. When collapsed, only the divider shows; when
 * expanded, the content slides up above it. The strategy decides how the main component resizes,
 * and positions are eased with an arctangent curve.
 */
package com.fenvetro.tos.ui.user.util.slide.divider;

import com.fenvetro.tos.ui.user.plaf.TosRootPaneUI;
import com.fenvetro.tos.ui.user.util.slide.SlideContainer;
import com.fenvetro.tos.ui.user.util.slide.SlideContainerTimings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class SlideDividerContainer extends SlideContainer<Component, DividerContentPanel> {

    private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private static final double CURVATURE_COEFF = 3;
    private static final double ATAN_CURVATURE = Math.atan(CURVATURE_COEFF);

    private SlideStrategy strategy = SlideStrategy.DEFAULT;

    public SlideDividerContainer(final Component mainComponent, final Component slideContainer,
                                 final SlideContainerTimings timings) {
        super(mainComponent, new DividerContentPanel(slideContainer), timings);
        slideComponent.getDividerPanel().addActionListener(
            e -> setExpanded(!getState().isVisible()));
        TosRootPaneUI.tripleRegisterKeyboardAction(this, e -> setExpanded(false), ESCAPE);
    }

    public void setStrategy(final SlideStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void terminate(final boolean show, final double position) {
        super.terminate(show, position);
        // The icon changes only when a transition finishes, not when it starts.
        slideComponent.getDividerPanel().updateDividerIcon(show);
    }

    @Override
    public void doLayout() {
        Dimension d = getSize();

        if (!slideComponent.isVisible()) {
            mainComponent.setSize(d);
            return;
        }

        Dimension dividerSize = slideComponent.getDividerPanel().getPreferredSize();
        int dividerHeight = dividerSize != null ? dividerSize.height : 0;
        Dimension slideSize = slideComponent.getPreferredSize();
        // Falls back to 200 when there is no preferred size, then caps the height at the container
        // height.
        int sliderHeight = slideSize != null ? slideSize.height : 200;
        sliderHeight = Math.min(sliderHeight, getHeight());
        int contentHeight = sliderHeight - dividerHeight;
        int visibleHeight = (int) (contentHeight * getPosition());

        // Smooth strategies shrink the main component by the visible content. Jump strategies use
        // all of it or none of it according to visibility, which already counts as visible during
        // SHOWING.
        int pos = strategy.isUseContainerAnimation() ? visibleHeight :
            isExpanded() ? contentHeight : 0;
        // Without always-resize, the main component keeps its full size while animating and the
        // slider covers it.
        if (!strategy.isAlwaysResizeContainer() && getState().isInProgress()) {
            mainComponent.setSize(d);
        } else {
            mainComponent.setSize(d.width, d.height - pos);
        }

        // Example: container 500 high, divider 20 and slider 220 give content 200. At position
        // 0.5, 100 rows show and the slider's top is at 500 - 20 - 100 = 380.
        slideComponent.setBounds(0, d.height - dividerHeight - visibleHeight, d.width, sliderHeight);
    }

    @Override
    public Dimension getPreferredSize() {
        // Size hints come only from the main component, so the slider never changes this
        // container's preferred or minimum size.
        return mainComponent.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return mainComponent.getMinimumSize();
    }

    @Override
    protected double calculatePosition(final double from, final double to, final double time) {
        double pos = super.calculatePosition(from, to, time);
        // Maps the linear value p to (1 + atan(6(p - 0.5)) / atan(3)) / 2. The values 0, 0.5 and 1
        // map to themselves, and motion is fastest in the middle and slowest at the ends.
        return (1 + Math.atan(CURVATURE_COEFF * 2 * (pos - 0.5)) / ATAN_CURVATURE) / 2;
    }

    public boolean isExpanded() {
        return getState().isVisible();
    }
}
