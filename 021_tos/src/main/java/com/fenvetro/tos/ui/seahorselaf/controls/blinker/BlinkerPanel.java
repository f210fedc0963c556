/*
 * Draws a blinking highlight on a transparent panel. While the panel is blinking, it paints a
 * vertical gradient over its whole area. The gradient runs from fully transparent at the top to
 * the blinker color at the bottom, with the color's alpha scaled by the model's current opacity.
 * The model created in init drives the timing and repaints this panel, and paintComponent reads
 * getOpacity on each repaint. The color is resolved from the current Seahorse look and feel
 * through colorSchemeGetter, and again on updateUI and whenever the getter is replaced. With no
 * Seahorse look and feel or a null getter, nothing is drawn.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.blinker;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BlinkerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class BlinkerPanel extends JPanel {
    protected BlinkerModel model;
    protected Color blinkerColor;

    /**
     * The dark and bright lookups return the same scheme, so the blinker color does not depend on
     * which variant is resolved.
     */
    protected ResourceGetter<BlinkerColorScheme> colorSchemeGetter = new ResourceGetter<BlinkerColorScheme>() {
        @Override
        public BlinkerColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getBlinkerColorScheme();
        }

        @Override
        public BlinkerColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getBlinkerColorScheme();
        }
    };

    public BlinkerPanel(LayoutManager layout) {
        super(layout);
        init();
    }

    public BlinkerPanel() {
        init();
    }

    /**
     * The JPanel constructor calls updateUI before this class's field initializers run, so that
     * first updateBlinkerColor sees a null colorSchemeGetter and sets a null color. This call is
     * what resolves the real color.
     */
    protected void init() {
        setOpaque(false);
        model = createBlinkerModel();
        updateBlinkerColor();
    }

    protected BlinkerModel createBlinkerModel() {
        return new SeahorseBlinkerModel(this);
    }

    /**
     * Repaints only on an actual change. When blinking stops, the repaint clears the overlay,
     * because paintComponent then skips the fill.
     */
    public void setBlinking(boolean b) {
        if (b != model.isBlinking()) {
            model.setBlinking(b);
            repaint();
        }
    }

    public boolean isBlinking() {
        return model.isBlinking();
    }

    public void setColorSchemeGetter(ResourceGetter<BlinkerColorScheme> colorSchemeGetter) {
        this.colorSchemeGetter = colorSchemeGetter;
        updateBlinkerColor();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateBlinkerColor();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The overlay is skipped while stopped or while no Seahorse look and feel supplied a
        // color.
        if (isBlinking() && blinkerColor != null) {
            fillTransparentRect((Graphics2D) g, getBlinkerPaint(blinkerColor), new Rectangle(0, 0, getWidth(), getHeight()));
        }
    }

    /**
     * Example: a color with alpha 200 at opacity 0.5 gives a bottom alpha of (int)(200 * 0.5) =
     * 100, while the top stays at the same RGB with alpha 0.
     */
    protected Paint getBlinkerPaint(Color color) {
        Color transparentColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
        color = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (color.getAlpha() * model.getOpacity()));
        return new GradientPaint(0, 0, transparentColor, 0, getHeight(), color);
    }

    protected void updateBlinkerColor() {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        if (laf != null && colorSchemeGetter != null) {
            blinkerColor = LAFUtil.resolve(laf, colorSchemeGetter).getBlinkerColor();
        } else {
            blinkerColor = null;
        }
    }

    /**
     * The caller's composite and paint are restored in finally, so later painting is unaffected
     * even if fillRect throws. SRC_OVER blends the translucent paint over whatever
     * super.paintComponent drew.
     */
    protected static void fillTransparentRect(Graphics2D g2, Paint paint, Rectangle rect) {
        Composite oldComposite = g2.getComposite();
        Paint oldPaint = g2.getPaint();

        try {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
            g2.setPaint(paint);
            g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        } finally {
            g2.setPaint(oldPaint);
            g2.setComposite(oldComposite);
        }
    }
}
