/*
 * A layered pane that stacks pages in a vertical column and overlays navigation buttons supplied
 * by a subclass. The scroll pane has no scrollbars, so the view moves only by the mouse wheel in
 * fixed pixel steps or by previousPage/nextPage jumps to page edges. The button panel covers the
 * same bounds on the layer above. It hides each control once the view is at that end, checking
 * again after every viewport change and resize.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.plaf.SmoothScrollViewport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public abstract class PageableScrollPane extends JLayeredPane implements MouseWheelListener {
    /**
     * Pixels per wheel unit: a wheel event with scroll amount 3 moves the view 30 pixels.
     */
    private static final int UNIT_INCREMENT = 10;
    /**
     * Passed with STEP_COUNT to the SmoothScrollViewport constructor in createViewport.
     */
    private static final int TIMER_DELAY = 16;
    private static final int STEP_COUNT = 15;

    private final CustomPanel view;

    private final ButtonsPanel buttonPanel;
    /**
     * Both scrollbars are disabled, so the wheel handler and the page buttons are the only ways to
     * scroll.
     */
    private final JScrollPane scrollPane = UIName.set(new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
        @Override
        protected JViewport createViewport() {
            return (JViewport) UIName.set(new SmoothScrollViewport(TIMER_DELAY, STEP_COUNT),
                    "PageableScrollPane.3");
        }

        // The border removal and transparency are applied again after each UI update, so a
        // look-and-feel change does not restore them.
        @Override
        public void updateUI() {
            super.updateUI();
            setBorder(null);
            setOpaque(false);
        }
    }, "PageableScrollPane.2");

    protected PageableScrollPane() {
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setWheelScrollingEnabled(true);
        view = UIName.set(new ScrollableCustomPanel(new MigLayout("flowy, ins 0, gap 0")),
                "PageableScrollPane.1");

        scrollPane.addMouseWheelListener(this);
        scrollPane.setViewportView(view);
        scrollPane.setAutoscrolls(false);

        // This call runs during construction, before any subclass fields are initialized. It must
        // return a non-null panel, because layout and the viewport listener use it.
        buttonPanel = getButtonsPanel();

        setOpaque(false);

        // doLayout gives both children the full bounds, and the higher layer keeps the buttons
        // painted above the pages.
        add(scrollPane, DEFAULT_LAYER);
        add(buttonPanel,  Integer.valueOf(DEFAULT_LAYER + 1));

        scrollPane.getViewport().addChangeListener(new ChangeListener() { // check buttons visibility
            @Override
            public void stateChanged(ChangeEvent e) {
                buttonPanel.checkButtonsVisibility();
            }
        });
    }

    protected abstract ButtonsPanel getButtonsPanel();

    /**
     * Asks for the view's full preferred height. The null checks here and in doLayout cover calls
     * made before the final fields are assigned.
     */
    @Override
    public Dimension getPreferredSize() {
        return view != null ? view.getPreferredSize() : super.getPreferredSize();
    }

    @Override
    public void doLayout() {
        final Rectangle bounds = new Rectangle(getSize());
        if (scrollPane != null)
            scrollPane.setBounds(bounds);
        if (buttonPanel != null)
            buttonPanel.setBounds(bounds);
    }

    /**
     * "w 100%!" stretches each page to the view width, and each added page sends the view back to
     * the top.
     */
    public void addPage(JComponent page) {
        view.add(page, "w 100%!");
        resetViewLocation();
    }

    public void clear() {
        resetViewLocation();
        view.removeAll();
    }

    private void resetViewLocation() {
        scrollPane.getViewport().setViewPosition(new Point());
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Only the sign of the rotation is kept; the distance comes from the scroll amount.
        mouseWheelMoved(e.getScrollAmount(), e.getWheelRotation() < 0 ? -1 : 1);
    }

    /**
     * Moves the view by scrollAmount * direction * UNIT_INCREMENT and clamps it between 0 and view
     * height minus visible height. With a 1000-pixel view, a 300-pixel viewport and y at 690,
     * three units down give 720, which is clamped to 700.
     */
    protected void mouseWheelMoved(int scrollAmount, int wheelRotation) {
        if (scrollAmount == 0)
            return;
        final Point point = scrollPane.getViewport().getViewPosition();
        point.translate(0, scrollAmount * wheelRotation * UNIT_INCREMENT);
        point.y = Math.max(point.y, 0);
        point.y = Math.min(point.y, scrollPane.getViewport().getViewSize().height - scrollPane.getViewport().getViewRect().height);
        scrollPane.getViewport().setViewPosition(point);
    }

    /**
     * Scans the pages bottom-up and jumps to the top of the lowest page that starts above the
     * current position. With pages at y 0, 400 and 800 and the view at 500, it goes to 400; at y 0
     * nothing moves.
     */
    protected void previousPage() {
        final Component[] components = view.getComponents();
        final Point point = scrollPane.getViewport().getViewPosition();
        for (int i = components.length - 1; i >= 0; i--) {
            Component c = components[i];
            Rectangle bounds = c.getBounds();
            if (bounds.y < point.y) {
                point.y = c.getBounds().y;
                scrollPane.getViewport().setViewPosition(point);
                break;
            }
        }
    }

    /**
     * Finds the first page whose bottom lies below the visible area. If that page starts at or
     * above the current top and is not the last one, the view jumps to the next page's top.
     * Otherwise the page's bottom is aligned with the viewport bottom. Pages 0–250 and 250–500 in
     * a 300-pixel viewport at y 100 give 250 - 300 + 250 = 200.
     */
    protected void nextPage() {
        final Component[] components = view.getComponents();
        final Point point = scrollPane.getViewport().getViewPosition();
        final int height = scrollPane.getViewport().getVisibleRect().height;
        for (int i = 0, componentsLength = components.length; i < componentsLength; i++) {
            Component c = components[i];
            Rectangle bounds = c.getBounds();
            if (bounds.y + bounds.height > point.y + height) {
                point.y = bounds.y <= point.y && i < componentsLength - 1 ? components[i+1].getBounds().y : c.getBounds().y - height + c.getBounds().height;
                scrollPane.getViewport().setViewPosition(point);
                break;
            }
        }
    }

    /**
     * An inner class, so it reads the enclosing scrollPane; subclasses create it in
     * getButtonsPanel. The next control docks at the bottom and the previous control at the top,
     * both right-aligned and given the same width.
     */
    public class ButtonsPanel extends JPanel {
        protected final JComponent nextPageControl;
        protected final JComponent prevPageControl;

        public ButtonsPanel(JComponent nextPageControl, JComponent prevPageControl) {
            this.nextPageControl = nextPageControl;
            this.prevPageControl = prevPageControl;

            initilize();
        }

        protected void initilize() {
            setLayout(new MigLayout("filly, flowy, ins 0, gap 0, right"));
            add(nextPageControl, "dock south, alignx right, shrink, sgx button");
            add(prevPageControl, "dock north, alignx right, shrink, sgx button");
        }

        /**
         * A resize changes the visible height, so visibility is checked again after each bounds
         * change.
         */
        @Override
        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, y, width, height);
            checkButtonsVisibility();
        }

        /**
         * Previous is shown when the view is not at the top. Next is shown while the view can
         * still move down: with a 1000-pixel view and a 300-pixel visible height, only while y is
         * below 700.
         */
        private void checkButtonsVisibility() {
            final Point point = scrollPane.getViewport().getViewPosition();

            prevPageControl.setVisible(point.y > 0);
            nextPageControl.setVisible(point.y < scrollPane.getViewport().getViewSize().height - scrollPane.getViewport().getVisibleRect().height);
        }
    }
}
