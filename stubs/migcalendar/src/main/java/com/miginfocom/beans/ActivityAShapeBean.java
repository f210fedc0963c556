// Stand-in for com.miginfocom.beans.ActivityAShapeBean of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.beans;

import com.miginfocom.ashape.Visibility;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.MouseInteractionListener;
import com.miginfocom.ashape.interaction.MouseKeyInteractor;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.AlignRect;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How the activity views of a paint context look: a background, an outline, sub-shapes (such as
 * icons), a title and a main text, each a shape named with the shape name prefix ("defaultBackground",
 * "defaultOutline", "defaultTitleText", "defaultMainText") whose attributes the overrides of the
 * view's categories (CategoryDepository) and the static overrides (ActivityInteractor) may change.
 * Date areas with the same paint context paint their views with it and tell it of mouse clicks on
 * them.
 */
public class ActivityAShapeBean {
    private static final Map<String, ActivityAShapeBean> BY_CONTEXT = new ConcurrentHashMap<>();
    private static final AbsRect WHOLE = new AbsRect(new AtStart(0), new AtStart(0), new AtEnd(0), new AtEnd(0), null, null, null);

    private AbsRect backgroundPlaceRect = WHOLE;
    private int cornerRadius;
    private Paint backgroundPaint = new Color(0xDDE6F2);
    private Paint outlinePaint = Color.GRAY;
    private float outlineStrokeWidth = 1f;
    private String paintContext;
    private String shapeNamePrefix = "";
    private String textTemplate = "";
    private String titleTemplate = ActivityInteractor.TEMPL_SUMMARY.getName();
    private AtRefRangeNumber titleAlignX = new AtStart(2);
    private AtRefRangeNumber titleAlignY = new AtStart(0);
    private Paint titleForeground = Color.BLACK;
    private AbsRect titlePlaceRect = WHOLE;
    private Font titleFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    private boolean draggable = true;
    private int resizeHandles;
    private final List<AShape> subShapes = new CopyOnWriteArrayList<>();
    private final List<MouseInteractionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The bean of the paint context, or null.
     */
    public static ActivityAShapeBean getBean(String paintContext) {
        return BY_CONTEXT.get(paintContext);
    }

    /**
     * Date areas whose activity paint context is this paint their views with this bean; it
     * replaces a bean set for the context before.
     */
    public void setPaintContext(String paintContext) {
        if (this.paintContext != null)
            BY_CONTEXT.remove(this.paintContext, this);
        this.paintContext = paintContext;
        if (paintContext != null)
            BY_CONTEXT.put(paintContext, this);
    }

    public void setShapeNamePrefix(String prefix) {
        this.shapeNamePrefix = prefix != null ? prefix : "";
    }

    public void setBackgroundPlaceRect(AbsRect rect) {
        this.backgroundPlaceRect = rect != null ? rect : WHOLE;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    public void setOutlinePaint(Paint paint) {
        this.outlinePaint = paint;
    }

    public void setOutlineStrokeWidth(float width) {
        this.outlineStrokeWidth = width;
    }

    /**
     * The main text, with ActivityInteractor.TEMPL_SUMMARY standing for the summary.
     */
    public void setTextTemplate(String template) {
        this.textTemplate = template;
    }

    /**
     * The title, with ActivityInteractor.TEMPL_SUMMARY standing for the summary.
     */
    public void setTitleTemplate(String template) {
        this.titleTemplate = template;
    }

    public void setTitleAlignX(AtRefRangeNumber align) {
        this.titleAlignX = align;
    }

    public void setTitleAlignY(AtRefRangeNumber align) {
        this.titleAlignY = align;
    }

    public void setTitleForeground(Paint paint) {
        this.titleForeground = paint;
    }

    public void setTitlePlaceRect(AbsRect rect) {
        this.titlePlaceRect = rect != null ? rect : WHOLE;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    /**
     * Whether views can be dragged; the stand-in's date area moves no views.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Which resize handles views get (-1 none); the stand-in's date area resizes no views.
     */
    public void setResizeHandles(int handles) {
        this.resizeHandles = handles;
    }

    public void addSubShape(AShape shape) {
        subShapes.add(shape);
    }

    public void addMouseInteractionListener(MouseInteractionListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells the listeners of a mouse action (MouseKeyInteractor.MOUSE_CLICK, ...) on the view.
     */
    public void fireMouseInteraction(Object eventKey, MouseEvent e, ActivityView view) {
        MouseInteractionEvent event = new MouseInteractionEvent(this, eventKey, e, new MouseKeyInteractor(view));
        for (MouseInteractionListener listener : listeners)
            listener.mouseInteracted(event);
    }

    /**
     * Paints the view in each of its rectangles.
     */
    public void paintView(Graphics2D g, ActivityView view, Component c) {
        Rectangle[] bounds = view.getBounds();
        if (bounds == null)
            return;
        String background = shapeNamePrefix + "defaultBackground";
        String outline = shapeNamePrefix + "defaultOutline";
        for (Rectangle b : bounds) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.clip(b);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                Rectangle r = place(view, background, b, backgroundPlaceRect);
                Object paint = resolve(view, background, AShape.A_PAINT, backgroundPaint);
                if (r != null && paint != null && isVisible(view, background)) {
                    g2.setPaint((Paint) paint);
                    g2.fill(shape(r, 0));
                }
                r = place(view, outline, b, backgroundPlaceRect);
                paint = resolve(view, outline, AShape.A_PAINT, outlinePaint);
                if (r != null && paint != null && isVisible(view, outline)) {
                    g2.setPaint((Paint) paint);
                    g2.setStroke(new BasicStroke(outlineStrokeWidth));
                    g2.draw(shape(r, 1));
                }
                for (AShape sub : subShapes) {
                    if (isVisible(view, sub.getName()))
                        sub.paint(g2, b, c);
                }
                paintText(g2, view, shapeNamePrefix + "defaultTitleText", b, titleTemplate);
                paintText(g2, view, shapeNamePrefix + "defaultMainText", b, textTemplate);
            } finally {
                g2.dispose();
            }
        }
    }

    private void paintText(Graphics2D g, ActivityView view, String shapeName, Rectangle b, String template) {
        if (!isVisible(view, shapeName))
            return;
        Object text = resolve(view, shapeName, AShape.A_TEXT, ActivityInteractor.resolveTemplate(template, view.getModel()));
        Object paint = resolve(view, shapeName, AShape.A_PAINT, titleForeground);
        Rectangle place = place(view, shapeName, b, titlePlaceRect);
        if (text == null || text.toString().isEmpty() || paint == null || place == null)
            return;
        g.setFont(titleFont);
        FontMetrics fm = g.getFontMetrics();
        String s = text.toString();
        Rectangle r = new AlignRect(titleAlignX, titleAlignY).getRect(place,
                new Dimension(fm.stringWidth(s), fm.getAscent() + fm.getDescent()));
        g.setPaint((Paint) paint);
        g.drawString(s, r.x, r.y + fm.getAscent());
    }

    private Shape shape(Rectangle r, int shrink) {
        return new RoundRectangle2D.Float(r.x, r.y, r.width - shrink, r.height - shrink, cornerRadius, cornerRadius);
    }

    /**
     * The shape's rectangle inside b, or null when an override hides it.
     */
    private static Rectangle place(ActivityView view, String shapeName, Rectangle b, AbsRect placeRect) {
        Object rect = resolve(view, shapeName, AShape.A_PLACE_RECT, placeRect);
        return rect != null ? ((AbsRect) rect).getRect(b) : null;
    }

    private static boolean isVisible(ActivityView view, String shapeName) {
        return resolve(view, shapeName, AShape.A_VISIBILITY, Visibility.TRUE) != Visibility.FALSE;
    }

    /**
     * The attribute's value for the view: the first override of the view's categories, else the
     * bean's value, then handed through the static override filter when there is one.
     */
    private static Object resolve(ActivityView view, String shapeName, PropertyKey attribute, Object value) {
        Object[] categoryIDs = view.getCategoryIDs();
        if (categoryIDs != null) {
            for (Object id : categoryIDs) {
                Map<PropertyKey, Object> overrides = CategoryDepository.getOverrides(id, shapeName);
                if (overrides.containsKey(attribute)) {
                    value = overrides.get(attribute);
                    break;
                }
            }
        }
        OverrideFilter filter = ActivityInteractor.getStaticOverride(shapeName, attribute);
        return filter != null ? filter.getOverride(view, value) : value;
    }
}
