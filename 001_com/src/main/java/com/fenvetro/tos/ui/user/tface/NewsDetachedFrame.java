/*
 * Child window showing a NewsReaderPanel under the localized "Live News" title. Closing only hides
 * the window, and hiding stops the panel, so both remain for the next showing.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.WindowConstants;

public class NewsDetachedFrame extends ChildFrame {

    public static final String LIVE_NEWS = LocalizerHook.getString_u("userbase.tface.NewsDetachedFrame.LiveNews", "Live News");

    public NewsDetachedFrame(ContextDescriptor childCD, NewsReaderPanel newsReaderPanel) {
        super(childCD);

        setContent(newsReaderPanel);
        setContentLayoutName("LIVE NEWS");
        setTitleParameters(LIVE_NEWS, false);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                newsReaderPanel.stop();
            }
        });

        // The bounds fix the 800x600 size; setLocationRelativeTo then moves the window relative to
        // the detached frame for this context, keeping that size.
        setBounds(100, 200, 800, 600);
        setLocationRelativeTo(DetachedFrame.lookup(childCD));
    }
}
