// Stand-in for the chart engine (com.fenvetro.toschart): the product depth chart, which draws the
// prices of a future's contracts against their listed months, one curve a day.
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.toschart.shortcuts.DefaultShortcutsService;
import com.fenvetro.toschart.stub.StubComponentMixin;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Each time the settings change, every curve is subscribed anew through the central. The view
 * draws each curve that is not hidden as a line through its priced points in its color, the
 * months spread across the width and the prices across the height; with point highlighting on,
 * each point is marked. The host program's subclass may put a placeholder around the view.
 */
public class PdcController {
    private static final int GAP = 6;
    private static final int POINT = 4;

    private final ProductCurvesCentral central;
    private final ProductCurveSettings settings;
    private final TickSizeProvider tickSizeProvider;
    private final DefaultShortcutsService shortcutsService;
    private final PdcLookAndFeel lookAndFeel;
    private final CurvesView curvesView = new CurvesView();
    private final Map<ProductCurve, ProductCurvePoint[]> points = new IdentityHashMap<>();
    private final List<Runnable> subscriptions = new ArrayList<>();
    private JComponent view;

    public PdcController(ProductCurvesCentral central, ProductCurveSettings settings, TickSizeProvider tickSizeProvider,
            DefaultShortcutsService shortcutsService, PdcLookAndFeel lookAndFeel) {
        this.central = central;
        this.settings = settings;
        this.tickSizeProvider = tickSizeProvider;
        this.shortcutsService = shortcutsService;
        this.lookAndFeel = lookAndFeel;
        settings.addChangeListener(() -> SwingUtilities.invokeLater(this::resubscribe));
    }

    /**
     * The view, inside the placeholder of {@link #createStubComponentMixin} if there is one; made
     * on the first call.
     */
    public JComponent getView() {
        if (view == null) {
            StubComponentMixin<PdcLookAndFeel> stubMixin = createStubComponentMixin(lookAndFeel);
            view = stubMixin == null ? curvesView : stubMixin.wrapChart(curvesView, lookAndFeel).getComponent();
        }
        return view;
    }

    /**
     * Draws the view anew, e.g. after the look changed.
     */
    public void needBufferUpdate() {
        curvesView.repaint();
    }

    /**
     * The placeholder put around the view; none here.
     */
    protected StubComponentMixin<PdcLookAndFeel> createStubComponentMixin(PdcLookAndFeel pdcLookAndFeel) {
        return null;
    }

    private void resubscribe() {
        subscriptions.forEach(Runnable::run);
        subscriptions.clear();
        synchronized (points) {
            points.clear();
        }
        for (ProductCurve curve : settings.getProductCurves()) {
            subscriptions.add(central.subscribe(curve, curvePoints -> {
                synchronized (points) {
                    points.put(curve, curvePoints);
                }
                SwingUtilities.invokeLater(curvesView::repaint);
            }));
        }
        curvesView.repaint();
    }

    private final class CurvesView extends JComponent {
        CurvesView() {
            setOpaque(true);
            setPreferredSize(new Dimension(500, 300));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                Color background = lookAndFeel.getBackgroundLookAndFeel().getBackgroundColor();
                g.setColor(background != null ? background : getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                Font font = lookAndFeel.getFontLookAndFeel().getFont();
                if (font != null) {
                    g.setFont(font);
                }
                Map<ProductCurve, ProductCurvePoint[]> shown = new IdentityHashMap<>();
                synchronized (points) {
                    for (ProductCurve curve : settings.getProductCurves()) {
                        ProductCurvePoint[] curvePoints = points.get(curve);
                        if (curvePoints != null && !curve.isHidden()) {
                            shown.put(curve, curvePoints);
                        }
                    }
                }
                paintCurves(g, shown);
            } finally {
                g.dispose();
            }
        }

        private void paintCurves(Graphics2D g, Map<ProductCurve, ProductCurvePoint[]> shown) {
            long firstMonth = Long.MAX_VALUE;
            long lastMonth = Long.MIN_VALUE;
            double low = Double.POSITIVE_INFINITY;
            double high = Double.NEGATIVE_INFINITY;
            for (ProductCurvePoint[] curvePoints : shown.values()) {
                for (ProductCurvePoint point : curvePoints) {
                    if (Double.isNaN(point.getPrice())) {
                        continue;
                    }
                    firstMonth = Math.min(firstMonth, point.getListedMonth());
                    lastMonth = Math.max(lastMonth, point.getListedMonth());
                    low = Math.min(low, point.getPrice());
                    high = Math.max(high, point.getPrice());
                }
            }
            if (firstMonth > lastMonth) {
                return;
            }
            double monthRange = Math.max(1, lastMonth - firstMonth);
            double priceRange = high > low ? high - low : 1;
            int width = getWidth() - 2 * GAP;
            int height = getHeight() - 2 * GAP;
            for (Map.Entry<ProductCurve, ProductCurvePoint[]> entry : shown.entrySet()) {
                g.setColor(entry.getKey().getColor());
                int previousX = -1;
                int previousY = -1;
                for (ProductCurvePoint point : entry.getValue()) {
                    if (Double.isNaN(point.getPrice())) {
                        continue;
                    }
                    int x = GAP + (int) ((point.getListedMonth() - firstMonth) / monthRange * width);
                    int y = GAP + (int) ((high - point.getPrice()) / priceRange * height);
                    if (previousX >= 0) {
                        g.drawLine(previousX, previousY, x, y);
                    }
                    if (settings.isPointHighlightEnabled()) {
                        g.fillOval(x - POINT / 2, y - POINT / 2, POINT, POINT);
                    }
                    previousX = x;
                    previousY = y;
                }
            }
        }
    }
}
