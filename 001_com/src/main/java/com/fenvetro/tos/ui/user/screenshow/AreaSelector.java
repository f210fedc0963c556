/*
 * Draws a transparent, outlined selection rectangle over a parent component, with eight resize
 * handles on its edges and corners and a move handle on the top edge. Dragging a handle changes
 * the bounds. doLayout then clamps them to the parent and to the min/max size, repositions the
 * handles and reports the result to the AreaChangedListener. Parent resize and show events also
 * run doLayout, so the area stays inside the parent; close detaches that parent listener.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AreaSelector extends JPanel implements MouseMotionListener {
    /**
     * Side in pixels of each square handle; its centre, BOX_SIZE / 2 = 3, is the pointer's zero
     * point in the mov helpers.
     */
    public static final int BOX_SIZE = 7;

    // params
    private final ContextDescriptor cd;
    private final int minWidth;
    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;

    // internals
    private final List<JComponent> coloredComponents = new ArrayList<>();
    /**
     * Drag boxes are built in field initializers, which run in declaration order, so
     * coloredComponents must stay declared above them or createDragBox would add to a null list.
     */
    private final JPanel dragboxNW = createDragBox(Cursor.NW_RESIZE_CURSOR);
    private final JPanel dragboxN  = createDragBox(Cursor.N_RESIZE_CURSOR);
    private final JPanel dragboxNE = createDragBox(Cursor.NE_RESIZE_CURSOR);
    private final JPanel dragboxE  = createDragBox(Cursor.E_RESIZE_CURSOR);
    private final JPanel dragboxSE = createDragBox(Cursor.SE_RESIZE_CURSOR);
    private final JPanel dragboxS  = createDragBox(Cursor.S_RESIZE_CURSOR);
    private final JPanel dragboxSW = createDragBox(Cursor.SW_RESIZE_CURSOR);
    private final JPanel dragboxW  = createDragBox(Cursor.W_RESIZE_CURSOR);
    private final JPanel movebox = createDragBox(Cursor.MOVE_CURSOR);

    private Color color;
    private Component parent;
    private AreaChangedListener listener;

    private final ComponentListener componentListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) { doLayout(); }

        @Override
        public void componentShown(ComponentEvent e) { doLayout(); }
    };

    public AreaSelector(ContextDescriptor cd, Component parent, int minWidth, int minHeight,
        int maxWidth, int maxHeight, AreaChangedListener listener)
    {
        this.cd = cd;
        this.parent = parent;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.listener = listener;
        parent.addComponentListener(componentListener);
        setOpaque(false);
    }

    public void close() {
        parent.removeComponentListener(componentListener);
    }

    /**
     * Each handle becomes a child of this panel and gets this object as its drag listener, so
     * mouseDragged tells handles apart by event source; setColor recolors it through
     * coloredComponents.
     */
    private JPanel createDragBox(int cursor)
    {
        JPanel panel = UIName.set(new JPanel(), "AreaSelector.1");
        panel.setSize(BOX_SIZE, BOX_SIZE);
        panel.setCursor(Cursor.getPredefinedCursor(cursor));
        add(panel);
        panel.addMouseMotionListener(this);
        coloredComponents.add(panel);
        return panel;
    }

    public void setColor(Color color) {
        for (JComponent component : coloredComponents)
            component.setBackground(color);
        this.color = color;
        repaint();
    }

    // dirty hack: this is called both from componentListener and from mouseDragged()
    @Override
    public void doLayout() {
        // Both axes are clamped the same way. Example with parent width 800, minWidth 160,
        // maxWidth 1020: x -20, w 300 becomes x 0, w 280; x 700 becomes x 640, w 160. When the
        // parent is narrower than minWidth, the area simply spans it and the minimum is ignored.
        int x = getX();
        int y = getY();
        int pw = parent.getWidth();
        int ph = parent.getHeight();
        int w = getWidth();
        int h = getHeight();
        // x-axis
        if (pw < minWidth) {
            w = pw;
            x = 0;
        } else {
            if (x < 0) {
                w += x;
                x = 0;
            } else if (x > pw - minWidth) {
                x = pw - minWidth;
            }
            w = Math.min(Math.max(Math.min(w, pw - x), minWidth), maxWidth);
        }
        // y-axis
        if (ph < minHeight) {
            h = ph;
            y = 0;
        } else {
            if (y < 0) {
                h += y;
                y = 0;
            } else if (y > ph - minHeight) {
                y = ph - minHeight;
            }
            h = Math.min(Math.max(Math.min(h, ph - y), minHeight), maxHeight);
        }
        setBounds(x, y, w, h);
        // update drag-and-drop components layout
        dragboxNW.setLocation(0, 0);
        dragboxN.setLocation((getWidth() - dragboxN.getWidth()) / 2, 0);
        dragboxNE.setLocation(getWidth() - dragboxNE.getWidth(), 0);
        dragboxE.setLocation(getWidth() - dragboxE.getWidth(), (getHeight() - dragboxE.getHeight()) / 2);
        dragboxSE.setLocation(getWidth() - dragboxSE.getWidth(), getHeight() - dragboxSE.getHeight());
        dragboxS.setLocation((getWidth() - dragboxS.getWidth()) / 2, getHeight() - dragboxS.getHeight());
        dragboxSW.setLocation(0, getHeight() - dragboxSW.getHeight());
        dragboxW.setLocation(0, (getHeight() - dragboxW.getHeight()) / 2);
        // The move handle sits 17 pixels from the left on the top edge, clear of the NW corner
        // handle.
        movebox.setLocation(7 * 2 + 3, 0);
        // notify listener, that geometry of the area has been changed
        if (listener != null) {
            // Bounds are in the coordinates of the container holding this panel, and they are
            // reported after every layout, including layouts caused only by the parent resizing.
            listener.areaChanged(getBounds());
        }
    }

    @Override
    public void paint(Graphics g) {
        // Nothing, not even the handles, is drawn while capturing is reported for this context.
        if (ScreenShowCapturer.CAPTURING_PROPERTY.isCapturing(cd))
            return;
        paintChildren(g);
        g.setColor(color);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    @Override
    public boolean contains(int x, int y) {
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c.contains(x - c.getX(), y - c.getY()))
                return true;
        }
        return false;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (e.getSource() == movebox) {
            int dx = e.getX() - movebox.getWidth() / 2;
            int dy = e.getY() - movebox.getHeight() / 2;
            setLocation(
                Math.max(Math.min(getX() + dx, parent.getWidth() - getWidth()), 0),
                Math.max(Math.min(getY() + dy, parent.getHeight() - getHeight()), 0));
        } else
        if (e.getSource() == dragboxNW) {
            setBounds(movN(e, movW(e, getBounds())));
        } else if (e.getSource() == dragboxN) {
            setBounds(movN(e, getBounds()));
        } else if (e.getSource() == dragboxNE) {
            setBounds(movN(e, movE(e, getBounds())));
        } else if (e.getSource() == dragboxE) {
            setBounds(movE(e, getBounds()));
        } else if (e.getSource() == dragboxSE) {
            setBounds(movS(e, movE(e, getBounds())));
        } else if (e.getSource() == dragboxS) {
            setBounds(movS(e, getBounds()));
        } else if (e.getSource() == dragboxSW) {
            setBounds(movS(e, movW(e, getBounds())));
        } else if (e.getSource() == dragboxW) {
            setBounds(movW(e, getBounds()));
        }
        doLayout();
        e.consume();
    }

    @Override
    public void mouseMoved(MouseEvent ignored) {
    }

    private Rectangle movE(MouseEvent e, Rectangle b) {
        // The right edge follows the pointer's offset from the handle centre while the left edge
        // stays put.
        b.width += e.getX() - BOX_SIZE / 2;
        if (b.width > maxWidth)
            b.width = maxWidth;
        if (b.width < minWidth)
            b.width = minWidth;
        return b;
    }

    private Rectangle movW(MouseEvent e, Rectangle b) {
        // Moves the left edge and keeps the right edge fixed. Example: x 100, width 200 and
        // pointer x -47 give a delta of -50, so x 50, width 250. With maxWidth 220 the excess 30
        // is added back to x, giving x 80, width 220 and the same right edge at 300.
        b.x += e.getX() - BOX_SIZE / 2;
        b.width -= e.getX() - BOX_SIZE / 2;
        if (b.width > maxWidth) {
            b.x += b.width - maxWidth;
            b.width = maxWidth;
        }
        if (b.width < minWidth) {
            b.x += b.width - minWidth;
            b.width = minWidth;
        }
        return b;
    }

    /**
     * Vertical counterpart of movW: the top edge moves, and the bottom edge stays fixed when the
     * height is clamped.
     */
    private Rectangle movN(MouseEvent e, Rectangle b) {
        b.y += e.getY() - BOX_SIZE / 2;
        b.height -= e.getY() - BOX_SIZE / 2;
        if (b.height > maxHeight) {
            b.y += b.height - maxHeight;
            b.height = maxHeight;
        }
        if (b.height < minHeight) {
            b.y += b.height - minHeight;
            b.height = minHeight;
        }
        return b;
    }

    private Rectangle movS(MouseEvent e, Rectangle b) {
        b.height += e.getY() - BOX_SIZE / 2;
        if (b.height > maxHeight)
            b.height = maxHeight;
        if (b.height < minHeight)
            b.height = minHeight;
        return b;
    }

}
