/*
 * Base for layouts shown in a separate detached frame. The constructor binds a child context to
 * this layout, takes the frame looked up from the parent context, labels it with the layout name
 * and fills its content pane. Closing the window calls close(), which detaches the child context
 * from its parent, so the context lasts as long as the window. Subclasses supply the main
 * component through createMainComponent().
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public abstract class AbstractDetachedLayout implements ConfigurableLayout, AutoCloseable {
    protected final ContextDescriptor cd;
    protected final DetachedFrame frame;
    private final String layoutName;

    /**
     * initFrameContent, and so createMainComponent(), runs inside this constructor before subclass
     * field initializers run, so subclass overrides must not depend on their own instance fields.
     */
    protected AbstractDetachedLayout(ContextDescriptor parentCd, final String layoutName) {
        this.layoutName = layoutName;
        // cd is the bound child context, but the frame is still looked up through parentCd.
        cd = ConfigurationPoint.bind(parentCd, this);

        frame = DetachedFrame.lookup(parentCd);
        frame.setContentLayoutName(layoutName);
        // windowClosed fires only after the window is disposed, so the context is detached only
        // once the frame is really gone, not when a close is merely requested.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                close();
            }
        });
        initFrameContent(frame.getContentPane());
    }

    /**
     * The title is set only after the frame content has been built.
     */
    protected AbstractDetachedLayout(ContextDescriptor parentCd, final String layoutName, String title) {
        this(parentCd, layoutName);
        setTitle(title);
    }

    @Override
    public void close() {
        cd.detachFromParent();
    }

    protected void initFrameContent(Container content) {
        content.add(createMainComponent(), BorderLayout.CENTER);
    }

    protected abstract Component createMainComponent();

    public Container getContent() {
        return frame.getContentPane();
    }

    /**
     * The component's current size also serves as the minimum size.
     */
    public void setBoundsOver(Component component) {
        setBoundsOver(component, component.getSize());
    }

    public void setBoundsOver(Component component, Dimension minSize) {
        frame.setBoundsOver(SwingUtilities.getWindowAncestor(component), component, minSize);
    }

    protected void setTitle(String title) {
        frame.setTitleParameters(title, false);
    }

    @Override
    public String getLayoutName() {
        return layoutName;
    }
}
