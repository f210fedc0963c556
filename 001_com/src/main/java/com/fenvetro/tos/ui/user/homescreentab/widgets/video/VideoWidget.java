/*
 * Hosts a video panel inside a widget and stops its playback when the widget is disposed. The
 * content view keeps its reference in a field so dispose can reach it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.video;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.DefaultWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class VideoWidget extends DefaultWidget<VideoWidget.VideoPanel> {

    public VideoWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
        super(parentCd, guiName, listener);
    }

    @Override
    protected VideoPanel createWidgetContentView() {
        videoPanel = new VideoPanel(getContextDescriptor());
        return videoPanel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stop runs after the base dispose and needs createWidgetContentView to have run first,
        // since videoPanel is only assigned there.
        videoPanel.stop();
    }

    private VideoPanel videoPanel;

    /**
     * Inside this class the field videoPanel is the TraderTVPanel, not the outer field of the same
     * name that holds this VideoPanel.
     */
    public static class VideoPanel extends JPanel {
        private final TraderTVPanel videoPanel;
        public VideoPanel(ContextDescriptor cd) {
            super(new BorderLayout());
            videoPanel = new TraderTVPanel(cd, true);
            add(videoPanel, BorderLayout.CENTER);
        }

        public void stop() {
            if (videoPanel != null) {
                videoPanel.stop();
            }
        }
    }
}
