/*
 * Swing component for one chart axis that paints grid labels, fixed-line labels and legends, and
 * turns mouse drags into zooming. Type 1 lays out along the horizontal direction and any other
 * type along the vertical one. On press it records the current span, a zoom centre value from the
 * master, that centre's pixel and the press offset. Each drag rescales the range by the ratio of
 * the current offset to the initial one, and release clears this state and notifies the owner if a
 * resize happened. The font and preferred size are recomputed whenever the look and feel changes.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Axis - defines the scale and location of the data and
 * makes the chart zoom-able by dragging with the mouse.
 */
public class Axis extends JComponent {

  private final int type; // X (1) or Y (2).
  private final Chart owner;
  private Font font;
  private String legend; // current legend (a variable one)
  private String staticLegend; // static legend
  // this is 0 while legend is static
  private int legendPosition;

  /**
   * Drag state is set in mousePressed and reset in mouseReleased: dragCp is the centre's pixel,
   * dragIniw the press offset from it, dragSp the span at press and dragCv the centre value; a
   * dragIniw of 0 means no drag is active.
   */
  int dragCp;
  int dragIniw;
  Span dragSp;
  double dragCv;

  Axis(int t, Chart o) {
    type = t;
    owner = o;
    updateFont();
    // The hand cursor is set without checking; updateCursor corrects it once the owner says
    // whether the axis can move.
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
        Axis.this.mouseDragged(e);
      }
    });

    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        Axis.this.mousePressed(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        Axis.this.mouseReleased(e);
      }
    });
  }

  // Setting cursor: movable or default
  public void updateCursor() {
    if (owner.isAxisMoveable(type))
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    else
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public void setLegend(String s) {
    legend = s;
  }

  public String getLegend() {
    return legend;
  }

  public void setStaticLegend(String s) {
    staticLegend = s;
  }

  public String getStaticLegend() {
    return staticLegend;
  }

  /**
   * legend position - a coordinate (x or y depending on axis type)
   * where to place legend. If it is 0, legend is static (or none).
   */
  public void setLegendPosition(int x) {
    legendPosition = x;
  }
  
  /**
   * Here x is a pixel offset along the easel. On the X axis the label is centred on rc.x + x with
   * its baseline at the ascent. On the Y axis it is right-aligned 4 px from the edge, and an
   * undecorated offset is flipped so 0 is the easel bottom, with sh/3 added to roughly centre the
   * text. A decorated label uses x directly as y and gets a rounded box with black text.
   */
  private void paintLabel(Graphics g, String label, int x, boolean decorated) {
    Rectangle bc = getBounds();
    Rectangle rc = owner.getEaselArea();
    FontMetrics fm = g.getFontMetrics();
    int sw = fm.stringWidth(label);
    int sh = fm.getHeight();
    int cx, cy;
    if (type == 1) {
      cx = rc.x + x - sw / 2;
      cy = fm.getAscent();
    } else {
      cx = bc.width - 4 - sw;
      cy = decorated ? x : rc.y + rc.height - 1 - x + sh / 3;
    }
    if (decorated) {
      g.setColor(owner.getGridTextColor());
      g.fillRoundRect(cx - 2, cy - sh / 2 - 1, sw + 4, sh - 1, 5, 5);
      g.setColor(Color.black);
      g.drawString(label, cx, cy + 2);
    } else {
      g.drawString(label, cx, cy);
    }
  }

  @Override
  public void updateUI() {
    super.updateUI();
    updateFont();
  }

  private void updateFont() {
    font = LAFUtil.getCurrent(this).getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS);

    LineMetrics mtrx = font.getLineMetrics("", new FontRenderContext(new AffineTransform(), false, false));
    // Width is the line height plus the width of a "0000%" label; height is two line heights, used
    // as both preferred and minimum size.
    Dimension dim = new Dimension(
      (int) (mtrx.getHeight() + UIName.set(new JLabel("0000%"), "Axis.1").getPreferredSize().width),
      (int) (mtrx.getHeight() * 2)
    );
    setPreferredSize(dim);
    setMinimumSize(dim);
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics;

    Rectangle bc = getBounds();
    g.setColor(getBackground());
    g.fillRect(0, 0, bc.width, bc.height);
    g.setFont(font);

    g.setColor(owner.getGridTextColor());
    // grid labels:
    GridAxis gaxis = type == 1 ? owner.getXGridAxis() : owner.getYGridAxis();
    // Grid points with null or empty labels are skipped.
    for (int i = 0; i < gaxis.length; i++) {
      GridPoint gp = gaxis.pts[i];
      if (gp.label != null && gp.label.length() > 0)
        paintLabel(g, gp.label, gp.x, false);
    }

    // fixed labels:
    List<Chart.FixedGridLine> flines = type == 1 ? owner.x_lines : owner.y_lines;
    Span sp = type == 1 ? owner.getTranslator().range().x() : owner.getTranslator().range().y();
    int dis = type == 1 ? owner.getEaselArea().width : owner.getEaselArea().height;
    for (int i = 0; i < flines.size(); i++) {
      Chart.FixedGridLine fgl = flines.get(i);
      g.setColor(fgl.color);
      // Maps a value to a pixel by its fraction of the span; for example, with span 0..100, where
      // 25 and dis 401, the result is 0.25 × 400 = 100.
      int dot = (int) Math.round((fgl.where - sp.min()) / sp.distance() * (dis - 1));
      paintLabel(g, fgl.label, dot, false);
    }

    // static legend
    if (staticLegend != null) {
      FontMetrics fontMetrics = g.getFontMetrics();
      // The vertical axis draws the legend rotated; otherwise it is centred horizontally with its
      // baseline 4 px above the bottom.
      if (type == 2) {
        drawLegend(g, staticLegend, fontMetrics);
      } else {
        int x_pos = getWidth() / 2 - fontMetrics.stringWidth(staticLegend) / 2;
        g.drawString(staticLegend, x_pos, bc.height - 4);
      }
    }
    //variable legend:
    if (legend != null) {
      FontMetrics fontMetrics = g.getFontMetrics();

      // default position:
      if (legendPosition == 0) {
        if (type == 2) {
          drawLegend(g, legend, fontMetrics);
        } else {
          int x_pos = getWidth() / 2 - fontMetrics.stringWidth(legend) / 2;
          g.drawString(legend, x_pos, bc.height - 4);
        }
      } else {
        g.setFont(font);
        // A non-zero position draws the legend as a decorated label at that coordinate, as it
        // moves with the cursor.
        paintLabel(g, legend, legendPosition, true);
      }
    }
  }

  private void drawLegend(Graphics2D g2, String legend, FontMetrics fontMetrics) {
    // Rotates by -90°, so the text runs upward; starting at half the height plus half the text
    // width centres it vertically.
    SeahorseDrawing.drawRotatedText(
      g2,
      legend,
      new Point(0, getHeight() / 2 + fontMetrics.stringWidth(legend) / 2),
      new Point(0, fontMetrics.getAscent()),
      -Math.PI / 2
    );
  }

  private void mouseDragged(MouseEvent e) {
    Rectangle bc = getBounds();
    bc.y = 0;
    bc.x = 0;
    // If the press landed exactly on the centre pixel, dragIniw is 0 and no zoom happens.
    if (dragIniw != 0) {
      int diff = type == 1 ? e.getX() - dragCp : e.getY() - dragCp;
      double frac = (double) diff / (double) dragIniw;
      // Only scale ratios from 0.1 to 10 are accepted, which also rejects drags that cross the
      // centre. For example, a centre at pixel 100 pressed at 150 (dragIniw 50) and dragged to 200
      // gives frac 2, halving the span around dragCv.
      if (diff != 0 && frac <= 10 && frac >= 0.1d) {
        // This is checked after the ratio, so a fixed axis ignores the drag without touching the
        // range.
        if (!owner.isAxisMoveable(type))
          return;
        Range r = owner.getTranslator().range(), nr;
        if (type == 1) {
          // Recording the drag pixel marks a resize in progress, which mouseReleased checks.
          owner.setXResizing(e.getX());
          nr = new Range(dragCv - (dragCv - dragSp.min()) / frac, dragCv + (dragSp.max() - dragCv) / frac,
              r.y().min(), r.y().max());
        } else {
          owner.setYResizing(e.getY());
          nr = new Range(r.x().min(), r.x().max(),
              dragCv - (dragCv - dragSp.min()) / frac, dragCv + (dragSp.max() - dragCv) / frac);
        }
        // The proposed range goes through the master's changeRange before the translator applies
        // it.
        owner.getTranslator().setRange(owner.getMaster().changeRange(r, nr));
      }
    }
  }

  private void mousePressed(MouseEvent e) {
    if (type == 1) {
      // Every drag step scales from this span captured at press, so the zoom is relative to the
      // press and does not compound.
      dragSp = (Span) owner.getTranslator().range().x().clone();
      dragCv = owner.getMaster().getZoomCentralPoint(owner, 1, dragSp.midpoint());
      dragCp = owner.getTranslator().translateX(owner, dragCv);
      dragIniw = e.getX() - dragCp;
    } else {
      dragSp = (Span) owner.getTranslator().range().y().clone();
      dragCv = owner.getMaster().getZoomCentralPoint(owner, 2, dragSp.midpoint());
      dragCp = owner.getTranslator().translateY(owner, dragCv);
      dragIniw = e.getY() - dragCp;
    }
  }

  private void mouseReleased(MouseEvent e) {
    // Read before the reset below, because that sets both resizing values to -1.
    boolean rch = owner.getXResizing() >= 0 || owner.getYResizing() >= 0;
    dragCp = 0;
    dragIniw = 0;
    dragCv = 0;
    dragSp = null;
    owner.setXResizing(-1);
    owner.setYResizing(-1);

    // The master and owner are told about the range change only when a drag actually resized the
    // axis.
    if (rch) {
      owner.getMaster().rangeChangeStop(e.getPoint());
      owner.rangeChanged();
    }
  }
}
