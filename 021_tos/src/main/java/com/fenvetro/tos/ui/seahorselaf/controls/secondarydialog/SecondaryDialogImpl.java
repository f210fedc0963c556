/*
 * Shows a modal overlay panel that covers the whole layered pane of the invoker's root pane,
 * swallows mouse input, dims the area behind it and slides its content down from above the top
 * edge. open finds the layered pane and sizes the panel to it. It then finds any enclosing dialog
 * to get a nesting level and adds itself one layer above its parent. Last, it loads the fade color
 * and shadow from the look and feel, takes focus and starts the animations. close plays the
 * animations in reverse and, only when the fade finishes, removes the panel and returns focus.
 * contentY drives doLayout and fadeColor drives paintFade; the inner Animation changes both
 * through clock callbacks.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.LinearShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationClock;
import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class SecondaryDialogImpl extends JPanel implements SecondaryDialog, LAFAware {
    /**
     * Base layer above Swing's modal layer; open adds the nesting level, so a nested dialog always
     * sits one layer above its parent.
     */
    private static final int SECONDARY_DIALOG_LAYER = JLayeredPane.MODAL_LAYER + 50;

    /**
     * Dark and bright theme fade colors at 0.75 alpha; that alpha is the end value of the open
     * fade.
     */
    private static final ResourceGetter<Color> MAX_FADE_COLOR_GETTER = new ResourceGetter<Color>() {
        @Override
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.D_114, 0.75f);
        }

        @Override
        public Color getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.B_201, 0.75f);
        }
    };

    /**
     * Non-null only between open and the end of the close animation, so it doubles as the "is
     * open" flag that open and close test.
     */
    private JLayeredPane layeredPane;
    private ComponentListener layeredPaneListener;
    /**
     * Dialog that encloses the invoker, or null; its content bounds limit where this dialog paints
     * its fade.
     */
    private SecondaryDialogImpl parentSecondaryDialog;
    /**
     * 1 for a top-level dialog, parent level + 1 for a nested one, at most 10.
     */
    private int level;
    private Component content;
    /**
     * Vertical content offset, from -contentHeight (hidden above the top) up to 0 (fully shown).
     */
    private int contentY;
    private Color fadeColor;
    /**
     * Focus owner captured at open and given focus again when close finishes.
     */
    private Component previousFocusOwner;

    private Color maxFadeColor;
    private Border shadow;

    private final Animation animation = new Animation();

    public SecondaryDialogImpl() {
        interceptEvents();
        installKeyboardActions();
        makeFocusCycleWithNoWayOut();
    }

    /**
     * Empty listeners make this panel the mouse target over its whole area, so components
     * underneath receive no clicks, moves or wheel events.
     */
    private void interceptEvents() {
        addMouseListener(new MouseAdapter() {
            // Do nothing, just intercept mouse
        });

        addMouseMotionListener(new MouseAdapter() {
            // Do nothing, just intercept mouse motion
        });

        addMouseWheelListener(e -> {
            // Do nothing, just intercept mouse wheel
        });
    }

    /**
     * Escape pressed while any descendant has focus closes the dialog.
     */
    private void installKeyboardActions() {
        KeyStroke closeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(closeKeyStroke, "closeAction");
        getActionMap().put("closeAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
    }

    /**
     * As a focus cycle root with no up-cycle keys, focus traversal cannot leave the dialog.
     */
    private void makeFocusCycleWithNoWayOut() {
        setFocusCycleRoot(true);
        setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.emptySet());
    }

    @Override
    public void setContent(Component content) {
        this.content = content;
        removeAll();
        add(content);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // Overrides whatever the panel's layout manager did in super.doLayout: the content gets
        // its preferred size, is centered horizontally and sits at contentY.
        content.setSize(content.getPreferredSize());
        content.setLocation(getContentX(), contentY);
    }

    private int getContentX() {
        // E.g. panel width 800, content width 300 gives x = 250; content wider than the panel gets
        // a negative x.
        return (getWidth() - content.getWidth()) / 2;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Fade first, shadow last, all before the children are painted, so the content is drawn
        // over both.
        paintFade(g);
        super.paintComponent(g);
        paintShadow(g);
    }

    private void paintFade(Graphics g) {
        Color oldColor = g.getColor();
        g.setColor(fadeColor);
        Rectangle rect = getFadeBounds();
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(oldColor);
    }

    private Rectangle getFadeBounds() {
        // Both panels are sized to the layered pane and never moved, so the parent's content
        // bounds mark the same area here; a nested dialog dims only its parent's content.
        return parentSecondaryDialog != null ? parentSecondaryDialog.content.getBounds() : layeredPane.getBounds();
    }

    private void paintShadow(Graphics g) {
        Rectangle rect = withShadowInsets(content.getBounds());
        shadow.paintBorder(this, g, rect.x, rect.y, rect.width, rect.height);
    }

    private Rectangle withShadowInsets(Rectangle r) {
        // Grows the rectangle outward by the border insets, e.g. content (250, 0, 300, 200) with
        // insets of 8 gives (242, -8, 316, 216).
        Insets shadowInsets = shadow.getBorderInsets(this);
        return new Rectangle(
            r.x - shadowInsets.left, r.y - shadowInsets.top,
            r.width + shadowInsets.left + shadowInsets.right, r.height + shadowInsets.top + shadowInsets.bottom);
    }

    @Override
    public void open(Component invoker) {
        if (content == null)
            throw new IllegalStateException("Content is not set");
        if (layeredPane != null)
            throw new IllegalStateException("Already open");

        // The dialog lives in the layered pane of the root pane that contains the invoker.
        layeredPane = SwingUtilities.getRootPane(invoker).getLayeredPane();
        if (layeredPane == null)
            throw new IllegalArgumentException("Cannot create SecondaryDialog for this invoker component");
        // Keeps the panel the size of the layered pane; the listener is stored so close can remove
        // it.
        layeredPane.addComponentListener(layeredPaneListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateSize();
            }
        });

        updateSize();

        // Calculate secondary dialog parent & level:
        parentSecondaryDialog = (SecondaryDialogImpl) SwingUtilities.getAncestorOfClass(SecondaryDialogImpl.class, invoker);
        // The parent is found by walking up from the invoker, so opening from inside another
        // dialog nests this one.
        level = parentSecondaryDialog != null ? parentSecondaryDialog.level + 1 : 1;
        if (level > 10)
            throw new IllegalArgumentException("Cannot create SecondaryDialog of level > 10");

        // Add to layered pane (the Integer is the layer, not an index):
        layeredPane.add(this, Integer.valueOf(SECONDARY_DIALOG_LAYER + level));

        // Wash:
        layeredPane.revalidate();
        layeredPane.repaint();

        // Must run before the animation starts, because setFadeColorAlpha reads maxFadeColor and
        // painting needs shadow.
        updateFromLAF(LAFUtil.getCurrent(this));
        acquireFocus();

        animation.animateOpen();
    }

    /**
     * Makes the panel fill the layered pane; doLayout then re-centers the content.
     */
    private void updateSize() {
        setSize(layeredPane.getSize());
        revalidate();
        repaint();
    }

    /**
     * contentY is never above 0, so repainting the shadowed, fully shown content area covers every
     * position the content can take.
     */
    private void setContentY(int newContentY) {
        contentY = newContentY;
        revalidate();
        Rectangle fullyShownContentBounds = new Rectangle(content.getX(), 0, content.getWidth(), content.getHeight());
        repaint(withShadowInsets(fullyShownContentBounds));
    }

    private void setFadeColorAlpha(int alpha) {
        // Keeps the RGB of maxFadeColor and replaces only its alpha.
        fadeColor = new Color(maxFadeColor.getRed(), maxFadeColor.getGreen(), maxFadeColor.getBlue(), alpha);
        repaint(getFadeBounds());
    }

    @Override
    public void close() {
        // Does nothing if the dialog is not open.
        if (layeredPane == null)
            return;

        // Removal waits for the fade animation, which runs 100 longer than the move, so both
        // finish before the panel goes.
        animation.animateClose(() -> {
            // Remove from layered pane:
            layeredPane.removeComponentListener(layeredPaneListener);
            layeredPane.remove(this);

            // Wash:
            layeredPane.revalidate();
            layeredPane.repaint();

            // Cleared last so open may be called again on this instance.
            layeredPane = null;

            returnFocus();
        });
    }

    private void acquireFocus() {
        previousFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        content.requestFocusInWindow();
    }

    private void returnFocus() {
        if (previousFocusOwner != null)
            previousFocusOwner.requestFocusInWindow();
    }

    /**
     * Stops revalidate at this panel, so each content move during the animation does not
     * revalidate the whole layered pane.
     */
    @Override
    public boolean isValidateRoot() {
        return true;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateFromLAF(laf);
    }

    /**
     * Called at open and on every look-and-feel change; rebuilds the shadow border and the maximum
     * fade color.
     */
    private void updateFromLAF(SeahorseLookAndFeel laf) {
        maxFadeColor = LAFUtil.resolve(laf, MAX_FADE_COLOR_GETTER);
        shadow = new LinearShadowBorder(
            laf.getFontSizeResolver(),
            laf.getControlsSizeScheme().getShadowBorderSizeScheme(),
            laf.getColorScheme().getShadowBorderColorScheme());
        repaint();
    }

    /**
     * Runs one move and one fade animation on the shared clock; each id is nonzero while its
     * animation runs, so it can be canceled before a new one starts.
     */
    private class Animation {
        private long moveAnimationId;
        private long fadeAnimationId;

        public void animateOpen() {
            AnimationClock clock = AnimationClock.getInstance();

            long moveDuration = calcMoveAnimationDuration();
            // The fade lasts 100 longer than the move.
            long fadeDuration = moveDuration + 100;

            if (moveAnimationId > 0)
                clock.removeAnimation(moveAnimationId);
            // Starts fully hidden above the top edge.
            setContentY(-getContentHeight());
            moveAnimationId = clock.startAnimation(100, moveDuration, new AnimationListener() {
                @Override
                public void progress(double time) {
                    updateContentY(time);
                }

                @Override
                public void completed() {
                    // Snaps to the exact end value, since the sigmoid never reaches 0 or 1.
                    setContentY(0);
                    moveAnimationId = 0;
                }
            });

            if (fadeAnimationId > 0)
                clock.removeAnimation(fadeAnimationId);
            setFadeColorAlpha(0);
            fadeAnimationId = clock.startAnimation(fadeDuration, new AnimationListener() {
                @Override
                public void progress(double time) {
                    updateFadeColorAlpha(time);
                }

                @Override
                public void completed() {
                    setFadeColorAlpha(maxFadeColor.getAlpha());
                    fadeAnimationId = 0;
                }
            });
        }

        public void animateClose(Runnable onComplete) {
            AnimationClock clock = AnimationClock.getInstance();

            long moveDuration = calcMoveAnimationDuration();
            long fadeDuration = moveDuration + 100;

            if (moveAnimationId > 0)
                clock.removeAnimation(moveAnimationId);
            // Close replays the move with time reversed, from shown back to hidden.
            moveAnimationId = clock.startAnimation(moveDuration, new AnimationListener() {
                @Override
                public void progress(double time) {
                    updateContentY(1 - time);
                }

                @Override
                public void completed() {
                    setContentY(-getContentHeight());
                    moveAnimationId = 0;
                }
            });

            if (fadeAnimationId > 0)
                clock.removeAnimation(fadeAnimationId);
            fadeAnimationId = clock.startAnimation(fadeDuration, new AnimationListener() {
                @Override
                public void progress(double time) {
                    updateFadeColorAlpha(1 - time);
                }

                @Override
                public void completed() {
                    setFadeColorAlpha(0);
                    fadeAnimationId = 0;
                    // Runs only after the fade is done, which removes the panel.
                    onComplete.run();
                }
            });
        }

        private long calcMoveAnimationDuration() {
            // Proportional to content height, e.g. 180 px gives 200 and a fade of 300 in the
            // clock's units.
            return Math.round(getContentHeight() / 0.9);
        }

        private void updateContentY(double openTime) {
            // Time 0 gives sigmoid(1) ≈ 0.982, nearly hidden; time 0.5 with height 200 gives y =
            // 100, contentY = -100; the result is clamped to [-height, 0].
            double y = getContentHeight() * sigmoid(1 - openTime);
            setContentY(Math.min(0, Math.max(-getContentHeight(), -(int) Math.round(y))));
        }

        private void updateFadeColorAlpha(double fadeTime) {
            // With max alpha 191 (0.75 of 255), time 0.5 gives about 96; the result is clamped to
            // 0..255.
            double alpha = maxFadeColor.getAlpha() * sigmoid(fadeTime);
            setFadeColorAlpha(Math.min(255, Math.max(0, (int) Math.round(alpha))));
        }

        private double sigmoid(double x) {
            // Maps 0..1 to about 0.018..0.982, passing 0.5 at 0.5, so motion eases at both ends.
            return Math.tanh((x - 0.5) * 4) / 2 + 0.5;
        }

        private int getContentHeight() {
            // Preferred height, the same size doLayout gives the content.
            return content.getPreferredSize().height;
        }
    }
}
