/*
 * Opens a chat panel in its own detached frame and rebuilds that frame when it is missing or its
 * context is no longer connected to the root context. activateChatFrame creates the frame lazily
 * through initFrame, then shows it and restores it from the minimized state. The panel itself
 * comes from the supplied factory, and closing the frame is handled by a window listener that asks
 * for confirmation, hides the frame, deactivates the chat and notifies the panel.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DetachedChatActivator<T extends ChatPanel> extends ChatActivator<T> {

    private final String frameTitle;
    private final String frameContentLayoutName;
    private final ChatPanelFactory<T> chatPanelFactory;
    /**
     * Null until the first activation; replaced by a new frame whenever its context has been
     * disconnected.
     */
    private DetachedFrame detachedFrame;

    public DetachedChatActivator(ContextDescriptor cd, String frameTitle, String frameContentLayoutName,
                                 ChatPanelFactory<T> chatPanelFactory)
    {
        super(cd);
        this.frameTitle = frameTitle;
        this.frameContentLayoutName = frameContentLayoutName;
        this.chatPanelFactory = chatPanelFactory;
        // Registers this activator for changes to the detached-frame anchor property on the parent
        // context.
        cd.addListener((PropertyKey) DetachedFrameProperty.DETACHED_FRAME_ANCHOR, this);
    }

    @Override
    public void activateChatFrame(Component relativeTo) {
        // A frame whose context has been disconnected from the root cannot be reused, so a fresh
        // one is built in that case as well as on first use.
        if (detachedFrame == null || !SystemContext.ROOT.isConnected(detachedFrame.getCd()))
            initFrame(relativeTo);
        detachedFrame.setVisible(true);
        // Restores a minimized frame; setVisible alone does not un-minimize it.
        detachedFrame.setState(Frame.NORMAL);
    }

    @Override
    public Point getChatFrameLocation() {
        // Null means no frame has been created yet, so there is no location to report.
        if (detachedFrame == null)
            return null;
        return detachedFrame.getLocation();
    }

    public DetachedFrame getFrame() {
        return detachedFrame;
    }

    private void initFrame(Component relativeTo) {
        // The frame runs in a detached child context of the activator's context; the panel is
        // created against that same detached context.
        ContextDescriptor detachedCD = DetachedFrame.createDetachedContext(cd);
        detachedFrame = UIName.set(new ChildFrame(new ContextDescriptor(detachedCD)), "DetachedChatActivator.1");
        // The pin label is built from the frame's own context and handed to the factory as the
        // panel's extra component.
        JComponent pinLabel = TitlePanel.createPinLabel(detachedFrame.getCd());
        chatPanel = UIName.set(chatPanelFactory.createPanel(detachedCD, pinLabel), "DetachedChatActivator.2");
        detachedFrame.setContent(chatPanel);
        detachedFrame.setContentLayoutName(frameContentLayoutName);
        detachedFrame.setTitleParameters(frameTitle, false);
        // The window manager must not close the frame on its own; windowClosing decides whether
        // closing goes ahead.
        detachedFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        detachedFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // If the confirmation is declined, nothing happens and the frame stays open. On
                // confirm, it is hidden rather than disposed, so a later activation can reuse it
                // while its context is still connected.
                if (showCloseConfirmationIfNeeded()) {
                    detachedFrame.setVisible(false);
                    deactivateChatFrame();
                    chatPanel.closeOperationPerformed();
                }
            }

            @Override
            public void windowActivated(WindowEvent e) {
                // Each time the frame gains focus, the chat room is browsed again.
                browseChatRoom();
            }
        });
        // Packed before positioning so its size is known when it is placed relative to the given
        // component.
        detachedFrame.pack();
        Dialogs.setLocationRelativeTo(detachedFrame, relativeTo);
    }
}
