/*
 * Paints a ring split into arcs, one per slice, with a centred label showing the formatted signed
 * sum of the slice values. slicesUpdated recomputes the sums and repaints. paintComponent lays the
 * arcs end to end from the top, and each arc's size is its slice's share of the total of absolute
 * values. lookAndFeelUpdated must run before painting because it sets the stroke width and fills
 * the colour cache that drawing reads; the constructor calls it once. Ring geometry is measured
 * from the enclosing panel on every paint rather than cached.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.donut;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

class DonutComponent extends JComponent implements LAFAware {
    private final DonutGraphic donutGraphic = new DonutGraphic();
    private final JPanel parentPanel;

    private final Collection<DonutSlice> slices;
    /**
     * Keyed by slice. Lookups keep working after a value change only because DonutSlice.hashCode
     * ignores the value and equals matches the same instance first.
     */
    private final Map<DonutSlice, Color> sliceColors = new HashMap<>();

    private double total;
    /**
     * Sum of magnitudes, used as the ring's denominator. It stays 0 until slicesUpdated runs, so a
     * fresh component draws the empty ring.
     */
    private double absValueTotal;
    private final CustomLabel totalLabel = UIName.set(new CustomLabel(), "DonutComponent.1");
    private Color emptyDonutColor;
    private final Function<Double, String> formatFunction;

    DonutComponent(JPanel parentPanel, Collection<DonutSlice> slices, Function<Double, String> formatFunction) {
        this.parentPanel = parentPanel;
        this.slices = slices;
        this.formatFunction = formatFunction;
        // A single child with default GridBag constraints sits centred, which keeps the total
        // label in the middle of the ring.
        setLayout(new GridBagLayout());

        totalLabel.setFontSettings(new FontSettings(new FontSize(3.0f)));
        totalLabel.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_167, ColorKey.B_208));
        totalLabel.setHorizontalAlignment(CustomLabel.CENTER);
        totalLabel.setVerticalAlignment(CustomLabel.CENTER);
        totalLabel.setText(formatFunction.apply(total));
        add(totalLabel);

        lookAndFeelUpdated(LAFUtil.getCurrent(parentPanel));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        donutGraphic.initializeGraphics(g);
        // Draw the full empty circle if absValueTotal is 0 or not finite
        if (!Double.isFinite(absValueTotal) || TosMath.isZero(absValueTotal)) {
            donutGraphic.drawArc(emptyDonutColor, 0.0, 360.0);
        } else {
            // Example: values 30, -10, 60 give absValueTotal 100, so the arcs are 108° starting at
            // 90°, 36° starting at 198° and 216° starting at 234°, ending back at 450°, the top.
            // Arc2D angles grow counter-clockwise from three o'clock, so the 90 offset starts the
            // ring at twelve o'clock.
            double curValue = 0;
            double angleModifier = 90;
            for (DonutSlice slice : slices) {
                double startAngle = (curValue * 360) / absValueTotal + angleModifier;
                double arcAngle = (slice.getAbsValue() * 360) / absValueTotal;
                donutGraphic.drawArc(sliceColors.get(slice), startAngle, arcAngle);
                curValue += slice.getAbsValue();
            }
        }
        donutGraphic.disposeGraphic();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        donutGraphic.setConstants(laf);
        emptyDonutColor = DonutColor.DEFAULT.resolve(laf);
        slices.forEach(slice -> sliceColors.put(slice, slice.getColor().resolve(laf)));
    }

    void slicesUpdated() {
        total = slices.stream().mapToDouble(DonutSlice::getValue).sum();
        absValueTotal = slices.stream().mapToDouble(DonutSlice::getAbsValue).sum();
        totalLabel.setText(formatFunction.apply(total));
        repaint();
    }

    private class DonutGraphic {
        private double x, y, width, height, donutDiameter;
        private boolean isVisible;
        private float donutStrokeWidth;
        Graphics2D g;

        void drawArc(Color color, double startAngle, double arcAngle) {
            if (isVisible) {
                g.setColor(color);
                Arc2D arc = new Arc2D.Double(x, y, donutDiameter, donutDiameter, startAngle, arcAngle, Arc2D.OPEN);
                g.draw(arc);
            }
        }

        void initializeGraphics(Graphics g) {
            // Draws on a copy so the stroke and hints set here don't leak into the caller's
            // Graphics; disposeGraphic releases that copy after each paint.
            this.g = (Graphics2D) g.create();
            donutGraphic.adjustCoordinates();
            this.g.setStroke(new BasicStroke(donutStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            SeahorseUIHints.tuneGraphics(this.g);
            this.g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        }

        private void disposeGraphic() {
            g.dispose();
            g = null;
        }

        void adjustCoordinates() {
            width = parentPanel.getWidth();
            height = parentPanel.getHeight();

            double totalLabelSize = Math.max(totalLabel.getSize().width, totalLabel.getSize().height);

            // Leaves one stroke width on each side so the stroke, which is centred on the arc
            // path, stays inside the panel. Example: a 200×150 panel with stroke 6 gives diameter
            // 138 at x 31, y 6.
            donutDiameter = Math.min((height - 2 * donutStrokeWidth), (width - 2 * donutStrokeWidth));
            // Hides the ring rather than let its diameter be smaller than the total label's larger
            // side.
            boolean isTooSmall = donutDiameter < totalLabelSize;
            boolean isTooBig = donutDiameter > width;

            isVisible = !isTooBig && !isTooSmall;

            x = 0.5 * (width - donutDiameter);
            y = 0.5 * (height - donutDiameter);
        }

        void setConstants(SeahorseLookAndFeel laf) {
            FontSizeResolver resolver = laf.getFontSizeResolver();
            // Stroke width follows the font scale, so it is recomputed on each look-and-feel
            // update.
            donutStrokeWidth = resolver.convertFontSizeToPixels(0.3f);
        }
    }
}
