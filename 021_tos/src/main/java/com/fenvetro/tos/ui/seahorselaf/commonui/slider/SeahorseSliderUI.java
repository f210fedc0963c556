/*
 * Provides the look-and-feel delegate that paints and lays out sliders, including per-slider
 * color, font and size schemes, an animated thumb, a gradient-marked track section, clamped value
 * labels and a drag tooltip. Schemes are resolved per slider, with class defaults as fallback, and
 * applied at install and on property changes; they fill the color and thickness fields that
 * painting reads later. Mouse events go through the inner TrackListener, which switches the thumb
 * color, drives thumbAnimation and shows or hides the Tooltip popup. The animation callback stores
 * the current thumb diameter in thumbDiameterFS, and every thumb and track painting step reads
 * that value. thumbRect keeps the size of the selected diameter, and the visible thumb is centered
 * inside it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.slider;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.ExtentSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.FatThumb;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.NullableSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.BidirectionalAnimation;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Single UI for all kinds of sliders.
 */
public class SeahorseSliderUI extends BasicSliderUI implements LafAwareUI {
  //region Constants & variables
  protected static final String LABEL_TABLE_PROPERTY = "labelTable";
  /**
   * Durations are passed to BidirectionalAnimation together with the step count; the current phase
   * divided by THUMB_ANIMATION_STEPS becomes the growth ratio between the normal and the selected
   * thumb diameter.
   */
  protected static final int THUMB_ANIMATION_DURATION = 50;
  protected static final int THUMB_ANIMATION_STEPS = 5;
  /**
   * Used as a Swing Timer delay, so it is in milliseconds; the tooltip stays up this long after
   * the mouse is released.
   */
  protected static final int TOOLTIP_HIDE_DELAY = 450;

  /**
   * Fixed when the UI is created from the component's current look and feel; all
   * font-size-to-pixel conversions go through it.
   */
  protected final SeahorseLookAndFeel laf;

  /**
   * Set only by applyColorScheme from the resolved SliderColorScheme.
   */
  protected Color trackColor;
  protected Color highlightColor;
  protected Color thumbNormalColor;

  /**
   * Holds the same reference as either thumbNormalColor or highlightColor; paintMarkedTrackArea
   * and maintainAnimation compare these colors by reference.
   */
  protected Color thumbColor;
  /**
   * Current animated thumb diameter in font-size units, interpolated between the normal and the
   * selected diameter of the size scheme.
   */
  protected float thumbDiameterFS;
  /**
   * Visible track strip thickness in pixels, converted from the size scheme in applySizeScheme.
   */
  protected int trackThickness;

  /**
   * Runs in the constructor, before installUI, but only calls back when goForward or goBackward
   * later moves the phase.
   */
  protected final BidirectionalAnimation thumbAnimation = new BidirectionalAnimation(0, THUMB_ANIMATION_STEPS,
      THUMB_ANIMATION_DURATION, THUMB_ANIMATION_DURATION, this::updateOnThumbAnimation);
  protected final Timer tooltipHideTimer = createTooltipHideTimer();
  /**
   * Dropping tooltip in the apply methods makes the next showTooltip build a new Tooltip with the
   * current colors, font and sizes.
   */
  protected final PropertyChangeListener propertyChangeListener = evt -> {
    String prop = evt.getPropertyName();

    if ("fontScheme".equals(prop))
      applyFontSettings((JComponent) evt.getSource());
    else if ("colorSchemeGetter".equals(prop))
      applyColorScheme((JComponent) evt.getSource());
    else if ("sizeSchemeGetter".equals(prop))
      applySizeScheme((JComponent) evt.getSource());
    else if (LABEL_TABLE_PROPERTY.equals(prop)) {
      updateSliderLabels();
    }
  };

  /**
   * Registered only for NullableSlider; when the empty state flips, the position methods change
   * their result, so the thumb location must be recomputed before the repaint.
   */
  protected final PropertyChangeListener nullableSliderEmptyListener = ignore -> {
    calculateThumbLocation();
    slider.repaint();
  };

  // tooltip
  protected Tooltip tooltip;
  /**
   * Non-null only while a tooltip is on screen; hideTooltip clears it.
   */
  protected Popup tooltipPopup;
  //endregion

  //region Construction & installation
  public static ComponentUI createUI(JComponent component) {
    SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
    return new SeahorseSliderUI(laf, (JSlider) component);
  }

  /**
   * Only stores the look and feel; the base constructor does not use the slider, and the base
   * installUI sets the slider field later.
   */
  protected SeahorseSliderUI(SeahorseLookAndFeel laf, JSlider slider) {
    super(slider);
    this.laf = laf;
  }

  @Override
  public void update(Graphics g, JComponent c) {
    // Rendering hints are tuned once here, so the background and the whole slider paint with them.
    SeahorseUIHints.tuneGraphics(g);

    paintBackground(g, c);
    paint(g, c);
  }

  protected void paintBackground(Graphics g, JComponent c) {
    SeahorseDrawing.drawBackground(g, c, c.getBackground());
  }

  @Override
  public void installUI(JComponent component) {
    // The base install runs first because the apply steps and updateOnThumbAnimation read the
    // slider and the layout rectangles it sets up.
    super.installUI(component);

    applyColorScheme(component);
    applyFontSettings(component);
    applySizeScheme(component);
    // Phase 0 gives a growth ratio of 0, so the thumb starts at the normal diameter.
    updateOnThumbAnimation(0);

    laf.getPropertiesTracker().install(component);
  }

  //endregion

  //region Uninstallation
  @Override
  public void uninstallUI(JComponent component) {
    // Mirrors installUI in reverse: the tracker is detached before the base class removes
    // listeners and defaults.
    laf.getPropertiesTracker().uninstall(component);
    super.uninstallUI(component);
  }
  //endregion

  //region Listeners
  @Override
  protected void installListeners(JSlider slider) {
    super.installListeners(slider);
    // Listens to all properties; the lambda picks out scheme, font and label table changes by
    // name.
    slider.addPropertyChangeListener(propertyChangeListener);
    if (slider instanceof NullableSlider) {
      slider.addPropertyChangeListener("NullableSlider.empty", nullableSliderEmptyListener);
    }
  }

  @Override
  protected void uninstallListeners(JSlider slider) {
    // Removed before the base uninstall, in the reverse order of installListeners.
    slider.removePropertyChangeListener(propertyChangeListener);
    if (slider instanceof NullableSlider) {
      slider.removePropertyChangeListener("NullableSlider.empty", nullableSliderEmptyListener);
    }
    super.uninstallListeners(slider);
  }
  //endregion

  //region Thumb animation
  protected void updateOnThumbAnimation(int animationPhase) {
    // For phase p the ratio is p/5; e.g. p=2 gives 0.4, so the diameter is 0.6 × normal + 0.4 ×
    // selected in font-size units.
    thumbDiameterFS = calcThumbDiameterFS(1.0f * animationPhase / THUMB_ANIMATION_STEPS);
    // Repaints the whole content area, since thumbRect does not change size and only the drawn
    // thumb grows or shrinks.
    slider.repaint(contentRect);
  }

  protected float calcThumbDiameterFS(float growthRatio) {
    SliderSizeScheme sizeScheme = resolveSizeScheme(slider);
    return sizeScheme.getThumbDiameter() * (1.0f - growthRatio) + sizeScheme.getSelectedThumbDiameter() * growthRatio;
  }
  //endregion

  //region Painting
  @Override
  public void paint(Graphics g, JComponent c) {
    // The base paint draws the track and labels; its own thumb painting is disabled by the empty
    // paintThumb(Graphics) override, so the animated thumb is drawn here on top.
    super.paint(g, c);
    paintThumbs(g);
  }

  protected void paintThumbs(Graphics g) {
    paintThumb(g, thumbDiameterFS, thumbRect, thumbColor, isThumbFat());
  }

  protected void paintThumb(Graphics g, float thumbDiameterFS, Rectangle thumbRect, Color thumbColor,
      boolean thumbIsFat)
  {
    // Skips painting when the current clip does not reach the thumb.
    if (!g.getClipBounds().intersects(thumbRect))
      return;

    Color oldColor = g.getColor();

    Rectangle visualBounds = calcVisualThumbBounds(thumbDiameterFS, thumbRect, thumbIsFat, false);

    g.setColor(thumbColor);
    // With equal sides the thumb is a circle; a fat thumb becomes a pill whose arc equals the
    // shorter side, e.g. 30×12 gives arc 12 and semicircular ends.
    if (visualBounds.width == visualBounds.height) // square bounds -> circular thumb
      g.fillOval(visualBounds.x, visualBounds.y, visualBounds.width, visualBounds.width);
    else {
      int arcDiameter = Math.min(visualBounds.width, visualBounds.height);
      g.fillRoundRect(visualBounds.x, visualBounds.y, visualBounds.width, visualBounds.height,
          arcDiameter, arcDiameter);
    }

    g.setColor(oldColor);
  }

  @Override
  public void paintFocus(Graphics g) {
  }

  @Override
  public void paintThumb(Graphics g) {
  }

  @Override
  public void paintTicks(Graphics g) {
  }

  @Override
  public void paintTrack(Graphics g) {
    // The clip checks the layout track rectangle, not the thinner visible strip inside it.
    if (!g.getClipBounds().intersects(trackRect))
      return;

    Shape oldClip = g.getClip();
    Color oldColor = g.getColor();

    Rectangle visualTrackRect = calcVisualTrackRect();

    g.setColor(trackColor);
    // Clips the track to exclude the thumb plus a line-thickness margin, so the track shows a gap
    // around the thumb; the clip stays set while paintTrackAdditional draws and is restored only
    // afterwards.
    g.setClip(calcTrackRectMinusThumbs());
    g.fillRect(visualTrackRect.x, visualTrackRect.y, visualTrackRect.width, visualTrackRect.height);
    g.setColor(oldColor);

    paintTrackAdditional((Graphics2D) g, visualTrackRect);

    g.setClip(oldClip);
  }

  @Override
  protected void paintHorizontalLabel(Graphics g, int value, Component label) {
    // Centers the label on the value position and then clamps it so it never sticks out of the
    // track; e.g. track x=10, width 200, label width 40: value at x=15 gives −5 → 10, value at
    // x=205 gives 185 → 170.
    int labelWidth = label.getPreferredSize().width;
    int labelLeft = xPositionForValue(value) - labelWidth / 2;
    labelLeft = Math.max(trackRect.x, Math.min(labelLeft, trackRect.x + trackRect.width - labelWidth));

    g.translate(labelLeft, 0);
    label.paint(g);
    g.translate(-labelLeft, 0);
  }

  @Override
  protected void paintVerticalLabel(Graphics g, int value, Component label) {
    // The vertical version of the clamp in paintHorizontalLabel, applied along y within the
    // track's height.
    int labelHeight = label.getPreferredSize().height;
    int labelTop = yPositionForValue(value) - labelHeight / 2;
    labelTop = Math.max(trackRect.y, Math.min(labelTop, trackRect.y + trackRect.height - labelHeight));

    g.translate(0, labelTop);
    label.paint(g);
    g.translate(0, -labelTop);
  }

  /**
   * Centers a strip of trackThickness inside trackRect; the +1 rounds an odd difference upward.
   * E.g. height 20, thickness 3: offset (20−3+1)/2 = 9, leaving 9 pixels above and 8 below.
   */
  protected Rectangle calcVisualTrackRect() {
    if (slider.getOrientation() == JSlider.HORIZONTAL) {
      return new Rectangle(
          trackRect.x,
          trackRect.y + (trackRect.height - trackThickness + 1) / 2,
          trackRect.width,
          trackThickness
      );
    }

    // vertical
    return new Rectangle(
        trackRect.x + (trackRect.width - trackThickness + 1) / 2,
        trackRect.y,
        trackThickness,
        trackRect.height
    );
  }

  protected Shape calcTrackRectMinusThumbs() {
    // Starts from the full layout rectangle; the result is used only as the clip in paintTrack.
    Area area = new Area(trackRect);
    Rectangle thumbBounds = calcVisualThumbBounds(thumbDiameterFS, thumbRect, isThumbFat(), true /*spacing*/);
    area.subtract(new Area(thumbBounds));
    return area;
  }

  protected boolean isThumbFat() {
    return FatThumb.isThumbFat(slider);
  }

  protected void paintTrackAdditional(Graphics2D g2, Rectangle visualTrackRect) {
    // Only an ExtentSlider with a type other than NONE gets a marked section between the thumb
    // center and one end of the track.
    if (slider instanceof ExtentSlider && ((ExtentSlider) slider).getType() != ExtentSlider.Type.NONE) {
      int thumbCoord = slider.getOrientation() == JSlider.HORIZONTAL ?
          thumbRect.x + thumbRect.width / 2 :
          thumbRect.y + thumbRect.height / 2;

      // Without inversion ELAPSED marks toward the minimum end (left or bottom) and REMAINING
      // toward the maximum end; drawInverted swaps the two ends.
      boolean boundIsInverted = drawInverted() ? ((ExtentSlider) slider).getType() == ExtentSlider.Type.ELAPSED :
          ((ExtentSlider) slider).getType() == ExtentSlider.Type.REMAINING;
      int boundCoord;
      if (boundIsInverted)
        boundCoord = slider.getOrientation() == JSlider.HORIZONTAL ? visualTrackRect.x + visualTrackRect.width - 1 : visualTrackRect.y;
      else
        boundCoord = slider.getOrientation() == JSlider.HORIZONTAL ? visualTrackRect.x : visualTrackRect.y + visualTrackRect.height - 1;

      // The gradient runs from thumbColor at the thumb to thumbNormalColor at the track end, so it
      // only becomes visible while the thumb is highlighted.
      paintMarkedTrackArea(g2, visualTrackRect, thumbCoord, thumbColor, boundCoord, thumbNormalColor);
    }
  }

  protected void paintMarkedTrackArea(Graphics2D g2, Rectangle visualTrackRect, int coord1, Color color1,
      int coord2, Color color2)
  {
    // The span covers both coordinates, e.g. coords 50 and 10 give x=10 and width 41.
    int x, y, width, height;
    if (slider.getOrientation() == JSlider.HORIZONTAL) {
      x = Math.min(coord1, coord2);
      y = visualTrackRect.y;
      width = Math.abs(coord1 - coord2) + 1;
      height = visualTrackRect.height;
    } else {
      x = visualTrackRect.x;
      y = Math.min(coord1, coord2);
      width = visualTrackRect.width;
      height = Math.abs(coord1 - coord2) + 1;
    }

    // Reference comparison: when the thumb is not highlighted thumbColor is the same object as
    // thumbNormalColor, and a plain fill is used instead of a gradient.
    if (color1 == color2) {
      Color oldColor = g2.getColor();
      g2.setColor(color1);
      g2.fillRect(x, y, width, height);
      g2.setColor(oldColor);
    } else {
      Paint oldPaint = g2.getPaint();
      g2.setPaint(slider.getOrientation() == JSlider.HORIZONTAL ?
          new GradientPaint(coord1, 0, color1, coord2, 0, color2) :
          new GradientPaint(0, coord1, color1, 0, coord2, color2));
      g2.fillRect(x, y, width, height);
      g2.setPaint(oldPaint);
    }
  }

  protected Rectangle calcVisualThumbBounds(float thumbDiameterFS, Rectangle thumbRect, boolean thumbIsFat,
      boolean includeSpacing)
  {
    // The drawn thumb may be smaller than thumbRect, which is sized for the selected diameter; it
    // is centered inside, with +1 rounding an odd difference upward.
    Dimension thumbSize = calcThumbSize(thumbDiameterFS, thumbIsFat);
    Rectangle thumbBounds = new Rectangle(thumbRect.x, thumbRect.y, thumbSize.width, thumbSize.height);
    thumbBounds.translate(
        (thumbRect.width - thumbBounds.width + 1) / 2,
        (thumbRect.height - thumbBounds.height + 1) / 2);

    // The spacing variant grows the bounds by one line thickness on every side and is only used to
    // cut the gap out of the track.
    if (includeSpacing) {
      int thickness = SeahorseUIUtil.getLineThickness(laf.getFontSizeResolver());
      thumbBounds.x -= thickness;
      thumbBounds.y -= thickness;
      thumbBounds.width += 2 * thickness;
      thumbBounds.height += 2 * thickness;
    }

    return thumbBounds;
  }

  //endregion

  //region Geometry calculations
  @Override
  protected void calculateThumbSize() {
    // Uses the selected diameter, so thumbRect and the layout derived from it stay fixed while the
    // animated diameter changes.
    Dimension size = calcThumbSize(resolveSizeScheme(slider).getSelectedThumbDiameter(), isThumbFat());
    thumbRect.setSize(size.width, size.height);
  }

  protected Dimension calcThumbSize(float thumbDiameterFS, boolean thumbIsFat) {
    // The length along the track is the fat-thumb length for fat thumbs, otherwise the diameter,
    // so a round thumb is square.
    int thumbDiameter = laf.getFontSizeResolver().convertFontSizeToPixels(thumbDiameterFS);
    int thumbLength = thumbIsFat ? laf.getFontSizeResolver()
        .convertFontSizeToPixels(resolveSizeScheme(slider).getFatThumbLength()) : thumbDiameter;

    if (slider.getOrientation() == JSlider.HORIZONTAL)
      return new Dimension(thumbLength, thumbDiameter);

    // vertical mode
    return new Dimension(thumbDiameter, thumbLength);
  }

  @Override
  protected Dimension getThumbSize() {
    // Always reports the round thumb at the selected diameter, whatever the fat setting, unlike
    // calculateThumbSize.
    return calcThumbSize(resolveSizeScheme(slider).getSelectedThumbDiameter(), false);
  }

  @Override
  protected void calculateTrackBuffer() {
    // Half the thumb length along the track axis, so the thumb can be centered on either end value
    // and still fit.
    if (slider.getOrientation() == JSlider.HORIZONTAL)
      trackBuffer = thumbRect.width / 2;
    else
      trackBuffer = thumbRect.height / 2;
  }

  @Override
  protected void calculateLabelRect() {
    Rectangle visualTrackRect = calcVisualTrackRect();
    int gap = laf.getFontSizeResolver()
        .convertFontSizeToPixels(resolveSizeScheme(slider).getTrackLabelGap());

    if (slider.getOrientation() == JSlider.HORIZONTAL) {
      labelRect.x = visualTrackRect.x;
      // Labels sit below the visible strip, gap pixels away minus one pixel, and not below the
      // wider layout track.
      labelRect.y = visualTrackRect.y + visualTrackRect.height + gap - 1;
      labelRect.width = visualTrackRect.width;
      // Height is zero when labels are not painted, so they reserve no space.
      labelRect.height = slider.getPaintLabels() ? getHeightOfTallestLabel() : 0;

    } else {
      labelRect.width = slider.getPaintLabels() ? getWidthOfWidestLabel() : 0;

      // Vertical labels go to the right of the strip in left-to-right orientation, and to the
      // left, reaching back from the strip, otherwise.
      if (slider.getComponentOrientation().isLeftToRight())
        labelRect.x = visualTrackRect.x + visualTrackRect.width + gap;
      else
        labelRect.x = visualTrackRect.x - gap - labelRect.width;

      labelRect.y = visualTrackRect.y;
      labelRect.height = visualTrackRect.height;
    }
  }

  // an empty nullable slider places values far outside the visible area
  @Override
  protected int xPositionForValue(int value) {
    if ((slider instanceof NullableSlider) && ((NullableSlider) slider).isEmpty())
      return 16383;
    else
      return super.xPositionForValue(value);
  }

  @Override
  protected int yPositionForValue(int value) {
    if ((slider instanceof NullableSlider) && ((NullableSlider) slider).isEmpty())
      return 16383;
    else
      return super.yPositionForValue(value);
  }
  //endregion

  //region Mouse interaction
  @Override
  protected BasicSliderUI.TrackListener createTrackListener(JSlider slider) {
    // The base slider argument is ignored; the inner TrackListener reads the outer slider field.
    return new TrackListener();
  }

  @Override
  public void setThumbLocation(int x, int y) {
    // Routed through moveThumbRect, which repaints the whole content area because the marked track
    // section moves along with the thumb.
    moveThumbRect(x, y, thumbRect);
  }

  protected void moveThumbRect(int x, int y, Rectangle thumbRect) {
    thumbRect.setLocation(x, y);
    slider.repaint(contentRect);
  }

  protected class TrackListener extends BasicSliderUI.TrackListener {
    @Override
    public void mouseEntered(MouseEvent e) {
      super.mouseEntered(e);
      // Each mouse event re-evaluates hover and drag state, so the highlight and growth follow the
      // pointer.
      maintainAnimation(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      super.mouseExited(e);
      maintainAnimation(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      super.mouseMoved(e);
      maintainAnimation(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      super.mouseReleased(e);
      doMouseReleased(e);
      maintainAnimation(e);
      // Releasing restarts the hide timer instead of hiding at once, so the tooltip lingers for
      // TOOLTIP_HIDE_DELAY.
      maintainTooltip(false);
    }

    protected void doMouseReleased(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      doMousePressed(e);
      maintainAnimation(e);
      maintainTooltip(true);
    }

    protected void doMousePressed(MouseEvent e) {
      // Subclasses that override doMousePressed replace the click-to-position behavior.
      absolutePositioning(e);
    }

    protected void absolutePositioning(MouseEvent e){
      // Only a press on the track outside the thumb jumps; a press on the thumb is left to the
      // base class for dragging.
      if (slider.isEnabled() && trackRect.contains(currentMouseX, currentMouseY) && !thumbRect.contains(currentMouseX, currentMouseY)) {
        if(slider.getOrientation()==JSlider.VERTICAL){
          // The thumb is centered on the cursor immediately, and the value is computed from the
          // event position.
          setThumbLocation(thumbRect.x, currentMouseY - thumbRect.height / 2);
          slider.setValue(valueForYPosition(e.getY()));
        }
        else{
          setThumbLocation(currentMouseX - thumbRect.width / 2, thumbRect.y);
          slider.setValue(valueForXPosition(e.getX()));
        }
      }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);
      doMouseClicked(e);
      maintainAnimation(e);
      maintainTooltip(true);
    }

    protected void doMouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      maintainAnimation(e);
      maintainTooltip(true);
    }

    @Override
    public boolean shouldScroll(int direction) {
      // Returning false stops the base class's timed stepping while the button is held on the
      // track; absolutePositioning sets the value directly instead.
      return false;
    }

    protected void maintainAnimation(MouseEvent e) {
      if (!slider.isEnabled())
        return;

      Color oldThumbColor = thumbColor;
      // The thumb highlights and grows while it is being dragged or hovered, and it shrinks back
      // otherwise.
      if (isDragging() || thumbRect.contains(e.getX(), e.getY())) {
        thumbColor = highlightColor;
        thumbAnimation.goForward();
      } else {
        thumbColor = thumbNormalColor;
        thumbAnimation.goBackward();
      }

      // Reference comparison again; the track is repainted only when the color object changes,
      // because the marked section uses thumbColor.
      if (thumbColor != oldThumbColor)
        slider.repaint(trackRect);
    }

    protected void maintainTooltip(boolean tooltipIsVisible) {
      if (!slider.isEnabled())
        return;

      if (SliderTooltip.isInstalled(slider)) {
        if (tooltipIsVisible) {
          // A shown Popup is replaced rather than moved: the old one is hidden and a new one is
          // created at the current thumb position.
          hideTooltip();
          showTooltipIfShould();
        } else {
          // stop then start restarts the one-shot countdown, so the delay always counts from the
          // last release.
          tooltipHideTimer.stop();
          tooltipHideTimer.start();
        }
      }
    }

    protected void showTooltipIfShould() {
      // Tooltips appear only during a drag, not after a click that jumps on the track.
      if (!isDragging())
        return;

      String tooltipText = SliderTooltip.getFormatter(slider).format(slider.getValue());
      showTooltip(tooltipText, thumbRect);
    }
  }
  //endregion

  //region Resolvers
  protected SliderColorScheme resolveColorScheme(JComponent component) {
    ResourceGetter<SliderColorScheme> colorSchemeGetter = null;
    // A CustomSlider may carry its own scheme getter; null or a plain JSlider falls back to the
    // class default.
    if (component instanceof CustomSlider) {
      colorSchemeGetter = ((CustomSlider) component).getColorSchemeGetter();
    }
    if (colorSchemeGetter == null) {
      // no instance properties -> get class properties
      colorSchemeGetter = SeahorseSliderDefaults.SLIDER_COLOR_SCHEME_GETTER;
    }
    return LAFUtil.resolve(laf, colorSchemeGetter);
  }

  protected FontSettings resolveFontSettings(JComponent component) {
    FontSettings fontSettings = null;
    if (component instanceof CustomSlider) {
      fontSettings = ((CustomSlider) component).getFontSettings();
    }
    // Same fallback rule as resolveColorScheme, but for font settings.
    return fontSettings == null ? SeahorseSliderDefaults.SLIDER_FONT_SETTINGS : fontSettings;
  }

  protected SliderSizeScheme resolveSizeScheme(JComponent component) {
    ResourceGetter<SliderSizeScheme> sizeSchemeGetter = null;
    if (component instanceof CustomSlider) {
      sizeSchemeGetter = ((CustomSlider) component).getSizeSchemeGetter();
    }
    if (sizeSchemeGetter == null) {
      // no instance properties -> get class properties
      sizeSchemeGetter = SeahorseSliderDefaults.SLIDER_SIZE_SCHEME_GETTER;
    }
    return LAFUtil.resolve(laf, sizeSchemeGetter);
  }
  //endregion

  //region Instance properties application
  protected void applyColorScheme(JComponent component) {
    SliderColorScheme colorScheme = resolveColorScheme(component);
    // The background is set to the palette's transparent color, and update paints it through
    // SeahorseDrawing.
    SeahorseUIUtil.installBackground(component, laf.getColorPalette().getTransparent());

    trackColor = colorScheme.getTrackColor();
    highlightColor = colorScheme.getHighlightColor();
    thumbNormalColor = colorScheme.getThumbColor();
    // Resets any hover highlight; the next mouse event in maintainAnimation sets it again.
    thumbColor = thumbNormalColor;

    tooltip = null;

    // Label foregrounds come from the color scheme, so labels are recolored here.
    updateSliderLabels();
  }

  protected void applyFontSettings(JComponent component) {
    FontSettings fontSettings = resolveFontSettings(component);
    SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));

    tooltip = null;
  }

  protected void applySizeScheme(JComponent component) {
    // calculateGeometry must follow because calculateLabelRect and paintTrack depend on
    // trackThickness.
    trackThickness = LAFUtil.convertFontSizeToPixels(laf, resolveSizeScheme(component).getTrackThickness());
    calculateGeometry();
    updateSliderLabels();
  }
  //endregion

  //region Labels
  protected void updateSliderLabels() {
    Dictionary<?, ?> labelTable = slider.getLabelTable();
    // A slider without a label table has nothing to restyle.
    if (labelTable == null)
      return;

    Enumeration<?> labels = labelTable.keys();
    while (labels.hasMoreElements()) {
      // Only SliderLabel values are restyled; other components in the table are left as they are.
      JComponent label = (JComponent) labelTable.get(labels.nextElement());
      if (label instanceof SliderLabel) {
        // Clearing the preferred size before updateUI lets the label compute its natural width,
        // which is kept while the height is forced to one font-size unit in pixels.
        label.setPreferredSize(null);
        label.updateUI();
        label.setPreferredSize(new Dimension(label.getPreferredSize().width,
            laf.getFontSizeResolver().convertFontSizeToPixels(1.0f)));
        // The labels are painted directly by paintHorizontalLabel and paintVerticalLabel rather
        // than laid out by a container, so their size must be set here.
        label.setSize(label.getPreferredSize());
        label.setForeground(resolveColorScheme(slider).getLabelColor());
        label.setOpaque(false);
      }
    }
  }

  //endregion

  //region Tooltip
  protected void showTooltip(String tooltipText, Rectangle pointedArea) {
    if (tooltip == null)
      tooltip = new Tooltip();

    // Points at the top center of the area for horizontal sliders and at its left middle for
    // vertical ones, converted to screen coordinates because popups are placed on screen.
    Point whereToPoint = slider.getOrientation() == JSlider.HORIZONTAL ? new Point(pointedArea.x + pointedArea.width / 2, pointedArea.y) :
        new Point(pointedArea.x, pointedArea.y + pointedArea.height / 2);
    SwingUtilities.convertPointToScreen(whereToPoint, slider);
    tooltip.update(whereToPoint, tooltipText);

    PointOfInterestResolver.overrideActiveArea(slider, new Rectangle(pointedArea));
    tooltip.setSize(tooltip.getPreferredSize());
    // The popup sits above the point when horizontal, or to its left when vertical; e.g. point
    // (500, 300) with a 60×24 tooltip gives (470, 276).
    Point popupLocation = slider.getOrientation() == JSlider.HORIZONTAL ? new Point(whereToPoint.x - tooltip.getWidth() / 2, whereToPoint.y - tooltip.getHeight()) :
        new Point(whereToPoint.x - tooltip.getWidth(), whereToPoint.y - tooltip.getHeight() / 2);
    tooltipPopup = PopupFactory.getSharedInstance().getPopup(slider, tooltip, popupLocation.x, popupLocation.y);
    tooltipPopup.show();
  }

  protected void hideTooltip() {
    // Safe to call repeatedly; it does nothing when no popup is shown.
    if (tooltipPopup != null) {
      tooltipPopup.hide();
      tooltipPopup = null;
    }
  }

  protected Timer createTooltipHideTimer() {
    // One-shot timer; it is created during field initialization, before installUI runs.
    Timer timer = new Timer(TOOLTIP_HIDE_DELAY, ignore -> hideTooltip());
    timer.setRepeats(false);
    return timer;
  }

  protected class Tooltip extends JToolTip {
    public Tooltip() {
      // Built from the schemes in effect now; the apply methods discard the instance so a new one
      // reflects later changes.
      SliderColorScheme sliderColorScheme = resolveColorScheme(slider);

      SliderSizeScheme sizeScheme = resolveSizeScheme(slider);

      setBorder(new DropDownDrawerBorder(laf.getFontSizeResolver(),
          createTooltipBorderColorScheme(sliderColorScheme),
          createTooltipBorderSizeScheme(sizeScheme)));
      // Non-opaque so only the body inside the border insets is filled by paintComponent; the
      // border draws the rest.
      setOpaque(false);
      setBackground(sliderColorScheme.getTooltipBackgroundColor());
      setForeground(sliderColorScheme.getTooltipTextColor());
      setFont(slider.getFont());
    }

    @Override
    protected void paintComponent(Graphics g) {
      SeahorseUIHints.tuneGraphics(g);

      Insets insets = getInsets();
      Rectangle body = new Rectangle(
          insets.left,
          insets.top,
          getWidth() - insets.left - insets.right,
          getHeight() - insets.top - insets.bottom);

      Color oldColor = g.getColor();
      Font oldFont = g.getFont();

      g.setColor(getBackground());
      g.fillRect(body.x, body.y, body.width, body.height);

      g.setColor(getForeground());
      g.setFont(getFont());

      // The view rectangle is widened by Short.MAX_VALUE / 4 on each side so layoutCompoundLabel
      // never cuts the text; because the growth is symmetric and alignment 0 is CENTER, the text
      // stays centered on the body.
      int bigInset = Short.MAX_VALUE / 4;
      Rectangle viewRect = new Rectangle(
          body.x - bigInset, body.y - bigInset, body.width + 2 * bigInset, body.height + 2 * bigInset);
      Rectangle textRect = new Rectangle();

      SwingUtilities.layoutCompoundLabel(g.getFontMetrics(), getTipText(), null, 0, 0, 0, 0,
          viewRect, new Rectangle(), textRect, 0);

      g.drawString(getTipText(), textRect.x, textRect.y + g.getFontMetrics().getAscent());

      g.setFont(oldFont);
      g.setColor(oldColor);
    }

    public void update(Point whereToPoint, String text) {
      // A null text is treated as empty, so the size calculation and painting always get a string.
      if (text == null)
        text = "";

      DropDownDrawerBorder border = (DropDownDrawerBorder) getBorder();
      // The point of interest is set before the insets are read, and those insets are added to the
      // body size.
      border.setPointOfInterest(slider, whereToPoint, DropDownDrawerBorder.PointOfInterestType.ABSOLUTE);
      Insets insets = border.getBorderInsets(this);

      Dimension preferredSize = calcTooltipBodyPreferredSize(text);
      preferredSize.width += (insets.left + insets.right);
      preferredSize.height += (insets.top + insets.bottom);

      setPreferredSize(preferredSize);
      setTipText(text);
    }

    protected Dimension calcTooltipBodyPreferredSize(String text) {
      SliderSizeScheme sliderSizeScheme = resolveSizeScheme(slider);

      FontMetrics fm = slider.getFontMetrics(slider.getFont());
      FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();

      // Width is the text width plus a horizontal margin on both sides; the height is a fixed
      // scheme value, whatever the text.
      int width = fm.stringWidth(text) + fontSizeResolver.convertFontSizeToPixels(
          2.0f * sliderSizeScheme.getTooltipBodyHorizontalMargin());
      int height = fontSizeResolver.convertFontSizeToPixels(sliderSizeScheme.getTooltipBodyHeight());
      return new Dimension(width, height);
    }
  }

  //endregion

  //region Sizes calculation
  @Override
  public Dimension getPreferredSize(JComponent c) {
    // A layout size scheme tracked for the component overrides the size; a fully defined dimension
    // is converted alone, while a partial one takes its missing parts from the base size.
    LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
    if (sizeScheme != null) {
      FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
      if (prefDim != null) {
        Dimension defaultDimension;
        if (FontSizeDimensionUtil.isFullyDefined(prefDim)) {
          defaultDimension = null;
        } else {
          defaultDimension = super.getPreferredSize(c);
        }
        return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(), defaultDimension);
      }
    }
    return super.getPreferredSize(c);
  }

  @Override
  public Dimension getMinimumSize(JComponent c) {
    // Same rule as getPreferredSize, using the minimum dimension.
    LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
    if (sizeScheme != null) {
      FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
      if (minDim != null) {
        Dimension defaultDimension;
        if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
          defaultDimension = null;
        } else {
          defaultDimension = super.getMinimumSize(c);
        }
        return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(), defaultDimension);
      }
    }
    return super.getMinimumSize(c);
  }

  @Override
  public Dimension getMaximumSize(JComponent c) {
    // Same rule as getPreferredSize, using the maximum dimension.
    LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
    if (sizeScheme != null) {
      FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
      if (maxDim != null) {
        Dimension defaultDimension;
        if (FontSizeDimensionUtil.isFullyDefined(maxDim)) {
          defaultDimension = null;
        } else {
          defaultDimension = super.getMaximumSize(c);
        }
        return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(), defaultDimension);
      }
    }
    return super.getMaximumSize(c);
  }

  @Override
  public Dimension getPreferredHorizontalSize() {
    // A length from the size scheme replaces only the width, and only for horizontal sliders; the
    // height stays the base value.
    Float trackLengthFS = slider.getOrientation() == JSlider.HORIZONTAL ? resolveSizeScheme(slider).getLength() : null;
    if (trackLengthFS == null)
      return super.getPreferredHorizontalSize();

    return new Dimension(laf.getFontSizeResolver().convertFontSizeToPixels(trackLengthFS.floatValue()),
        super.getPreferredHorizontalSize().height);
  }

  @Override
  public Dimension getPreferredVerticalSize() {
    // A length from the size scheme replaces only the height, and only for vertical sliders.
    Float trackLengthFS = slider.getOrientation() == JSlider.VERTICAL ? resolveSizeScheme(slider).getLength() : null;
    if (trackLengthFS == null)
      return super.getPreferredVerticalSize();

    return new Dimension(super.getPreferredVerticalSize().width,
        laf.getFontSizeResolver().convertFontSizeToPixels(trackLengthFS.floatValue()));
  }
  //endregion

  @Override
  public SeahorseLookAndFeel getCurrentLaf() {
    return laf;
  }

  //region Color/size schemes for tooltip
  protected PopupColorScheme createTooltipBorderColorScheme(SliderColorScheme sliderColorScheme) {
    // Adapts the slider color scheme to the popup border's interface; the captured scheme is read
    // on every call.
    return new PopupColorScheme() {
      @Override
      public Color getPopupBackground() {
        return sliderColorScheme.getTooltipBackgroundColor();
      }

      public Color getPopupBorderColor() {
        return sliderColorScheme.getTooltipOutlineColor();
      }

      @Override
      public Color getShadowColor() {
        return sliderColorScheme.getTooltipShadowColor();
      }

      @Override
      public float getInitialOpacity() {
        return sliderColorScheme.getTooltipShadowInitialOpacity();
      }
    };
  }

  protected PopupMenuSizeScheme createTooltipBorderSizeScheme(SliderSizeScheme sliderSizeScheme) {
    // Adapts the slider size scheme to the popup border's interface; the vertical margin is fixed
    // at zero, so the tooltip height comes from the body height plus the border insets.
    return new PopupMenuSizeScheme() {
      public Float getPopupBorderThickness() {
        return sliderSizeScheme.getTooltipBorderThickness();
      }

      @Override
      public float getPopupArcMultiplier() {
        return sliderSizeScheme.getTooltipArcMultiplier();
      }

      @Override
      public float getPopupVerticalMargin() {
        return 0;
      }

      @Override
      public float getShadowThickness() {
        return sliderSizeScheme.getTooltipShadowThickness();
      }
    };
  }
  //endregion
}
