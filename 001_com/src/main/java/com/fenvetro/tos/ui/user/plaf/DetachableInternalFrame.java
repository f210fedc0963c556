package com.fenvetro.tos.ui.user.plaf;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.jetbrains.annotations.NonNls;

/**
 * <p>The <code>DetachableInternalFrame</code> component is a
 * <code>JInternalFrame</code> that can be detached from normal
 * internal containment and reattached later.
 */
public class DetachableInternalFrame extends JInternalFrame {

//
// Static final attributes and constants
//
    public static final int RESIZABLE = 1;
    /**
     * Flags are distinct bits combined with |. For example, RESIZABLE | CLOSABLE gives 3, and all
     * five together give 31.
     */
    public static final int CLOSABLE = 2;
    public static final int MAXIMIZABLE = 4;
    public static final int ICONABLE = 8;
    public static final int DETACHABLE = 16;

    @NonNls
    public static final String IS_DETACHED_PROPERTY = "detached";

//
// Instance attributes
//

    private WindowListener detachedFrameListener;

    /**
     * This field is the only detached state. It is non-null exactly while the content lives in a
     * separate window.
     */
    private JFrame detachedFrame;

    private boolean detachable;

    private List<Image> detachedIcons;

    private String detachedTitle;

    private final DesktopHolder desktopHolder = new DesktopHolder();

//
// Constructors
//

    /**
     * Constructs a <code>DetachableInternalFrame</code>.
     */
    @Deprecated
    public DetachableInternalFrame(boolean detachable) {
        // Gives an untitled frame with no resize, close, maximize or iconify controls.
        this("", detachable ? DETACHABLE : 0);
    }

    public DetachableInternalFrame(String title, int flags) {
        super(
            title,
            isSet(RESIZABLE, flags),
            isSet(CLOSABLE, flags),
            isSet(MAXIMIZABLE, flags),
            isSet(ICONABLE, flags)
        );
        detachable = isSet(DETACHABLE, flags);

        // Closing the internal frame also disposes its detached window, so the window does not
        // outlive it.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                if (detachedFrame != null)
                    detachedFrame.dispose();
            }
        });
    }

    @Deprecated
    public DetachableInternalFrame(String title, boolean resizable,
                                   boolean closable, boolean maximizable, boolean iconifiable, boolean detachable)
    {
        this(title,
            (resizable? RESIZABLE : 0)
                | (closable? CLOSABLE : 0)
                | (maximizable? MAXIMIZABLE : 0)
                | (iconifiable? ICONABLE : 0)
                | (detachable? DETACHABLE : 0));
    }

//
// Methods
//

    public void setDetachedFrameListener(WindowListener listener) {
        // Added to the window only when the frame next detaches. A window that already exists does
        // not receive it.
        detachedFrameListener = listener;
    }

    /**
     * Returns <code>true</code> if container is allowed to
     * be detached.
     * @return <code>true</code> if container is allowed to
     * be detached.
     * @see #setDetachable
     */
    public boolean isDetachable() {
        return detachable;
    }

    /**
     * Sets whether container may be detached.
     * @param newValue if <code>true</code> container may
     * be detached.
     * @see #isDetachable
     */
    public void setDetachable(boolean newValue) {
        // Only changes whether detaching is allowed. A frame that is already detached stays
        // detached.
        boolean old_value = detachable;
        detachable = newValue;
        firePropertyChange("detachable", old_value, newValue);
    }

    /**
     * Returns <code>true</code> if this container was detached
     * from normal containment.
     * @return <code>true</code> if this container was detached
     * from normal containment.
     * @see #setDetached
     */
    public final boolean isDetached() {
        return detachedFrame != null;
    }

    /**
     * Makes this container detached or attached.
     * @param b if <code>true</code>, the container is detached,
     * else it is attached.
     * @exception PropertyVetoException if some listeners prohibit change
     * of this property.
     * @see #isDetached
     */
    public void setDetached(boolean b) throws PropertyVetoException {
        // Asking for the current state does nothing and fires no events.
        if (isDetached() == b) return;

        Boolean old_value = isDetached() ? Boolean.TRUE : Boolean.FALSE;
        Boolean new_value = b ? Boolean.TRUE : Boolean.FALSE;
        // Listeners can veto before anything moves. The change notice fires only after the content
        // has been moved.
        fireVetoableChange(IS_DETACHED_PROPERTY, old_value, new_value);

        if (b)
            detachFrameInternal();
        else
            attachFrameInternal();

        firePropertyChange(IS_DETACHED_PROPERTY, old_value, new_value);
    }

    public JFrame getDetachedFrame() {
        return detachedFrame;
    }

    /**
     * Maximizes the internal frame in parent. maximum
     * should be set to <code>true</code> to maximize the frame.
     * To restore the frame to its original size
     * maximum should be set to <code>false</code>.
     * The <code>maximum</code> is a bound property.
     * @param max if <code>true</code>, maximize other wise restore.
     * @exception PropertyVetoException if some listeners prohibit change
     * of this property.
     * @see #isMaximum
     */
    @Override
    public void setMaximum(boolean max) throws PropertyVetoException {
        // While detached, the window is maximized regardless of max.
        if (isDetached())
            detachedFrame.setExtendedState(
                detachedFrame.getExtendedState() | java.awt.Frame.MAXIMIZED_BOTH);
        else
            super.setMaximum(max);
    }

    /**
     * Returns <code>true</code> if this container is maximized.
     * @return <code>true</code> if this container is maximized.
     * @see #setMaximum
     */
    @Override
    public boolean isMaximum() {
        // While detached, maximizing in either direction counts.
        if (isDetached())
            return
                (detachedFrame.getExtendedState() &
                    (java.awt.Frame.MAXIMIZED_HORIZ | java.awt.Frame.MAXIMIZED_VERT)) !=
                0;
        else
            return super.isMaximum();
    }

    /**
     * Returns container of the window.
     * @return container of the window.
     */
    @Override
    public Container getContentPane() {
        // The same container moves between the two holders, so callers always reach the live
        // content.
        return isDetached() ? detachedFrame.getContentPane() : super.getContentPane();
    }

    /**
     * Sets container of the window.
     * @param c new container.
     */
    @Override
    public void setContentPane(Container c) {
        if (!isDetached())
            super.setContentPane(c);
        else
            detachedFrame.setContentPane(c);
        // Packing sizes the current holder to the new content. A null pane skips this.
        if (c != null)
            pack();
    }

    /**
     * Sets this component as currently selected (active).
     * @param selected <code>true</code> if this component is selected, else <code>false</code>.
     * @exception PropertyVetoException if some listeners prohibit change
     * of this property.
     * @see #isSelected
     * @see #toFront
     */
    @Override
    public void setSelected(boolean selected) throws PropertyVetoException {
        if (!isDetached()) {
            super.setSelected(selected);
            if (selected) toFront();
        } else {
            // While detached, deselecting is ignored. Selecting shows the window, raises it and
            // focuses it.
            if (selected) {
                detachedFrame.setVisible(true);
                detachedFrame.toFront();
                detachedFrame.requestFocus();
            }
        }
    }

    /**
     * Returns <code>true</code> if this component is selected.
     * @return <code>true</code> if this component is selected.
     * @see #setSelected
     */
    @Override
    public boolean isSelected() {
        if (!isDetached())
            return super.isSelected();
        else
            return detachedFrame.isFocused();
    }

    /**
     * Returns <code>true</code> if this component is visible.
     * @return <code>true</code> if this component is visible.
     * @see #setVisible
     */
    @Override
    public boolean isVisible() {
        return isDetached() ? getDetachedFrame().isVisible() : super.isVisible();
    }

    /**
     * Makes this component make it visible or invisible.
     * @param visible <code>true</code> if it should be visible.
     * @see #isVisible
     */
    @Override
    public void setVisible(boolean visible) {
        // While detached, hiding is ignored. Only showing a hidden window is forwarded.
        if (!isDetached())
            super.setVisible(visible);
        else if (visible && !detachedFrame.isVisible())
            detachedFrame.setVisible(true);
    }

    /**
     * Asks the AWT event dispatcher thread for this component to receive the keyboard input focus, if this component is showing.
     */
    @Override
    public void requestFocus() {
        if (isDetached())
            getDetachedFrame().requestFocus();
        else
            super.requestFocus();
    }

    /**
     * Moves the component to a position in which it is visible.
     */
    @Override
    public void moveToFront() {
        if (!isDetached())
            super.moveToFront();
        else {
            detachedFrame.setVisible(true);
            // Clears the iconified bit so an iconified window is restored before it is raised.
            detachedFrame.setExtendedState(
                detachedFrame.getExtendedState() & ~java.awt.Frame.ICONIFIED);
            detachedFrame.toFront();
            detachedFrame.requestFocusInWindow();
        }
    }

    public void setDetachedIcons(List<? extends Image> detachedIcons) {
        // A copy is kept so that a later detach uses it. Changes the caller makes to the list
        // afterwards are not seen.
        this.detachedIcons = new ArrayList<Image>(detachedIcons);
        if (isDetached())
            detachedFrame.setIconImages(detachedIcons);
    }

    /**
     * The internal title and the window title are kept separately. The window title is stored for
     * the next detach.
     */
    public void setTitle(String title, String detachedTitle) {
        super.setTitle(title);
        this.detachedTitle = detachedTitle;
        if (isDetached())
            detachedFrame.setTitle(detachedTitle);
    }

    /**
     * Returns the <code>JDesktopPane</code> that this <code>JInternalFrame</code>
     * is contained in.
     * If this <code>JInternalFrame</code> is not contained in a
     * <code>JDesktopPane</code>, the pane kept in the desktop holder
     * is returned.
     *
     * @return this <code>JInternalFrame</code>'s parent
     * <code>JDesktopPane</code>, if any
     */
    @Override
    public JDesktopPane getDesktopPane() {
        JDesktopPane desktop_pane = super.getDesktopPane();
        if (desktop_pane == null)
            desktop_pane = desktopHolder.getDesktopPane();
        return desktop_pane;
    }

    public DesktopHolder getDesktopHolder() {
        return desktopHolder;
    }

    private void attachFrameInternal() {
        // Read while still detached, so this gets the window's content. The window is then
        // released, whether the user closed it or a caller attached the frame. Clearing the field
        // next sends setContentPane and setVisible to the internal frame.
        Container c = getContentPane();
        detachedFrame.dispose();
        detachedFrame = null;
        setContentPane(c);
        setVisible(true);
    }

    private void detachFrameInternal() {
        // Must be read before detachedFrame is set. After that, getContentPane returns the new
        // window's pane.
        Container c = getContentPane();

        detachedFrame = new DetachedJFrame(detachedTitle, this);
        detachedFrame.setIconImages(detachedIcons);
        detachedFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        detachedFrame.addWindowListener(detachedFrameListener);
        detachedFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    // Closing the window moves the content back into the internal frame. A veto
                    // cannot stop the close, so it is swallowed.
                    setDetached(false);
                } catch (PropertyVetoException ignored) {}
                // can not prohibit closing of frame.
            }
        });

        detachedFrame.setContentPane(c);
        // getSize is not overridden, so this copies the internal frame's size.
        detachedFrame.setSize(getSize());

        Rectangle bounds = null;

        // Place the detached frame where the internal frame was shown on screen, and show it there
        // in place of the internal frame. The window is shown first, because hiding goes by
        // isVisible, which now reports the window.
        if (super.isVisible())
            bounds = new Rectangle(getLocationOnScreen(), getSize());

        if (bounds != null) {
            detachedFrame.setBounds(bounds);
            detachedFrame.setVisible(true);
            super.setVisible(false);
        }
    }

    /**
     * Returns a string describing attributes for the <code>DetachableInternalFrame</code> component.
     * @return a string describing attributes for the <code>DetachableInternalFrame</code> component.
     */
    @Override
    protected String paramString() {
        @NonNls String formatStr = "%s,detachable=%s,is_detached=%s";
        return String.format(formatStr, super.paramString(), detachable, isDetached());
    }

    /**
     * This overridden version of {@link java.awt.Component#setBounds}
     * also updates a detached
     * <code>JInternalFrame<code> accordingly.
     *
     * @param x  the new <i>x</i> coordinate of this component
     * @param y  the new <i>y</i> coordinate of this component
     * @param width  the new <code>width</code> of this component
     * @param height the new <code>height</code> of this
     *      component
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // While detached, the bounds go to the top-level window and are screen coordinates, not
        // desktop coordinates. The same applies to the location and size setters below.
        if (isDetached())
            detachedFrame.setBounds(x, y, width, height);
        else
            super.setBounds(x, y, width, height);
    }

    /**
     * Moves and resizes this component to conform to the new
     * bounding rectangle <code>r</code>. This component's new
     * position is specified by <code>r.x</code> and <code>r.y</code>,
     * and its new size is specified by <code>r.width</code> and
     * <code>r.height</code>.
     */
    @Override
    public void setBounds(Rectangle bounds) {
        if (isDetached())
            detachedFrame.setBounds(bounds);
        else
            super.setBounds(bounds);
    }

    /**
     * Moves this component to a new location. The top-left corner of
     * the new location is specified by the <code>x</code> and <code>y</code>
     * parameters in the coordinate space of this component's parent.
     * @param x the <i>x</i>-coordinate of the new location's top-left corner in the parent's coordinate space
     * @param y the <i>y</i>-coordinate of the new location's top-left corner in the parent's coordinate space
     */
    @Override
    public void setLocation(int x, int y) {
        if (isDetached())
            detachedFrame.setLocation(x, y);
        else
            super.setLocation(x, y);
    }

    /**
     * Moves this component to a new location. The top-left corner of
     * the new location is given by the point <code>p</code>. Point
     * <code>p</code> is given in the parent's coordinate space.
     */
    @Override
    public void setLocation(Point point) {
        if (isDetached())
            detachedFrame.setLocation(point);
        else
            super.setLocation(point);
    }

    /**
     * Resizes this component so that it has width <code>width</code>
     * and height <code>height</code>.
     * @param width the new width of this component in pixels
     * @param height the new height of this component in pixels
     */
    @Override
    public void setSize(int width, int height) {
        if (isDetached())
            detachedFrame.setSize(width, height);
        else
            super.setSize(width, height);
    }

    /**
     * Resizes this component so that it has width <code>d.width</code>
     * and height <code>d.height</code>.
     * @param dim  The dimension specifying the new size
     *		of this component.
     * @see   #setSize
     */
    @Override
    public void setSize(Dimension dim) {
        if (isDetached())
            detachedFrame.setSize(dim);
        else
            super.setSize(dim);
    }

    /**
     * Invalidates this component and its ancestors.
     */
    @Override
    public void invalidate() {
        // While detached, layout and painting are redirected to the window that holds the content.
        if (isDetached())
            detachedFrame.invalidate();
        else
            super.invalidate();
    }

    /**
     * Runs layout mechanics.
     */
    @Override
    public void validate() {
        if (isDetached())
            detachedFrame.validate();
        else
            super.validate();
    }

    /**
     * Repaints this component.
     */
    @Override
    public void repaint() {
        if (isDetached())
            detachedFrame.repaint();
        else
            super.repaint();
    }

    private static boolean isSet(int flag, int flags) {
        // For example, isSet(CLOSABLE, 6) is true and isSet(RESIZABLE, 6) is false.
        return (flags & flag) != 0;
    }

    /**
     * Lets code that holds the separate window find its internal frame.
     */
    public interface Detached {
        DetachableInternalFrame getDetachableInternalFrame();
    }

    private static class DetachedJFrame extends JFrame implements Detached {
        private final DetachableInternalFrame dif;

        private DetachedJFrame(String title, DetachableInternalFrame dif)
            throws HeadlessException
        {
            // The window opens on the internal frame's screen. A null configuration falls back to
            // the default screen.
            super(title, dif.getGraphicsConfiguration());
            this.dif = dif;
        }

        @Override
        public DetachableInternalFrame getDetachableInternalFrame() {
            return dif;
        }
    }

    /**
     * Supplies a desktop pane when the frame is not inside one.
     */
    public static class DesktopHolder {
        private JDesktopPane desktopPane;

        public JDesktopPane getDesktopPane() {
            return desktopPane;
        }

        public void setDesktopPane(JDesktopPane pane) {
            this.desktopPane = pane;
        }
    }
}
