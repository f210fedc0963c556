/*
 * A child frame for a video panel, sized 1024x768 on creation, whose title is saved and restored
 * with its configuration. DETACHED_VIDEO_FRAME_IS_OPEN_KEY is set true in the constructor and
 * false when the window closes. Closing is handled by hand: the default close does nothing, and
 * the listener clears the key, reports and stops any VideoPanel content, then disposes the frame.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.ChildFrame;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * @navassoc 1 - 1 VideoPanel
 */

public class DetachedVideoPlayerFrame extends ChildFrame {
    public final static Dimension DETACHED_FRAME_SIZE = new Dimension(1024, 768);

    public final static BooleanKey DETACHED_VIDEO_FRAME_IS_OPEN_KEY = new BooleanKey();
    public final static Node<String> TITLE_KEY = Node.ofString("VIDEO_FRAME_TITLE", "");

    public DetachedVideoPlayerFrame(ContextDescriptor cd) {
        super(cd);
        setSize(DETACHED_FRAME_SIZE);
        DETACHED_VIDEO_FRAME_IS_OPEN_KEY.setValue(cd, true);
        // Disables automatic closing so that windowClosing alone decides the cleanup and disposal.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)  {
                DetachedVideoPlayerFrame.this.windowClosing();
            }
        });
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        node.put(TITLE_KEY, getTitle());
    }

    private void windowClosing() {
        DETACHED_VIDEO_FRAME_IS_OPEN_KEY.setValue(cd, false);
        // Reporting and stopping happen only when the content pane is a VideoPanel; the key is
        // cleared in every case.
        if (getContentPane() instanceof VideoPanel) {
            VideoPanel videoPanel = (VideoPanel) getContentPane();
            videoPanel.reportAction(TvPanelAction.CLOSE_DETACHED);
            videoPanel.stop();
        }
        // Disposal is queued instead of run inside the closing event handler.
        Threads.invokeLater(this::dispose);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        setTitle(node.get(TITLE_KEY));
    }
}
